/*
 * Taps the LD rows of LDMenus against the test server and checks where each row leads and what its
 * reply leaves in Constants for the next screen. openMenus builds MainActivity before LDMenus and
 * sets the LD tab and today's financial year, which the menus read when they are created. Each tap
 * runs its request off the main thread, so results are awaited through awaitStarted or
 * awaitMessage. The failure test changes Constants.NAME_SPACE and Constants.SERVER_URL and stops
 * the server. It restores the URL before stopping the server, so the refused connection comes from
 * the usual host.
 */
package com.sytavel.drawerwithswipetabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.sytavel.Common.Constants;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LDMenusRowsTest extends ServerTestCase {

    private LDMenus menus;

    @Before
    public void openMenus() {
        Robolectric.buildActivity(MainActivity.class).setup();
        signInLd();
        // The LD tab and the current financial year make LDMenus show the LD section together with
        // the payment row.
        Constants.TabValue = "LD";
        Constants.ConLDFinYrs = LDMenusTest.currentFinancialYear();
        menus = Robolectric.buildActivity(LDMenus.class).setup().get();
    }

    /**
     * Returns the class name of the activity the row starts.
     */
    private String tap(int row) {
        menus.findViewById(row).performClick();
        return awaitStarted().getComponent().getClassName();
    }

    /**
     * Also checks isShowing, because a dismissed earlier dialog can still be the latest one and
     * hold an older text.
     */
    private static void awaitMessage(String message) {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(messageOf(ShadowAlertDialog.getLatestAlertDialog())));
    }

    @Test
    public void rowsOpenTheirScreensWithTheReply() {
        assertEquals(RakshakMain.class.getName(), tap(R.id.btnRakUtilTab1));
        // The -1 limit keeps trailing empty parts, so the indexes stay fixed even when the last
        // fields are empty.
        String[] rak = Constants.ConRak.split("~", -1);
        assertEquals("99", rak[0]);
        assertTrue(rak[1].startsWith("RAK_A1001_20250314"));
        assertEquals("RAHUL SHARMA", rak[3]);

        assertEquals(CLientMasterMenus.class.getName(), tap(R.id.btnClientMaster));
        assertTrue(Constants.ClmClientDetail.contains("\"CCLIENTNAME\":\"RAHUL SHARMA\""));
        assertTrue(Constants.ClmFatkaDetail.contains("\"PAN\":\"ABCPS1234K\""));
        assertTrue(Constants.ClmSegmentDetails.contains("\"CEXCHANGE\":\"NFO\""));
        assertTrue(Constants.clientMaster.contains("\"MOBILE\":\"9820012345\""));

        assertEquals(PaymentRequest.class.getName(), tap(R.id.PaymentReq1));
        assertTrue(Constants.ProfileFile.contains("\"EMAIL\":\"rahul.sharma@mail.example\""));
        assertTrue(Constants.BankFile.contains("STATE BANK OF INDIA"));
        assertEquals("NEFT|RTGS|IMPS", Constants.paymentMode);
        assertEquals("HDFC BANK LTD|50200012345678|HDFC0000123", Constants.firmBank);

        menus.findViewById(R.id.btnFinStat1).performClick();
        Intent finStat = awaitStarted();
        assertEquals(LDFinStatUI.class.getName(), finStat.getComponent().getClassName());
        // The extra is a status code and a ledger file name joined by "~", with an empty trailing
        // part.
        assertTrue(finStat.getStringExtra("uiFlName").matches("99~LD_A1001_\\w+\\.xml~"));
    }

    @Test
    public void serverMessagesShown() {
        // An unknown client id makes the payment request answer with a message in a dialog, not a
        // new screen.
        Constants.LD_UID = "Z9999";
        menus.findViewById(R.id.PaymentReq1).performClick();
        awaitMessage("Client not found");

        Constants.LD_UID = "A1002";
        menus.findViewById(R.id.btnNbfcFunding).performClick();
        awaitMessage("No NBFC funding found for this client");
    }

    /** AndroidUtils' failure texts as the handlers compare them. */
    @Test
    public void failureTextsShowCouldNotConnect() {
        Constants.NAME_SPACE = "http://unknown.example/"; // the server faults: HTTP 500
        menus.findViewById(R.id.btnFinStat1).performClick();
        awaitMessage("Could not Connect to Server");
        // Dismissed so the next awaitMessage cannot match this same dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        Constants.NAME_SPACE = "http://tempuri.org/";
        String url = Constants.SERVER_URL;
        // A host under the reserved .invalid domain never resolves, which gives a second failure
        // path with the same text.
        Constants.SERVER_URL = "http://no-such-host.invalid/LdMobileService/LdMobileService.svc";
        menus.findViewById(R.id.btnRakUtilTab1).performClick();
        awaitMessage("Could not Connect to Server");
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // a refused connection is none of the compared texts: IPV status calls it an unknown reply
        Constants.SERVER_URL = url;
        server.stop();
        menus.findViewById(R.id.btnIpvStatus).performClick();
        awaitMessage("Unable to fetch response");
        // the payment reply with no "~" fields is caught, not thrown on the main thread
        menus.findViewById(R.id.PaymentReq1).performClick();
        // The progress bar reaching hidden shows the handler finished without throwing.
        waitUntil(() -> menus.findViewById(R.id.pgBarMenu).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void inPersonVerificationChecksTheOtp() throws Exception {
        // Granted up front so the flow goes straight to the OTP step instead of asking for
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        menus.findViewById(R.id.btnInPerson).performClick();
        AlertDialog send = awaitDialog();
        assertEquals("This option will send OTP on your registered device\n\n"
                + "Note:- This option is available only for inactive client", messageOf(send));
        // Here the negative button is the one that sends the OTP.
        send.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.edtOtp) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("9820012345", Constants.txtMobile);
        assertEquals("PAN CARD", Constants.txtDocumentMode);
        assertTrue(Constants.txtMessage.startsWith("An OTP has been sent to your registered mobile XXXXXX2345\n"));

        String otp;
        try (Statement st = server.db().createStatement();
             ResultSet rs = st.executeQuery("SELECT COTP FROM IPV WHERE CFIRMNUMBER = '1' AND CCLIENTCODE = 'A1001'")) {
            rs.next();
            otp = rs.getString(1);
        }
        EditText edit = popup.findViewById(R.id.edtOtp);
        // Any value other than the stored OTP serves as a wrong one; "111111" is used only when
        // the stored one is "000000".
        edit.setText(otp.equals("000000") ? "111111" : "000000");
        popup.findViewById(R.id.btnSubmitOTP).performClick();
        assertEquals("Please enter valid OTP", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());

        edit.setText(otp);
        // The right OTP closes the popup and opens video capture.
        popup.findViewById(R.id.btnSubmitOTP).performClick();
        assertEquals(VideoCapture.class.getName(), awaitStarted().getComponent().getClassName());
        assertFalse(popup.isShowing());
    }
}
