/*
 * Shows a list of firms parsed from an XML string held in Constants, and on a tap copies the
 * chosen firm's number, financial year, DP id and multi-DP flag into Constants before checking
 * access. onCreateView parses the XML into the firms list and sends message 1 to the main-thread
 * handler, which builds the adapter. onItemClick then opens the login fragment when no user ID is
 * saved, or calls the "CheckAccess" web service on a background thread. fileHandler reads the
 * reply and either fills the multi-DP arrays in Constants, opens LDMenus, or shows a dialog or
 * toast. Constants.checkval is the shared flag that blocks further taps until a reply path or
 * dialog sets it back.
 */
package com.sytavel.drawerwithswipetabs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sytavel.Common.AndroidUtils;
import com.sytavel.Common.AppStatus;
import com.sytavel.Common.Constants;
import com.sytavel.Common.XMLDOMParser;
import com.sytavel.CustAdapter.CustomListViewAdapter;
import com.sytavel.CustAdapter.LstTest;
import com.sytavel.app.MyApplication;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The suppressed lint check is the one raised for an anonymous Handler subclass such as the one
 * created in onCreateView.
 */
@SuppressLint("HandlerLeak")
public class CDSLFirmSel extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Created in onCreateView on the main thread, so with no Looper argument it is bound to the
     * main looper; only message code 1 does anything.
     */
    public Handler handler = null;
    CustomListViewAdapter adapter;
    ListView firmList = null;
    /**
     * Filled once in onCreateView and read by onItemClick; the tapped row index maps straight into
     * it because the adapter is built from this same list.
     */
    List<LstTest> firms;
    /**
     * multiDpRaw holds the reply with its first three characters and last character removed;
     * currentDpEntry holds one "~"-separated entry while it is split, and is reset to empty after
     * each entry.
     */
    String multiDpRaw, currentDpEntry;// to store raw MultiDp Data
    ProgressBar progressBar;
    SharedPreferences prefs;
    String userId, password, financialYear;
    /**
     * Name of the SharedPreferences file that onItemClick reads for the stored "cdsluser" and
     * "cdslpass" values.
     */
    public static final String MyPASSWORD = "MyPass";
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflator, container, savedInstanceState);
        // attachToRoot is false because the container adds the returned view itself.
        rootView = inflator.inflate(R.layout.cdsl_firm_sel, container, false);

        firmList = rootView.findViewById(R.id.cdslFirmLst);
        progressBar = rootView.findViewById(R.id.progressBar1);
        // MULTIPLY blends the spinner's drawable with the given colour, tinting it.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.rgb(51, 255, 225), PorterDuff.Mode.MULTIPLY);
        firmList.setOnItemClickListener(this);
        // Built after the list view and progress bar are found because handleMessage uses both;
        // message 1 is sent later in this same method, after firms is filled, and is handled on a
        // later pass of the main loop.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    adapter = new CustomListViewAdapter(CDSLFirmSel.this.getActivity(), firms);
                    firmList.setAdapter(adapter);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        };

        try {
            String XMLString;
            // An empty string skips parsing entirely, so no list is built and no message is sent.
            XMLString = Constants.CDSL_Firms;

            if (!XMLString.equals("")) {
                String data;
                XMLDOMParser parser = new XMLDOMParser();
                // getBytes uses the platform default charset; each "CdslFirmdetail" element
                // becomes one row.
                Document doc = parser.getDocument(new ByteArrayInputStream(XMLString.getBytes()));
                NodeList nodeList = doc.getElementsByTagName("CdslFirmdetail");
                firms = new ArrayList<>();

                // With zero firm nodes no message is sent, so the adapter is never set; a toast is
                // shown and the spinner hidden.
                if (nodeList.getLength() != 0) {

                    // When the app package name contains either substring, only the first firm
                    // element is used because the loop runs once with i = 0; otherwise every
                    // element is listed. Both loops read the same five child values into one
                    // LstTest.
                    if (Constants.appPackage.contains("sytavel") || Constants.appPackage.contains("abirabo")) {
                        for (int i = 0; i < 1; i++) {
                            LstTest cls = new LstTest();

                            Element e = (Element) nodeList.item(i);
                            data = parser.getValue(e, "CCOMPANYNAME");
                            cls.setFName(data);

                            data = parser.getValue(e, "CFINANCIALYEAR");
                            cls.setFinYrs(data);

                            data = parser.getValue(e, "NFIRMNUMBER");
                            cls.setFirmNum(data);

                            data = parser.getValue(e, "NDPID");
                            cls.setNDPID(data);

                            data = parser.getValue(e, "CMULTIPLEDP");
                            cls.setMultdp(data);
                            firms.add(cls);

                        }
                    } else {

                        for (int i = 0; i < nodeList.getLength(); i++) {
                            LstTest cls = new LstTest();

                            Element e = (Element) nodeList.item(i);
                            data = parser.getValue(e, "CCOMPANYNAME");
                            cls.setFName(data);

                            data = parser.getValue(e, "CFINANCIALYEAR");
                            cls.setFinYrs(data);

                            data = parser.getValue(e, "NFIRMNUMBER");
                            cls.setFirmNum(data);

                            data = parser.getValue(e, "NDPID");
                            cls.setNDPID(data);

                            data = parser.getValue(e, "CMULTIPLEDP");
                            cls.setMultdp(data);
                            firms.add(cls);

                        }
                    }
                    // Setting the adapter is left to handleMessage, which also hides the spinner.
                    handler.sendEmptyMessage(1);
                } else {
                    Toast.makeText(getActivity(), "No Records Found", Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            // Any parse failure, including malformed XML, lands here; the spinner is hidden 100 ms
            // later through the main looper.
            MyApplication.getInstance().trackException(e);
            Toast.makeText(getActivity(), "Something went Wrong Please Try Later", Toast.LENGTH_SHORT).show();

            new Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {

                        @Override
                        public void run() {

                            progressBar.setVisibility(View.INVISIBLE);
                        }

                    }, 100);

        }
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
        // Constants.checkval gates taps: it is cleared on the first tap, and while it is false
        // later taps do nothing. The dialog OK buttons, the "99" path and the failure toasts of
        // the reply set it back to true.
        if (Constants.checkval == true) {
            Constants.checkval = false;
            progressBar.setVisibility(View.VISIBLE);
            // index is the row position, which is valid for firms because the adapter was built
            // from that list.
            LstTest selected = firms.get(index);
            // A firm number or DP id that is not a plain integer makes parseInt throw
            // NumberFormatException here, before any try block in this method.
            Constants.ConCDSLFirmNo = Integer.parseInt(selected.getFirmNum());
            Constants.FPSoftware = "CDSL";
            Constants.ConCDSLFinYrs = selected.getFinYrs();
            Constants.ConCDSLDPID = Integer.parseInt(selected.getNDPID());
            Constants.Mutlicdsldpid = selected.getMultdp();

            // MODE_PRIVATE is the static Context constant, reached here through the activity
            // instance.
            prefs =  getActivity().getSharedPreferences(MyPASSWORD,getActivity(). MODE_PRIVATE);
            password = prefs.getString("cdslpass", null);
            userId = prefs.getString("cdsluser", null); // getting String
            // Only the user ID decides the path; a saved user ID without a password still goes to
            // the service call, with a null lcPassword value.
            if (userId == null) {

                // With a connection, the login fragment replaces this one and goes on the back
                // stack so Back returns here; checkval stays false on this path.
                if (AppStatus.getInstance(getActivity()).isInternetAccessible()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    FragmentTransaction tx = getActivity().getSupportFragmentManager().beginTransaction();
                    tx.replace(R.id.containerView, new CDSLLogin());
                    tx.addToBackStack("");
                    tx.commit();

                } else {
                    // Without a connection, a dialog that cannot be cancelled appears after one
                    // second, and its OK button is what re-enables taps.
                    new Handler(Looper.getMainLooper()).postDelayed(
                            new Runnable() {

                                @Override
                                public void run() {

                                    AlertDialog alertDialog = new AlertDialog.Builder(CDSLFirmSel.this.getActivity()).create();
                                    // Setting Dialog Title
                                    alertDialog.setTitle("Alert");
                                    alertDialog.setCancelable(false);
                                    // Setting Dialog Message
                                    alertDialog.setMessage("Internet Connection is not available");

                                    // Setting OK Button
                                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            Constants.checkval = true;
                                            progressBar.setVisibility(View.INVISIBLE);
                                        }
                                    });

                                    // Showing Alert Message
                                    alertDialog.show();
                                }

                            }, 1000);
                }

            } else {


                financialYear = Constants.ConCDSLFinYrs;
                progressBar.setVisibility(View.VISIBLE);


                Constants.ConCDSLUsrId = userId;

                try {
                    // Eight parameters, each filled by name below before the call.
                    PropertyInfo[] arg = {new PropertyInfo(), new PropertyInfo(), new PropertyInfo(),
                            new PropertyInfo(), new PropertyInfo(), new PropertyInfo(),
                            new PropertyInfo(), new PropertyInfo()
                    };

                    // A firm flagged "Y" sends the software value with a "|Y" suffix, saves the
                    // user ID as Constants.Dpusername and sets chechMultidp to "Present"; any
                    // other flag sends the plain value and "Not Present". fileHandler reads
                    // Mutlicdsldpid again to decide whether to parse a DP list.
                    if (Constants.Mutlicdsldpid.equals("Y")) {
                        arg[0].setName("lcSoftware");
                        arg[0].setValue("CDSL|Y");
                        arg[1].setName("lcUserId");
                        arg[1].setValue(userId);
                        Constants.Dpusername = userId;

                        Constants.chechMultidp = "Present";
                    } else {
                        arg[0].setName("lcSoftware");
                        arg[0].setValue("CDSL");
                        arg[1].setName("lcUserId");
                        arg[1].setValue(userId);

                        Constants.chechMultidp = "Not Present";
                    }
                    arg[2].setName("lcPassword");
                    arg[2].setValue(password);
                    // The firm number goes out twice, as lnFirmNumber and as lcFirmNumber, and
                    // p_SQL is sent empty.
                    arg[3].setName("lcConnectTo");
                    arg[3].setValue(Constants.CDSL_ConStr);
                    arg[4].setName("lnFirmNumber");
                    arg[4].setValue(Constants.ConCDSLFirmNo);
                    arg[5].setName("lnDpid");
                    arg[5].setValue(Constants.ConCDSLDPID);
                    arg[6].setName("lcFirmNumber");
                    arg[6].setValue(Constants.ConCDSLFirmNo);
                    arg[7].setName("p_SQL");
                    arg[7].setValue("");


                    // Returns at once; the reply is handled on a worker thread, so checkval stays
                    // false until fileHandler or one of its dialogs sets it back.
                    initiateSerViceCall("CheckAccess", arg);
                } catch (Exception e) {
                    // This path hides the spinner and shows a toast but leaves checkval false.
                    MyApplication.getInstance().trackException(e);

                    new Handler(Looper.getMainLooper()).postDelayed(
                            new Runnable() {

                                @Override
                                public void run() {

                                    progressBar.setVisibility(View.INVISIBLE);
                                }

                            }, 100);

                    Toast.makeText(getActivity(), "Something went Wrong Please Try Later", Toast.LENGTH_SHORT).show();
                }


            }
        }
    }


    /**
     * Starts a new thread that checks connectivity, calls AndroidUtils.callWebService
     * synchronously and passes the string reply to fileHandler on that same thread. Every view
     * change from there is posted to the main looper, because views may only be touched on the
     * main thread.
     */
    private void initiateSerViceCall(final String serviceName, final PropertyInfo[] arg) {

        new Thread(new Runnable() {
            Message message;
            String response;

            public void run() {

                try {
                    // Connectivity is checked again here on the worker thread, since onItemClick
                    // checked it only when no user ID was saved.
                    if (AppStatus.getInstance(getActivity()).isInternetAccessible()) {
                        // A null reply makes fileHandler's first equals call throw
                        // NullPointerException, which its own catch turns into a toast and a
                        // reset.
                        response = AndroidUtils.callWebService(serviceName, arg);
                        message = new Message();
                        message.obj = response;
                        fileHandler(response);
                    } else {
                        // setCancelable is not called, so Back can close this dialog without
                        // running the OK handler that resets checkval.
                        new Handler(Looper.getMainLooper()).postDelayed(
                                new Runnable() {

                                    @Override
                                    public void run() {
                                        AlertDialog alertDialog = new AlertDialog.Builder(CDSLFirmSel.this.getActivity()).create();
                                        // Setting Dialog Title
                                        alertDialog.setTitle("Alert Dialog");

                                        // Setting Dialog Message
                                        alertDialog.setMessage("Internet not Connected");

                                        // Setting Icon to Dialog
                                        alertDialog.setIcon(R.drawable.spam);

                                        // Setting OK Button
                                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                Constants.checkval = true;
                                                progressBar.setVisibility(View.INVISIBLE);
                                            }
                                        });

                                        // Showing Alert Message
                                        alertDialog.show();
                                    }

                                }, 1000);
                    }
                } catch (Exception e) {
                    // Exceptions from the connectivity check or the service call end here; this
                    // catch hides the spinner and shows a toast but does not reset checkval.
                    MyApplication.getInstance().trackException(e);
                    new Handler(Looper.getMainLooper()).postDelayed(
                            new Runnable() {

                                @Override
                                public void run() {

                                    progressBar.setVisibility(View.INVISIBLE);
                                }

                            }, 100);

                    showToastOnMainThread("Something went Wrong Please Try Later", Toast.LENGTH_SHORT);
                }
            }

            // Toasts need a Looper, so they are shown from the main thread
            private void showToastOnMainThread(final String text, final int duration) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CDSLFirmSel.this.getActivity(), text, duration).show();
                    }
                });
            }

            // Sorts the reply into outcomes on the worker thread. Failure strings lead to the
            // server dialog, and the two credential strings lead to the invalid-login dialog.
            // Anything else first gets the optional multi-DP parsing and then the "99" prefix
            // check.
            private void fileHandler(String s) {


                try {
                    // An empty reply, the timeout exception text, or a reply containing the
                    // host-lookup message is treated as a failed connection and leads to the
                    // "Server cannot be connected" dialog at the end.
                    if (!s.equals("") && !s.equals("java.net.SocketTimeoutException")
                            && !s.trim().contains("No address associated with hostname")) {
                        // These are exact matches, so the same text with surrounding whitespace
                        // falls through to the "99" check instead.
                        if (s.equals("01~Invalid User ID or Password") || s.equals("No Connection")) {
                            //invalid uid or password
                            new Handler(Looper.getMainLooper()).postDelayed(
                                    new Runnable() {

                                        @Override
                                        public void run() {

                                            AlertDialog alertDialog = new AlertDialog.Builder(CDSLFirmSel.this.getActivity()).create();
                                            // Setting Dialog Title
                                            alertDialog.setTitle("Alert Dialog");

                                            // Setting Dialog Message
                                            alertDialog.setMessage(" Invalid User ID & Password");

                                            // Setting Icon to Dialog
                                            alertDialog.setIcon(R.drawable.spam);

                                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int which) {
                                                    progressBar.setVisibility(View.INVISIBLE);
                                                    Constants.checkval = true;

                                                }
                                            });

                                            // Showing Alert Message
                                            alertDialog.show();
                                        }

                                    }, 1000);
                        } else {
                            // m is the full length; the slice below needs at least four
                            // characters, or substring throws and the outer catch handles it.
                            Integer m = s.length();

                            if(Constants.Mutlicdsldpid.equals("Y"))
                            {
                                // Example: the reply "99~10|ALPHA BETA~20|GAMMA;" loses its three
                                // leading characters and its last one, giving "10|ALPHA
                                // BETA~20|GAMMA", which splits into two entries. The limit of -1
                                // keeps trailing empty entries, so a raw value ending in "~" adds
                                // an empty one.
                                multiDpRaw = s.substring(3, m - 1);
                                Constants.MUltidp = multiDpRaw.split("~", -1);
                                // Each array is one slot longer than the entry count because index
                                // 0 holds the "Select your DP" and "Guest" placeholder pair; entry
                                // k goes to slot k + 1.
                                Constants.MultiDPData = new String[Constants.MUltidp.length + 1];
                                Constants.MultiDPData2 = new String[Constants.MUltidp.length + 1];

                                for (int i = 0; i <= Constants.MUltidp.length; i++) {
                                    try {
                                        if (i == 0) {
                                            Constants.MultiDPData[i] = "Select your DP";
                                            Constants.MultiDPData2[i] = "Guest";

                                        } else {
                                            String output = "";
                                            currentDpEntry = Constants.MUltidp[i - 1];
                                            // The part before "|" goes unchanged into MultiDPData,
                                            // and the part after it is title-cased into
                                            // MultiDPData2. For the example above, slot 1 gets
                                            // "10" and "Alpha Beta", and slot 2 gets "20" and
                                            // "Gamma".
                                            Constants.MUltiName = currentDpEntry.split("\\|", -1);
                                            Constants.MultiDPData[i] = Constants.MUltiName[0];
                                            // title-case the DP name
                                            if (Constants.MUltiName[1].length() != 0) {
                                                // The first character is upper-cased, then each
                                                // later character is upper-cased if it follows a
                                                // space and lower-cased otherwise; an empty name
                                                // leaves output as "".
                                                output += Character.toUpperCase(Constants.MUltiName[1].charAt(0));
                                                for (int j = 1; j < Constants.MUltiName[1].length(); j++) {
                                                    char c = Constants.MUltiName[1].charAt(j);
                                                    char q = Constants.MUltiName[1].charAt(j - 1);
                                                    if (q == ' ') {
                                                        output += Character.toUpperCase(c);

                                                    } else {
                                                        output += Character.toLowerCase(c);
                                                    }

                                                }

                                            }
                                            Constants.MultiDPData2[i] = output;
                                        }
                                        currentDpEntry = "";
                                    } catch (Exception e) {
                                        // An entry with no "|", such as the empty one from a
                                        // trailing "~", throws ArrayIndexOutOfBoundsException on
                                        // index 1 after MultiDPData was already set, so only that
                                        // MultiDPData2 slot stays null and the loop goes on.
                                        MyApplication.getInstance().trackException(e);
                                        Log.d("", e.toString());
                                    }
                                }

                            }
                            // The parsing above runs before this check, so the DP arrays are
                            // filled even when the reply does not start with "99". Only a "99"
                            // prefix after trimming opens LDMenus.
                            if (s.trim().startsWith("99")) {

                                // checkval and the spinner are reset one second later, after
                                // startActivity below has already been called.
                                new Handler(Looper.getMainLooper()).postDelayed(
                                        new Runnable() {

                                            @Override
                                            public void run() {
                                                Constants.checkval = true;
                                                progressBar.setVisibility(View.INVISIBLE);
                                            }

                                        }, 1000);


                                // startActivity is called directly from the worker thread.
                                Intent redircton = new Intent();
                                redircton.setClass(getActivity(), LDMenus.class);
                                startActivity(redircton);
                            } else {
                                // Any other reply that passed the filters above is reported with a
                                // long "Could Not Connected to Server" toast, and taps are
                                // re-enabled.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Constants.checkval = true;
                                        progressBar.setVisibility(View.INVISIBLE);
                                    }
                                });
                                showToastOnMainThread("Could Not Connected to Server", Toast.LENGTH_LONG);
                            }

                        }

                    } else {
                        // setCancelable(false) makes OK the only way out, and OK is what
                        // re-enables taps.
                        new Handler(Looper.getMainLooper()).postDelayed(
                                new Runnable() {

                                    @Override
                                    public void run() {

                                        AlertDialog alertDialog = new AlertDialog.Builder(CDSLFirmSel.this.getActivity()).create();
                                        alertDialog.setCancelable(false);
                                        // Setting Dialog Title
                                        alertDialog.setTitle("Alert Dialog");

                                        // Setting Dialog Message
                                        alertDialog.setMessage("Server cannot be connected" +
                                                "\nPlease Try Later");

                                        // Setting Icon to Dialog
                                        alertDialog.setIcon(R.drawable.spam);

                                        // Setting OK Button
                                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                Constants.checkval = true;
                                                progressBar.setVisibility(View.INVISIBLE);
                                            }
                                        });

                                        // Showing Alert Message
                                        alertDialog.show();
                                    }

                                }, 1000);
                    }
                } catch (NullPointerException e) {
                    // A null reply reaches here from the first equals call; both catches do the
                    // same reset and toast.
                    MyApplication.getInstance().trackException(e);
                    new Handler(Looper.getMainLooper()).postDelayed(
                            new Runnable() {

                                @Override
                                public void run() {
                                    Constants.checkval = true;
                                    progressBar.setVisibility(View.INVISIBLE);
                                }

                            }, 100);

                    showToastOnMainThread("Something went Wrong Please Try Later", Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    MyApplication.getInstance().trackException(e);
                    new Handler(Looper.getMainLooper()).postDelayed(
                            new Runnable() {

                                @Override
                                public void run() {
                                    Constants.checkval = true;
                                    progressBar.setVisibility(View.INVISIBLE);
                                }

                            }, 100);

                    showToastOnMainThread("Something went Wrong Please Try Later", Toast.LENGTH_SHORT);
                }
            }

        }).start();

    }

}
