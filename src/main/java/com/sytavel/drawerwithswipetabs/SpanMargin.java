/*
 * Shows a list of per-scrip margin rows parsed from the tilde-separated text in Constants.ConRak,
 * whose fifth field holds JSON with a "GT" array. onCreateView starts a worker thread that splits
 * and parses that text, builds sorted SpanM rows and running totals, then sends message 1 to the
 * handler field so the main thread builds the CustAdaSpanMrg adapter. Tapping a row opens a dialog
 * with that row's values and the totals from the latest parse. onResume sends an "OptionHistory"
 * web service call with ten named parameters; its response only decides whether the progress bar
 * is hidden or a failure toast is shown.
 */
package com.sytavel.drawerwithswipetabs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sytavel.Common.AndroidUtils;
import com.sytavel.Common.AppStatus;
import com.sytavel.Common.Constants;
import com.sytavel.CustAdapter.CustAdaSpanMrg;
import com.sytavel.CustAdapter.SpanM;
import com.sytavel.app.MyApplication;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * The anonymous Handler created in onCreateView is an inner class that holds this fragment; the
 * annotation silences lint's warning about that.
 */
@SuppressLint("HandlerLeak")
public class SpanMargin extends Fragment implements AdapterView.OnItemClickListener {
    View v;
    ListView lst;
    CustAdaSpanMrg adapDRak;
    /**
     * The fifth tilde field of Constants.ConRak, the JSON text handed to jsonParsing; both parse
     * paths in onCreateView write it.
     */
    public String res;
    /**
     * Assigned in onCreateView before the worker thread starts; jsonParsing sends message 1 to it
     * once rows are ready.
     */
    public Handler handler = null;
    /**
     * Replaced by a new list at the start of each successful parse; the adapter is built from it
     * and onItemClick indexes it by position, so list positions follow its sorted order.
     */
    List<SpanM> SpanMr;
    /**
     * Running totals across all rows; jsonParsing resets each to 0.0 before adding, so repeated
     * parses do not accumulate.
     */
    Double sumMvm = 0.0;
    Double sumMtmPl = 0.0;
    Double sumSpanMargin = 0.0;
    /**
     * Scratch values for the row being parsed; only the last row's values remain after a parse.
     */
    Double mvmMargin;
    Double mtmPl;
    String formatedMvmMargin;
    String formatedMtmPl;
    /**
     * Formatted grand totals; onItemClick shows these in every row's dialog.
     */
    String formatedTsumSpanMargin;
    String formatedTsumMtmpl;
    String formatedTsumMvm;
    ProgressBar p;
    TextView marqueeLabel;

    /**
     * Two decimals, no grouping, default-locale separator; for example 1234.5 becomes "1234.50"
     * and 7 becomes "7.00".
     */
    DecimalFormat df = new DecimalFormat("0.00");

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        v = inflater.inflate(R.layout.span_mrg_main, container, false);
        lst = v.findViewById(R.id.lstRakSpanMrg);

        p = v.findViewById(R.id.RSPpgBarMenu);
        // MULTIPLY blends the spinner's drawable with this teal tint.
        p.getIndeterminateDrawable().setColorFilter(Color.rgb(51, 255, 225), PorterDuff.Mode.MULTIPLY);
        marqueeLabel = v.findViewById(R.id.lblmarquee);
        p.setVisibility(View.VISIBLE);

