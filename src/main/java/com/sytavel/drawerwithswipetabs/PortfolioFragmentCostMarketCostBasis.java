/*
 * Shows a portfolio cost-basis list. It parses a JSON report held in a shared static string into
 * GCNOS rows, sorts them by script name and hands them to a list adapter. A search box filters
 * that adapter, and tapping a row opens a detail dialog. Parsing runs on worker threads started
 * from onCreateView and from each pull-to-refresh, and results reach the views only through
 * Handlers on the main looper, where message 1 on the field handler installs the adapter.
 * gcnosList, adapter and the profit/loss totals are fields shared by those runs and by the click
 * and search callbacks, so the adapter exists only after one parse has finished. Each onResume
 * also sends a SOAP request named OptionHistory with ten parameters on its own thread and reports
 * failure with a toast.
 */
package com.sytavel.drawerwithswipetabs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sytavel.Common.AndroidUtils;
import com.sytavel.Common.AppStatus;
import com.sytavel.Common.Constants;
import com.sytavel.CustAdapter.CustAdaGCCost;
import com.sytavel.CustAdapter.GCNOS;
import com.sytavel.app.MyApplication;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Listens for list row clicks itself, so onItemClick below handles taps on listView once
 * onCreateView registers this fragment.
 */
public class PortfolioFragmentCostMarketCostBasis extends Fragment implements AdapterView.OnItemClickListener {

    View rootView;

    public static final String MyPASSWORD = "MyPass";

    Double zeroAmount = 0.00;
    /**
     * Value of the last nonzero NPROFITLOSS read by JsonParsing; reset to zero at the start of
     * each parse.
     */
    public Double ProftlossNet = 0.00;
    /**
     * Created in onCreateView on the main thread, so its messages are handled there; JsonParsing
     * sends message 1 from a worker thread once gcnosList is built.
     */
    public Handler handler = null;
    ListView listView = null;
    ProgressBar progressBar;
    EditText searchEditText;
    ImageView downloadPdfButton;
    String responseText;
    /**
     * Rows of the last parse that found records, sorted by script name; replaced by a new list on
     * each such parse and read by the adapter and by onItemClick through the row position.
     */
    List<GCNOS> gcnosList;
    /**
     * Null until the first message 1 arrives, so search text typed earlier makes afterTextChanged
     * throw, and its catch drops the change.
     */
    CustAdaGCCost adapter;
    TextView noRecordText;
    // A point as decimal separator whatever the device's locale: onItemClick parses the text back.
    DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    SwipeRefreshLayout swipeRefresh;
    public String res, strFileName, temp;
    /**
     * Running sum of every nonzero NPROFITLOSS in the current parse; for rows -10.50, 0 and 4.00
     * it ends at -6.50 while ProftlossNet ends at 4.00.
     */
    public Double TotalPRofitLoss = 0.00;
    int count = 0;
    AlertDialog.Builder alertBuilder;
    public static final String TAG = "Download PDF";
    File reportFile = null, cacheFile = null;
    Handler messageHandler = null;
    String statusText = "";
    boolean loadingEnabled = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces the process-wide VM policy with one built with no checks, so no VM-level
        // violations are detected from here on.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        rootView = inflater.inflate(R.layout.fragment_portfolio_costbasis, container, false);

        listView = rootView.findViewById(R.id.gccostList);
        progressBar = rootView.findViewById(R.id.pbGCNOSCR);
        noRecordText = rootView.findViewById(R.id.norecord);

        // Tints the spinner's indeterminate drawable by multiplying its colours with a light cyan.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.rgb(51, 255, 225), PorterDuff.Mode.MULTIPLY);

        searchEditText = rootView.findViewById(R.id.search);
        downloadPdfButton = rootView.findViewById(R.id.downloadPdf);
        alertBuilder = new AlertDialog.Builder(getActivity());
        // Holds the same static report text that the loader parses.
        strFileName = Constants.ConGCNOSRep;
        listView.setOnItemClickListener(this);

