/*
 * Collects a date range, segment, exchange and margin choice, asks a web service for a financial
 * statement, and opens FinancialStatementMain once a usable reply arrives. onCreate takes a file
 * name from the "uiFlName" extra and fetches an exchange list on a worker thread. firstCombo
 * parses that list and either messages handler to fill the exchange spinner or marks SpExchvalue
 * "NOTEXIST"; the inputs stay disabled until one of those paths runs. Submit checks the dates,
 * fills eleven PropertyInfo parameters and runs initiateSerViceCall on a new thread, which stores
 * parts of the reply in Constants before starting the next screen.
 */
package com.sytavel.drawerwithswipetabs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sytavel.Common.AndroidUtils;
import com.sytavel.Common.AppStatus;
import com.sytavel.Common.Combo1;
import com.sytavel.Common.Constants;
import com.sytavel.Common.XMLDOMParser;
import com.sytavel.CustAdapter.CustComboAdapt;
import com.sytavel.app.MyApplication;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Screen for the LD financial statement request. Its fields are shared between the main thread and
 * the two worker threads it starts: one loads exchanges in onCreate, the other runs the statement
 * call.
 */
public class LDFinStatUI extends Activity implements View.OnClickListener{
    Spinner segmentSpinner, exchangeSpinner;
    List<Combo1> exchangeCombos;
    Button submitButton;
    ProgressBar progressBar;
    public Handler handler1 = null;
    /**
     * The start and end text read at submit. The worker thread in initiateSerViceCall reads
     * tdStartdate and tdEnddate again to build Constants.RefreshPara.
     */
    public String tdStartdate, tdEnddate, comparedate;
    String selectedSegment = "";
    private Calendar mCalen, mCalenE;
    CustComboAdapt exchangeAdapter;
    private int year;
    private int month;
    private int day;
    private int yearE;
    private int monthE;
    private int dayE;
    CheckBox entireExchangeCheckBox;
    CheckBox includeMarginCheckBox;
    EditText startDateInput, endDateInput;
    public String ExchangeCode;
    public String tcClientcode,lcFirmnumber,lcFinancialYear,lcBranchId,lcDataString;
    public String comboFNExch;
    String startDateText;
    String endDateText;
    String startYearText, endYearText, yearRange;
    public String res;
    /**
     * Null until firstCombo finishes. It then holds "VALUEEXIST" if the reply listed exchanges or
     * "NOTEXIST" if it listed none, and submit branches on it.
     */
    public String SpExchvalue;
    public Handler handler = null;
    String selectedDate;
    Integer sequenceNumber = 1;
    public String lcMenuName = "LD Financial Statement";
    /**
     * "Y" when the margin box is checked, empty otherwise; sent as lcIncludeMargin and appended to
     * Constants.RefreshPara.
     */
    public String IncludeMargin = "";
    ImageView userProfileImage;
    /**
     * Ids passed to showDialog and switched on in onCreateDialog: 0 for the start picker, 1 for
     * the end picker.
     */
    private static final int DATE_PICKER_ID = 0;
    private static final int DATE_PICKER_ID_E = 1;

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ld_finstat_ui);
        // Both calendars start at today. The year, month and day fields seed each picker only when
        // onCreateDialog first builds it.
        mCalen = Calendar.getInstance();
        this.day = mCalen.get(Calendar.DAY_OF_MONTH);
        this.month = mCalen.get(Calendar.MONTH);
        this.year = mCalen.get(Calendar.YEAR);

        mCalenE = Calendar.getInstance();
        this.dayE = mCalenE.get(Calendar.DAY_OF_MONTH);
        this.monthE = mCalenE.get(Calendar.MONTH);
        this.yearE = mCalenE.get(Calendar.YEAR);
        Constants.ToolbarName = "Financial Statement";
        startDateInput = findViewById(R.id.txtStDt);
        endDateInput = findViewById(R.id.txtEnDt);
        submitButton = findViewById(R.id.btnFinStatSbt);
        segmentSpinner = findViewById(R.id.ddSegment);
        exchangeSpinner = findViewById(R.id.ddExchCd);
        entireExchangeCheckBox = findViewById(R.id.chkEntExch);
        includeMarginCheckBox = findViewById(R.id.chkIncMarg);
        progressBar = findViewById(R.id.pgBarFSUI);
        userProfileImage = findViewById(R.id.userPro);

        // Tints the spinning drawable by multiplying it with a cyan-green colour.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.rgb(51, 255, 225), PorterDuff.Mode.MULTIPLY);

        submitButton.setOnClickListener(this);
        startDateInput.setOnClickListener(this);
        endDateInput.setOnClickListener(this);

        // Every input starts disabled. It is enabled only after the exchange fetch yields a parsed
        // reply, either through handler or through the NOTEXIST post in firstCombo.
        startDateInput.setEnabled(false);
        endDateInput.setEnabled(false);
        segmentSpinner.setEnabled(false);
        entireExchangeCheckBox.setEnabled(false);
        includeMarginCheckBox.setEnabled(false);
        submitButton.setEnabled(false);

        // Keeps IncludeMargin in step with the box on every toggle, so submit never needs to read
        // the checkbox itself.
        includeMarginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (includeMarginCheckBox.isChecked()) {
                    IncludeMargin = "Y";
                } else {
                    IncludeMargin = "";
                }
            }
        });
        // Shows the user_profile menu as a popup anchored to the profile image.
        userProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(LDFinStatUI.this, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.user_profile, popup.getMenu());
                // onPrepareOptionsMenu clears this popup menu and inflates it again, and in doing
                // so sets the "Welcome" title on the user info item.
                onPrepareOptionsMenu(popup.getMenu());
                popup.show();
            }
        });
        // Checking "entire exchange" locks the exchange spinner, and unchecking it unlocks it.
        // Submit then sends an empty exchange code when the box is checked.
        entireExchangeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (entireExchangeCheckBox.isChecked()) {
                    exchangeSpinner.setClickable(false);
                    exchangeSpinner.setEnabled(false);
                } else {

                    exchangeSpinner.setClickable(true);
                    exchangeSpinner.setEnabled(true);
                }
            }
        });
        // These must be in dd/MM/yyyy form, because submit parses them with that pattern and cuts
        // the year from characters 6 to 10.
        startDateInput.setText(Constants.ConStartDt);
        endDateInput.setText(Constants.ConEndDt);

        // Applies the checkbox rule once for the starting state. handler disables the spinner
        // again later, when it installs the adapter.
        if (entireExchangeCheckBox.isChecked()) {
            exchangeSpinner.setClickable(false);
            exchangeSpinner.setEnabled(false);
        } else {
            exchangeSpinner.setClickable(true);
            exchangeSpinner.setEnabled(true);
        }
        // Keeps ExchangeCode current as items are picked. Submit re-reads the code from the view
        // anyway, so this value only matters between selections.
        exchangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (entireExchangeCheckBox.isChecked()) {
                    ExchangeCode = "";
                    exchangeSpinner.setClickable(false);
                    exchangeSpinner.setEnabled(false);
                } else {
                    // The item view's cmbExch TextView carries the exchange code shown for that
                    // row.
                    TextView word = view.findViewById(R.id.cmbExch);
                    ExchangeCode = word.getText().toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        // The extra must be non-null. After its last character is dropped it must still contain a
        // tilde, because the second field is used.
        String strSubDat[] = null;
        Intent intentExch = getIntent();
        String strUiFN = intentExch.getStringExtra("uiFlName");
        // For "a~b~" the last character is dropped to give "a~b", the split gives ["a","b"], and
        // "b" becomes the name passed to getXMLStream.
        comboFNExch = strUiFN.substring(0, strUiFN.length() - 1);

        strSubDat = comboFNExch.split("\\~", -1);
        comboFNExch = strSubDat[1];

        // Whites out the selected text and sets it to size 14, then publishes the choice to
        // Constants.segSelection for other screens.
        segmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                ((TextView)segmentSpinner.getSelectedView()).setTextColor(getResources().getColor(R.color.white));
                ((TextView) segmentSpinner.getChildAt(0)).setTextSize(14);
                selectedSegment = segmentSpinner.getSelectedItem().toString();
                Constants.segSelection = selectedSegment;
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Built on the main thread with no explicit looper, so it is bound to the main looper.
        // firstCombo can therefore send to it from the worker thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 1 is sent only after firstCombo has filled exchangeCombos, so the
                // adapter here sees the complete list.
                if (msg.what == 1) {
                    startDateInput.setEnabled(true);
                    endDateInput.setEnabled(true);
                    segmentSpinner.setEnabled(true);
                    entireExchangeCheckBox.setEnabled(true);
                    includeMarginCheckBox.setEnabled(true);
                    submitButton.setEnabled(true);
                    progressBar.setVisibility(ProgressBar.GONE);
                    exchangeAdapter = new CustComboAdapt(LDFinStatUI.this, exchangeCombos);
                    // The spinner stays locked even though the entire-exchange box is unchecked.
                    // It unlocks only when that box is toggled on and then off.
                    exchangeSpinner.setEnabled(false);
                    SpExchvalue = "VALUEEXIST";
                    exchangeSpinner.setClickable(false);
                    exchangeSpinner.setAdapter(exchangeAdapter);
                }
            }
        };

        // The progress bar shows until firstCombo finishes or fails. Fetching and parsing both run
        // on the new thread.
        progressBar.setVisibility(View.VISIBLE);
        try {
            Thread myThread = null;
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    // res keeps the raw reply. firstCombo returns its results to the UI through
                    // handler or main-looper posts, never by touching views directly.
                    res = AndroidUtils.getXMLStream(comboFNExch);
                    firstCombo(res);
                }
            };
            myThread = new Thread(myRunnable);
            myThread.start();
        } catch (NullPointerException e) {
            MyApplication.getInstance().trackException(e);
            new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                }
            }, 100);
            e.printStackTrace();
        } catch (Exception ex) {
            MyApplication.getInstance().trackException(ex);
            new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                }
            }, 100);
        }
    }

    /**
     * Builds exchangeCombos from the CODE value of every "Ldtbl" element in the XML reply,
     * replacing any earlier list. With no such elements it sets SpExchvalue to "NOTEXIST" and
     * enables the inputs on the main looper without messaging the handler. A null reply fails at
     * getBytes, and XML that does not parse at getElementsByTagName; both are caught and shown as
     * the "Could not Connect" alert. Each failure is tracked, and the progress bar is hidden on the
     * main looper after 100 ms. getBytes uses the platform default charset.
     */
    private void firstCombo(String result) {
        try {
            String Exch;
            XMLDOMParser parser = new XMLDOMParser();
            Document doc = parser.getDocument(new ByteArrayInputStream(result.getBytes()));
            NodeList nodeList = doc.getElementsByTagName("Ldtbl");
            exchangeCombos = new ArrayList<Combo1>();
            if (nodeList.getLength() == 0) {
                // This runs on the fetch thread, so the views are changed on the main looper.
                new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        exchangeSpinner.setEnabled(false);
                        SpExchvalue = "NOTEXIST";
                        startDateInput.setEnabled(true);
                        endDateInput.setEnabled(true);
                        segmentSpinner.setEnabled(true);
                        entireExchangeCheckBox.setEnabled(true);
                        includeMarginCheckBox.setEnabled(true);
                        submitButton.setEnabled(true);
                    }
                });
            } else {
                // Each Ldtbl element becomes one Combo1 holding its CODE text, in document order,
                // which is the order the spinner shows.
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Combo1 combos = new Combo1();
                    Element e = (Element) nodeList.item(i);
                    Exch = (parser.getValue(e, "CODE"));
                    combos.setExch(Exch);
                    exchangeCombos.add(combos);
                }
                // Hands off to the main thread only after the loop, so handler never sees a partly
                // built list.
                handler.sendEmptyMessage(1);
            }
        } catch (NullPointerException e) {
            // A reply that could not be fetched or parsed ends here. The inputs stay disabled,
            // so the user is told.
            MyApplication.getInstance().trackException(e);
            new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                    AndroidUtils.showPopup(LDFinStatUI.this, "Could not Connect to Server please try Later");
                }
            }, 100);
            e.printStackTrace();
        } catch (Exception ex) {
            MyApplication.getInstance().trackException(ex);
            new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                }
            }, 100);
        }
    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        // Because showDialog caches each dialog by id, this runs once per id. Later openings reuse
        // the dialog and keep the date last picked in it.
        switch (id) {
            case DATE_PICKER_ID:
                DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                        datePickerListener, this.year, this.month, this.day);
                // Both pickers cap selection at the current moment, so neither date can be in the
                // future.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                return datePickerDialog;
            case DATE_PICKER_ID_E:
                DatePickerDialog datePickerDialog_e = new DatePickerDialog(this,
                        datePickerListenerE, this.yearE, this.monthE, this.dayE);
                datePickerDialog_e.getDatePicker().setMaxDate(new Date().getTime());
                return datePickerDialog_e;
        }
        return null;
    }

    /**
     * Formats the picked start date as dd/MM/yyyy with zero padding, matching the pattern submit
     * parses. selectedMonth is zero-based, hence the +1.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener
            = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {

            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;


            // For example, selectedMonth 2 and day 5 give ConvDate "03" and the text "05/03/"
            // followed by the four-digit year. Month index 10 needs no padding, giving "11".
            if (month + 1 < 10) {
                String ConvDate = "0" + Integer.toString(month + 1);
                if (day < 10)
                    selectedDate = "0" + day + "/" + ConvDate + "/" + year;
                else
                    selectedDate = day + "/" + ConvDate + "/" + year;
                startDateInput.setText(selectedDate);
                int ConvDate1 = Integer.parseInt(ConvDate);
            } else {
                if (day < 10)
                    selectedDate = "0" + day + "/" + (month + 1) + "/" + year;
                else
                    selectedDate = day + "/" + (month + 1) + "/" + year;
                startDateInput.setText(selectedDate);

            }
        }
    };

    /**
     * Same formatting as the start listener, writing to the end field and the E-suffixed fields
     * instead.
     */
    private DatePickerDialog.OnDateSetListener datePickerListenerE
            = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            yearE = selectedYear;
            monthE = selectedMonth;
            dayE = selectedDay;

            if (monthE + 1 < 10) {
                String ConvDate_e = "0" + Integer.toString(monthE + 1);
                if (dayE < 10)
                    selectedDate = "0" + dayE + "/" + ConvDate_e + "/" + yearE;
                else
                    selectedDate = dayE + "/" + ConvDate_e + "/" + yearE;
                endDateInput.setText(selectedDate);
            } else {
                if (dayE < 10)
                    selectedDate = "0" + dayE + "/" + (monthE + 1) + "/" + yearE;
                else
                    selectedDate = dayE + "/" + (monthE + 1) + "/" + yearE;
                endDateInput.setText(selectedDate);

            }
        }
    };


    @Override
    public void onClick(View v) {
        // Dispatches by view id: submit validates and sends, while tapping either date field opens
        // its picker.
        int i = v.getId();
        if (i == R.id.btnFinStatSbt) {
            try {
                // Marks the request as live. onBackPressed sets this to "Stop", and fileHandler
                // checks it before opening the next screen.
                Constants.Cdsltxtpar = "Start";
                // Both fields must match dd/MM/yyyy, or parse throws a ParseException whose
                // handler only hides the progress bar.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                EditText tv = findViewById(R.id.txtStDt);
                startDateText = tv.getText().toString();
                EditText tvE = findViewById(R.id.txtEnDt);
                endDateText = tvE.getText().toString();
                Date strDate = sdf.parse(startDateText);
                Date enDate = sdf.parse(endDateText);

                // Accepts an end date later than the start date. Identical text also passes, even
                // though neither after nor before holds for equal dates. An end date earlier than
                // the start gets the toast instead.
                if (enDate.after(strDate) && strDate.before(enDate) || startDateText.equals(endDateText)) {

                    // Submit is enabled only after firstCombo sets SpExchvalue, so it is non-null
                    // here on the normal path.
                    if (SpExchvalue.equals("VALUEEXIST")) {
                        if (entireExchangeCheckBox.isChecked()) {
                            ExchangeCode = "";
                            Constants.finExchangeCode="";
                        } else {
                            // Activity.findViewById returns the first view with this id, which is
                            // the cmbExch text in the exchange spinner's displayed item.
                            TextView word = findViewById(R.id.cmbExch);
                            ExchangeCode = word.getText().toString();
                            Constants.finExchangeCode=ExchangeCode;
                        }
                        // Locks all inputs while the request runs. fileHandler posts their
                        // re-enabling once the call returns.
                        progressBar.setVisibility(ProgressBar.VISIBLE);
                        startDateInput.setEnabled(false);
                        endDateInput.setEnabled(false);
                        segmentSpinner.setEnabled(false);
                        entireExchangeCheckBox.setEnabled(false);
                        includeMarginCheckBox.setEnabled(false);
                        submitButton.setEnabled(false);
                        EditText tvSt = findViewById(R.id.txtStDt);
                        tdStartdate = tvSt.getText().toString();
                        EditText tvEndDt = findViewById(R.id.txtEnDt);
                        tdEnddate = tvEndDt.getText().toString();
                        // For text dd/MM/yyyy, characters 6 to 9 are the year. A start in one year
                        // and an end in the next give yearRange "yyyy-yyyy" with the two years.
                        startYearText = tdStartdate.substring(6, 10);
                        endYearText = tdEnddate.substring(6, 10);
                        yearRange = startYearText + "-" + endYearText;
                        // Stored for the statement screen's heading, for example "01/04/yyyy to
                        // 31/03/yyyy".
                        Constants.FinDate = tdStartdate + " to " + tdEnddate;

                        // Eleven named SOAP parameters. The names, not the array order, identify
                        // each value to the service.
                        PropertyInfo pi [] = new PropertyInfo[11];
                        for (int index = 0; index < pi.length; index++) {
                            pi[index] = new PropertyInfo();
                        }
                        pi[0].setName("tdStartdate");
                        // Set Value
                        pi[0].setValue(tdStartdate);
                        pi[1].setName("tdEnddate");
                        // Set Value
                        pi[1].setValue(tdEnddate);
                        pi[2].setName("tcClientcode");
                        // Set Value
                        pi[2].setValue(Constants.LD_UID);
                        pi[3].setName("lcFirmnumber");
                        // Set Value
                        pi[3].setValue(Constants.ConLDFirmNum);
                        pi[4].setName("lcFinancialYear");
                        // Set Value
                        pi[4].setValue(Constants.ConLDFinYrs);
                        pi[5].setName("lcBranchId");
                        // Set Value
                        pi[5].setValue(Constants.ConBranchId);
                        pi[6].setName("lcDataString");
                        // Set Value
                        pi[6].setValue(Constants.LD_ConStr);
                        pi[7].setName("lcMenuName");
                        // Set Value
                        pi[7].setValue("LD Financial Statement");
                        // An empty value here means the entire exchange, because the checkbox
                        // branch above clears ExchangeCode.
                        pi[8].setName("lcExchangeCode");
                        pi[8].setValue(ExchangeCode);
                        pi[9].setName("lcIncludeMargin");
                        pi[9].setValue(IncludeMargin);
                        pi[10].setName("lcSegment");
                        pi[10].setValue(selectedSegment);

                        // Runs the call on its own thread. This method returns at once with the
                        // inputs still locked.
                        initiateSerViceCall("getFinancialstatement", pi);
                    } else {
                        // Reached when the exchange reply held no Ldtbl elements. The alert
                        // appears one second later and cannot be dismissed except through OK.
                        new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(LDFinStatUI.this);
                                AlertDialog alertDialog = dialog.create();
                                alertDialog.setTitle("Alert Dialog");
                                alertDialog.setMessage("No Records Found");
                                alertDialog.setCancelable(false);
                                alertDialog.setIcon(R.drawable.spam);
                                // OK re-enables the inputs and hides the progress bar, returning
                                // the screen to its ready state.
                                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startDateInput.setEnabled(true);
                                        endDateInput.setEnabled(true);
                                        segmentSpinner.setEnabled(true);
                                        entireExchangeCheckBox.setEnabled(true);
                                        includeMarginCheckBox.setEnabled(true);
                                        submitButton.setEnabled(true);
                                        progressBar.setVisibility(ProgressBar.INVISIBLE);
                                    }
                                });
                                alertDialog.show();
                            }
                        }, 1000);
                    }
                } else {
                    // A long toast shown for an end date that is before the start date.
                    Toast.makeText(LDFinStatUI.this, "Please Select the Correct Date", Toast.LENGTH_LONG).show();
                }
            } catch (NullPointerException e) {
                MyApplication.getInstance().trackException(e);
                new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(ProgressBar.INVISIBLE);
                    }
                }, 100);
            } catch (ParseException e) {
                MyApplication.getInstance().trackException(e);
                new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(ProgressBar.INVISIBLE);
                    }
                }, 100);
            } catch (Exception ex) {
                MyApplication.getInstance().trackException(ex);
                new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(ProgressBar.INVISIBLE);
                    }
                }, 100);
            }
        } else if (i == R.id.txtEnDt) {
            // Opens the end-date picker built by onCreateDialog under DATE_PICKER_ID_E.
            showDialog(DATE_PICKER_ID_E);
        } else if (i == R.id.txtStDt) {
            showDialog(DATE_PICKER_ID);
        }
    }
    /**
     * Rebuilds the menu each time it is prepared, so the welcome title always reflects the current
     * Constants.UserName. The profile popup reuses this method too.
     */
    @Override
    public boolean onPrepareOptionsMenu (Menu menu)
    {
        menu.clear();
        getMenuInflater().inflate(R.menu.user_profile, menu);
        menu.findItem(R.id.userInfo).setTitle("Welcome " + Constants.UserName);
        return super.onPrepareOptionsMenu(menu);
    }
    /**
     * Calls serviceName with param on a new thread and passes the reply to fileHandler on that
     * same thread. Only fileHandler decides what the user sees next.
     */
    private void initiateSerViceCall(final String serviceName, final PropertyInfo[] param) {
        Thread myThread = null;
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Create request
                    String result = AndroidUtils.callWebService(serviceName, param);
                    fileHandler(result);
                } catch (NullPointerException e) {
                    MyApplication.getInstance().trackException(e);
                    new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(ProgressBar.INVISIBLE);
                        }
                    }, 100);
                } catch (Exception ex) {
                    MyApplication.getInstance().trackException(ex);
                    new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(ProgressBar.INVISIBLE);
                        }
                    }, 100);
                }
            }

            private void fileHandler(String result) {
                try {
                    // Posted before any check, so every path through fileHandler that reaches this
                    // line unlocks the inputs 50 ms later, including its catch branches.
                    new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startDateInput.setEnabled(true);
                            endDateInput.setEnabled(true);
                            submitButton.setEnabled(true);
                            segmentSpinner.setEnabled(true);
                            entireExchangeCheckBox.setEnabled(true);
                            includeMarginCheckBox.setEnabled(true);
                        }
                    }, 50);
                    // The connectivity check runs on the worker thread. When no connection is
                    // found, the reply text is ignored and the "Internet Not available" alert
                    // appears.
                    AppStatus status = AppStatus.getInstance(LDFinStatUI.this);
                    if (status.isInternetAccessible()) {
                        // Treats four reply texts as failure: an HTTP 500 IOException message, an
                        // empty string, a socket timeout name, and an unresolved host. Whitespace
                        // around them is ignored. Any other text counts as success.
                        if (!result.trim().equals("java.io.IOException: HTTP request failed, HTTP status: 500") && !result.trim().equals("") && !result.trim().equals("java.net.SocketTimeoutException") && !result.trim().contains("No address associated with hostname")) {
                            // Pipe-joined request values for refreshing later. With entire
                            // exchange checked and margin included, it reads
                            // start|end|yyyy-yyyy||Y, with an empty exchange field.
                            Constants.RefreshPara = tdStartdate + "|" + tdEnddate + "|" + yearRange + "|" + ExchangeCode + "|" + IncludeMargin;
                            // The reply must have at least four tilde-separated fields. For
                            // "a~b~c~d", ConLedgerFN becomes "d".
                            Constants.ConLedgerFN=(result.split("\\~", -1)[3]);
                            // If the user pressed back while the call was running, the flag is
                            // "Stop" and the statement screen is not started.
                            if (!Constants.Cdsltxtpar.equals("Stop")) {
                                new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(ProgressBar.INVISIBLE);
                                    }
                                }, 1000);
                                // Started straight from the worker thread. The progress bar is
                                // hidden one second later on the main looper.
                                Intent intentService = new Intent();
                                intentService.setClass(LDFinStatUI.this, FinancialStatementMain.class);
                                startActivity(intentService);
                            }
                        } else {
                            // One second after a failure reply, shows an alert that cannot be
                            // cancelled; its OK button hides the progress bar.
                            new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(LDFinStatUI.this);
                                    AlertDialog alertDialog = dialog.create();
                                    alertDialog.setTitle("Alert");
                                    alertDialog.setCancelable(false);
                                    alertDialog.setMessage("Could not Connect to Server please try Later");
                                    alertDialog.setIcon(R.drawable.spam);
                                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            progressBar.setVisibility(ProgressBar.INVISIBLE);
                                        }
                                    });
                                    alertDialog.show();
                                }
                            }, 1000);
                        }
                    } else {
                        // Shown when AppStatus reports no internet access. Its OK button only
                        // hides the progress bar, because the inputs were already unlocked by the
                        // earlier post.
                        new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(LDFinStatUI.this);
                                AlertDialog alertDialog = dialog.create();
                                alertDialog.setTitle("Alert");
                                alertDialog.setCancelable(false);
                                alertDialog.setMessage("Internet Not available");
                                alertDialog.setIcon(R.drawable.spam);
                                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        progressBar.setVisibility(ProgressBar.INVISIBLE);
                                    }
                                });
                                alertDialog.show();
                            }
                        }, 1000);
                    }
                } catch (NullPointerException e) {
                    MyApplication.getInstance().trackException(e);
                    new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(ProgressBar.INVISIBLE);
                        }
                    }, 100);
                } catch (Exception ex) {
                    MyApplication.getInstance().trackException(ex);
                    new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(ProgressBar.INVISIBLE);
                        }
                    }, 100);
                    Toast.makeText(LDFinStatUI.this, "java.net.SocketTimeoutException", Toast.LENGTH_SHORT).show();
                }
            }
        };
        myThread = new Thread(myRunnable);
        myThread.start();
    }

    /**
     * Setting "Stop" keeps a reply that is still in flight from opening FinancialStatementMain
     * after the user has left. It also clears the toolbar title set in onCreate.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Constants.Cdsltxtpar = "Stop";
        Constants.ToolbarName="";
    }

    /**
     * finish is called after the activity is already being destroyed. That has no further effect
     * on the lifecycle.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LDFinStatUI.this.finish();
    }

}
