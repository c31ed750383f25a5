/*
 * Shows one client's profile in a screen of labelled text views, filled from a JSON string kept in
 * Constants each time the activity resumes. onCreate binds the views and makes the profile picture
 * open a popup whose welcome item carries the stored user name. showPopup opens a second popup
 * that offers the menu screen or a confirmed logout. jsonResponse reads the "GT" array and writes
 * each record into the views, with dates turned from year-month-day into day/month/year and the
 * e-mail partly starred; an empty array brings up a "No Record Found" alert instead. State shared
 * with other screens lives in static Constants fields: user name, login mode, identifiers and the
 * client-detail response.
 */
package com.sytavel.drawerwithswipetabs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.sytavel.Common.AsteriskPasswordTransformationMethod;
import com.sytavel.Common.Constants;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Read-only client profile screen whose two popups share the menu callbacks below.
 */
public class ClmClientInfo extends AppCompatActivity {

    /**
     * One view per profile field, looked up once in onCreate and rewritten by every jsonResponse
     * call.
     */
    TextView backOfficeId, fullName, terminalId, branchCode, openingDate,
            firmNumber, clientStatus, panNo, dob, gender, address, telephone,
            corrAddress, corrTelephone, branchName, branchAddress,
            branchTelephone, mobileNo, emailId, ccEmailId;
    ImageView userPic;
    SimpleDateFormat dateFormat;
    /**
     * Size of the last parsed "GT" array, zero when it was empty.
     */
    int recordCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or the lookups find no views.
        setContentView(R.layout.activity_clm_client_info);
        backOfficeId = findViewById(R.id.txtbackOfficeId);
        fullName = findViewById(R.id.txtfullName);
        terminalId = findViewById(R.id.txtTerminalId);
        branchCode = findViewById(R.id.txtBranchCode);
        openingDate = findViewById(R.id.txtdateofOpening);
        firmNumber = findViewById(R.id.txtfirmNumber);
        clientStatus = findViewById(R.id.txtClientStatus);
        panNo = findViewById(R.id.txtPanNo);
        dob = findViewById(R.id.txtDob);
        gender = findViewById(R.id.txtGender);
        address = findViewById(R.id.txtAddress);
        telephone = findViewById(R.id.txtaddTelephone);
        corrAddress = findViewById(R.id.txtCoAddress);
        corrTelephone = findViewById(R.id.txtcorrTelephone);
        branchName = findViewById(R.id.txtBranchName);
        branchAddress = findViewById(R.id.txtBranchAddress);
        branchTelephone = findViewById(R.id.txtbranchTelephone);
        mobileNo = findViewById(R.id.txtmobileNo);
        emailId = findViewById(R.id.txtemailId);
        ccEmailId = findViewById(R.id.txtccemailId);

        userPic = findViewById(R.id.userPro);

        dateFormat = new SimpleDateFormat("dd/mm/yyyy");

