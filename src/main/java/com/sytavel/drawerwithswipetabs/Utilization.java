/*
 * Shows eight margin and utilization figures taken from a web-service reply, for the date shown in
 * an editable date field. When the view is created, the reply already cached in Constants.ConRak
 * is parsed on worker threads. jsonParsing builds UtilN rows from its JSON and signals the
 * main-thread handler, which fills the text views from the last row. The refresh switch and the
 * date picker each send a MoClientSnapShot request on a worker thread. A usable reply goes through
 * the static rakHandler, which replaces the cache and parses again, while failure replies raise an
 * alert instead. Each resume also sends an OptionHistory request and reports only whether it
 * failed.
 */
package com.sytavel.drawerwithswipetabs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.sytavel.Common.AndroidUtils;
import com.sytavel.Common.AppStatus;
import com.sytavel.Common.Constants;
import com.sytavel.Common.DatePickerFragment;
import com.sytavel.CustAdapter.UtilN;
import com.sytavel.app.MyApplication;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Several anonymous Handler subclasses are created in onCreateView, and the annotation silences
 * the lint check about them. The views, the cached reply in Constants.ConRak and the parsed row
 * list are shared between the main thread and the worker threads started below.
 */
@SuppressLint("HandlerLeak") public class Utilization extends Fragment {
    //--------------------------Declaration ---------------------------
    public String res;
    /**
     * Two-decimal strings for the last row parsed. Each jsonParsing pass overwrites them and
     * copies them into that row's UtilN. A zero field sets the literal 0.00 on the row and leaves
     * these strings unchanged.
     */
    String netMarginValue, finBalanceValue, dematStocksValue, collateralValue, poaStocksValue, utilOnFinBalanceValue, utilOnNetMarginValue, percentUtilValue;
    Switch refreshSwitch;
    /**
     * Rows from the latest parse, one UtilN per element of the GT array. The list is replaced, not
     * appended to, on each parse.
     */
    List<UtilN> utilList;
    public boolean DateCheck = true;
    /**
     * Main-thread handler. Message 1 means jsonParsing has filled utilList and the row at
     * currentIndex can be shown.
     */
    public Handler handler = null;
    /**
     * Index of the last row added by jsonParsing, so the views always show the final GT element.
     * With three elements it ends at 2.
     */
    int currentIndex;
    EditText dateInput;
    View rootView;
    ProgressBar progressBar;
    /**
     * One view per JSON field, filled by handler in the same order in which jsonParsing reads the
     * fields.
     */
    TextView netMarginText , financeText , dematStockText , collateralText , poaText , utilOnFinBalanceText , utilOnNetMarginText , percentUtilText;
    //-------------------------------------------------------------------

    //-------------------------DatePickerDialog--------------------------
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        // Callback that showDatePicker sets on the picker. It writes the chosen date into
        // dateInput as day/month/year with day and month padded to two digits, then starts a fetch
        // for that date at once.
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            // The picker delivers months counted from 0, so one is added before printing.
            monthOfYear = monthOfYear + 1;

            // The four branches cover each mix of one-digit and two-digit day and month. For
            // example, day 5 with picker month 2 becomes month 3 and prints 05/03/ followed by the
            // year, and day 15 with picker month 10 prints 15/11/ followed by the year.
            if (monthOfYear < 10)
            {
                if (dayOfMonth < 10)
                {
                    dateInput.setText("0" + String.valueOf(dayOfMonth) + "/" + "0" + String.valueOf(monthOfYear) + "/" + String.valueOf(year));
                }
                else
                {
                    dateInput.setText(String.valueOf(dayOfMonth) + "/" + "0" + String.valueOf(monthOfYear) + "/" + String.valueOf(year));
                }
            }
            else
            {
                if (dayOfMonth < 10)
                {
                    dateInput.setText("0" + String.valueOf(dayOfMonth) + "/" + String.valueOf(monthOfYear) + "/" + String.valueOf(year));
                }
                else
                {
                    dateInput.setText(String.valueOf(dayOfMonth) + "/" + String.valueOf(monthOfYear) + "/" + String.valueOf(year));
                }
            }
            // Runs on the main thread right after the text is set, so the request built next reads
            // the new date.
            refreshValue();
        }