        lst.setOnItemClickListener(this);
        // Splitting and JSON parsing run off the main thread; every view change from here is
        // posted to the main looper.
        Thread parseThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Expected to contain at least five tilde-separated fields; with fewer,
                    // split[4] throws and the catch below hides the spinner.
                    final String data = Constants.ConRak;
                    // When RefreshM is "Clear", the same data is parsed here after 500 ms and
                    // RefreshM is set to "Done"; the code below parses it again without waiting,
                    // so jsonParsing may run twice, once on each thread.
                    if (Constants.RefreshM.equals("Clear")) {
                        Handler handler1 = new Handler(Looper.getMainLooper());
                        handler1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                p.setVisibility(View.VISIBLE);
                                Constants.RefreshM = "Done";
                                // The -1 limit keeps trailing empty fields, so "a~b~c~d~" still
                                // has an index 4, holding "".
                                String[] split = data.split("\\~", -1);
                                res = split[4];
                                // A fifth field that reads exactly "No Internet" skips parsing; a
                                // toast is shown after one second and the spinner hidden.
                                if ("No Internet".equals(res)) {
                                    Handler handler1 = new Handler(Looper.getMainLooper());
                                    handler1.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_LONG).show();
                                            p.setVisibility(View.INVISIBLE);
                                        }
                                    }, 1000);
                                } else {
                                    jsonParsing(res);
                                }
                            }
                        }, 500);

                    }

                    // This hides the marquee for every load. An empty result shows it again later,
                    // from jsonParsing.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The label ends as INVISIBLE, so it keeps its space in the layout.
                            marqueeLabel.setVisibility(View.GONE);
                            marqueeLabel.setVisibility(View.INVISIBLE);
                        }
                    }, 500);

                    // Without a limit, trailing empty fields are dropped: "a~b~c~d~" gives four
                    // parts, so split[4] throws here and the catch runs.
                    final String[] split = data.split("\\~");
                    res = split[4];
                    if ("No Internet".equals(res)) {
                        Handler handler1 = new Handler(Looper.getMainLooper());
                        handler1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_LONG).show();
                                p.setVisibility(View.INVISIBLE);
                                p.setVisibility(View.INVISIBLE);
                            }
                        }, 1000);
                    } else {
                        jsonParsing(res);
                    }
                } catch (Exception ex) {
                    // Reports the error, then hides the spinner 100 ms later on the main thread,
                    // since this code runs on the worker thread.
                    MyApplication.getInstance().trackException(ex);
                    Handler handler1 = new Handler(Looper.getMainLooper());
                    handler1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            p.setVisibility(View.INVISIBLE);
                        }
                    }, 100);
                    Log.d("", ex.getMessage());
                }
            }

            // Rebuilds SpanMr from the "GT" array of the JSON text. It runs on the worker thread
            // when called from run() and on the main thread when called from the delayed runnable.
            // The three totals are reset first so a second run does not add onto the first; the
            // two runs take turns.
            final synchronized void jsonParsing(String a) {
                try {
                    sumSpanMargin=0.0;
                    sumMtmPl=0.0;
                    sumMvm=0.0;
                    // Text that is not a JSON object, or has no "GT" array, throws here before
                    // SpanMr is replaced, so the previous list stays in place and the catch hides
                    // the spinner.
                    JSONObject jsonobj = new JSONObject(a);
                    JSONArray jsonarray = jsonobj.getJSONArray("GT");
                    SpanMr = new ArrayList<SpanM>();

                    // An empty "GT" array sends no message 1, so the adapter is not rebuilt; the
                    // marquee is shown instead.
                    if (jsonarray.length() != 0) {
                        for (int i = 0; i < jsonarray.length(); i++) {
                            SpanM r = new SpanM();
                            JSONObject jb = jsonarray.getJSONObject(i);

                            // Writes the same fixed value to the shared Constants.scripName for
                            // each row.
                            Constants.scripName = "ScripName";
                            r.setscrpCode(jb.getString("ScripCode"));

                            r.setCShortScript(jb.getString("ScripName"));

                            // After trimming, an OptionType ending in "CO" or "PO" keeps the
                            // strike price to two decimals and the type; any other type stores
                            // price "0.00" and an empty type. StrikePrice is parsed in all three
                            // branches, so a non-numeric value fails the whole parse even for
                            // non-option rows. Example: StrikePrice "245.5" with type "CO" stores
                            // "245.50".
                            if (jb.getString("OptionType").trim().endsWith("CO")) {
                                Double dblPRc = (Double.parseDouble(jb.getString("StrikePrice")) * 100 / 100);
                                String formatedRPr = df.format(dblPRc);
                                r.setPrice(formatedRPr);
                                r.setOt(jb.getString("OptionType"));
                            } else if (jb.getString("OptionType").trim().endsWith("PO")) {
                                Double dblPRc = (Double.parseDouble(jb.getString("StrikePrice")) * 100 / 100);
                                String formatedRPr = df.format(dblPRc);
                                r.setPrice(formatedRPr);
                                r.setOt(jb.getString("OptionType"));
                            } else {
                                Double dblPRc = (Double.parseDouble(jb.getString("StrikePrice")) * 100 / 100);
                                String formatedRPr = df.format(dblPRc);
                                r.setPrice("0.00");
                                r.setOt("");
                            }
                            // Stored as raw text for the row, but parsed to feed the total; rows
                            // "100.5" and "200" give sumSpanMargin 300.5, shown as "300.50".
                            r.setSpnMrg(jb.getString("SpanMargin"));
                            Double dblSpnMr = Double.parseDouble(jb.getString("SpanMargin"));
                            sumSpanMargin = dblSpnMr + sumSpanMargin;
                            formatedTsumSpanMargin = df.format(sumSpanMargin);

                            // A nonzero MVMMargin is stored formatted, for example "12.5" as
                            // "12.50"; zero is stored as "0.00". Both cases add to sumMvm.
                            if (Double.parseDouble(jb.getString("MVMMargin")) != 0.00) {
                                mvmMargin = Double.parseDouble(jb.getString("MVMMargin")) * 100 / 100;
                                formatedMvmMargin = df.format(mvmMargin);
                                r.setMvm(formatedMvmMargin);
                                sumMvm = mvmMargin + sumMvm;
                            } else {
                                mvmMargin = Double.parseDouble(jb.getString("MVMMargin"));
                                sumMvm = mvmMargin + sumMvm;
                                r.setMvm("0.00");
                            }
                            formatedTsumMvm = df.format(sumMvm);

                            // Same rule as MVMMargin: nonzero MTMPL is stored formatted, zero as
                            // "0.00", and both add to sumMtmPl.
                            if (Double.parseDouble(jb.getString("MTMPL")) != 0.00) {
                                mtmPl = Double.parseDouble(jb.getString("MTMPL")) * 100 / 100;
                                formatedMtmPl = df.format(mtmPl);
                                r.setMtmpl(formatedMtmPl);
                                sumMtmPl = mtmPl + sumMtmPl;
                            } else {
                                mtmPl = Double.parseDouble(jb.getString("MTMPL"));
                                sumMtmPl = mtmPl + sumMtmPl;
                                r.setMtmpl("0.00");
                            }
                            formatedTsumMtmpl = df.format(sumMtmPl);

                            // Quantities and net value are copied as the raw text from the JSON.
                            r.setNtQty(jb.getString("NetPosition"));
                            r.setNtVal(jb.getString("NetValue"));
                            r.setTdPQty(jb.getString("TodayBuyQty"));
                            r.setTdMQty(jb.getString("TodaySellQty"));
                            r.setBFQty(jb.getString("BFQty"));
                            // A nonzero MarketRate is stored as its absolute value in all three
                            // fields below; "-98.7" gives "98.70" in each. For zero, the first
                            // field gets "0.00" while the next two keep the raw text, so "0" stays
                            // "0".
                            if (Double.parseDouble(jb.getString("MarketRate")) != 0.00) {
                                String formatedSpnMrg = df.format(Math.abs((Double.parseDouble(jb.getString("MarketRate")) * 100 / 100)));
                                r.setTSpnMar(formatedSpnMrg);
                            } else {
                                r.setTSpnMar("0.00");
                            }
                            if (Double.parseDouble(jb.getString("MarketRate")) != 0.00) {
                                String formatedMarketRate = df.format(Math.abs((Double.parseDouble(jb.getString("MarketRate")) * 100 / 100)));
                                r.setTMVM(formatedMarketRate);
                            } else {
                                r.setTMVM(jb.getString("MarketRate"));
                            }
                            if (Double.parseDouble(jb.getString("MarketRate")) != 0.00) {
                                String formatedM = df.format(Math.abs((Double.parseDouble(jb.getString("MarketRate")) * 100 / 100)));
                                r.setTMtmpl(formatedM);
                            } else {
                                r.setTMtmpl(jb.getString("MarketRate"));
                            }
                            SpanMr.add(r);
                            // Sorting runs after each add, so the list is always ordered at the
                            // end of the loop. String.compareTo is case-sensitive, which puts
                            // uppercase names before lowercase ones.
                            if (SpanMr.size() > 0) {
                                Collections.sort(SpanMr, new Comparator<SpanM>() {
                                    @Override
                                    public int compare(SpanM lhs, SpanM rhs) {
                                        return lhs.getCShortScript().compareTo(rhs.getCShortScript());
                                    }
                                });
                            }
                        }
                        // Sent once, after all rows are built; the handler was created on the main
                        // thread, so the adapter is built there.
                        handler.sendEmptyMessage(1);
                    } else {
                        // Runs after one second on the main thread: it starts the marquee
                        // scrolling, shows the label and hides the spinner.
                        Handler marqueeHandler = new Handler(Looper.getMainLooper());
                        marqueeHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                marqueeLabel.setSelected(true);
                                marqueeLabel.setVisibility(View.VISIBLE);
                                p.setVisibility(View.INVISIBLE);
                            }
                        }, 1000);
                    }
                } catch (Exception ex) {
                    // A JSON or number-format error in any row ends the parse; rows built so far
                    // are never shown, and the spinner is hidden 100 ms later.
                    MyApplication.getInstance().trackException(ex);
                    Handler handler1 = new Handler(Looper.getMainLooper());
                    handler1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            p.setVisibility(View.INVISIBLE);
                        }
                    }, 100);
                }
            }
        });
        // Message 1 signals that the list data is ready to be shown
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    try {
                        // A new adapter is built from the current SpanMr for each message 1,
                        // replacing any earlier one.
                        adapDRak = new CustAdaSpanMrg(getActivity(), SpanMr);
                        lst.setAdapter(adapDRak);
                        p.setVisibility(View.INVISIBLE);
                    } catch (Exception ex) {
                        MyApplication.getInstance().trackException(ex);
                        Handler handler1 = new Handler(Looper.getMainLooper());
                        handler1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                p.setVisibility(View.INVISIBLE);
                            }
                        }, 100);
                    }
                }
            }
        };
        // Started only after handler is assigned, because jsonParsing sends its message through
        // that field.
        parseThread.start();
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            SpanM sm = SpanMr.get(position);
            // Marks the tapped row in the adapter before the detail dialog opens.
            adapDRak.setSelectedIndex(position);
            // A new dialog is built on each tap; it has no title and closes on back or an outside
            // tap.
            final Dialog dialog = new Dialog(getContext(), R.style.Theme_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.popup_spanmargin_detailview);
            TextView txtRNetQty = dialog.findViewById(R.id.txtRNetQty);
            TextView txtRNetVal = dialog.findViewById(R.id.txtRNetVal);
            TextView txtRTPQ = dialog.findViewById(R.id.txtRTPQ);
            TextView txtRTMQ = dialog.findViewById(R.id.txtRTMQ);
            TextView txtRBFQty = dialog.findViewById(R.id.txtRBFQty);
            TextView txtRTSM = dialog.findViewById(R.id.txtRTSM);
            TextView txtRTMVM = dialog.findViewById(R.id.txtRTMVM);
            TextView txtRTMTMPL = dialog.findViewById(R.id.txtRTMTMPL);

            TextView lblRScrCd = dialog.findViewById(R.id.lblRScrCd);
            TextView lblRPrice = dialog.findViewById(R.id.lblRPrice);
            TextView lblRQt = dialog.findViewById(R.id.lblRQt);
            TextView lblRSpnM = dialog.findViewById(R.id.lblRSpnM);
            TextView lblRMVM = dialog.findViewById(R.id.lblRMVM);
            TextView lblRMTMPL = dialog.findViewById(R.id.lblRMTMPL);
            TextView RDetail = dialog.findViewById(R.id.RDetail);

            txtRNetQty.setText(" : " + sm.getNtQty());
            txtRNetVal.setText(" : " + sm.getNtVal());
            txtRTPQ.setText(" : " + sm.getTdPQty());
            txtRTMQ.setText(" : " + sm.getTdMQty());
            txtRBFQty.setText(" : " + sm.getBFQty());
            // These are the grand totals left by the last run of jsonParsing.
            txtRTSM.setText(" : " + formatedTsumSpanMargin);
            txtRTMVM.setText(" : " + formatedTsumMvm);
            txtRTMTMPL.setText(" : " + formatedTsumMtmpl);

            lblRScrCd.setText(sm.getscrpCode());
            // The option type chooses the colour of the price and type labels: yellow for "CO",
            // green for "PO", white for all others, where both are set to the stored "0.00" and
            // empty type.
            if (sm.getOt().endsWith("CO")) {
                lblRPrice.setText(sm.getPrice());
                lblRQt.setText(sm.getOt());
                lblRPrice.setTextColor(Color.parseColor("#FFFF00"));
                lblRQt.setTextColor(Color.parseColor("#FFFF00"));
            } else if (sm.getOt().endsWith("PO")) {
                lblRPrice.setText(sm.getPrice());
                lblRQt.setText(sm.getOt());
                lblRPrice.setTextColor(Color.parseColor("#00FF00"));
                lblRQt.setTextColor(Color.parseColor("#00FF00"));
            } else {
                lblRPrice.setText(sm.getPrice());
                lblRQt.setText(sm.getOt());
                lblRPrice.setTextColor(Color.parseColor("#FFFFFF"));
                lblRQt.setTextColor(Color.parseColor("#FFFFFF"));
            }
            // The span margin is the raw JSON text, while MVM and MTM P&L are the values formatted
            // during parsing.
            lblRSpnM.setText(sm.getSpnMrg());
            lblRMVM.setText(sm.getMvm());
            lblRMTMPL.setText(sm.getMtmpl());
            RDetail.setText(sm.getCShortScript());
            dialog.show();
        } catch (Exception ex) {
            // A failure while filling the dialog, such as a view missing from the layout, is
            // reported and the spinner hidden; the dialog is not shown.
            MyApplication.getInstance().trackException(ex);
            Handler handler1 = new Handler(Looper.getMainLooper());
            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    p.setVisibility(View.INVISIBLE);
                }
            }, 100);
        }
    }

    /**
     * Shows the spinner, then on a new thread checks connectivity and calls the named web method
     * with the given parameters, passing the reply to fileHandler.
     */
    private void initiateSerViceCall1(final String function, final PropertyInfo[] param) {
        p.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AppStatus.getInstance(getContext()).isInternetAccessible()) {
                        // Blocking network call, made on the request thread rather than the main
                        // thread.
                        String webResponse = AndroidUtils.callWebService(function, param);
                        fileHandler(webResponse);
                    } else {
                        // With no connection, a non-cancelable alert appears after one second; its
                        // OK button hides the spinner.
                        Handler hn = new Handler(Looper.getMainLooper());
                        hn.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                                    alertDialog.setTitle("Alert");
                                    alertDialog.setCancelable(false);
                                    alertDialog.setMessage("Internet Not Connected");
                                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            p.setVisibility(View.INVISIBLE);
                                        }
                                    });

                                    alertDialog.show();
                                } catch (Exception ex) {
                                    MyApplication.getInstance().trackException(ex);
                                    Handler hn = new Handler(Looper.getMainLooper());
                                    hn.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            p.setVisibility(View.INVISIBLE);
                                        }
                                    }, 10);
                                }
                            }
                        }, 1000);
                    }
                } catch (Exception ex) {
                    // An error during the check or the call is reported and a short toast is shown
                    // on the main thread.
                    MyApplication.getInstance().trackException(ex);
                    Handler hn = new Handler(Looper.getMainLooper());
                    hn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "Something went Wrong Please Try Later", Toast.LENGTH_SHORT).show();
                            p.setVisibility(View.INVISIBLE);
                        }
                    }, 10);
                }
            }

            // The reply is used only to choose between hiding the spinner and showing a failure
            // toast; nothing from it is stored.
            private void fileHandler(String webResponse) {
                try {
                    // Any occurrence of "99" counts, so a reply such as "1990" also takes this
                    // branch.
                    if (webResponse.contains("99")) {
                        p.setVisibility(View.INVISIBLE);
                    } else {
                        // The toast needs the main thread; this runs on the request thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "Option History Failed", Toast.LENGTH_SHORT).show();
                                p.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                    p.setVisibility(View.INVISIBLE);
                }
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ten parameters, filled by index below; the name and value of each are set in a fixed
        // order from 0 to 9.
        PropertyInfo[] str = new PropertyInfo[]{
                new PropertyInfo(), new PropertyInfo(),
                new PropertyInfo(), new PropertyInfo(),
                new PropertyInfo(), new PropertyInfo(),
                new PropertyInfo(), new PropertyInfo(),
                new PropertyInfo(), new PropertyInfo()
        };
        // Firm number, user id, connection string, financial year and branch id all come from
        // shared Constants values set elsewhere.
        str[0].setName("lcFirmnumber");
        str[0].setValue(Constants.ConLDFirmNum);
        str[1].setName("cOperator");
        str[1].setValue(Constants.LD_UID);
        str[2].setName("cMenuLevelname");
        str[2].setValue("Query Data");
        str[3].setName("cMenuname");
        str[3].setValue("Span Margin Tab");
        str[4].setName("nAspuniqueid");
        str[4].setValue(0);
        str[5].setName("NACCESSEDFROM");
        str[5].setValue(5);
        str[6].setName("cLogincomputer");
        str[6].setValue("");
        str[7].setName("lcDataString");
        str[7].setValue(Constants.LD_ConStr);
        str[8].setName("lcFinancialYear");
        str[8].setValue(Constants.ConLDFinYrs);
        str[9].setName("lcBranchId");
        str[9].setValue(Constants.ConBranchId);

        // The reply only drives the spinner and toast; the list itself is filled from
        // Constants.ConRak in onCreateView.
        initiateSerViceCall1("OptionHistory", str);
    }
}
