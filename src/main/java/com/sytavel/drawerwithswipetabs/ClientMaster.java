/*
 * Shows the client master record in an activity. onCreate inflates the layout, binds 24 text views
 * and then parses the JSON string in Constants.clientMaster synchronously on the main thread. Each
 * entry of the "GT" array fills the views from its own fields, except name, back-office code and
 * firm code, which come from Constants. A field whose trimmed text is "null" is shown as empty. An
 * empty array shows a "No Record Found" alert after one second, and any parse exception is
 * swallowed, leaving the views filled only up to the failing field.
 */
package com.sytavel.drawerwithswipetabs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.sytavel.Common.Constants;
import com.sytavel.app.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientMaster extends AppCompatActivity {
    /**
     * Bound in onCreate before jsonParsing runs, because jsonParsing writes to them directly. If
     * findViewById returns null, the first setText on that view throws into jsonParsing's catch.
     */
    TextView clientNameView,backOfficeCodeView,terminalCodeView,clientStatusView,genderView,ivrCodeView,firmCodeView,branchCodeView,bseWebxView,
            maritalStatusView,uccCategoryView,uccServiceView,addressView,pincodeView,cityView,stateView,countryView,
            mobileView,telephoneView,telephone1View,telephone2View,dobView,panNumberView,emailIdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come first, since findViewById searches the inflated layout.
        setContentView(R.layout.activity_client_master);

        clientNameView   = findViewById(R.id.txtclientName);
        backOfficeCodeView   = findViewById(R.id.txtbackofficeCode);
        terminalCodeView   = findViewById(R.id.txtTerminalcode);
        clientStatusView   = findViewById(R.id.txtclientStatus);
        genderView   = findViewById(R.id.txtGender);
        ivrCodeView   = findViewById(R.id.txtIvrcode);
        firmCodeView   = findViewById(R.id.txtFirmCode);
        branchCodeView   = findViewById(R.id.txtBranchCode);
        bseWebxView   = findViewById(R.id.txtbseWebx);
        maritalStatusView   = findViewById(R.id.txtMarritalStatus);
        uccCategoryView   = findViewById(R.id.txtuccCategory);
        uccServiceView   = findViewById(R.id.txtuccService);
        addressView   = findViewById(R.id.txtAddress);
        pincodeView   = findViewById(R.id.txtPincode);
        cityView   = findViewById(R.id.txtCity);
        stateView   = findViewById(R.id.txtState);
        countryView   = findViewById(R.id.txtcountry);
        mobileView   = findViewById(R.id.txtMobile);
        telephoneView   = findViewById(R.id.txtTelephone);
        telephone1View   = findViewById(R.id.txtTelephone1);
        telephone2View   = findViewById(R.id.txtTelephone2);
        dobView   = findViewById(R.id.txtdob);
        panNumberView   = findViewById(R.id.txtPannumber);
        emailIdView   = findViewById(R.id.txtemailid);

        // Parsing runs on the UI thread during onCreate, so the views are filled before the
        // activity is first drawn.
        jsonParsing(Constants.clientMaster);

    }

    private void jsonParsing(String jsonData){
        // A JSONException, for instance from a missing key, ends the fill at that field. Views set
        // earlier keep their new text, later ones keep the layout's text, and no message is shown.
        try {

            JSONObject jsonObj = new JSONObject(jsonData);
            // getJSONArray throws if "GT" is absent or is not an array, and the outer catch
            // swallows it.
            JSONArray  GlobalData = jsonObj.getJSONArray("GT");
            if ((GlobalData.length() != 0)) {
                // Every entry writes to the same views, so only the last entry's values remain
                // visible: with entries A and B, the screen shows B.
                for (int i = 0; i < GlobalData.length(); i++) {
                    JSONObject compObj = GlobalData.getJSONObject(i);

                   // These two come from Constants rather than from the entry, so they are the
                   // same for every entry.
                   clientNameView.setText(Constants.UserName);
                   backOfficeCodeView.setText(Constants.LD_UID);
                   // For a JSON null, org.json's getString returns the text "null", which this
                   // check turns into an empty view; a real string "null" is blanked the same way.
                   // The check trims but the shown value is untrimmed, so " ABC " appears with its
                   // spaces.
                   if(compObj.getString("CTERMCODE").trim().equals("null")){
                       terminalCodeView.setText("");
                   }else {
                       terminalCodeView.setText(compObj.getString("CTERMCODE"));
                   }

                   if(compObj.getString("CSTATUS").trim().equals("null")){
                       clientStatusView.setText("");
                    }else{
                       clientStatusView.setText(compObj.getString("CSTATUS"));
                    }

                    if(compObj.getString("CGENDER").trim().equals("null")){
                        genderView.setText("");
                    }else {
                        genderView.setText(compObj.getString("CGENDER"));
                    }

                    if(compObj.getString("CODE").trim().equals("null")){
                        ivrCodeView.setText("");
                    }else {
                        ivrCodeView.setText(compObj.getString("CODE"));
                    }
                    // Firm code also comes from Constants, not from the entry.
                    firmCodeView.setText(Constants.ConLDFirmNum);
                    if(compObj.getString("BRCODE").trim().equals("null")){
                        branchCodeView.setText("");
                    }else {
                        branchCodeView.setText(compObj.getString("BRCODE"));
                    }

                   if(compObj.getString("NBSEWEBXID").trim().equals("null")){
                       bseWebxView.setText("");
                    }else {
                       bseWebxView.setText(compObj.getString("NBSEWEBXID"));
                    }

                    if(compObj.getString("NBSEWEBXID").trim().equals("null")){
                        bseWebxView.setText("");
                    }else {
                        bseWebxView.setText(compObj.getString("NBSEWEBXID"));
                    }

                   if(compObj.getString("CMARITALSTATUS").trim().equals("null")){
                       maritalStatusView.setText("");
                    }else {
                       maritalStatusView.setText(compObj.getString("CMARITALSTATUS"));
                    }

                    if(compObj.getString("CUCCCLIENTCATEGORY").trim().equals("null")){
                        uccCategoryView.setText("");
                    }else {
                        uccCategoryView.setText(compObj.getString("CUCCCLIENTCATEGORY"));
                    }

                    if(compObj.getString("CUCCSERVICEREQUIRED").trim().equals("null")){
                        uccServiceView.setText("");
                    }else {
                        uccServiceView.setText(compObj.getString("CUCCSERVICEREQUIRED"));
                    }

                    // The address is blanked when any one of the three parts is null. Otherwise
                    // the parts are joined with three spaces, so "A", "B" and "C" show as "A   B
                    // C".
                    if((compObj.getString("ADDRESS1").trim().equals("null"))||(compObj.getString("ADDRESS2").trim().equals("null"))||
                            (compObj.getString("ADDRESS3").trim().equals("null"))){
                        addressView.setText("");
                    }else {
                        addressView.setText(compObj.getString("ADDRESS1")+"   "+ compObj.getString("ADDRESS2")+ "   "+compObj.getString("ADDRESS3"));
                    }

                    if(compObj.getString("PINCODE").trim().equals("null")){
                        pincodeView.setText("");
                    }else {
                        pincodeView.setText(compObj.getString("PINCODE"));
                    }

                    if(compObj.getString("CITY").trim().equals("null")){
                        cityView.setText("");
                    }else {
                        cityView.setText(compObj.getString("CITY"));
                    }

                    if(compObj.getString("CSTATE").trim().equals("null")){
                        stateView.setText("");
                    }else {
                        stateView.setText(compObj.getString("CSTATE"));
                    }

                    if(compObj.getString("COUNTRY").trim().equals("null")){
                        countryView.setText("");
                    }else {
                        countryView.setText(compObj.getString("COUNTRY"));
                    }

                    if(compObj.getString("MOBILE").trim().equals("null")){
                        mobileView.setText("");
                    }else {
                        mobileView.setText(compObj.getString("MOBILE"));
                    }

                    if(compObj.getString("TEL1").trim().equals("null")){
                        telephoneView.setText("");
                    }else {
                        telephoneView.setText(compObj.getString("TEL1"));
                    }

                    if(compObj.getString("TEL2").trim().equals("null")){
                        telephone1View.setText("");
                    }else {
                        telephone1View.setText(compObj.getString("TEL2"));
                    }

                    if(compObj.getString("TEL3").trim().equals("null")){
                        telephone2View.setText("");
                    }else {
                        telephone2View.setText(compObj.getString("TEL3"));
                    }

                    if(compObj.getString("DDATEOFBIRTH").trim().equals("null")){
                        dobView.setText("");
                    }else {
                        dobView.setText(compObj.getString("DDATEOFBIRTH"));
                    }

                    if(compObj.getString("PANGIR").trim().equals("null")){
                        panNumberView.setText("");
                    }else {
                        panNumberView.setText(compObj.getString("PANGIR"));
                    }

                    if(compObj.getString("EMAIL").trim().equals("null")){
                        emailIdView.setText("");
                    }else {
                        emailIdView.setText(compObj.getString("EMAIL"));
                    }

                }
            }else
            {
                // An empty "GT" array leaves every view with its layout text. The alert is posted
                // to the main looper one second later and needs ClientMaster.this to still be a
                // usable window context.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            AlertDialog alertDialog = new AlertDialog.Builder(ClientMaster.this).create();
                            alertDialog.setTitle("Alert");
                            // With cancelable false, back presses and outside touches do not close
                            // the alert; only the OK button does. Its listener adds nothing to the
                            // dismissal the dialog performs by default.
                            alertDialog.setCancelable(false);
                            alertDialog.setMessage("No Record Found");
                            alertDialog.setIcon(R.drawable.spam);
                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    return;
                                }
                            });
                            alertDialog.show();
                        }catch (Exception e) {
                            MyApplication.getInstance().trackException(e);
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                }
                            }, 100);
                        }
                    }
                }, 1000);
            }

            }catch (Exception e){e.getMessage();}
        }
}
