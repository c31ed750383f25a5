/*
 * Shows the signed-in client's profile in a fragment. onCreateView binds the text views and starts
 * a worker thread that reads the profile JSON string from Constants.ProfileFile, then posts it
 * with a one-second delay to jsonParsing on the main looper. jsonParsing copies the fields of the
 * "GT" array into static Constants fields and sends message 1 to the handler field. That handler's
 * handleMessage copies those Constants values into the views and hides the progress bar. Every
 * failure path hides the progress bar instead and leaves the views as inflated.
 */
package com.sytavel.drawerwithswipetabs;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sytavel.Common.AsteriskPasswordTransformationMethod;
import com.sytavel.Common.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientInfo extends Fragment{

    /**
     * Assigned at the end of onCreateView. jsonParsing sends message 1 here once Constants has
     * been filled, so it must be set before any delayed parse runs.
     */
    public Handler handler = null;
    /**
     * Of these fields, res2 carries the profile string from the worker thread to the delayed
     * runnable that parses it.
     */
    public String
            email,
            rem,
            dob,
            pan,
            add1,
            add2,
            add3,
            city,
            state,
            country,
            pincode,
            mobile,
            tel1,
            tel2,
            tel3,
            res2,
            sstatus;
    public String ProfileFile;
    View rootView;

    TextView telephoneView,telephone1View,telephone2View;
    TextView nameView,backCodeView,terminalCodeView,statusView,addressView,cityView,pincodeView,stateView,countryView,mobileView,dobView,panView;

    ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.client_info, container, false);
        // permitAll lifts StrictMode's checks for the calling thread, which is the main thread
        // here, so disk and network calls made on it are not flagged. A thread policy is per
        // thread, so this lasts beyond this fragment.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        nameView              = rootView.findViewById(R.id.cName);
        backCodeView          = rootView.findViewById(R.id.backCode);
        terminalCodeView      = rootView.findViewById(R.id.terminalCode);
        statusView            = rootView.findViewById(R.id.cStatus);
        addressView           = rootView.findViewById(R.id.cAddress);
        cityView              = rootView.findViewById(R.id.city);
        pincodeView           = rootView.findViewById(R.id.pincode);
        stateView             = rootView.findViewById(R.id.state);
        countryView           = rootView.findViewById(R.id.country);
        telephoneView         = rootView.findViewById(R.id.telephone);
        telephone1View        = rootView.findViewById(R.id.telephone1);
        telephone2View        = rootView.findViewById(R.id.telephone2);
        mobileView            = rootView.findViewById(R.id.mobile);
        dobView               = rootView.findViewById(R.id.dob);
        panView                 = rootView.findViewById(R.id.pan);

        // The transformation changes only what these five views display; getText still returns the
        // value set from Constants.
        panView.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        mobileView.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        telephoneView.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        telephone1View.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        telephone2View.setTransformationMethod(new AsteriskPasswordTransformationMethod());

        // The indeterminate drawable is tinted by multiplying its pixels with the given RGB
        // colour. The bar stays visible until a success or failure path hides it.
        progressBar = rootView.findViewById(R.id. RSTpgBarMenu );progressBar.getIndeterminateDrawable().setColorFilter(Color.rgb(51,255,225), android.graphics.PorterDuff.Mode.MULTIPLY);
        progressBar.setVisibility(View.VISIBLE);

        // The worker does no parsing itself. It only reads the shared string and schedules
        // main-thread work, so the parse and all view updates happen on the main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressBar.setVisibility(View.VISIBLE);

                    // An empty profile string counts as a failure: a toast appears after one
                    // second and the spinner is hidden. The toast takes the view's context, which
                    // stays set after the user has left the screen. Any other value goes to
                    // jsonParsing after the same one-second delay.
                    res2 = Constants.ProfileFile;
                    if ("".equals(res2)) {
                        // This local handler shadows the handler field and is used only to post to
                        // the main looper.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(rootView.getContext(),"Something went Wrong Please Try Later",Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        }, 1000);
                    } else {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This runs on the main looper, so it starts only after
                                // onCreateView has returned. By then the field handler below has
                                // been assigned, and jsonParsing can send to it.
                                jsonParsing(res2);
                            }
                        }, 1000);
                    }
                }
                catch (Exception e){e.getMessage();progressBar.setVisibility(View.INVISIBLE);}
            }
        }).start();

        // The no-argument Handler binds to the looper of the thread running onCreateView, which is
        // the main thread, so handleMessage may touch views.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                try
                {
                    // Only what == 1, which jsonParsing sends after a non-empty "GT" array,
                    // updates the views. Other codes are ignored and leave the spinner showing.
                    if(msg.what == 1)
                    {
                        // UserName and UserId are not written by jsonParsing; these views show
                        // whatever Constants holds when the message arrives.
                        nameView.setText(Constants.UserName);
                        backCodeView.setText(Constants.UserId);
                        terminalCodeView.setText(Constants.Termcode);
                        statusView.setText(Constants.Status);
                        // The three address parts are joined with no separator, so "12 Main",
                        // "Road" and "" become "12 MainRoad".
                        addressView.setText(Constants.Add1 + Constants.Add2 + Constants.Add3);
                        cityView.setText(Constants.City);
                        pincodeView.setText(Constants.Pincode);
                        stateView.setText(Constants.State);
                        countryView.setText(Constants.Country);
                        telephoneView.setText(Constants.Tel1);
                        telephone1View.setText(Constants.Tel2);
                        mobileView.setText(Constants.Mobile);
                        telephone2View.setText(Constants.Tel3);
                        dobView.setText(Constants.Dob);
                        panView.setText(Constants.Pan);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
                catch (Exception e){e.getMessage();progressBar.setVisibility(View.INVISIBLE);}
            }
        };

        return rootView;
    }


    /**
     * Runs on the main looper. The parameter shadows the res2 field, so the replace below changes
     * only this local copy.
     */
    private void jsonParsing(String res2){
        try {
            // Each JSON null value (":null") becomes NA before parsing. The lenient org.json reader
            // takes a bare NA as the string "NA", so null fields arrive in Constants as "NA".
            res2 = res2.replace(":null", ":NA");
            // Only the exact text ":null" is replaced. A value written ": null" stays a JSON null,
            // and getString then returns the text "null".
            JSONObject jsonObj = new JSONObject(res2);
            // getJSONArray throws if "GT" is missing or is not an array, and the catch below
            // handles it.
            JSONArray GlobalData = jsonObj.getJSONArray("GT");
            // Each entry overwrites the same Constants fields, so with two entries the views show
            // the values of index 1. A missing key in a later entry throws after earlier fields
            // were already overwritten.
            if ((GlobalData.length() != 0)) {
                for (int i = 0; i < GlobalData.length(); i++) {

                    JSONObject compObj = GlobalData.getJSONObject(i);
                    Constants.Termcode = compObj.getString("CTERMCODE").trim();
                    Constants.Add1 = compObj.getString("ADDRESS1").trim();
                    Constants.Add2 = compObj.getString("ADDRESS2").trim();
                    Constants.Add3 = compObj.getString("ADDRESS3").trim();
                    Constants.City = compObj.getString("CITY").trim();
                    Constants.Pincode = compObj.getString("PINCODE").trim();
                    Constants.Country = compObj.getString("COUNTRY").trim();
                    Constants.Tel1 = compObj.getString("TEL1").trim();
                    Constants.Tel2 = compObj.getString("TEL2").trim();
                    Constants.Tel3 = compObj.getString("TEL3").trim();
                    Constants.Mobile = compObj.getString("MOBILE").trim();
                    Constants.State = compObj.getString("CSTATE").trim();
                    Constants.Pan = compObj.getString("PANGIR").trim();
                    Constants.Dob = compObj.getString("DDATEOFBIRTH").trim();
                    Constants.EmailId = compObj.getString("EMAIL").trim();
                    Constants.Code = compObj.getString("CODE").trim();
                    Constants.Status = compObj.getString("CSTATUS").trim();

                }
                // Sent once after the loop, so the views are refreshed a single time, with the
                // last entry.
                handler.sendEmptyMessage(1);
            }
            else{
                // An empty "GT" array sends no message. The spinner is hidden after one second and
                // the views keep their layout text.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }, 1000);

            }
        }
        catch (Exception e){
            // Any parse failure, such as malformed JSON or a missing key, hides the spinner after
            // 100 ms without updating the views.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }, 100);
            e.getMessage();}


    }

}