        swipeRefresh = rootView.findViewById(R.id.swipeToRefresh);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            //after the change calling the method and passing the search input
            public void afterTextChanged(Editable arg0) {
                try {
                    // Lowercases with the device locale before filtering; how rows are matched is
                    // decided by the adapter's filter.
                    String text = searchEditText.getText().toString().toLowerCase(Locale.getDefault());
                    adapter.filter(text);
                } catch (Exception e) {
                    // Reached, for example, when adapter is still null because no parse has
                    // finished yet; the text change is then lost.
                    e.getMessage();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                cs.toString().equals("");

            }
        });

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only message 1 is handled; it signals that gcnosList holds freshly parsed,
                // sorted rows.
                if (msg.what == 1) {
                    // Set our custom array adapter as the ListView's adapter.
                    adapter = new CustAdaGCCost(getActivity(), gcnosList);
                    // A new adapter is built for each message, and the search box text is not
                    // applied to it until the text changes again.
                    listView.setAdapter(adapter);
                    // Hides the spinner and stops the pull-to-refresh indicator on this success
                    // path; other outcomes do so from their own callbacks.
                    progressBar.setVisibility(View.INVISIBLE);
                    swipeRefresh.setRefreshing(false);
                }

            }
        };
        //this will show the progress bar
        progressBar.setVisibility(View.VISIBLE);


        // Parsing runs off the main thread. Every view update from here is posted back through a
        // main-looper Handler. A pull-to-refresh runs it again.
        final Runnable loader = new Runnable() {
            @Override
            public void run() {
                // Reads the report from the static Constants.ConGCNOSRep instead of fetching it,
                // so a refresh re-parses whatever text that field holds at that moment.
                responseText = Constants.ConGCNOSRep;
                // Turns every textual null into 0.00 before parsing, so a field such as
                // "NMARKETRATE":null reaches JsonParsing as the number 0.00; null inside any
                // string value is rewritten too.
                responseText = responseText.replaceAll("null", "0.00");

                // An empty report is treated as a failed connection: after one second an
                // uncancellable alert appears on the main thread, and only its OK button hides the
                // spinner and stops the refresh indicator.
                if (responseText.equals("")) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            final AlertDialog alertDlg = new AlertDialog.Builder(getActivity()).create();
                            alertDlg.setTitle("Alert");
                            alertDlg.setCancelable(false);

                            alertDlg.setMessage("Could not connect to Server please try later");
                            alertDlg.setIcon(R.drawable.spam);
                            alertDlg.setButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    progressBar.setVisibility(View.INVISIBLE);
                                    swipeRefresh.setRefreshing(false);
                                }
                            });
                            alertDlg.show();
                        }
                    }, 1000);


                } else {
                    JsonParsing(responseText);
                }

            }
        };
        // The first load starts only after the refresh listener is set; every pull starts another
        // thread on the same loader, and concurrent runs share responseText, gcnosList and the
        // totals.
        Thread thread = new Thread(loader);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Thread(loader).start();
            }
        });
        // The view is returned while the first parse may still be running, so the list stays empty
        // until message 1 arrives.
        thread.start();

        return rootView;
    }

    /**
     * Parses the report object, whose array GT holds one object per script, into GCNOS rows, then
     * posts the matching view update to the main thread. Each row must carry every key read with
     * getString; only NPURCHAVG and NSALESAVG are checked with has() and default to 0.00 when
     * absent.
     */
    private void JsonParsing(String response) {
        if (response != null || response.equals("")) {
            try {
                // Totals restart at zero on every parse, so a refresh does not add to the previous
                // run's sums.
                TotalPRofitLoss = 0.00;
                ProftlossNet = 0.00;
                JSONObject wcfJsonObject = new JSONObject(response);
                // A missing GT key or malformed JSON throws JSONException, which the toast handler
                // below catches.
                JSONArray wcfArray = wcfJsonObject.getJSONArray("GT");
                // An empty GT array skips list building and shows the no-record text instead,
                // leaving gcnosList and adapter as they were.
                if (wcfArray.length() != 0) {
                    gcnosList = new ArrayList<GCNOS>();
                    for (int i = 0; i < wcfArray.length(); i++) {
                        GCNOS gcnos = new GCNOS();
                        // Sets the shared static to the same fixed column name on every row.
                        Constants.scripName = "CSCRIPNAME";
                        JSONObject finalObject = wcfArray.getJSONObject(i);
                        gcnos.setGCscrpCode(finalObject.getString("CSCRIPCODE"));
                        gcnos.setGCCShortScript(finalObject.getString("CSCRIPNAME"));
                        gcnos.set_osQty(finalObject.getString("NOSSTOCK"));
                        // Each numeric field follows one pattern: text equal to null after
                        // trimming becomes 0.00; otherwise the text is parsed as a double and
                        // formatted with two decimals, so 1234.5 becomes 1234.50. Non-numeric text
                        // throws NumberFormatException and ends the whole parse in the generic
                        // catch.
                        if(!finalObject.getString("NOSSTOCKAVG").trim().equals("null")) {
                            if (Double.parseDouble(finalObject.getString("NOSSTOCKAVG")) != 0) {
                                Double openavgRate = Double.parseDouble(finalObject.getString("NOSSTOCKAVG")) * 100 / 100;
                                gcnos.set_osAvg(decimalFormat.format(openavgRate));
                            } else {
                                Double openavgRate = Double.parseDouble(finalObject.getString("NOSSTOCKAVG"));
                                gcnos.set_osAvg(decimalFormat.format(openavgRate));
                            }
                        }else{
                            gcnos.set_osAvg("0.00");
                        }
                        if(!finalObject.getString("NMARKETRATE").trim().equals("null")) {
                            // A zero market rate is stored as the literal 0.00, the same text the
                            // format would give.
                            if (Double.parseDouble(finalObject.getString("NMARKETRATE")) != 0) {
                                Double marketvalRate = Double.parseDouble(finalObject.getString("NMARKETRATE")) * 100 / 100;
                                gcnos.setGCMktRt(decimalFormat.format(marketvalRate));
                            } else {
                                gcnos.setGCMktRt("0.00");
                            }
                        }else{
                            gcnos.setGCMktRt("0.00");
                        }
                        if(!finalObject.getString("NPROFITLOSS").trim().equals("null")) {
                            // Only nonzero profit/loss values change ProftlossNet and
                            // TotalPRofitLoss; a zero row stores 0.00 and leaves both totals
                            // untouched.
                            if (Double.parseDouble(finalObject.getString("NPROFITLOSS")) < 0) {
                                Double gross = Double.parseDouble(finalObject.getString("NPROFITLOSS")) * 100 / 100;
                                String grossText = decimalFormat.format(gross);

                                ProftlossNet = Double.parseDouble(finalObject.getString("NPROFITLOSS")) * 100 / 100;
                                TotalPRofitLoss = TotalPRofitLoss + ProftlossNet;
                                gcnos.setGCProLoss(grossText);
                            } else if (Double.parseDouble(finalObject.getString("NPROFITLOSS")) > 0) {
                                Double gross = Double.parseDouble(finalObject.getString("NPROFITLOSS")) * 100 / 100;
                                ProftlossNet = Double.parseDouble(finalObject.getString("NPROFITLOSS")) * 100 / 100;
                                TotalPRofitLoss = TotalPRofitLoss + ProftlossNet;
                                gcnos.setGCProLoss(decimalFormat.format(gross));
                            } else {
                                gcnos.setGCProLoss("0.00");
                            }
                        }else{
                            gcnos.setGCProLoss("0.00");
                        }

                        if(!finalObject.getString("NOVERALLPRLO").trim().equals("null")){
                            gcnos.set_OverAllpLss(decimalFormat.format(Double.parseDouble(finalObject.getString("NOVERALLPRLO"))));
                        }else{
                            gcnos.set_OverAllpLss("0.00");
                        }
                        if(!finalObject.getString("NUNREALPRLO").trim().equals("null")){
                            gcnos.set_RealpLss(decimalFormat.format(Double.parseDouble(finalObject.getString("NUNREALPRLO"))));
                        }else{
                            gcnos.set_RealpLss("0.00");
                        }

                        // Purchase and sales quantities and averages, market value and the 52-week
                        // figures are stored as raw text, while purchase, sales and stock values
                        // are formatted; a purchase quantity of 10 stays 10, but a purchase value
                        // of 1500 becomes 1500.00.
                        if(!finalObject.getString("NPURCHQTY").trim().equals("null")){
                            gcnos.setGCPurQty((finalObject.getString("NPURCHQTY")));
                        }else{ gcnos.setGCPurQty("0.00"); }
                        // NPURCHAVG may be absent from a row; has() guards it, so a missing key
                        // gives 0.00 instead of a JSONException.
                        if(finalObject.has("NPURCHAVG")){
                            if(!finalObject.getString("NPURCHAVG").trim().equals("null")){
                                gcnos.setGCPurAvg((finalObject.getString("NPURCHAVG")));
                            }else{ gcnos.setGCPurAvg("0.00"); }
                        }else{ gcnos.setGCPurAvg("0.00"); }
                        if(!finalObject.getString("NPURCHVALUE").trim().equals("null")){
                            Double purchaseval = Double.parseDouble(finalObject.getString("NPURCHVALUE")) * 100 / 100;
                            gcnos.setGCPurVal(decimalFormat.format(purchaseval));
                        }else{ gcnos.setGCPurVal("0.00"); }

                        if(!finalObject.getString("NSALESQTY").trim().equals("null")){
                            gcnos.setGCSaleQty(finalObject.getString("NSALESQTY"));
                        }else{ gcnos.setGCSaleQty("0.00"); }
                        if(finalObject.has("NSALESAVG")){
                            if(!finalObject.getString("NSALESAVG").trim().equals("null")){
                                gcnos.setGCSaleAvg((finalObject.getString("NSALESAVG")));
                            }else{ gcnos.setGCSaleAvg("0.00"); }
                        }else{ gcnos.setGCSaleAvg("0.00"); }
                        if(!finalObject.getString("NSALESVALUE").trim().equals("null")){
                            Double salesVal = Double.parseDouble(finalObject.getString("NSALESVALUE")) * 100 / 100;
                            gcnos.setGCSaleVal(decimalFormat.format(salesVal));
                        }else{ gcnos.setGCSaleVal("0.00"); }

                        if(!finalObject.getString("NOSSTOCKVALUE").trim().equals("null")){
                            if(Double.parseDouble(finalObject.getString("NOSSTOCKVALUE")) != 0){
                                Double osStockVal = Double.parseDouble(finalObject.getString("NOSSTOCKVALUE")) * 100/ 100;
                                gcnos.set_osVal(decimalFormat.format(osStockVal));
                            }else{
                                gcnos.set_osVal("0.00");
                            }
                        }else{
                            gcnos.set_osVal("0.00");
                        }
                        if(!finalObject.getString("NMARKETVALUE").trim().equals("null")){
                            gcnos.setGCMktVal(finalObject.getString("NMARKETVALUE"));
                        }else{ gcnos.setGCMktVal("0.00"); }
                        if(!finalObject.getString("N52WEEKLOW").trim().equals("null")){
                            gcnos.setGC52WL(finalObject.getString("N52WEEKLOW"));
                        }else{ gcnos.setGC52WL("0.00"); }
                        if(!finalObject.getString("N52WEEKHIGH").trim().equals("null")){
                            gcnos.setGC52WH(finalObject.getString("N52WEEKHIGH"));
                        }else{ gcnos.setGC52WH("0.00"); }
                        gcnosList.add(gcnos);
                    }
                    if (gcnosList.size() > 0) {
                        // String.compareTo orders by character code, so uppercase names sort
                        // before lowercase ones: Zeta comes before alpha.
                        Collections.sort(gcnosList, new Comparator<GCNOS>() {
                            @Override
                            public int compare(GCNOS o1, GCNOS o2) {
                                return o1.getGCCShortScript().compareTo(o2.getGCCShortScript());
                            }
                        });
                    }
                    // gcnosList is fully built and sorted before this message is sent, and
                    // handleMessage reads it on the main thread to build the adapter.
                    handler.sendEmptyMessage(1);
                } else { // display no record.
                    // Runs 50 ms later on the main thread; only the no-record text and the refresh
                    // indicator change here, and the spinner is hidden only if those calls throw.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                noRecordText.setVisibility(View.VISIBLE);
                                swipeRefresh.setRefreshing(false);
                            } catch (Exception e) {
                                MyApplication.getInstance().trackException(e);
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.INVISIBLE);
                                    }
                                }, 100);
                            }

                        }
                    }, 50);

                }
            } catch (final JSONException e) {
                // A missing key or malformed JSON shows the exception text as a toast, then hides
                // the spinner and the refresh indicator.
                MyApplication.getInstance().trackException(e);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.INVISIBLE);
                        swipeRefresh.setRefreshing(false);
                    }
                }, 100);
            } catch (Exception e) {
                // Other failures, such as NumberFormatException from a non-numeric field, are
                // tracked and end the load without any message to the user.
                MyApplication.getInstance().trackException(e);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                        swipeRefresh.setRefreshing(false);
                    }
                }, 100);
            }
        } else {
            // Shows an uncancellable alert whose OK button hides the spinner and stops the refresh
            // indicator; if building the dialog throws, the spinner is still hidden.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() { try{
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Alert");
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage("Something went wrong");
                    alertDialog.setIcon(R.drawable.spam);
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            progressBar.setVisibility(View.INVISIBLE);
                            swipeRefresh.setRefreshing(false);
                        }
                    });
                    alertDialog.show();
                }catch (Exception e) {
                    MyApplication.getInstance().trackException(e);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }, 100);
                }
                }
            }, 50);
        }
    }

    /**
     * Opens a cancelable, untitled dialog showing every field of the tapped row; position indexes
     * gcnosList, the same sorted list the adapter was built with.
     */
    @Override
    //event of click of items list and displaying the more details
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        try {
            final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.popup_gcnocostsreport_detailview);
            TextView lblGcScrCD = dialog.findViewById(R.id.lblGCScrCd);
            TextView oslblGCQty = dialog.findViewById(R.id.lblGCoutQty);
            TextView oslblGCAvg = dialog.findViewById(R.id.lblGCoutAvg);
            TextView oslblGCMktRt = dialog.findViewById(R.id.lblGCMktRt);
            TextView oslblPLsco = dialog.findViewById(R.id.DlblGCPLSSCO);
            TextView OblOpl = dialog.findViewById(R.id.DOpL);
            TextView OblRpl = dialog.findViewById(R.id.DRPl);

            TextView gcDetailText = dialog.findViewById(R.id.GCDetail);

            TextView lblQty = dialog.findViewById(R.id.txtGCPurQty);
            TextView lblAvg = dialog.findViewById(R.id.txtGCPurAvg);
            TextView lblValue = dialog.findViewById(R.id.txtGCPurVal);

            TextView lblOsValue = dialog.findViewById(R.id.txtGCosVal);

            TextView lblQty2 = dialog.findViewById(R.id.txtGCSaleQty);
            TextView lblAvg2 = dialog.findViewById(R.id.txtGCSaleAvg);
            TextView lblValue2 = dialog.findViewById(R.id.txtGCSaleVal);

            TextView lblMktValue = dialog.findViewById(R.id.txtGCMktVal);

            TextView lblWl = dialog.findViewById(R.id.txtGCWL);
            TextView lblWh = dialog.findViewById(R.id.txtGCWH);
            TextView lblNar = dialog.findViewById(R.id.txtnar);
            GCNOS gcnos = gcnosList.get(position);
            // Tells the adapter which row was tapped; what it does with the index is defined in
            // CustAdaGCCost.
            adapter.setSelectedIndex(position);
            lblNar.setText(gcnos.getGCCShortScript());
            lblGcScrCD.setText(gcnos.getGCscrpCode());
            oslblGCQty.setText(gcnos.get_osQty());
            oslblGCAvg.setText(gcnos.get_osAvg());

            oslblGCMktRt.setText(gcnos.getGCMktRt());

            // The three profit/loss labels turn red below zero and green otherwise, so an exact
            // 0.00 shows green. A field that does not parse as a number throws and lands in the
            // catch at the end, so no dialog appears.
            if (Double.parseDouble(gcnos.getGCProLoss()) < 0) {
                oslblPLsco.setText(gcnos.getGCProLoss());
                oslblPLsco.setTextColor(Color.parseColor("#FC3B49"));
            } else {
                oslblPLsco.setText(gcnos.getGCProLoss());
                oslblPLsco.setTextColor(Color.parseColor("#128020"));
            }

            if (Double.parseDouble(gcnos.get_OverAllpLss()) < 0) {
                OblOpl.setText(gcnos.get_OverAllpLss());
                OblOpl.setTextColor(Color.parseColor("#FC3B49"));
            } else {
                OblOpl.setText(gcnos.get_OverAllpLss());
                OblOpl.setTextColor(Color.parseColor("#128020"));
            }

            if (Double.parseDouble(gcnos.get_RealpLss()) < 0) {
                OblRpl.setText(gcnos.get_RealpLss());
                OblRpl.setTextColor(Color.parseColor("#FC3B49"));
            } else {
                OblRpl.setText(gcnos.get_RealpLss());
                OblRpl.setTextColor(Color.parseColor("#128020"));
            }

            gcDetailText.setText(gcnos.getGCCShortScript());

            // Quantities are shown as stored; an empty quantity prints as " : 0.00" because 0.00
            // is appended to the empty text.
            if(gcnos.getGCPurQty().equals("")){
                lblQty.setText(" : "+(gcnos.getGCPurQty())+"0.00");
            }else{
                lblQty.setText(" : "+(gcnos.getGCPurQty()));
            } if(!gcnos.getGCPurAvg().equals("")){
            // Averages and values are reformatted to two decimals, so a purchase average of 12.5
            // shows as " : 12.50".
            lblAvg.setText(" : "+decimalFormat.format(Double.parseDouble(gcnos.getGCPurAvg())));
        }else{
            lblAvg.setText(" : "+(gcnos.getGCPurAvg())+"0.00");
        } if(!gcnos.getGCPurVal().equals("")){
            lblValue.setText(" : "+decimalFormat.format(Double.parseDouble(gcnos.getGCPurVal())));
        }else{
            lblValue.setText(" : "+(gcnos.getGCPurVal())+"0.00");
        }
            if(!gcnos.get_osVal().equals("")){
                lblOsValue.setText(" : "+decimalFormat.format(Double.parseDouble(gcnos.get_osVal())));
            }else{
                lblOsValue.setText(" : "+(gcnos.get_osVal())+"0.00");
            }

            if(gcnos.getGCSaleQty().equals("")){
                lblQty2.setText(" : "+(gcnos.getGCSaleQty())+"0.00");
            }else{
                lblQty2.setText(" : "+(gcnos.getGCSaleQty()));
            } if(!gcnos.getGCSaleAvg().equals("")){
            lblAvg2.setText(" : "+decimalFormat.format(Double.parseDouble(gcnos.getGCSaleAvg())));
        } else{
            lblAvg2.setText(" : "+(gcnos.getGCSaleAvg())+"0.00");
        }if(!gcnos.getGCSaleVal().equals("")){
            lblValue2.setText(" : "+decimalFormat.format(Double.parseDouble(gcnos.getGCSaleVal())));
        } else{
            lblValue2.setText(" : "+(gcnos.getGCSaleVal())+"0.00");
        }
            if(!gcnos.getGCMktVal().equals("")){
            lblMktValue.setText(" : "+decimalFormat.format(Double.parseDouble(gcnos.getGCMktVal())));
        } else{
            lblMktValue.setText(" : "+(gcnos.getGCMktVal())+"0.00");
        }if(!gcnos.getGC52WL().equals("")){
            lblWl.setText(" : "+decimalFormat.format(Double.parseDouble(gcnos.getGC52WL())));
        } else{
            lblWl.setText(" : "+(gcnos.getGC52WL())+"0.00");
        }if(!gcnos.getGC52WH().equals("")){
            lblWh.setText(" : "+decimalFormat.format(Double.parseDouble(gcnos.getGC52WH())));
        } else{
            lblWh.setText(" : "+(gcnos.getGC52WH())+"0.00");
        }

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });
            // Reached only if every label was filled without an exception; otherwise the catch
            // below tracks the failure and hides the spinner after 100 ms.
            dialog.show();
        }catch (Exception e) { MyApplication.getInstance().trackException(e);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }, 100);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the OptionHistory request each time the fragment resumes, including the first time
        // after onCreateView.
        optionHistory();
    }
    /**
     * Builds the ten named SOAP parameters for an OptionHistory request from static values in
     * Constants and the fixed menu labels for this tab, then hands them to initiateOptionCall.
     */
    public void optionHistory() {

        PropertyInfo p1 = new PropertyInfo();
        PropertyInfo p2 = new PropertyInfo();
        PropertyInfo p3 = new PropertyInfo();
        PropertyInfo p4 = new PropertyInfo();
        PropertyInfo p5 = new PropertyInfo();
        PropertyInfo p6 = new PropertyInfo();
        PropertyInfo p7 = new PropertyInfo();
        PropertyInfo p8 = new PropertyInfo();
        PropertyInfo p9 = new PropertyInfo();
        PropertyInfo p10 = new PropertyInfo();

        p1.setName("lcFirmnumber");
        p1.setValue(Constants.ConLDFirmNum);

        p2.setName("cOperator");
        p2.setValue(Constants.LD_UID);

        p3.setName("cMenuLevelname");
        p3.setValue("Query Data");

        p4.setName("cMenuname");
        p4.setValue("Portfolio Cash Market Cost Basis Tab");

        p5.setName("nAspuniqueid");
        p5.setValue(0);

        p6.setName("NACCESSEDFROM");
        p6.setValue(5);

        p7.setName("cLogincomputer");
        p7.setValue("");

        p8.setName("lcDataString");
        p8.setValue(Constants.LD_ConStr);

        p9.setName("lcFinancialYear");
        p9.setValue(Constants.ConLDFinYrs);

        p10.setName("lcBranchId");
        p10.setValue(Constants.ConBranchId);

        String methodName = "OptionHistory";
        initiateOptionCall(methodName, new PropertyInfo[]{p1, p2, p3, p4, p5, p6, p7, p8, p9, p10});
    }

    /**
     * Shows the spinner on the calling thread, which must be the main thread because it touches a
     * view, then runs the connectivity check and the web call on a new thread so neither blocks
     * the UI.
     */
    private void initiateOptionCall(final String methodName, final PropertyInfo[] properties) {
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // When no connection is reported, an uncancellable alert appears after one
                    // second, and only its OK button hides the spinner.
                    if (AppStatus.getInstance(getContext()).isInternetAccessible()) {
                        // The blocking SOAP call runs here; its text reply goes straight to
                        // fileHandler on this worker thread.
                        String textFileResponse = AndroidUtils.callWebService(methodName, properties);
                        fileHandler(textFileResponse);
                    } else {
                        // No connection: show the alert on the main thread.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                                    alertDialog.setTitle("Alert");
                                    alertDialog.setCancelable(false);
                                    alertDialog.setMessage("Internet Not Connected");
                                    alertDialog.setButton("OK",new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            progressBar.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                    alertDialog.show();
                                } catch (Exception e) {
                                    MyApplication.getInstance().trackException(e);
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar.setVisibility(View.INVISIBLE);
                                        }
                                    }, 10);
                                }
                            }
                        }, 1000);
                    }
                } catch (Exception e) {
                    // Any exception from the connectivity check or the call shows a generic toast
                    // and hides the spinner.
                    MyApplication.getInstance().trackException(e);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "Something went Wrong Please Try Later", Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }, 10);
                }
            }

            // Judges the reply only by whether it contains the substring 99 anywhere: if it does,
            // the spinner is hidden; otherwise an Option History Failed toast is shown as well. A
            // null reply would throw on contains and reach the catch, which hides the spinner.
            private void fileHandler(String textFileResponse) {
                try {
                    if ((textFileResponse).contains("99")) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        }, 10);
                    } else {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "Option History Failed", Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        }, 10);
                    }

                } catch (Exception ex) {
                    // The exception text is read but not shown; the user only sees the spinner
                    // stop.
                    ex.getMessage();
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }, 10);
                }

            }
        }).start();
    }

}
