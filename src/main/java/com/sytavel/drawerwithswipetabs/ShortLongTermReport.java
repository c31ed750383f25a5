/*
 * Shows a short-term and long-term profit and loss report as a searchable list, with a detail
 * dialog per row, column totals and PDF sharing. jsonParsing turns JSON text into reportList and
 * sends message 1 to handler, which builds the adapter and the totals on the UI thread. The JSON
 * comes first from Constants.shortlongFileName and later from a refresh reply. A refresh calls
 * firstService, whose worker thread splits the tilde-separated reply in fileHandler and parses
 * part 2 on another thread. The PDF button calls makePdfService, which stores the reply in
 * serverResponse and signals pdfHandler to download and share the file.
 */
package com.sytavel.drawerwithswipetabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.sytavel.Common.AndroidUtils;
import com.sytavel.Common.AppStatus;
import com.sytavel.Common.CheckForSDCard;
import com.sytavel.Common.Constants;
import com.sytavel.Common.InputStreamVolleyRequest;
import com.sytavel.Common.Utills;
import com.sytavel.CustAdapter.CustAdaShortLongTerm;
import com.sytavel.CustAdapter.ShortLongGetSet;
import com.sytavel.app.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class ShortLongTermReport extends AppCompatActivity {

    Activity activity;
    ProgressBar progressBar;
    TextView profitText, narrationText;
    SwipeRefreshLayout swipeRefreshLayout;
    ListView listView;
    CustAdaShortLongTerm adapter;
    EditText searchEdit;
    ImageView userProfileView;
    /**
     * Name of the SharedPreferences file whose contents the logout confirmation in showPopup
     * clears.
     */
    public static final String MyPASSWORD = "MyPass";
    /**
     * Rows of the current report. jsonParsing replaces this with a new list and fills it, the
     * detail dialog reads the tapped row from it by position, and handler sums its three profit
     * and loss columns. It stays null until the first parse that finds rows.
     */
    List<ShortLongGetSet> reportList;
    Double amount = 0.00;
    private ProgressDialog pBar;
    /**
     * temp receives part 2 of a tilde-split refresh reply in fileHandler and is the text
     * jsonParsing reads after a refresh; strFileName is copied from Constants.ConGDNOSRep in
     * onCreate.
     */
    public String res, strFileName, temp;
    /**
     * Shared two-decimal formatter for the detail dialog and the profit text; for example 1234.5
     * formats as "1234.50" and 7 as "7.00".
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.00");
    /**
     * Created in onCreate, so it is bound to the main looper. jsonParsing may run on a worker
     * thread and only signals it with message 1, which keeps every view update in handleMessage on
     * the UI thread.
     */
    public Handler handler = null;
    /**
     * Tag on the Volley request started by pdfHandler, so onStop and onBackPressed can cancel it
     * through requestQueue.cancelAll; the request from downloadSharePDF carries no tag.
     */
    public static final String TAG = "Download PDF";
    TextView profitTotalText, shortTotalText, longTotalText, finalTotalText;
    /**
     * Both are set back to zero at the start of each jsonParsing call; handler formats
     * TotalPRofitLoss into profitText.
     */
    public Double ProftlossNet = 0.0, TotalPRofitLoss = 0.0;
    int index = 0;
    SimpleDateFormat dateFormat;
    ImageView downloadPdfView;
    /**
     * One builder is reused for every PDF button tap. Each tap sets the message and both buttons
     * again before create, so every dialog gets the current listeners.
     */
    AlertDialog.Builder alertBuilder;
    LinearLayout mainLayout;

    /**
     * Hidden again, and the main layout's alpha restored to 1, whenever a row's detail dialog is
     * dismissed.
     */
    View backChangeView;
    String reportCode = "GDNOS";

    /**
     * Gets a new queue on each pdfHandler download and is kept so onStop and onBackPressed can
     * cancel its tagged request; null until the first such download.
     */
    RequestQueue requestQueue;
    /**
     * Folder and file of the most recent PDF written by either download path; each download
     * overwrites both.
     */
    File downloadDir = null;
    File pdfFile = null;
    Handler pdfHandler = null;
    /**
     * Written by makePdfService's worker thread just before it sends message 1 to pdfHandler, then
     * split on the UI thread in handleMessage; it holds the last PDF service reply.
     */
    String serverResponse = "";

    /**
     * Cleared only in onBackPressed, and nothing in this class sets it back. pdfHandler checks it
     * before queuing a download, so a PDF reply that arrives after Back is pressed does not start
     * one.
     */
    boolean downloadActive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_long_term_report);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());


        listView = findViewById(R.id.lstGDList);
        backChangeView = findViewById(R.id.backchange);
        mainLayout = findViewById(R.id.mainLayout);
        profitTotalText = findViewById(R.id.txtlblprof);
        shortTotalText = findViewById(R.id.txtTotShrt);
        longTotalText = findViewById(R.id.txtTotLng);
        finalTotalText = findViewById(R.id.txtFinalTot);
        downloadPdfView = findViewById(R.id.downloadPdf);

        // Records this screen's name in a static field shared with the rest of the app.
        Constants.pageName = "ShortLongTermReport";
        // No call in this class shows pBar; the completion and error paths dismiss it, which does
        // nothing to a dialog that is not showing.
        pBar = new ProgressDialog(this);
        pBar.setMessage("Loading Please Wait...!!!");
        pBar.setIndeterminate(true);

        dateFormat = new SimpleDateFormat("dd/MMM/yyyy");
        progressBar = findViewById(R.id.pbGCNOSR);
        // MULTIPLY multiplies each pixel of the spinner's indeterminate drawable by the given RGB
        // values, tinting it.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.rgb(51, 255, 225), PorterDuff.Mode.MULTIPLY);
        narrationText = findViewById(R.id.txtnar);
        searchEdit = findViewById(R.id.search);

        alertBuilder = new AlertDialog.Builder(this);

        // Asks for confirmation and, on Yes, requests a PDF of the same report from the server;
        // the download and share then continue in pdfHandler.
        downloadPdfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getCount is the adapter's current row count, and it is zero while no adapter is
                // set, so the button does nothing before a report with rows has been shown.
                if (listView.getCount() > 0) {
                    alertBuilder.setMessage("Do you want to share this report as PDF ?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        // The spinner is shown now. It is hidden again by the
                                        // download listeners, by the OK buttons of the failure
                                        // dialogs or by the catch in makePdfService.
                                        progressBar.setVisibility(View.VISIBLE);
                                        Constants.pdfOptionName = "Short Term Long Term Report";
                                        // Nine named kSOAP parameters for getShortLongDetails,
                                        // each filled from a static Constants value; the date
                                        // range is the same GlobalStartDate and GlobalEndDate that
                                        // the refresh request sends.
                                        PropertyInfo[] info = new PropertyInfo[]{new PropertyInfo(), new PropertyInfo(),new PropertyInfo(),new PropertyInfo(),new PropertyInfo(),
                                                new PropertyInfo(),new PropertyInfo(), new PropertyInfo(), new PropertyInfo()};
                                        info[0].setName("lcFirmNumber");
                                        info[0].setValue(Constants.ConLDFirmNum);
                                        info[1].setName("lcFinancialYear");
                                        info[1].setValue(Constants.ConLDFinYrs);
                                        info[2].setName("lcBranchId");
                                        info[2].setValue(Constants.ConBranchId);
                                        info[3].setName("lcClientcode");
                                        info[3].setValue(Constants.LD_UID);
                                        info[4].setName("lcLoginDate");
                                        info[4].setValue(Constants.ConTodayDate);
                                        info[5].setName("lcStartdate");
                                        info[5].setValue(Constants.GlobalStartDate);
                                        info[6].setName("lcEnddate");
                                        info[6].setValue(Constants.GlobalEndDate);
                                        info[7].setName("lcIncludeCharges");
                                        info[7].setValue(Constants.shortlongAngleSelection);
                                        info[8].setName("lcDataString");
                                        info[8].setValue(Constants.LD_ConStr);

                                        try {
                                            // makePdfService only starts a thread and returns, so
                                            // this catch sees nothing from the service call
                                            // itself; failures there are handled on that thread.
                                            makePdfService("getShortLongDetails", info);
                                        } catch (Exception e) {
                                            e.getMessage();
                                        }

                                    } catch (Exception e) {
                                        e.getMessage();
                                    }
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    // create is called after the buttons are set, and the title is set on the
                    // created dialog rather than on the builder.
                    AlertDialog alert = alertBuilder.create();
                    alert.setTitle("Share Report");
                    alert.show();

                }
            }
        });


        // Created in onCreate on the UI thread, so handleMessage runs there even though
        // makePdfService signals from a worker thread. Only message 1 is acted on, and it reads
        // serverResponse, which must be written before the signal.
        pdfHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == 1) {
                    // The reply is split on tildes and part 1 is the file name. For a reply
                    // "99~report.pdf", appsplit[1] is "report.pdf" and pdfUrl becomes
                    // Constants.pdf1stUrl followed by "report.pdf". makePdfService sends message 1
                    // only for replies containing "99~", so this check passes on that path; any
                    // other reply shows "PDF Generation Failed".
                    if(serverResponse.contains("99")) {
                        String[] appsplit = serverResponse.split("\\~");
                        Constants.pdfName = appsplit[1];
                        Constants.pdfUrl = Constants.pdf1stUrl + Constants.pdfName;
                        String url = Constants.pdfUrl;

                        if (downloadActive) {
                            // InputStreamVolleyRequest hands the whole body to onResponse as one
                            // byte array. A queue from Volley.newRequestQueue delivers both
                            // listeners on the main thread, so they can touch views directly.
                            InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, url,
                                    new Response.Listener<byte[]>() {
                                        @Override
                                        public void onResponse(byte[] response) {
                                            try {
                                                if (response != null) {

                                                    FileOutputStream outputStream;

                                                    CheckForSDCard objSDCard = new CheckForSDCard();
                                                    // External storage is used when CheckForSDCard
                                                    // reports a card; otherwise the folder is placed
                                                    // under Environment.getRootDirectory().
                                                    if (objSDCard.isSDCardPresent()) {
                                                        downloadDir = new File(Environment.getExternalStorageDirectory() + "/" + Utills.downloadDirectory);
                                                    } else {
                                                        downloadDir = new File(Environment.getRootDirectory() + "/" + Utills.downloadDirectory);
                                                    }
                                                    // mkdir creates only the last folder level. If the
                                                    // folder still does not exist, opening the stream
                                                    // below throws, and the catch logs the error and
                                                    // hides the spinner.
                                                    if (!downloadDir.exists()) {
                                                        downloadDir.mkdir();
                                                    }

                                                    // The name comes from the server reply, so the
                                                    // resolved path is checked against the folder first.
                                                    // A name like "../x.pdf" resolves outside it, the
                                                    // IOException goes to the catch below, and nothing
                                                    // is written or shared.
                                                    pdfFile = new File(downloadDir, Constants.pdfName);// Create PDF File.
                                                    if (!isInsideDirectory(downloadDir, pdfFile)) {
                                                        throw new IOException("Invalid file name: " + Constants.pdfName);
                                                    }

                                                    // An existing file of the same name is reused, and
                                                    // FileOutputStream then truncates it, so the new
                                                    // bytes replace the old content.
                                                    if (!pdfFile.exists()) {

                                                        pdfFile.createNewFile();
                                                    }

                                                    // Copies the response into the file in 1024-byte
                                                    // chunks; a 2500-byte PDF takes reads of 1024, 1024
                                                    // and 452 bytes, then read returns -1.
                                                    FileOutputStream fos = new FileOutputStream(pdfFile);
                                                    InputStream inputStream = new ByteArrayInputStream(response);

                                                    int read = 0;
                                                    byte[] bytes = new byte[1024];

                                                    while ((read = inputStream.read(bytes)) != -1) {
                                                        fos.write(bytes, 0, read);
                                                    }
                                                    fos.close();


                                                    // Writes a second copy into app-private storage
                                                    // under the same name, and MODE_PRIVATE replaces any
                                                    // earlier file there. openFileOutput rejects names
                                                    // that contain a path separator.
                                                    outputStream = openFileOutput(Constants.pdfName, Context.MODE_PRIVATE);
                                                    outputStream.write(response);

                                                    Uri path = Uri.fromFile(pdfFile);

                                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                                    shareIntent.setType("application/pdf");
                                                    shareIntent.putExtra(Intent.EXTRA_STREAM, path);
                                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File from Mobile App...");
                                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Sharing " + Constants.pdfName);

                                                    // The spinner is hidden before the chooser opens;
                                                    // startActivity returns at once, so the private
                                                    // stream is closed right after.
                                                    progressBar.setVisibility(View.INVISIBLE);

                                                    startActivity(Intent.createChooser(shareIntent, "Sharing Reports Generated"));
                                                    outputStream.close();
                                                }
                                            } catch (Exception e) {
                                                Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                                                progressBar.setVisibility(View.INVISIBLE);
                                                e.printStackTrace();
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    error.printStackTrace();
                                    progressBar.setVisibility(View.INVISIBLE);
                                    Toast.makeText(ShortLongTermReport.this, "Network Error, Please Try Again ", Toast.LENGTH_SHORT).show();
                                }
                            }, null);
                            try {
                                // Each download gets a fresh queue using HurlStack, which performs
                                // requests with HttpURLConnection. The queue is kept in
                                // requestQueue so the tagged request can be cancelled when the
                                // activity stops or Back is pressed.
                                requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack());
                                request.setTag(TAG);
                                requestQueue.add(request);
                            } catch (Exception e) {
                                e.getMessage();
                            }

                            // getCurrentTimeout is in milliseconds, so each attempt may wait up to
                            // 50000000 ms, about 13.9 hours.
                            request.setRetryPolicy(new RetryPolicy() {
                                @Override
                                public int getCurrentTimeout() {
                                    return 50000000;
                                }

                                @Override
                                public int getCurrentRetryCount() {
                                    return 50000000;
                                }

                                @Override
                                public void retry(VolleyError error) throws VolleyError {
                                    Toast.makeText(ShortLongTermReport.this, error.toString(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    else{
                        // Reached when serverResponse lacks "99"; the OK button only hides the
                        // spinner.
                        AlertDialog alertDialog = new AlertDialog.Builder(ShortLongTermReport.this).create();
                        alertDialog.setTitle("Alert");
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage("PDF Generation Failed");
                        alertDialog.setIcon(R.drawable.spam);
                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        });
                        alertDialog.show();
                    }
                }
            }
        };


        // Any Constants.ShortLongMessage that does not contain "00" is shown as it is when the
        // screen opens. The OK button also stops the refresh indicator and re-enables the list and
        // search box.
        if (!(Constants.ShortLongMessage.contains("00"))) {
            AlertDialog alertDialog = new AlertDialog.Builder(ShortLongTermReport.this).create();
            alertDialog.setTitle("Alert");
            alertDialog.setCancelable(false);
            alertDialog.setMessage(Constants.ShortLongMessage);
            alertDialog.setIcon(R.drawable.spam);
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    progressBar.setVisibility(View.INVISIBLE);
                    pBar.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                    listView.setEnabled(true);
                    searchEdit.setEnabled(true);
                }
            });
            alertDialog.show();
        }

        // Opens a detail dialog for the tapped row, reading the row from reportList at the clicked
        // position.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                try {

                    // A new Dialog is built on every tap from R.layout.popup_shortlongterm_report,
                    // and every text view below is looked up inside it, not in the activity.
                    final Dialog dialog = new Dialog(ShortLongTermReport.this, R.style.Theme_Dialog);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.popup_shortlongterm_report);

                    TextView lblGDScrCd = dialog.findViewById(R.id.lblGDScrCd);
                    TextView lblshorTerm = dialog.findViewById(R.id.lblshorTerm);
                    TextView lbllongTerm = dialog.findViewById(R.id.lbllongTerm);
                    TextView lblcutOffRate = dialog.findViewById(R.id.lblcutOffRate);
                    TextView lblspecProLoss = dialog.findViewById(R.id.lblspecProLoss);
                    TextView lblscripName = dialog.findViewById(R.id.lblscripName);
                    TextView narrationTxt = dialog.findViewById(R.id.txtnar);

                    TextView txtboughtQty = dialog.findViewById(R.id.txtboughtQty);
                    TextView txtsoldQty = dialog.findViewById(R.id.txtsoldQty);
                    TextView txtboughtRate = dialog.findViewById(R.id.txtboughtRate);
                    TextView txtsoldRate = dialog.findViewById(R.id.txtsoldRate);
                    TextView txtboughtValue = dialog.findViewById(R.id.txtboughtValue);
                    TextView txtsoldAmount = dialog.findViewById(R.id.txtsoldAmount);
                    TextView txtlongTermTax = dialog.findViewById(R.id.txtlongTermTax);
                    TextView txtnQuantity = dialog.findViewById(R.id.txtnQuantity);
                    TextView txtbuyDate = dialog.findViewById(R.id.txtbuyDate);
                    TextView txtsellDate = dialog.findViewById(R.id.txtsellDate);

                    LinearLayout layDetailContentRow2 = dialog.findViewById(R.id.layDetailContentRow2);
                    LinearLayout layDetailContentRow5 = dialog.findViewById(R.id.layDetailContentRow5);
                    LinearLayout layDetailContentRow4 = dialog.findViewById(R.id.layDetailContentRow4);

                    // Closes the keyboard the search box may have opened and drops its focus
                    // before the dialog appears.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(listView.getWindowToken(), 0);
                    searchEdit.clearFocus();

                    ShortLongGetSet obj = reportList.get(pos);
                    adapter.setSelectedIndex(pos);
                    // The scrip name is also written to the activity's own narration text, so it
                    // stays visible after the dialog closes.
                    narrationText.setText(obj.getscripname());

                    lblGDScrCd.setText(obj.getscripcode());
                    lblscripName.setText(obj.getscripname());
                    narrationTxt.setText(obj.getscripname());

                    // For the summarized report type, three detail rows are hidden and the rate,
                    // date and tax fields are left unfilled; any other type fills them below.
                    if (Constants.shortReportType.equals("SummerizedShortTermLongTerm")){
                        layDetailContentRow2.setVisibility(View.GONE);
                        layDetailContentRow5.setVisibility(View.GONE);
                        layDetailContentRow4.setVisibility(View.GONE);

                    }else {
                        // An empty value shows " : 0.00" because the empty string is joined with
                        // "0.00". A non-empty one is parsed and reformatted, so "12.5" shows " :
                        // 12.50"; non-numeric text throws, and the catch at the end skips the
                        // dialog.
                        if (!obj.get_buynetRate().equals("")) {
                            txtboughtRate.setText(" : " + decimalFormat.format(Double.parseDouble(obj.get_buynetRate())));

                        } else {
                            txtboughtRate.setText(" : " + obj.get_buynetRate() + "0.00");
                        }
                        if (obj.getsellRate() != "") {
                            txtsoldRate.setText(" : " + decimalFormat.format(Double.parseDouble(obj.getsellRate())));

                        } else {
                            txtsoldRate.setText(" : " + obj.getsellRate() + "0.00");
                        }
                        // The cut-off long-term value arrives unformatted from jsonParsing, so
                        // this formatting is what limits it to two decimals; "100.456" shows " :
                        // 100.46".
                        if (!obj.getcutoffLongProLoss().equals("")) {
                            txtlongTermTax.setText(" : " + decimalFormat.format(Double.parseDouble(obj.getcutoffLongProLoss())));

                        } else {
                            txtlongTermTax.setText(" : " + obj.getcutoffLongProLoss() + "0.00");
                        }
                        if (obj.getbuyDate() != "") {
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                            String dates = obj.getbuyDate();
                            try{
                                // df reads a leading yyyy-MM-dd date and ignores any text after
                                // it, such as a time. The result prints as a two-digit day, a
                                // comma, the month abbreviation in the default locale, a space and
                                // the four-digit year. If parsing fails, the field keeps its
                                // layout text.
                                txtbuyDate.setText(" : " + String.format("%1$td,%1$tb %1$tY", df.parse(dates)));
                            }catch (ParseException e){
                                e.getMessage();
                            }

                        } else {
                            txtbuyDate.setText(" : " + obj.getbuyDate() + "N.A");
                        }
                        if (obj.getsellDate() != "") {
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                            String date = obj.getsellDate();
                            try{
                                txtsellDate.setText(" : " + String.format("%1$td,%1$tb %1$tY", df.parse(date)));
                            }catch (ParseException e){
                                e.getMessage();
                            }

                        } else {
                            txtsellDate.setText(" : " + obj.getsellDate() + "N.A");
                        }
                    }

                    // Double.valueOf accepts the two-decimal text jsonParsing produced. An empty
                    // value, which jsonParsing stores for a JSON null, throws
                    // NumberFormatException, and the catch at the end skips the dialog.
                    Double shortTrm = Double.valueOf(obj.getshortproLoss());
                    // A negative value keeps its text on a red background, zero shows "0.0" in
                    // white with no background, and a positive value gets green. "-0.00" parses to
                    // -0.0, which compares equal to 0.00 and takes the zero branch.
                    if (shortTrm < 0.00) {
                        lblshorTerm.setText(obj.getshortproLoss());
                        lblshorTerm.setBackgroundResource(R.drawable.red);

                    } else if (shortTrm == 0.00) {
                        lblshorTerm.setTextColor(getColor(R.color.white));
                        lblshorTerm.setText("0.0");
                        lblshorTerm.setBackgroundResource(0);
                    } else {
                        lblshorTerm.setBackgroundResource(R.color.green);
                        lblshorTerm.setText(obj.getshortproLoss());
                    }

                    Double longTerm = Double.valueOf(obj.getlongproLoss());
                    if (longTerm < 0.00) {
                        lbllongTerm.setText(obj.getlongproLoss());
                        lbllongTerm.setBackgroundResource(R.color.red);
                    } else if (longTerm == 0.00) {
                        lbllongTerm.setTextColor(getColor(R.color.white));
                        lbllongTerm.setBackgroundResource(0);
                        lbllongTerm.setText("0.0");


                    } else {
                        lbllongTerm.setText(obj.getlongproLoss());
                        lbllongTerm.setBackgroundResource(R.color.green);

                    }

                    // Special profit and loss uses the same three cases but tests zero last, so
                    // anything neither below nor above zero shows "0.0".
                    Double Spclprofloss = Double.parseDouble(obj.getspecproLoss());
                    if (Spclprofloss < 0.00) {
                        lblspecProLoss.setText(obj.getspecproLoss());
                        lblspecProLoss.setBackgroundResource(R.color.red);

                    } else if (Spclprofloss > 0.00) {
                        lblspecProLoss.setText(obj.getspecproLoss());
                        lblspecProLoss.setBackgroundResource(R.color.green);
                    } else {
                        lblspecProLoss.setText("0.0");
                        lblspecProLoss.setBackgroundResource(0);
                    }

                    // Shown as received; jsonParsing stores "0.00" when the JSON cut-off rate is
                    // null.
                    lblcutOffRate.setText(obj.getcuttOffRate());

                    // Empty quantities are shown as " : 0.00".
                    if (obj.getbuyqty() == "") {
                        txtboughtQty.setText(" : " + obj.getbuyqty() + "0.00");
                    } else {
                        txtboughtQty.setText(" : " + obj.getbuyqty());
                    }

                    if (obj.getsellQty() == "") {
                        txtsoldQty.setText(" : " + obj.getsellQty() + "0.00");
                    } else {
                        txtsoldQty.setText(" : " + obj.getsellQty());
                    }

                    // Amounts were already formatted to two decimals by jsonParsing, so formatting
                    // them again leaves the text unchanged.
                    if (obj.getboughtamnte() != "") {
                        txtboughtValue.setText(" : " + decimalFormat.format(Double.parseDouble(obj.getboughtamnte())));
                    } else {
                        txtboughtValue.setText(" : " + obj.getboughtamnte() + "0.00");
                    }
                    if (obj.getsaleAmt() != "") {
                        txtsoldAmount.setText(" : " + decimalFormat.format(Double.parseDouble(obj.getsaleAmt())));
                    } else {
                        txtsoldAmount.setText(" : " + obj.getsaleAmt() + "0.00");
                    }
                    // nQuantity comes from NSTOCKQUANTITY; an empty value shows " : N.A".
                    if (obj.getnQuantity() == "") {
                        txtnQuantity.setText(" : " + obj.getnQuantity() + "N.A");
                    } else {
                        txtnQuantity.setText(" : " + obj.getnQuantity());
                    }
                    // The dialog is cancelable, so the screen is restored whether it closes by
                    // Back, by a tap outside or by any other dismissal.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            backChangeView.setVisibility(View.GONE);
                            mainLayout.setAlpha(1f);
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    e.getMessage();
                    pBar.dismiss();
                }

            }
        });
        // profitText is looked up from the same R.id.txtlblprof as profitTotalText, so both fields
        // refer to one view, and handler's later special total replaces the text written through
        // profitText.
        profitText = findViewById(R.id.txtlblprof);
        strFileName = Constants.ConGDNOSRep;
        userProfileView = findViewById(R.id.userPro);

        swipeRefreshLayout = findViewById(R.id.swipeToRefresh);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


        // Pull-to-refresh requests the report again with the dates, form and selections picked on ShortLongTerm.
        // The list and search box stay disabled until a callback re-enables them.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    progressBar.setVisibility(View.VISIBLE);
                    // Ten named parameters for getShortTermLongTerm. lcMenuName carries
                    // Constants.shortReportType, the same value the detail dialog compares with
                    // "SummerizedShortTermLongTerm".
                    PropertyInfo[] info = new PropertyInfo[]{new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(),
                            new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo()};
                    info[0].setName("lcFirmNumber");
                    info[0].setValue(Constants.ConLDFirmNum);
                    info[1].setName("ldStartdate");
                    info[1].setValue(Constants.GlobalStartDate);

                    info[2].setName("ldEnddate");
                    info[2].setValue(Constants.GlobalEndDate);
                    info[3].setName("lcIncludeCharges");
                    info[3].setValue(Constants.shortlongSelection);
                    info[4].setName("lnAngleselection");
                    info[4].setValue(Constants.shortlongAngleSelection);
                    info[5].setName("lcClientcode");
                    info[5].setValue(Constants.LD_UID);
                    info[6].setName("lcBranchId");
                    info[6].setValue(Constants.ConBranchId);
                    info[7].setName("lcFinancialYear");
                    info[7].setValue(Constants.ConLDFinYrs);
                    info[8].setName("lcDataString");
                    info[8].setValue(Constants.LD_ConStr);
                    info[9].setName("lcMenuName");
                    info[9].setValue(Constants.shortReportType);


                    // firstService only starts a thread, so the lines below run before any reply;
                    // the reply later reaches jsonParsing through fileHandler.
                    firstService("getShortTermLongTerm", info);

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus returns null when no view has focus. The
                    // NullPointerException then skips the clearing and disabling below, even
                    // though the request is already on its way, and the catch stops the refresh
                    // indicator.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    profitText.setText("");
                    searchEdit.setText("");
                    searchEdit.clearFocus();
                    listView.setEnabled(false);
                    searchEdit.setEnabled(false);
                } catch (NullPointerException e) {
                    MyApplication.getInstance().trackException(e);
                    final Handler handler = new Handler(Looper.getMainLooper());
                    // The cleanup is posted to the main looper 100 ms later rather than run
                    // inline.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            ;
                            swipeRefreshLayout.setRefreshing(false);
                            pBar.dismiss();
                        }
                    }, 100);
                } catch (Exception e) {
                    MyApplication.getInstance().trackException(e);
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            pBar.dismiss();
                        }
                    }, 100);
                }
            }

        });

        userProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is filled from R.menu.user_profile. onPrepareOptionsMenu then clears
                // it, inflates the same menu again and sets the greeting title, so the inflate
                // just above is replaced.
                PopupMenu popup = new PopupMenu(ShortLongTermReport.this, view);
                popup.getMenuInflater().inflate(R.menu.user_profile, popup.getMenu());
                onPrepareOptionsMenu(popup.getMenu());
                popup.show();
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                try {
                    // Lower-cases the search text with the default locale before handing it to the
                    // adapter's filter; while no adapter exists the call throws and is ignored.
                    // The refresh's searchEdit.setText("") also lands here with an empty string.
                    String text = searchEdit.getText().toString().toLowerCase(Locale.getDefault());
                    adapter.filter(text);
                } catch (Exception e) {
                    e.getMessage();
                }
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                String txtValue = arg0.toString();
                if (txtValue.equals("")) {

                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }
        });

        // Message 1 arrives from jsonParsing after reportList is filled. A new adapter is built
        // every time, so the previous selection and filter are dropped, and then the four totals
        // are computed and coloured.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                if (msg.what == 1) {
                    try {
                        DecimalFormat df = new DecimalFormat("0.00");
                        Double specialProfloss = 0.0, shortProfLoss = 0.0, lngProfLoss = 0.0;
                        Double finalTotal = 0.0;
                        String fomated = decimalFormat.format(TotalPRofitLoss);

                        adapter = new CustAdaShortLongTerm(ShortLongTermReport.this, reportList);
                        profitText.setText(fomated);
                        listView.setAdapter(adapter);
                        // Sums the three columns over every row; short values "10.50" and "-3.25"
                        // give 7.25. An empty value throws, and the catch leaves the totals and
                        // the spinner as they were, although the new adapter is already set.
                        for (int i = 0; i < reportList.size(); i++) {

                            Double specialProlos = 0.0;
                            Double shortProLos = 0.0;
                            Double LngProLos = 0.0;
                            specialProlos = Double.parseDouble(reportList.get(i).getspecproLoss());
                            specialProfloss = specialProfloss + specialProlos;

                            shortProLos = Double.parseDouble(reportList.get(i).getshortproLoss());
                            shortProfLoss = shortProfLoss + shortProLos;

                            LngProLos = Double.parseDouble(reportList.get(i).getlongproLoss());
                            lngProfLoss = lngProfLoss + LngProLos;
                        }
                        // Each column total is rounded to two decimals by formatting it and
                        // parsing it back, and the final total is the sum of the rounded columns,
                        // rounded again. For example 0.1 + 0.2 + 0 would show as
                        // 0.30000000000000004 and becomes 0.3.
                        specialProfloss = Double.valueOf(df.format(specialProfloss));
                        shortProfLoss = Double.valueOf(df.format(shortProfLoss));
                        lngProfLoss = Double.valueOf(df.format(lngProfLoss));
                        Double fmtedFinal = specialProfloss+shortProfLoss+lngProfLoss;
                        finalTotal = Double.valueOf(df.format(fmtedFinal));
                        // Each total's text colour follows its sign: red below zero, white at
                        // zero, green above.
                        if (specialProfloss < 0.00) {

                            profitTotalText.setTextColor(getColor(R.color.red));

                        } else if (specialProfloss == 0.00) {

                            profitTotalText.setTextColor(getColor(R.color.white));

                        } else {

                            profitTotalText.setTextColor(getColor(R.color.green));
                        }

                        if (shortProfLoss < 0.00) {

                            shortTotalText.setTextColor(getColor(R.color.red));

                        } else if (shortProfLoss == 0.00) {

                            shortTotalText.setTextColor(getColor(R.color.white));

                        } else {
                            shortTotalText.setTextColor(getColor(R.color.green));
                        }

                        if (lngProfLoss < 0.00) {

                            longTotalText.setTextColor(getColor(R.color.red));

                        } else if (lngProfLoss == 0.00) {

                            longTotalText.setTextColor(getColor(R.color.white));

                        } else {

                            longTotalText.setTextColor(getColor(R.color.green));
                        }

                        if (finalTotal < 0.00) {

                            finalTotalText.setTextColor(getColor(R.color.red));

                        } else if (finalTotal == 0.00) {

                            finalTotalText.setTextColor(getColor(R.color.white));

                        } else {

                            finalTotalText.setTextColor(getColor(R.color.green));
                        }


                        // String.valueOf prints the shortest form of the double, so 7.5 shows
                        // "7.5" rather than "7.50", and values of ten million or more switch to
                        // exponent form such as "1.0E7".
                        profitTotalText.setText(String.valueOf(specialProfloss));

                        shortTotalText.setText(String.valueOf(shortProfLoss));

                        longTotalText.setText(String.valueOf(lngProfLoss));

                        finalTotalText.setText(String.valueOf(finalTotal));

                        // On the success path the spinner is hidden here; after a refresh, the
                        // refresh indicator and the disabled list are restored by fileHandler's
                        // "Data Refreshed" runnable.
                        progressBar.setVisibility(View.INVISIBLE);
                        pBar.dismiss();

                        // Runs after every successful parse, so the same message can appear again
                        // after each refresh.
                        if(!(Constants.ShortLongMessage.contains("00"))) {
                            AlertDialog alertDialog = new AlertDialog.Builder(ShortLongTermReport.this).create();
                            alertDialog.setTitle("Alert");
                            alertDialog.setCancelable(false);
                            alertDialog.setMessage(Constants.ShortLongMessage);
                            alertDialog.setIcon(R.drawable.spam);
                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    pBar.dismiss();
                                    swipeRefreshLayout.setRefreshing(false);
                                    listView.setEnabled(true);
                                    searchEdit.setEnabled(true);
                                }
                            });
                            alertDialog.show();
                        }

                    } catch (Exception e) {
                        e.getMessage();
                    }

                }

            }
        };


        // The first list comes from the JSON text already held in Constants.shortlongFileName and
        // is parsed on the UI thread. When rows are found, handler's message is handled only after
        // onCreate returns, so handleMessage hides again the spinner that the next line shows.
        jsonParsing(Constants.shortlongFileName);
        progressBar.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);

    }

    /**
     * Keeps the PDF web service call off the UI thread; results come back through pdfHandler or
     * through dialogs posted to the main looper.
     */
    public void makePdfService(final String serviceName, final PropertyInfo[] info) {
        Thread pdfThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String strResponse;
                // Cleared whatever the outcome, so a refresh reads its reply as report JSON.
                Constants.pdfOptionName = "";
                try {
                    // Connectivity is checked first. Without it, only a "No Internet Connection"
                    // alert is posted, and its OK also re-enables the list and search box.
                    if (AppStatus.getInstance(ShortLongTermReport.this).isInternetAccessible()) {


                        strResponse = AndroidUtils.callWebService(serviceName, info);
                        // serverResponse is set before the message is sent, so pdfHandler reads
                        // this reply; a reply without "99~" posts "PDF Generation Failed" after 50
                        // ms instead.
                        serverResponse = strResponse;
                        if(strResponse.contains("99~")) {
                            pdfHandler.sendEmptyMessage(1);
                        }
                        else {
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog alertDialog = new AlertDialog.Builder(ShortLongTermReport.this).create();
                                    alertDialog.setTitle("Alert");
                                    alertDialog.setCancelable(false);
                                    alertDialog.setMessage("PDF Generation Failed");
                                    alertDialog.setIcon(R.drawable.spam);
                                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            progressBar.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                    alertDialog.show();
                                }
                            }, 50);
                        }

                    } else {
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog alertDialog = new AlertDialog.Builder(ShortLongTermReport.this).create();
                                alertDialog.setTitle("Alert");
                                alertDialog.setCancelable(false);
                                alertDialog.setMessage("No Internet Connection ");
                                alertDialog.setIcon(R.drawable.spam);
                                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        progressBar.setVisibility(View.INVISIBLE);
                                        pBar.dismiss();
                                        swipeRefreshLayout.setRefreshing(false);
                                        listView.setEnabled(true);
                                        searchEdit.setEnabled(true);
                                    }
                                });
                                alertDialog.show();
                            }
                        }, 50);

                    }

                } catch (NullPointerException e) {

                    MyApplication.getInstance().trackException(e);
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            pBar.dismiss();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }, 100);

                }
            }
        });
        pdfThread.start();

    }

    /**
     * Used by pull-to-refresh, by the popup's refresh item and by serviceMethod. The web service
     * call and fileHandler both run on this worker thread, and their view changes are posted to
     * the main looper.
     */
    public void firstService(final String serviceName, final PropertyInfo[] info) {

        Thread serviceThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String strResponse;
                try {
                    if (AppStatus.getInstance(ShortLongTermReport.this).isInternetAccessible()) {


                        strResponse = AndroidUtils.callWebService(serviceName, info);
                        android.os.Message msg = new android.os.Message();
                        msg.obj = strResponse;
                        // fileHandler runs on this same thread with the raw reply and returns only
                        // after starting the parse thread or posting an alert.
                        fileHandler(strResponse);

                    } else {
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog alertDialog = new AlertDialog.Builder(ShortLongTermReport.this).create();
                                alertDialog.setTitle("Alert");
                                alertDialog.setCancelable(false);
                                alertDialog.setMessage("No Internet Connection ");
                                alertDialog.setIcon(R.drawable.spam);
                                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        progressBar.setVisibility(View.INVISIBLE);
                                        pBar.dismiss();
                                        swipeRefreshLayout.setRefreshing(false);
                                        listView.setEnabled(true);
                                        searchEdit.setEnabled(true);
                                    }
                                });
                                alertDialog.show();
                            }
                        }, 50);

                    }

                } catch (NullPointerException e) {

                    MyApplication.getInstance().trackException(e);
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            pBar.dismiss();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }, 100);

                } catch (Exception e) {
                    MyApplication.getInstance().trackException(e);
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            pBar.dismiss();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }, 100);
                    AndroidUtils.showPopup(ShortLongTermReport.this, e.toString());

                }
            }

            // Checks the reply, splits it on tildes and, for status "99", parses part 2 on another
            // thread. Two failure texts are matched exactly after trimming and the hostname text
            // as a substring. Those texts and an empty reply all show "Could Not Connect to Server
            // Please Try Later".
            private void fileHandler(String strResponse) {

                try {
                    // Connectivity is checked a second time, after the reply has arrived.
                    if (AppStatus.getInstance(ShortLongTermReport.this).isInternetAccessible()) {
                        if (!((strResponse.trim().equals("java.io.IOException: HTTP request failed, HTTP status: 500")) ||
                                (strResponse.trim().equals("")) || (strResponse.trim().equals("java.net.SocketTimeoutException")) || (strResponse.trim().contains("No address associated with hostname")))) {

                            // The -1 limit keeps trailing empty parts, so "a~b~~" splits into the
                            // four parts "a", "b", "" and "".
                            String[] appsplit = strResponse.split("\\~", -1);
                            // Which part is read depends on Constants.pdfOptionName. The PDF
                            // button sets it; makePdfService clears it as its call starts,
                            // downloadSharePDF after building its share intent or failing to open
                            // its file. While it is non-empty, part 1 is taken as a PDF name and
                            // temp is not updated.
                            if (!Constants.pdfOptionName.isEmpty()) {
                                Constants.pdfName = appsplit[1];
                                Constants.pdfUrl = Constants.pdf1stUrl + Constants.pdfName;
                                final Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        downloadSharePDF(Constants.pdfUrl, Constants.pdfFileName);
                                    }
                                }, 50);
                            }
                            if (Constants.pdfOptionName.isEmpty()) {
                                temp = appsplit[2];

                            }
                            // Part 0 is the status compared with "99" below.
                            String status = appsplit[0];
                            // fails with an index error when the response has fewer than four parts
                            String lastPart = appsplit[3];

                            // Parsing runs on yet another thread, so fileHandler returns without
                            // waiting; that thread reads status and temp.
                            Thread parseThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (res == "") {
                                            final Handler handler = new Handler(Looper.getMainLooper());
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(ShortLongTermReport.this, "Something went Wrong Please Try Later", Toast.LENGTH_LONG).show();
                                                    progressBar.setVisibility(View.INVISIBLE);
                                                    ;
                                                    pBar.dismiss();
                                                    swipeRefreshLayout.setRefreshing(false);
                                                    listView.setEnabled(true);
                                                    searchEdit.setEnabled(true);
                                                }
                                            }, 50);
                                        }

                                        // The "Data Refreshed" toast and the re-enabling are
                                        // posted before jsonParsing runs, so they still happen if
                                        // the parse then fails or finds no rows.
                                        if (status.equals("99")) {


                                            final Handler handler = new Handler(Looper.getMainLooper());
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(ShortLongTermReport.this, "Data Refreshed", Toast.LENGTH_SHORT).show();
                                                    swipeRefreshLayout.setRefreshing(false);
                                                    listView.setEnabled(true);
                                                    searchEdit.setEnabled(true);
                                                }
                                            }, 50);

                                            // This runs on the parseThread worker thread. jsonParsing
                                            // itself touches no views, and it hands the result to
                                            // the UI thread through handler.sendEmptyMessage(1).
                                            // temp holds part 2 only when pdfOptionName was empty
                                            // at split time; otherwise it keeps its previous
                                            // value.
                                            jsonParsing(temp);
                                        } else {

                                            final Handler handler = new Handler(Looper.getMainLooper());
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AlertDialog alertDialog = new AlertDialog.Builder(ShortLongTermReport.this).create();
                                                    alertDialog.setTitle("Alert");
                                                    alertDialog.setCancelable(false);
                                                    alertDialog.setMessage("Could Not Connect to Server Please Try Later");
                                                    alertDialog.setIcon(R.drawable.spam);
                                                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            progressBar.setVisibility(View.INVISIBLE);
                                                            ;
                                                            pBar.dismiss();
                                                            swipeRefreshLayout.setRefreshing(false);
                                                            listView.setEnabled(true);
                                                            searchEdit.setEnabled(true);
                                                        }
                                                    });
                                                    alertDialog.show();

                                                }
                                            }, 50);

                                        }
                                    } catch (NullPointerException e) {

                                        MyApplication.getInstance().trackException(e);
                                        final Handler handler = new Handler(Looper.getMainLooper());
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressBar.setVisibility(View.INVISIBLE);
                                                pBar.dismiss();
                                                swipeRefreshLayout.setRefreshing(false);
                                            }
                                        }, 100);

                                    } catch (Exception e) {
                                        MyApplication.getInstance().trackException(e);
                                        final Handler handler = new Handler(Looper.getMainLooper());
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressBar.setVisibility(View.INVISIBLE);
                                                pBar.dismiss();
                                                swipeRefreshLayout.setRefreshing(false);
                                            }
                                        }, 100);

                                    }
                                }
                            });
                            parseThread.start();
                        } else {
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog alertDialog = new AlertDialog.Builder(ShortLongTermReport.this).create();
                                    alertDialog.setTitle("Alert");
                                    alertDialog.setCancelable(false);
                                    alertDialog.setMessage("Could Not Connect to Server Please Try Later");
                                    alertDialog.setIcon(R.drawable.spam);
                                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            progressBar.setVisibility(View.INVISIBLE);
                                            ;
                                            pBar.dismiss();
                                            swipeRefreshLayout.setRefreshing(false);
                                            listView.setEnabled(true);
                                            searchEdit.setEnabled(true);
                                        }
                                    });
                                    alertDialog.show();
                                }
                            }, 50);

                        }
                    } else {
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog alertDialog = new AlertDialog.Builder(ShortLongTermReport.this).create();
                                alertDialog.setTitle("Alert");
                                alertDialog.setCancelable(false);
                                alertDialog.setMessage("No Internet Connection");
                                alertDialog.setIcon(R.drawable.spam);
                                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        progressBar.setVisibility(View.INVISIBLE);
                                        pBar.dismiss();
                                        swipeRefreshLayout.setRefreshing(false);
                                        listView.setEnabled(true);
                                        searchEdit.setEnabled(true);
                                    }
                                });
                                alertDialog.show();
                            }
                        }, 50);

                    }

                } catch (NullPointerException e) {

                    MyApplication.getInstance().trackException(e);
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            pBar.dismiss();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }, 100);
                } catch (Exception e) {
                    MyApplication.getInstance().trackException(e);
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            pBar.dismiss();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }, 100);
                    AndroidUtils.showPopup(ShortLongTermReport.this, e.toString());

                }
            }
        });
        serviceThread.start();

    }

    /**
     * Downloads the PDF at pdfUrl, writes it to a folder named after Constants.pdfOptionName and
     * to app-private storage, then opens a share chooser. fileName names the external copy and
     * Constants.pdfName the private one. fileHandler calls it when pdfOptionName was set.
     */
    public void downloadSharePDF(String pdfUrl, String fileName) {
        try {
            InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, pdfUrl,
                    new Response.Listener<byte[]>() {
                        @Override
                        public void onResponse(byte[] response) {
                            try {
                                if (response != null) {

                                    // Volley already delivers this callback on the main thread;
                                    // the file work is deferred by a further 100 ms on the main
                                    // looper.
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            CheckForSDCard objSDCard = new CheckForSDCard();
                                            if (objSDCard.isSDCardPresent()) {
                                                // The folder name includes pdfOptionName, so that
                                                // value must still be set at this point. It is
                                                // cleared further down, once the share intent is
                                                // built or the file cannot be opened.
                                                downloadDir = new File(Environment.getExternalStorageDirectory() + "/" + Utills.downloadDirectory + "/" + Constants.pdfOptionName);
                                            } else {
                                                downloadDir = new File(Environment.getRootDirectory() + "/" + Utills.downloadDirectory + "/" + Constants.pdfOptionName);
                                            }

                                            // mkdir creates only the report's own subfolder, so
                                            // the Utills.downloadDirectory folder must already
                                            // exist under the chosen root.
                                            if (!downloadDir.exists()) {
                                                downloadDir.mkdir();
                                            }
                                            pdfFile = new File(downloadDir, fileName);// Create PDF File.
                                            String name = pdfFile.toString();
                                            if (!pdfFile.exists()) {
                                                try {
                                                    pdfFile.createNewFile();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // If the file cannot be opened, pdfOptionName is
                                            // cleared and the spinner hidden before returning, so
                                            // no share is attempted.
                                            FileOutputStream fos = null;
                                            try {
                                                fos = new FileOutputStream(pdfFile);
                                            } catch (FileNotFoundException e) {
                                                // Nothing can be written or shared.
                                                e.printStackTrace();
                                                Constants.pdfOptionName = "";
                                                progressBar.setVisibility(View.INVISIBLE);
                                                return;
                                            }
                                            String pdfname = Constants.pdfName;

                                            InputStream input = new ByteArrayInputStream(response);
                                            int read = 0;
                                            byte[] bytes = new byte[1024];
                                            try {
                                                // Same 1024-byte chunk copy as in pdfHandler; a read
                                                // error stops the copy, and the code goes on with
                                                // what was written.
                                                while ((read = input.read(bytes)) != -1) {
                                                    fos.write(bytes, 0, read);
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                // fos is closed and replaced by a stream to the
                                                // private app file, and the same response bytes
                                                // are written there.
                                                fos.close();
                                                fos = openFileOutput(pdfname, Context.MODE_PRIVATE);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                // If openFileOutput failed, fos is still the closed
                                                // external stream, so this write throws and the
                                                // error is only logged.
                                                fos.write(response);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                            Uri path = Uri.fromFile(pdfFile);
                                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                            shareIntent.setType("application/pdf");
                                            shareIntent.putExtra(Intent.EXTRA_STREAM, path);
                                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File from Mobile App...");
                                            shareIntent.putExtra(Intent.EXTRA_TEXT, "Sharing Reports Generated...");
                                            Constants.pdfOptionName = "";
                                            // The spinner is hidden and a toast shown before the
                                            // chooser opens; the private stream is closed after
                                            // startActivity returns.
                                            progressBar.setVisibility(View.INVISIBLE);
                                            Toast.makeText(ShortLongTermReport.this,"download success",Toast.LENGTH_SHORT).show();
                                            startActivity(Intent.createChooser(shareIntent, "Sharing Reports Generated"));
                                            try {
                                                fos.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, 100);
                                }
                            } catch (Exception e) {

                                Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(ShortLongTermReport.this, "Network Error, Please Try Again ", Toast.LENGTH_SHORT).show();
                }
            }, null);
            // A fresh queue, neither tagged nor stored in requestQueue, so onStop and
            // onBackPressed do not cancel this download.
            RequestQueue volleyQueue = Volley.newRequestQueue(this, new HurlStack());
            volleyQueue.add(request);

            request.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    // Each attempt may wait 500000 ms, about 8.3 minutes.
                    return 500000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 500000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    // Not retried: the error reaches the error listener.
                    throw error;
                }
            });
        } catch (Exception e) {
            e.getMessage();
        }

    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments and symbolic links. A
     * separator is appended to the folder path first, so for folder /a/d the file /a/d2/x.pdf is
     * rejected while /a/d/x.pdf passes, and /a/d itself is also rejected. getCanonicalPath can
     * throw IOException, which goes to the caller's catch.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Turns report JSON into reportList and passes display to handler with message 1. It runs on
     * the UI thread from onCreate and on fileHandler's parse thread after a refresh; the no-record
     * alert and the error reset are posted to the main looper.
     */
    private void jsonParsing(String text) {
        try {
            TotalPRofitLoss = 0.00;
            ProftlossNet = 0.00;
            JSONObject jObject;

            JSONArray jArray = null;

            jObject = new JSONObject(text);
            // The rows must sit in a top-level "GT" array; a missing key, or text that is not a
            // JSON object, throws and ends in the catch at the bottom.
            jArray = jObject.getJSONArray("GT");
            DecimalFormat df = new DecimalFormat("0.00");

            // With no rows, handler gets no message, so any earlier list and totals stay on
            // screen. The "No Record Found" alert appears after one second, and its OK does not
            // re-enable the list or the search box.
            if (jArray.length() == 0) {

                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AlertDialog alertDialog = new AlertDialog.Builder(ShortLongTermReport.this).create();
                            alertDialog.setTitle("Alert");
                            alertDialog.setCancelable(false);
                            alertDialog.setMessage("No Record Found");
                            alertDialog.setIcon(R.drawable.spam);
                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    pBar.dismiss();
                                    swipeRefreshLayout.setRefreshing(false);

                                }
                            });
                            alertDialog.show();
                        } catch (Exception e) {

                            MyApplication.getInstance().trackException(e);
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    pBar.dismiss();
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            }, 100);

                        }
                    }
                }, 1000);


            } else {
                // The field is replaced with a new list before rows are added. If a row then
                // fails, the partly filled list remains and handler never gets its message.
                reportList = new ArrayList<ShortLongGetSet>();
                for (int j = 0; j < jArray.length(); j++) {
                    ShortLongGetSet detail = new ShortLongGetSet();

                    jObject = jArray.getJSONObject(j);
                    detail.setscripcode(jObject.getString("CSCRIPCODE"));
                    // Writes the literal key text into a shared static field on every row.
                    Constants.scripName  = "CSCRIPNAME";


                    // getString turns a JSON null into the text "null", which these checks catch;
                    // an absent key throws instead, so only the fields guarded by has() may be
                    // missing.
                    if(jObject.getString("CSCRIPNAME").trim().equals("null")){
                      detail.setscripname("");
                    }
                    else {
                        detail.setscripname(jObject.getString("CSCRIPNAME"));
                    }
                    // NCUTOFFLONGPRLO feeds both setlongtermTaxation here and setcutoffLongProLoss
                    // further down.
                    if(jObject.getString("NCUTOFFLONGPRLO").trim().equals("null")){
                        detail.setlongtermTaxation("");
                    }
                    else {
                        detail.setlongtermTaxation(jObject.getString("NCUTOFFLONGPRLO"));
                    }
                    if(jObject.getString("NLONGPRLO").trim().equals("null")){
                        detail.setlongTerm("");
                    }
                    else {
                        // The long-term value is formatted to two decimals for setlongTerm, while
                        // setlongproLoss further down gets the raw text, which the detail dialog
                        // and the totals read.
                        detail.setlongTerm(df.format(Double.parseDouble(jObject.getString("NLONGPRLO"))));
                    }
                    // Unlike the other fields, a null cut-off rate becomes "0.00" rather than an
                    // empty string.
                    if(jObject.getString("NCUTOFFRATE").trim().equals("null")){
                        detail.setcuttOffRate("0.00");
                    }
                    else {
                        detail.setcuttOffRate(jObject.getString("NCUTOFFRATE"));
                    }
                    // DBUYDATE is read here for setbuydate and again further down for setbuyDate;
                    // the detail dialog reads getbuyDate.
                    if(jObject.has("DBUYDATE")){
                        if(jObject.getString("DBUYDATE").trim().equals("null")){
                            detail.setbuydate("");
                        }
                        else {
                            detail.setbuydate(jObject.getString("DBUYDATE"));
                        }
                    }

                    if(jObject.getString("NBUYQUANTITY").trim().equals("null")){
                        detail.setbuyqty("");
                    }
                    else {
                        detail.setbuyqty(jObject.getString("NBUYQUANTITY"));
                    }
                    if(jObject.has("NBUYNETRATE")){
                        if(jObject.getString("NBUYNETRATE").trim().equals("null")){
                            detail.setbuynetRate("");
                        }
                        else {
                            // Rates and amounts go through Double.parseDouble, so non-numeric text
                            // throws and ends the whole parse, not just this row.
                            detail.setbuynetRate(df.format(Double.parseDouble(jObject.getString("NBUYNETRATE"))));
                        }
                    }

                    if(jObject.getString("NBOUGHTAMT").trim().equals("null")){
                        detail.setboughtamnt("");
                    }
                    else {
                        detail.setboughtamnt(df.format(Double.parseDouble(jObject.getString("NBOUGHTAMT"))));
                    }
                    if(jObject.has("DSELLDATE")){
                        if(jObject.getString("DSELLDATE").trim().equals("null")){
                            detail.setsellDate("");
                        }
                        else {
                            detail.setsellDate(jObject.getString("DSELLDATE"));
                        }
                    }

                    if(jObject.getString("NSELLQUANTITY").trim().equals("null")){
                        detail.setsellQty("");
                    }
                    else {
                        detail.setsellQty(jObject.getString("NSELLQUANTITY"));
                    }
                    if(jObject.has("NSELLNETRATE")){
                        if(jObject.getString("NSELLNETRATE").trim().equals("null")){
                            detail.setsellRate("");
                        }
                        else {
                            detail.setsellRate(df.format(Double.parseDouble(jObject.getString("NSELLNETRATE"))));
                        }

                    }

                    if(jObject.getString("NCHARGES").trim().equals("null")){
                        detail.setncharges("");
                    }
                    else {
                        detail.setncharges(jObject.getString("NCHARGES"));
                    }
                    if(jObject.getString("NSALESAMT").trim().equals("null")){
                        detail.setsaleAmt("");
                    }
                    else {
                        detail.setsaleAmt(df.format(Double.parseDouble(jObject.getString("NSALESAMT"))));
                    }
                   if(jObject.has("NERRORFLAG")) {
                        if (jObject.getString("NERRORFLAG").trim().equals("null")) {
                            detail.setnerrorFlag("");
                        } else {
                            detail.setnerrorFlag(jObject.getString("NERRORFLAG"));
                        }
                   }
                    if(jObject.getString("NSHORTPRLO").trim().equals("null")){
                        detail.setshortproLoss("");
                    }
                    else {
                        // Only the short-term value is formatted here; the long-term and special
                        // values are stored as received.
                        detail.setshortproLoss(df.format(Double.parseDouble(jObject.getString("NSHORTPRLO"))));
                    }
                    if(jObject.getString("NLONGPRLO").trim().equals("null")){
                        detail.setlongproLoss("");
                    }
                    else {
                        detail.setlongproLoss(jObject.getString("NLONGPRLO"));
                    }
                    if(jObject.getString("NCUTOFFLONGPRLO").trim().equals("null")){
                        detail.setcutoffLongProLoss("");
                    }
                    else {
                        detail.setcutoffLongProLoss(jObject.getString("NCUTOFFLONGPRLO"));
                    }
                    if(jObject.getString("NSPECPRLO").trim().equals("null")){
                        detail.setspecproLoss("");
                    }
                    else {
                        detail.setspecproLoss(jObject.getString("NSPECPRLO"));
                    }
                    if(jObject.has("NNOOFDAYS")) {
                        if (jObject.getString("NNOOFDAYS").trim().equals("null")) {
                            detail.setnoOfDays("");
                        } else {
                            detail.setnoOfDays(jObject.getString("NNOOFDAYS"));
                        }
                    }
                    // NSTOCKQUANTITY fills both setstockQty here and setnQuantity further down,
                    // which the detail dialog shows.
                    if (jObject.has("NSTOCKQUANTITY")) {

                        if (jObject.getString("NSTOCKQUANTITY").trim().equals("null")) {
                            detail.setstockQty("");
                        } else {
                            detail.setstockQty(jObject.getString("NSTOCKQUANTITY"));
                        }
                    }

                    if(jObject.has("DBUYDATE")){
                        if(jObject.getString("DBUYDATE").trim().equals("null")){
                            detail.setbuyDate("");
                        }
                        else {
                            detail.setbuyDate(jObject.getString("DBUYDATE"));
                        }
                    }

                    if (jObject.has("NSTOCKQUANTITY")) {

                        if (jObject.getString("NSTOCKQUANTITY").trim().equals("null")) {
                            detail.setnQuantity("");
                        } else {
                            detail.setnQuantity(jObject.getString("NSTOCKQUANTITY"));
                        }
                    }

                    reportList.add(detail);

                }

                // Sorts by scrip code with String.compareTo, which is case-sensitive and goes
                // character by character, so "B10" comes before "B9" and "Z" before "a". Rows with
                // equal codes keep the server's order because Collections.sort is stable.
                if (reportList.size() > 0) {
                    Collections.sort(reportList, new Comparator<ShortLongGetSet>() {
                        @Override
                        public int compare(ShortLongGetSet lhs, ShortLongGetSet rhs) {
                            return lhs.getscripcode().compareTo(rhs.getscripcode());
                        }
                    });
                }

                // handler belongs to the UI thread, so the message is handled there even when this
                // runs on the parse thread; when called from onCreate it waits until onCreate
                // returns.
                handler.sendEmptyMessage(1);

            }


        } catch (Exception e) {
            MyApplication.getInstance().trackException(e);
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    pBar.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 100);

        }

    }

    /**
     * Called by the system before the options menu is shown, and directly by the profile icon's
     * popup. It clears whatever menu it gets, inflates user_profile and sets the userInfo title to
     * "Welcome " plus Constants.UserName, so the menu_main items from onCreateOptionsMenu are
     * replaced.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.user_profile, menu);
        MenuItem menuGuest = menu.findItem(R.id.userInfo);
        menuGuest.setTitle("Welcome " + Constants.UserName);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Used by showPopup. It clears the popup menu, inflates menu_main and shows the logout item
     * only when Constants.IsSingleLogin equals "YES".
     */
    public boolean onPrepareOptionsMenu2(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem logoutOption = menu.findItem(R.id.logout);
        if (Constants.IsSingleLogin.equals("YES")) {
            logoutOption.setVisible(true);
        } else {
            logoutOption.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Sends a GlobalNetOutstandingPosition request through firstService with 26 named parameters,
     * five of them taken from Constants and the rest fixed. The reply follows the same fileHandler
     * path, so it must carry a "GT" array for jsonParsing to show rows. Without connectivity, an
     * alert is posted after one second instead.
     */
    public void serviceMethod() {
        if (AppStatus.getInstance(ShortLongTermReport.this).isInternetAccessible()) {
            try {

                progressBar.setVisibility(View.VISIBLE);
                PropertyInfo[] info = new PropertyInfo[]{new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(),
                        new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(),
                        new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(),
                        new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(),
                        new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(),
                        new PropertyInfo()};
                info[0].setName("lnEntireExch");
                info[0].setValue("1");
                info[1].setName("lcExchangecode");
                info[1].setValue("BCX");
                info[2].setName("lnEntireBookType");
                info[2].setValue("1");
                info[3].setName("lcBookTypeCode");
                info[3].setValue("");
                info[4].setName("lnStartSettlement");
                info[4].setValue("1");
                info[5].setName("lnEndSettlement");
                info[5].setValue("9999999");
                info[6].setName("ldStartdate");
                info[6].setValue("01/01/2000");
                info[7].setName("ldEnddate");
                info[7].setValue("31/03/2019");
                info[8].setName("lnIgnoreFirmnumber");
                info[8].setValue(0);
                info[9].setName("lnAngleselection");
                info[9].setValue("42");
                info[10].setName("lnDatasessionid");
                info[10].setValue(1);
                info[11].setName("lcBackend");
                info[11].setValue("Oracle");
                info[12].setName("lcDbfalias");
                info[12].setValue("Actdbf");
                info[13].setName("lcClientcode");
                info[13].setValue(Constants.LD_UID);
                info[14].setName("lcSubString");
                info[14].setValue("");
                info[15].setName("lnIgnoreExchange");
                info[15].setValue(1);
                info[16].setName("lcHavingfilter");
                info[16].setValue("");
                info[17].setName("lcTransactionType");
                info[17].setValue("All");
                info[18].setName("lbIgnorebroughtfowrward");
                info[18].setValue(false);
                info[19].setName("lcChargeSelection");
                info[19].setValue("Separately");
                info[20].setName("lcFirmnumber");
                info[20].setValue(Constants.ConLDFirmNum);
                info[21].setName("lcFinancialYear");
                info[21].setValue(Constants.ConLDFinYrs);
                info[22].setName("lcBranchId");
                info[22].setValue(Constants.ConBranchId);
                info[23].setName("lcDataString");
                info[23].setValue(Constants.LD_ConStr);
                info[24].setName("lcMenuName");
                info[24].setValue("LD Global Derivative Net OS");
                info[25].setName("lcJasonOutput");
                info[25].setValue("j");


                firstService("GlobalNetOutstandingPosition", info);

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // As in the refresh listener, a null current focus throws here, and the clearing
                // and disabling below are skipped.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                profitText.setText("");
                searchEdit.setText("");
                searchEdit.clearFocus();
                listView.setEnabled(false);
                searchEdit.setEnabled(false);
            } catch (NullPointerException e) {

                MyApplication.getInstance().trackException(e);
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                        pBar.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 100);

            } catch (Exception e) {
                MyApplication.getInstance().trackException(e);
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                        pBar.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 100);
                Toast.makeText(ShortLongTermReport.this, "Internet Not Connected", Toast.LENGTH_LONG).show();
            }
        } else {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AlertDialog alertDialog = new AlertDialog.Builder(ShortLongTermReport.this).create();
                    alertDialog.setTitle("Alert");
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage("No Internet Connection");
                    alertDialog.setIcon(R.drawable.spam);
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            progressBar.setVisibility(View.INVISIBLE);
                            pBar.dismiss();
                            swipeRefreshLayout.setRefreshing(false);
                            listView.setEnabled(true);
                            searchEdit.setEnabled(true);
                        }
                    });
                    alertDialog.show();
                }
            }, 1000);

        }

    }

    /**
     * Builds the main popup menu for view v. Refresh repeats the pull-to-refresh request without
     * hiding the keyboard, the menu item returns to LDMenus, and logout asks for confirmation
     * first. The listener returns true only when the refresh branch completes without an
     * exception.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.refrr) {
                    if (AppStatus.getInstance(ShortLongTermReport.this).isInternetAccessible()) {
                        try {

                            progressBar.setVisibility(View.VISIBLE);

                            PropertyInfo[] info = new PropertyInfo[]{new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(),
                                    new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo(), new PropertyInfo()};
                            info[0].setName("lcFirmNumber");
                            info[0].setValue(Constants.ConLDFirmNum);
                            info[1].setName("ldStartdate");
                            info[1].setValue(Constants.GlobalStartDate);

                            info[2].setName("ldEnddate");
                            info[2].setValue(Constants.GlobalEndDate);
                            info[3].setName("lcIncludeCharges");
                            info[3].setValue(Constants.shortlongSelection);
                            info[4].setName("lnAngleselection");
                            info[4].setValue(Constants.shortlongAngleSelection);
                            info[5].setName("lcClientcode");
                            info[5].setValue(Constants.LD_UID);
                            info[6].setName("lcBranchId");
                            info[6].setValue(Constants.ConBranchId);
                            info[7].setName("lcFinancialYear");
                            info[7].setValue(Constants.ConLDFinYrs);
                            info[8].setName("lcDataString");
                            info[8].setValue(Constants.LD_ConStr);
                            info[9].setName("lcMenuName");
                            info[9].setValue(Constants.shortReportType);


                            firstService("getShortTermLongTerm", info);

                            searchEdit.setText("");
                            searchEdit.clearFocus();
                            listView.setEnabled(false);
                            searchEdit.setEnabled(false);

                            return true;
                        } catch (NullPointerException e) {

                            MyApplication.getInstance().trackException(e);
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    pBar.dismiss();
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            }, 100);
                        } catch (Exception e) {
                            MyApplication.getInstance().trackException(e);
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    pBar.dismiss();
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            }, 100);
                            Toast.makeText(ShortLongTermReport.this, "Internet Not Connected", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog alertDialog = new AlertDialog.Builder(ShortLongTermReport.this).create();
                                alertDialog.setTitle("Alert");
                                alertDialog.setCancelable(false);
                                alertDialog.setMessage("No Internet Connection");
                                alertDialog.setIcon(R.drawable.spam);
                                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        progressBar.setVisibility(View.INVISIBLE);
                                        swipeRefreshLayout.setRefreshing(false);
                                        listView.setEnabled(true);
                                        searchEdit.setEnabled(true);
                                    }
                                });
                                alertDialog.show();
                            }
                        }, 1000);

                    }
                } else if (item.getItemId() == R.id.menuss) {
                    Intent intent = new Intent(ShortLongTermReport.this, LDMenus.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, when LDMenus is already in the task, the
                    // activities above it, this one included, are finished.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (item.getItemId() == R.id.logout) {
                    AlertDialog alertDialog = new AlertDialog.Builder(ShortLongTermReport.this).create();
                    alertDialog.setTitle("Alert");
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage("Are you sure you want to logout ?");
                    // With these legacy calls, setButton fills the positive slot and setButton2
                    // the negative one, so "NO" sits in the positive position; it does nothing
                    // besides closing the dialog.
                    alertDialog.setButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alertDialog.setButton2("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // commit writes the cleared preferences synchronously before the login
                            // screen starts. NEW_TASK together with CLEAR_TASK removes every
                            // activity of the task, so Back cannot return here.
                            getSharedPreferences(MyPASSWORD, Context.MODE_PRIVATE).edit().clear().commit();
                            Constants.UserName = "Welcome Guest";
                            Constants.StrChangeandForgetPassowrd = "CGHANGEPASSWORDANDFORGETPASSWORD";
                            Toast.makeText(ShortLongTermReport.this, "Logout successfully", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(ShortLongTermReport.this, New_LD_Login_Screen.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    });
                    alertDialog.show();
                }

                return false;
            }
        });

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_main, popup.getMenu());
        // Clears the menu just inflated and inflates menu_main again, this time with the logout
        // visibility applied.
        onPrepareOptionsMenu2(popup.getMenu());
        popup.show();

    }


    /**
     * Cancels the tagged PDF download when the screen stops. downloadActive is left as it is, so a
     * later PDF reply still starts a download.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
    }

    @Override
    public void onBackPressed() {
        // Stops later PDF replies from starting downloads and cancels any tagged one in flight
        // before the normal back handling.
        downloadActive = false;
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finish();
    }
}