        // Tapping the profile picture opens a popup anchored at that picture.
        userPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(ClmClientInfo.this, v);
                popup.getMenuInflater().inflate(R.menu.user_profile, popup.getMenu());
                // onPrepareOptionsMenu clears this popup's menu and inflates user_profile again,
                // then retitles the userInfo item, so the popup shows the current
                // Constants.UserName.
                onPrepareOptionsMenu(popup.getMenu());
                popup.show();
            }
        });

    }

    /**
     * Runs on first show and on every return to this screen, so the views are refilled from
     * whatever Constants.ClmClientDetail holds at that moment.
     */
    public void onResume() {
        jsonResponse(Constants.ClmClientDetail);
        super.onResume();

    }

    /**
     * The activity's own options menu starts from menu_main.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    /**
     * Empties the given menu and rebuilds it from user_profile with a "Welcome <name>" title.
     * Android also calls this before showing the activity's options menu, so that menu is rebuilt
     * here as well.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {

        menu.clear();
        getMenuInflater().inflate(R.menu.user_profile, menu);

        MenuItem item = menu.findItem(R.id.userInfo);
        item.setTitle("Welcome " + Constants.UserName);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Prepares the showPopup menu: menu_main with the refrr item hidden, and logout shown only
     * when Constants.IsSingleLogin is exactly "YES" (case-sensitive).
     */
    public boolean onPrepareOptionsMenu2(Menu menu) {

        menu.clear();
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem item = menu.findItem(R.id.logout);
        MenuItem item1 = menu.findItem(R.id.refrr);

        item1.setVisible(false);

        if (Constants.IsSingleLogin.equals("YES")) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Opens the menu_main popup anchored at v; only the menuss and logout items have handlers
     * below.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(ClmClientInfo.this, v);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                // FLAG_ACTIVITY_CLEAR_TOP makes an LDMenus instance already in the back stack come
                // forward, finishing the activities above it, this one included.
                if (item.getItemId() == R.id.menuss) {
                    Intent menuIntent = new Intent(ClmClientInfo.this, LDMenus.class);
                    menuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(menuIntent);


                } else if (item.getItemId() == R.id.logout) {

                    // The logout confirmation cannot be cancelled with back or an outside tap, so
                    // the user must choose NO or YES.
                    AlertDialog adb = new AlertDialog.Builder(ClmClientInfo.this).create();
                    adb.setTitle("Alert");
                    adb.setCancelable(false);
                    adb.setMessage("Are you sure you want to logout ?");
                    // NO has an empty handler; the dialog closes when its button is pressed and
                    // nothing else changes.
                    adb.setButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    // On YES, the stored "MyPass" preferences are wiped and the shared user fields
                    // are reset before the login screen is started in a cleared task, which
                    // finishes this activity and every other screen of the session.
                    adb.setButton2("YES", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            // commit() writes synchronously, so the preferences are already empty
                            // when the login screen starts.
                            getSharedPreferences("MyPass", MODE_PRIVATE).edit().clear().commit();
                            Constants.UserName = "Welcome Guest";
                            Constants.StrChangeandForgetPassowrd = "CGHANGEPASSWORDANDFORGETPASSWORD";

                            Toast.makeText(ClmClientInfo.this, "Logout successfully", Toast.LENGTH_LONG).show();
                            Intent menuIntent = new Intent(ClmClientInfo.this, New_LD_Login_Screen.class);
                            menuIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(menuIntent);

                        }
                    });
                    adb.show();
                }

                // Every item, handled or not, returns false.
                return false;
            }
        });
        // The inflate here is followed by onPrepareOptionsMenu2, which clears the menu and
        // inflates menu_main again before setting item visibility.
        popup.getMenuInflater().inflate(R.menu.menu_main, popup.getMenu());
        onPrepareOptionsMenu2(popup.getMenu());
        popup.show();
    }

    /**
     * Parses a response of the form {"GT":[record,...]} and writes each record into the views. A
     * missing key or malformed JSON throws and lands in the final catch.
     */
    public void jsonResponse(String response) {

        try {

            JSONObject parentObject = new JSONObject(response);
            JSONArray parentArray = parentObject.getJSONArray("GT");
            recordCount = parentArray.length();
            if (parentArray.length()!= 0) {
                // Every record writes to the same views, so with several records the last one's
                // values are what remain on screen.
                for (int i = 0; i < parentArray.length(); i++) {
                    JSONObject finalObject = parentArray.getJSONObject(i);

                    // Back-office ID starts from Constants (the record's client code replaces it
                    // below); terminal ID and firm number come from Constants.
                    backOfficeId.setText(Constants.LD_UID);

                    // The client code read below overwrites the LD_UID set just above.
                    if (!finalObject.getString("CBRANCHCODE").equals("")
                            || !finalObject.getString("CBRANCHCODE").equals(null)) {
                        branchCode.setText(finalObject.getString("CBRANCHCODE"));
                    }

                    if (!finalObject.getString("CCLIENTCODE").equals("")
                            || !finalObject.getString("CCLIENTCODE").equals(null)) {
                        backOfficeId.setText(finalObject.getString("CCLIENTCODE"));
                    }

                    terminalId.setText(Constants.TerminalCode);

                    // Both an empty string and the text "null" are skipped, and the org.json
                    // getString returns the text "null" for a JSON null value.
                    if (!finalObject.getString("DOPENINGDATE").equals("")
                            && !finalObject.getString("DOPENINGDATE").equals("null")) {

                        String strSplitSymbol = "\\-";

                        // The first ten characters hold the date part, e.g. "YYYY-MM-DDThh:mm:ss"
                        // gives "YYYY-MM-DD". A value shorter than ten characters throws, which
                        // stops the fill for the rest of the record.
                        String tempDate = finalObject.getString("DOPENINGDATE").substring(0, 10);

                        // A limit of -1 keeps trailing empty parts. "YYYY-MM-DD" splits into
                        // [YYYY, MM, DD], and the reversed join below gives "DD/MM/YYYY".
                        String[] DateSplit = tempDate.split(strSplitSymbol, -1);

                        String finalformat = DateSplit[2] + "/" + DateSplit[1] + "/" + DateSplit[0];

                        openingDate.setText(finalformat);
                    }

                    // Firm number, like terminal ID, always comes from Constants and not from the
                    // record.
                    firmNumber.setText(Constants.ConLDFirmNum);

                    if (!finalObject.getString("CCLIENTSTATUS").equals("") || !finalObject.getString("CCLIENTSTATUS").equals(null)) {
                        clientStatus.setText(finalObject.getString("CCLIENTSTATUS"));
                    }

                    if (!finalObject.getString("CPANGIR").equals("") || !finalObject.getString("CPANGIR").equals(null)) {
                        // The PAN is trimmed and then shown through
                        // AsteriskPasswordTransformationMethod.
                        panNo.setText(finalObject.getString("CPANGIR").trim());
                        panNo.setTransformationMethod(new AsteriskPasswordTransformationMethod());
                    }

                    // Same date handling as the opening date: the value must be neither empty nor
                    // "null", and it is cut to ten characters and reversed into day/month/year.
                    if (!finalObject.getString("DDATEOFBIRTH").equals("") && !finalObject.getString("DDATEOFBIRTH").equals("null")) {

                        String strSplitSymbol = "\\-";

                        String tempDate = finalObject.getString("DDATEOFBIRTH").substring(0, 10);

                        String[] DateSplit = tempDate.split(strSplitSymbol, -1);

                        String finalformat = DateSplit[2] + "/" + DateSplit[1] + "/" + DateSplit[0];

                        dob.setText(finalformat);
                    }

                    if (!finalObject.getString("CGENDER").equals("") || !finalObject.getString("CGENDER").equals(null)) {
                        gender.setText(finalObject.getString("CGENDER"));
                    }

                    if (!finalObject.getString("CADDRESS1").equals("") || !finalObject.getString("CADDRESS1").equals(null) ||
                            !finalObject.getString("CADDRESS2").equals("") || !finalObject.getString("CADDRESS2").equals(null) ||
                            !finalObject.getString("CADDRESS3").equals("") || !finalObject.getString("CADDRESS3").equals(null)) {
                        // The address is three lines, city, pin code, state and country, joined
                        // untrimmed, with two spaces after the first five parts and one after pin
                        // and state.
                        address.setText(finalObject.getString("CADDRESS1") + "  "
                                + finalObject.getString("CADDRESS2") + "  "
                                + finalObject.getString("CADDRESS3") + "  "
                                + finalObject.getString("CCITY") + "  "
                                + finalObject.getString("NPINCODE") + " "
                                + finalObject.getString("CSTATE") + " "
                                + finalObject.getString("CCOUNTRY"));
                    }

                    // && binds tighter than ||, so this branch runs when any one of the three
                    // telephone fields is non-empty. An STD code S with only T1 set gives "S-T1"
                    // followed by two spaces.
                    if (!finalObject.getString("CTELEPHONE1").equals("") && !finalObject.getString("CTELEPHONE1").equals(null) ||
                            !finalObject.getString("CTELEPHONE2").equals("") && !finalObject.getString("CTELEPHONE2").equals(null) ||
                            !finalObject.getString("CTELEPHONE3").equals("") && !finalObject.getString("CTELEPHONE3").equals(null)) {
                        telephone.setText(finalObject.getString("CSTDNO").trim()
                                + "-" + finalObject.getString("CTELEPHONE1").trim()
                                + " " + finalObject.getString("CTELEPHONE2").trim()
                                + " " + finalObject.getString("CTELEPHONE3").trim());
                    } else {
                        // All three telephone fields are empty, so the view shows "N.A.".
                        telephone.setText("N.A.");
                    }

                    if (!finalObject.getString("CCORRADDRESS1").equals("") || !finalObject.getString("CCORRADDRESS1").equals(null) ||
                            !finalObject.getString("CCORRADDRESS2").equals("") || !finalObject.getString("CCORRADDRESS2").equals(null) ||
                            !finalObject.getString("CCORRADDRESS3").equals("") || !finalObject.getString("CCORRADDRESS3").equals(null)) {
                        // The correspondence address has the same seven-part layout as the main
                        // address, with every part trimmed and two spaces before the country.
                        corrAddress.setText(finalObject.getString("CCORRADDRESS1").trim() + "  "
                                + finalObject.getString("CCORRADDRESS2").trim() + "  "
                                + finalObject.getString("CCORRADDRESS3").trim() + "  "
                                + finalObject.getString("CCORRCITY").trim() + "  "
                                + finalObject.getString("NCORRPINCODE").trim() + " "
                                + finalObject.getString("CCORRSTATE").trim() + "  "
                                + finalObject.getString("CCORRCOUNTRY").trim());
                    }

                    // Branch name and branch telephone are copied as they arrive, with no check
                    // and no trim.
                    branchName.setText(finalObject.getString("CBRANCHNAME"));

                    if (!finalObject.getString("CBRANCHADDRESS1").equals("") || !finalObject.getString("CBRANCHADDRESS1").equals(null) ||
                            !finalObject.getString("CBRANCHADDRESS2").equals("") || !finalObject.getString("CBRANCHADDRESS2").equals(null) ||
                            !finalObject.getString("CBRANCHADDRESS3").equals("") || !finalObject.getString("CBRANCHADDRESS3").equals(null)) {
                        // Only the three branch address lines are joined; no city, pin or state
                        // follows.
                        branchAddress.setText(finalObject.getString("CBRANCHADDRESS1").trim() + "  "
                                + finalObject.getString("CBRANCHADDRESS2").trim() + "  "
                                + finalObject.getString("CBRANCHADDRESS3").trim());
                    }

                    branchTelephone.setText(finalObject.getString("CBRANCHTELEPHONE1"));

                    // Besides the empty string, a lone space is treated as no number, since the
                    // comparison happens before trimming.
                    if (!finalObject.getString("CMOBILENO").equals("") && !finalObject.getString("CMOBILENO").equals(null) &&
                            !finalObject.getString("CMOBILENO").equals(" ")) {
                        mobileNo.setText(finalObject.getString("CMOBILENO").trim());
                        // The trimmed mobile number is displayed through
                        // AsteriskPasswordTransformationMethod, as with the PAN.
                        mobileNo.setTransformationMethod(new AsteriskPasswordTransformationMethod());


                    } else {
                        mobileNo.setText("N.A.");
                    }

                    if (!finalObject.getString("CEMAILID").equals("") && !finalObject.getString("CEMAILID").equals(null) &&
                            !finalObject.getString("CEMAILID").equals(" ")) {

                        // Mask the local part of the e-mail after its first two characters
                        StringBuilder sb = new StringBuilder(finalObject.getString("CEMAILID").trim());

                        // The index starts at 2, so the first two characters stay visible, and the
                        // loop stops at the first '@'. A six-character local part shows two
                        // characters, four asterisks, then '@' and the untouched domain. With no
                        // '@' everything from index 2 on is starred; with three characters or
                        // fewer before the '@' (or fewer than three in all) at most one character
                        // changes. The variable is named i1 because i is taken by the outer record
                        // loop.
                        for (int i1 = 2; i1 < sb.length(); i1++) {

                            if (sb.charAt(i1) != '@') {
                                sb.setCharAt(i1, '*');
                            } else {
                                break;
                            }
                        }

                        String myEmail = sb.toString();

                        emailId.setText(myEmail);

                    } else {
                        emailId.setText("N.A.");
                    }

                    // The client name goes to the header field, trimmed.
                    if (!finalObject.getString("CCLIENTNAME").equals("") || !finalObject.getString("CCLIENTNAME").equals(null)) {
                        fullName.setText(finalObject.getString("CCLIENTNAME").trim());
                    }

                    // The CC e-mail passes the same empty and single-space checks as the primary
                    // e-mail but is shown without starring.
                    if (!finalObject.getString("CEMAILCC").equals("") && !finalObject.getString("CEMAILCC").equals(null) &&
                            !finalObject.getString("CEMAILCC").equals(" ")) {
                        ccEmailId.setText(finalObject.getString("CEMAILCC").trim());
                    } else {
                        ccEmailId.setText("N.A.");
                    }

                }

            } else {

                // On an empty "GT" array the alert is posted to the main thread's queue and shown
                // 50 ms later, not from inside this call.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        try {

                            // The alert has only an OK button and cannot be dismissed any other
                            // way; it leaves the views as they were.
                            AlertDialog adb = new AlertDialog.Builder(ClmClientInfo.this).create();
                            adb.setTitle("Alert");
                            adb.setCancelable(false);
                            adb.setMessage("No Record Found");
                            adb.setIcon(R.drawable.spam);
                            adb.setButton("OK", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            adb.show();


                        } catch (Exception ex) {
                        }

                    }
                }, 50);

            }
        } catch (Exception e) {
            // Any parse or lookup failure ends the fill at that point; views already set keep
            // their new values, and the rest keep their old ones.
            e.getMessage();
        }
    }

}