//----------------------------only for date selection ---------------------
        public void refreshValue()
        {
            // Builds the request for the picked date and hands it to a worker thread. Both
            // controls are disabled first, so neither the switch nor the picker can start a second
            // request while this one is out.
            try
            {
                refreshSwitch.setEnabled(false);
                dateInput.setEnabled(false);
                // Both flags are set to Clear before each request, here and in refreshmethod.
                Constants.Refresh = "Clear";
                Constants.RefreshM = "Clear";
                // Twelve parameters. refreshmethod sends the same names plus a thirteenth, p_sql,
                // and uses Constants.TerminalCode instead of Constants.LD_UID as the client code.
                final PropertyInfo[] infos = {new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo()};
                infos[0].setName("p_UserId");
                infos[0].setValue("LDBO");
                infos[1].setName("p_UserPass");
                infos[1].setValue("RAKSHAK");
                infos[2].setName("p_ConnectionString");
                infos[2].setValue(Constants.IsRakshak);
                infos[3].setName("p_DataString");
                infos[3].setValue("~forgetme");
                infos[4].setName("p_TransactionDate");
                // The transaction date is the dd/MM/yyyy text that onDateSet wrote just before
                // this call.
                infos[4].setValue(dateInput.getText().toString());
                infos[5].setName("ClientCode");
                infos[5].setValue(Constants.LD_UID);
                infos[6].setName("p_BranchCode");
                infos[6].setValue(Constants.ConBranchId);
                infos[7].setName("ComputerName");
                infos[7].setValue("");
                infos[8].setName("Includespan");
                infos[8].setValue(true);
                infos[9].setName("UseFoQuery");
                infos[9].setValue(false);
                infos[10].setName("p_Called");
                infos[10].setValue("%@T^S-S(*&%");
                infos[11].setName("p_Type");
                infos[11].setValue("S");

                // The runnable is queued for at least one second later on the main looper. The
                // SpanMargin instance is not kept; exceptions from it are only tracked.
                final Handler SpanHandler = new Handler(Looper.getMainLooper());
                SpanHandler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            new SpanMargin();
                        } catch (Exception e)
                        {
                            MyApplication.getInstance().trackException(e);
                        }
                    }
                }, 1000);
                // This resolves to the initiateSerViceCall declared inside this listener, which
                // hides the fragment's method of the same signature. It runs on its own thread, so
                // the picker callback returns at once; the reply reaches the views via rakHandler.
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        initiateSerViceCall("MoClientSnapShot", infos);
                    }
                }).start();
            }
            catch(Exception e)
            {
                // A failure while building the request is recorded, and the progress bar is hidden
                // 100 ms later on the main thread.
                MyApplication.getInstance().trackException(e);
                final Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        progressBar.setVisibility(ProgressBar.INVISIBLE);
                    }
                }, 100);
            }
        }

        //-----------------Alert Message for Error Message
        private void initiateSerViceCall(final String serviceName, final PropertyInfo[] infos)
        {
            // As in the fragment's version, the error dialogs re-enable the switch and the date
            // field; a result re-enables them in rakHandler.
            try
            {
                // Runs on the worker thread started in refreshValue, so the blocking web-service
                // call stays off the main thread. Without internet access, an alert is posted one
                // second later and no request is sent.
                if(AppStatus.getInstance(getContext()).isInternetAccessible())
                {
                    // The reply comes back as text, and failures are recognised by matching that
                    // text in the next check.
                    String resultString = AndroidUtils.callWebService(serviceName,infos);
                    // Four replies count as failure: exactly the HTTP 500 IOException text, an
                    // empty string, exactly the SocketTimeoutException text, or any text
                    // containing the unresolved-host message. All are compared after trim, so a
                    // reply of only spaces counts as empty. Anything else, including a reply whose
                    // ninth field is No Internet, goes on to rakHandler.
                    if(resultString.trim().equals("java.io.IOException: HTTP request failed, HTTP status: 500") ||resultString.trim().equals("")|| resultString.trim().equals("java.net.SocketTimeoutException") || resultString.trim().contains("No address associated with hostname"))
                    {
                        // Dialogs must be built on the main thread, so the alert is posted to the
                        // main looper with a one-second delay.
                        final Handler alertHandler = new Handler(Looper.getMainLooper());
                        alertHandler.postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                // Both controls are re-enabled as soon as the alert appears,
                                // before the user dismisses it.
                                refreshSwitch.setEnabled(true);
                                dateInput.setEnabled(true);
                                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                alertDialog.setTitle("Alert");
                                alertDialog.setCancelable(false);
                                alertDialog.setMessage("Cannot Connect to Server");
                                alertDialog.setIcon(R.drawable.spam);
                                // The dialog cannot be cancelled, so only this button closes it.
                                // Pressing it hides the spinner and sets Constants.ConIniLogSet to
                                // yes.
                                alertDialog.setButton("OK", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, final int which)
                                    {
                                        progressBar.setVisibility(ProgressBar.INVISIBLE);
                                        Constants.ConIniLogSet = "yes";
                                    }
                                });
                                alertDialog.show();

                            }
                        }, 1000);
                    }
                    else
                    {
                        // The raw reply travels as the message object. rakHandler caches it in
                        // Constants.ConRak and parses it on a new thread.
                        final Message msg = new Message();
                        msg.obj = resultString;
                        rakHandler.sendMessage(msg);
                    }
                }
                else
                {
                    // Same alert with a different message, shown when the connectivity check fails
                    // before any request is made.
                    final Handler alertHandler = new Handler(Looper.getMainLooper());
                    alertHandler.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            refreshSwitch.setEnabled(true);
                            dateInput.setEnabled(true);
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                            alertDialog.setTitle("Alert");
                            alertDialog.setCancelable(false);
                            alertDialog.setMessage("Not Internet Connection");
                            alertDialog.setIcon(R.drawable.spam);
                            alertDialog.setButton("OK", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, final int which)
                                {
                                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                                    Constants.ConIniLogSet = "yes";
                                }
                            });
                            alertDialog.show();

                        }
                    }, 1000);
                }
            }catch(Exception e)
            {
                // Exceptions from the connectivity check or the web-service call are recorded, and
                // the spinner is hidden 100 ms later on the main thread.
                MyApplication.getInstance().trackException(e);
                final Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        progressBar.setVisibility(ProgressBar.INVISIBLE);
                    }
                }, 100);
            }
        }
    };
//----------------------------only for date selection ---------------------

    public static Handler rakHandler;
    //-------------------------------------------------------------------

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, binds the views, wires the refresh switch, parses the cached reply and
     * installs the two main-thread handlers. Both handlers are assigned before the parse threads
     * start, because jsonParsing ends by sending to handler.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.utilization, container, false);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
        {
            // permitAll turns off the main-thread network check for this thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        dateInput = rootView.findViewById(R.id.txtRakDt);
        progressBar = rootView.findViewById(R.id.pbRakUtil);
        // Tints the spinner's indeterminate drawable with RGB 51, 255, 225 using MULTIPLY
        // blending.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.rgb(51, 255, 225), PorterDuff.Mode.MULTIPLY);
        netMarginText = rootView.findViewById(R.id.txtRakNtMrg);
        financeText = rootView.findViewById(R.id.txtRakFinanc);
        dematStockText = rootView.findViewById(R.id.txtRakDmtStk);
        collateralText = rootView.findViewById(R.id.txtRakColl);
        poaText = rootView.findViewById(R.id.txtRakPoa);
        utilOnFinBalanceText = rootView.findViewById(R.id.txtRakUMOnFinBal);
        utilOnNetMarginText = rootView.findViewById(R.id.txtRakUMOnNetMrg);
        percentUtilText = rootView.findViewById(R.id.txtRakPerUtil);
        // Starts with the date held in Constants.ConTodayDate. A refresh from the switch sends
        // whatever date this field shows.
        dateInput.setText(Constants.ConTodayDate);
        refreshSwitch = rootView.findViewById(R.id.mySwitch);
        // Set before the listener is attached, so this call starts no refresh.
        refreshSwitch.setChecked(false);
        // The switch works as a momentary refresh button. Turning it on starts a fetch, and it is
        // switched off and disabled before the reply can re-enable it. setChecked(false)
        // re-enters this listener with isChecked false, which does nothing.
        refreshSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
            {
                if (isChecked)
                {
                    // Shown on the main thread at once. It is hidden by handler after a display,
                    // by the OK button of an error dialog, or by a catch block.
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                    Thread refreshThread = new Thread(new Runnable()
                    {
                        public void run()
                        {
                            // Connectivity is checked here on the worker thread, and checked again
                            // inside initiateSerViceCall when refreshmethod runs.
                            if(AppStatus.getInstance(getContext()).isInternetAccessible())
                            {
                                refreshmethod();
                            }
                            else
                            {
                                // This branch is on the worker thread, so the toast and the
                                // spinner change are posted to the main looper one second later.
                                final Handler netSetHandler = new Handler(Looper.getMainLooper());
                                netSetHandler.postDelayed(new Runnable()
                                {
                                    public void run()
                                    {
                                        Toast.makeText(getActivity(), "Internet Connection Failed ", Toast.LENGTH_LONG).show();
                                        progressBar.setVisibility(ProgressBar.INVISIBLE);
                                    }
                                }, 1000);
                            }
                        }
                    });
                    refreshThread.start();
                    // Queued now, so it runs before rakHandler handles the reply.
                    final Handler refreshHandler = new Handler(Looper.getMainLooper());
                    refreshHandler.post(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                dateInput.setEnabled(false);
                                refreshSwitch.setEnabled(false);
                                refreshSwitch.setChecked(false);
                                Toast.makeText(getActivity(), "Refreshing Data", Toast.LENGTH_LONG).show();
                            }
                            catch(Exception e)
                            {
                                MyApplication.getInstance().trackException(e);
                                final Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.postDelayed(new Runnable()
                                {
                                    public void run()
                                    {
                                        progressBar.setVisibility(ProgressBar.INVISIBLE);
                                    }
                                }, 100);
                            }
                        }
                    });
                }
            }
        });

        // The spinner is shown before the cached reply is parsed, and handler hides it once the
        // values are on screen.
        progressBar.setVisibility(ProgressBar.VISIBLE);
        // Parses the reply already held in Constants.ConRak, so the screen fills without a new
        // request. The reply is split on tildes with limit -1, which keeps empty fields, and index
        // 8 (the ninth field) holds the JSON. A reply with fewer than nine fields throws, and the
        // catch then only hides the spinner.
        Thread cachedParseThread = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    String strRS = Constants.ConRak;
                    String[] strFD = strRS.split("\\~",-1);
                    res = strFD[8];
                    // A ninth field equal to No Internet means the cached reply holds no figures,
                    // so a toast replaces the parse.
                    if("No Internet".equals(res))
                    {
                        final Handler netCheckSet = new Handler(Looper.getMainLooper());
                        netCheckSet.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Toast.makeText(getActivity(), "Internet Connection Failed ", Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(ProgressBar.INVISIBLE);
                            }
                        }, 1000);
                    }
                    else
                    {
                        // jsonParsing runs on this worker thread and hands the display to handler.
                        jsonParsing(res);
                    }
                }
                catch(Exception e)
                {
                    MyApplication.getInstance().trackException(e);
                    final Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            progressBar.setVisibility(ProgressBar.INVISIBLE);
                        }
                    }, 100);
                }
            }
        });

        // Created without a Looper, so it binds to the thread running onCreateView, the main
        // thread. Messages sent from worker threads are therefore handled on the main thread. It
        // is static so both initiateSerViceCall versions can reach it, and it always points to the
        // handler of the most recently created view. Each result overwrites Constants.ConRak
        // before parsing, so a malformed response replaces the last good one. A result re-enables
        // the switch and date field here; the error dialogs of both initiateSerViceCall versions
        // do so themselves.
        rakHandler = new Handler()
        {
            @Override public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                Constants.ConRak = msg.obj.toString();
                refreshSwitch.setEnabled(true);
                dateInput.setEnabled(true);
                // Parsing moves off the main thread, and the controls were already re-enabled
                // above.
                Thread replyParseThread = new Thread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            String strRS = Constants.ConRak;
                            String[] strFD = strRS.split("\\~",-1);
                            res = strFD[8];
                            if("No Internet".equals(res))
                            {
                                final Handler netCheckSet = new Handler(Looper.getMainLooper());
                                netCheckSet.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Toast.makeText(getActivity(), "Internet Connection Failed ", Toast.LENGTH_LONG).show();
                                        progressBar.setVisibility(ProgressBar.INVISIBLE);
                                    }
                                }, 1000);
                            }
                            else
                            {
                                jsonParsing(res);
                            }
                        }
                        catch (final Exception e)
                        {
                            // Unlike the other parse threads, this path shows the exception text
                            // through AndroidUtils.showPopup one second later and does not hide
                            // the spinner itself.
                            MyApplication.getInstance().trackException(e);
                            final String errorText = e.toString();
                            final Handler sendMsgSet = new Handler(Looper.getMainLooper());
                            sendMsgSet.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    AndroidUtils.showPopup(getActivity(), errorText);
                                }
                            }, 1000);
                        }
                    }
                });
                replyParseThread.start();
            }
        };

        // Second parse of the same cached reply, started right after cachedParseThread.
        // jsonParsing is synchronized, so the two parses run one after the other. Each ends by
        // sending message 1, and both show the same row. Its No Internet toast reads Check
        // Internet Connection instead.
        Thread parseThread = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    String strRS = Constants.ConRak;
                    String[] strFD = strRS.split("\\~",-1);
                    res = strFD[8];
                    if("No Internet".equals(res))
                    {
                        final Handler netCheckSet = new Handler(Looper.getMainLooper());
                        netCheckSet.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(ProgressBar.INVISIBLE);
                            }
                        }, 1000);
                    }
                    else
                    {
                        jsonParsing(res);
                    }
                }
                catch(Exception e)
                {
                    MyApplication.getInstance().trackException(e);
                    final Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            progressBar.setVisibility(ProgressBar.INVISIBLE);
                        }
                    }, 100);
                }
            }
        });

        // Created with no Looper, so it runs on the main thread that executes onCreateView. Only
        // message 1 is handled. It takes the same lock as jsonParsing just long enough to read one
        // row, so a parse and this read never overlap.
        handler = new Handler()
        {
            @Override public void handleMessage(Message msg)
            {
                if(msg.what == 1)
                {
                    try
                    {
                        final UtilN utilObj;
                        synchronized (Utilization.this)
                        {
                            // currentIndex is the last index written by the latest parse. If GT
                            // was empty, the list is empty and get throws. The catch then hides
                            // the spinner and leaves the old values on screen.
                            utilObj = utilList.get(currentIndex);
                        }
                        // Each value is trimmed before display. The getters return the strings
                        // that jsonParsing set.
                        netMarginText.setText(utilObj.getNtMrgn().trim());
                        financeText.setText(utilObj.getFinanc().trim());
                        dematStockText.setText(utilObj.getDmtStk().trim());
                        collateralText.setText(utilObj.getColla().trim());
                        poaText.setText(utilObj.getPoa().trim());
                        utilOnFinBalanceText.setText(utilObj.getUmOnFinBal().trim());
                        utilOnNetMarginText.setText(utilObj.getUmOnNetMarg().trim());
                        percentUtilText.setText(utilObj.getPerUtil().trim());
                        // Hiding the spinner here marks a completed display.
                        progressBar.setVisibility(ProgressBar.INVISIBLE);
                    }
                    catch(Exception e)
                    {
                        MyApplication.getInstance().trackException(e);
                        final Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                progressBar.setVisibility(ProgressBar.INVISIBLE);
                            }
                        }, 100);
                    }
                }
            }
        };
        // Both threads start only now, after handler and rakHandler exist, because jsonParsing
        // sends to handler when it finishes.
        cachedParseThread.start();
        parseThread.start();
        return rootView;
    }

    //----------Json Parsing------------------
    @SuppressWarnings({ "deprecation", "unchecked" }) private synchronized void jsonParsing(String res)
    {
        try
        {
            JSONArray jsonMainNode = new JSONObject(res).getJSONArray("GT");
            // The pattern 0.00 prints exactly two decimals with no grouping, using the default
            // locale's decimal separator and HALF_EVEN rounding. For example, 1234.567 becomes
            // 1234.57 and -12.5 becomes -12.50.
            DecimalFormat formatter = new DecimalFormat("0.00");
            // A new list is built on every parse, on a worker thread. Parses take turns on this
            // fragment's lock, and handler reads the list under the same lock after message 1.
            utilList = new ArrayList();
            for (int i = 0; i < jsonMainNode.length(); i++)
            {
                UtilN utilN = new UtilN();
                final JSONObject e = jsonMainNode.getJSONObject(i);
                // A non-zero NetMargin such as 1500.456 is stored as 1500.46, and a zero is stored
                // as the literal 0.00.
                if ((Double.parseDouble(e.getString("NetMargin")) != 0))
                {
                    netMarginValue = formatter.format((((Double.parseDouble(e.getString("NetMargin")) * 100) / 100)));
                    utilN.setNtMrgn(netMarginValue);
                }
                else
                {
                    utilN.setNtMrgn( "0.00");
                }

                if ((Double.parseDouble(e.getString("FinBalance")) != 0))
                {
                    finBalanceValue = formatter.format((((Double.parseDouble(e.getString("FinBalance")) * 100) / 100)));
                    utilN.setFinanc(finBalanceValue);
                }
                else
                {
                    utilN.setFinanc("0.00");
                }

                // DematStocks, Collateral and POAStocks follow the same rule: formatted when
                // non-zero, 0.00 otherwise.
                if ((Double.parseDouble(e.getString("DematStocks"))) != 0)
                {
                    dematStocksValue = formatter.format((((Double.parseDouble(e.getString("DematStocks")) * 100) / 100)));
                    utilN.setDmtStk(dematStocksValue);
                }
                else
                {
                    utilN.setDmtStk("0.00");
                }
                if (Double.parseDouble(e.getString("Collateral")) != 0)
                {
                    collateralValue = formatter.format((((Double.parseDouble(e.getString("Collateral")) * 100) / 100)));
                    utilN.setColla( collateralValue);
                }
                else
                {
                    utilN.setColla("0.00");
                }
                if (Double.parseDouble(e.getString("POAStocks")) != 0)
                {
                    poaStocksValue = formatter.format((((Double.parseDouble(e.getString("POAStocks")) * 100) / 100)));
                    utilN.setPoa(poaStocksValue);
                }
                else
                {
                    utilN.setPoa("0.00");
                }

                // The JSON key is UtilOnFinbalance with a lowercase b, and it must match the reply
                // exactly, or getString throws and the parse stops.
                if (Double.parseDouble(e.getString("UtilOnFinbalance")) != 0)
                {
                    utilOnFinBalanceValue = formatter.format((((Double.parseDouble(e.getString("UtilOnFinbalance")) * 100) / 100)));
                    utilN.setUmOnFinBal(utilOnFinBalanceValue);
                }
                else
                {
                    utilN.setUmOnFinBal("0.00");
                }
                if (Double.parseDouble(e.getString("UtilOnNetMargin"))!=0)
                {
                    utilOnNetMarginValue = formatter.format((((Double.parseDouble(e.getString("UtilOnNetMargin")) * 100) / 100)));
                    utilN.setUmOnNetMarg(utilOnNetMarginValue);
                }
                else
                {
                    utilN.setUmOnNetMarg("0.00");
                }

                // Util fills the percentage view as a plain two-decimal number, with no scaling
                // and no percent sign added.
                if (Double.parseDouble(e.getString("Util")) != 0)
                {
                    percentUtilValue = formatter.format((((Double.parseDouble(e.getString("Util")) * 100) / 100)));
                    utilN.setPerUtil(percentUtilValue);
                }
                else
                {
                    utilN.setPerUtil( "0.00");
                }
                // Written on every pass, so after the loop it equals the array length minus one.
                // With four elements it is 3.
                currentIndex = i;
                utilList.add(utilN);
            }
           // Sent even when GT is empty. handler then fails to fetch a row and only hides the
           // spinner.
           handler.sendEmptyMessage(1); }
        catch (Exception e)
        {
            // Any JSON or number error lands here. It is recorded, and the spinner is hidden on
            // the main thread.
            MyApplication.getInstance().trackException(e);
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(new Runnable()
            {
                public void run()
                {
                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                }
            }, 100);
        }
    }

    /**
     * Runs on the switch's worker thread. The date field and switch are disabled through a
     * main-looper post queued before the request is sent. They come back through rakHandler, or
     * through the error dialogs in the fragment-level initiateSerViceCall.
     */
    public void refreshmethod()
    {
        try
        {
            final Handler rfrHandler = new Handler(Looper.getMainLooper());
            rfrHandler.post(new Runnable()
            {
                public void run()
                {
                    dateInput.setEnabled(false);
                    refreshSwitch.setEnabled(false);
                }
            });
            // Same flag reset that refreshValue performs before its request.
            Constants.Refresh = "Clear";
            Constants.RefreshM = "Clear";
            progressBar.setVisibility(ProgressBar.VISIBLE);
            // Five pipe-separated fields: firm number, Constants.LD_UID, Constants.LD_ConStr,
            // Constants.ConLDFinYrs, and the firm number again. The string is sent as p_sql.
            String strDAtaSTR = Constants.ConLDFirmNum + "|" + Constants.LD_UID + "|" + Constants.LD_ConStr + "|" + Constants.ConLDFinYrs + "|" + Constants.ConLDFirmNum;
            // Thirteen parameters. The first twelve match refreshValue's, except that ClientCode
            // is Constants.TerminalCode.
            final PropertyInfo[] infos = {new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo()};
            infos[0].setName("p_UserId");
            infos[0].setValue("LDBO");
            infos[1].setName("p_UserPass");
            infos[1].setValue("RAKSHAK");
            infos[2].setName("p_ConnectionString");
            infos[2].setValue(Constants.IsRakshak);
            infos[3].setName("p_DataString");
            infos[3].setValue("~forgetme");
            infos[4].setName("p_TransactionDate");
            // Sends whatever date dateInput shows, which is Constants.ConTodayDate until a date is
            // picked.
            infos[4].setValue(dateInput.getText().toString());
            infos[5].setName("ClientCode");
            infos[5].setValue(Constants.TerminalCode);
            infos[6].setName("p_BranchCode");
            infos[6].setValue(Constants.ConBranchId);
            infos[7].setName("ComputerName");
            infos[7].setValue("");
            infos[8].setName("Includespan");
            infos[8].setValue(true);
            infos[9].setName("UseFoQuery");
            infos[9].setValue(false);
            infos[10].setName("p_Called");
            infos[10].setValue("%@T^S-S(*&%");
            infos[11].setName("p_Type");
            infos[11].setValue("S");
            infos[12].setName("p_sql");
            infos[12].setValue(strDAtaSTR);

            final Handler ConRakHandler = new Handler(Looper.getMainLooper());
            ConRakHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                }
            }, 1000);

            // Blocks the switch's worker thread until the web service replies. Any exception it
            // throws is caught just below.
            initiateSerViceCall("MoClientSnapShot", infos);
        }catch(Exception e)
        {
            // A failure is recorded, the spinner is hidden 100 ms later, and the exception text
            // also goes to the debug log with an empty tag.
            MyApplication.getInstance().trackException(e);
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(new Runnable()
            {
                public void run()
                {
                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                }
            }, 100);
            Log.d("",e.toString());
        }

    }

    /**
     * This is the fragment-level version, reached from refreshmethod. It calls the web service
     * synchronously on the calling thread. It has no try block, so exceptions go to
     * refreshmethod's catch. Like the version inside dateSetListener, its error dialogs
     * re-enable the switch and date field.
     */
    private void initiateSerViceCall(final String serviceName, final PropertyInfo[] infos)
    {
        if(AppStatus.getInstance(getContext()).isInternetAccessible())
        {
            final String resultString = AndroidUtils.callWebService(serviceName,infos);
            // The same four failure replies as in the picker's version, compared after trim.
            if(resultString.trim().equals("java.io.IOException: HTTP request failed, HTTP status: 500") ||resultString.trim().equals("")|| resultString.trim().equals("java.net.SocketTimeoutException") || resultString.trim().contains("No address associated with hostname"))
            {
                final Handler alertHandler = new Handler(Looper.getMainLooper());
                alertHandler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            // Controls are re-enabled when the alert appears, and again when OK is
                            // pressed.
                            refreshSwitch.setEnabled(true);
                            dateInput.setEnabled(true);
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                            alertDialog.setTitle("Alert");
                            alertDialog.setCancelable(false);
                            alertDialog.setMessage("Cannot Connect to Server");
                            alertDialog.setIcon(R.drawable.spam);
                            alertDialog.setButton("OK", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, final int which)
                                {
                                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                                    Constants.ConIniLogSet = "yes";
                                    dateInput.setEnabled(true);
                                    refreshSwitch.setEnabled(true);
                                }
                            });
                            alertDialog.show();
                        }
                        catch(Exception e)
                        {
                            // A failure while building or showing the dialog is recorded, and the
                            // spinner is hidden.
                            MyApplication.getInstance().trackException(e);
                            final Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.postDelayed(new Runnable()
                            {
                                public void run()
                                {
                                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                                }
                            }, 100);
                        }
                    }
                }, 1000);
            }
            else
            {
                // A usable reply goes to rakHandler on the main thread, which caches it in
                // Constants.ConRak and parses it again.
                final Message msg = new Message();
                msg.obj = resultString;
                rakHandler.sendMessage(msg);
            }
        }
        else
        {
            // Without internet access, no request is sent and a non-cancellable alert is posted
            // one second later. Its OK button hides the spinner.
            final Handler alertHandler = new Handler(Looper.getMainLooper());
            alertHandler.postDelayed(new Runnable()
            {
                public void run()
                {
                    refreshSwitch.setEnabled(true);
                    dateInput.setEnabled(true);
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Alert");
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage("Not Internet Connection");
                    alertDialog.setIcon(R.drawable.spam);
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, final int which)
                        {
                            progressBar.setVisibility(ProgressBar.INVISIBLE);
                            Constants.ConIniLogSet = "yes";
                        }
                    });
                    alertDialog.show();

                }
            }, 1000);
        }
    }

    /**
     * Attaches the date field's click listener after onCreateView has bound dateInput.
     */
    @Override public void onViewCreated(View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        dateInput.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Disabling the field blocks further clicks until showDatePicker re-enables it one
                // second later, whether or not a date is chosen.
                dateInput.setEnabled(false);
                showDatePicker();
            }
        });
    }

    private void showDatePicker()
    {
        // Year, month and day come from Calendar, whose months start at 0. That is the same base
        // onDateSet corrects by adding one.
        DatePickerFragment date = new DatePickerFragment();
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        Long todatyLong = System.currentTimeMillis();
        calender.setTimeInMillis(todatyLong);
        // Constants.ConUpDt is cleared each time the picker opens.
        Constants.ConUpDt = "";
        // dateSetListener receives the picked date, writes it to dateInput and starts a request
        // for it.
        date.setCallBack(dateSetListener);
        date.show(getFragmentManager(), "Date Picker");
        // Re-enables the field after one second, even while the picker is still open.
        final Handler cancelDialog = new Handler(Looper.getMainLooper());
        cancelDialog.postDelayed(new Runnable()
        {
            public void run()
            {
                dateInput.setEnabled(true);

            }
        }, 1000);
    }
    /**
     * Every resume sends an OptionHistory request naming the menu level Query Data and the menu
     * Utilization Tab. It runs after onCreateView, so progressBar is already bound.
     */
    @Override public void onResume()
    {
        super.onResume();
        // Ten parameters: firm number, operator, the two menu names, the numbers 0 and 5 as given,
        // an empty computer name, data string, financial year and branch.
        PropertyInfo[] infos = {new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo()};
        infos[0].setName("lcFirmnumber");
        infos[0].setValue(Constants.ConLDFirmNum);
        infos[1].setName("cOperator");
        infos[1].setValue(Constants.LD_UID);
        infos[2].setName("cMenuLevelname");
        infos[2].setValue("Query Data");
        infos[3].setName("cMenuname");
        infos[3].setValue("Utilization Tab");
        infos[4].setName("nAspuniqueid");
        infos[4].setValue(0);
        infos[5].setName("NACCESSEDFROM");
        infos[5].setValue(5);
        infos[6].setName("cLogincomputer");
        infos[6].setValue("");
        infos[7].setName("lcDataString");
        infos[7].setValue(Constants.LD_ConStr);
        infos[8].setName("lcFinancialYear");
        infos[8].setValue(Constants.ConLDFinYrs);
        infos[9].setName("lcBranchId");
        infos[9].setValue(Constants.ConBranchId);

        initiateSerViceCall1("OptionHistory", infos);
    }

    /**
     * Shows the spinner on the calling main thread, then calls the service on a new thread.
     * fileHandler only checks the reply, and nothing from it is displayed.
     */
    private void initiateSerViceCall1(final String serviceName, final PropertyInfo[] infos)
    {
        progressBar.setVisibility(ProgressBar.VISIBLE);
        Thread optionHistoryThread = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    if(AppStatus.getInstance(getContext()).isInternetAccessible())
                    {
                        // The call blocks this thread, and its text reply goes straight to
                        // fileHandler.
                        String resultString = AndroidUtils.callWebService(serviceName,infos);
                        fileHandler(resultString);
                    }
                    else
                    {
                        final Handler ConErrorHandler = new Handler(Looper.getMainLooper());
                        ConErrorHandler.postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                try
                                {
                                    // This alert is built from getContext and has no icon. Its OK
                                    // button only hides the spinner.
                                    AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                                    alertDialog.setTitle("Alert");
                                    alertDialog.setCancelable(false);
                                    alertDialog.setMessage("Internet Not Connected");
                                    alertDialog.setButton("OK", new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, final int which)
                                        {
                                            progressBar.setVisibility(ProgressBar.INVISIBLE);
                                        }
                                    });
                                    alertDialog.show();

                                }
                                catch(Exception e)
                                {
                                    MyApplication.getInstance().trackException(e);
                                    final Handler mainHandler = new Handler(Looper.getMainLooper());
                                    mainHandler.postDelayed(new Runnable()
                                    {
                                        public void run()
                                        {
                                            progressBar.setVisibility(ProgressBar.INVISIBLE);
                                        }
                                    }, 10);
                                }
                            }
                        }, 1000);
                    }
                }catch(Exception e)
                {
                    // Any exception from the check or the call shows a short toast and hides the
                    // spinner.
                    MyApplication.getInstance().trackException(e);
                    final Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            Toast.makeText(getContext(),"Something went Wrong Please Try Later",Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(ProgressBar.INVISIBLE);
                        }
                    }, 10);
                }
            }

            // Handler for the option history service result
            private void fileHandler(String string)
            {
                try
                {
                    // Any reply containing 99 anywhere counts as success and only hides the
                    // spinner. For example, 199 or 9900 also match. Any other text shows Option
                    // History Failed.
                    if(string.contains("99"))
                    {
                        final Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                progressBar.setVisibility(ProgressBar.INVISIBLE);
                            }
                        }, 10);
                    }
                    else
                    {
                        final Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                Toast.makeText(getContext(),"Option History Failed",Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(ProgressBar.INVISIBLE);
                            }
                        }, 10);
                    }
                }catch(Exception e)
                {
                    // A null reply throws at contains and lands here. The spinner is hidden, and
                    // the exception is not recorded.
                    final Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            progressBar.setVisibility(ProgressBar.INVISIBLE);
                        }
                    }, 10);
                }
            }
        });
        // Started at the end, so onResume returns while the request is still running.
        optionHistoryThread.start();
    }
}
