/*
 * Runs the CDSL firm list that MainActivity shows, under Robolectric and against the server and
 * helpers that ServerTestCase supplies. Each test seeds the static Constants the firm screen reads
 * and may save a CDSL login in shared preferences. It then launches MainActivity and waits for the
 * list adapter. Tapping the first row leads to LDMenus, the CDSLLogin fragment, an error dialog or
 * a toast, and the tests check the screen that results and the Constants values left behind.
 */
package com.sytavel.drawerwithswipetabs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.sytavel.Common.Constants;

import java.sql.PreparedStatement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CDSLFirmSelTest extends ServerTestCase {

    /**
     * Builds one CdslFirmdetail XML element. Every firm gets the same financial year, so firms
     * differ only by number, name, DP id and the multi-DP flag passed last.
     */
    private static String firm(String num, String name, long dpId, String multi) {
        return "<CdslFirmdetail><CCOMPANYNAME>" + name + "</CCOMPANYNAME><CFINANCIALYEAR>2024-2025</CFINANCIALYEAR>"
                + "<NFIRMNUMBER>" + num + "</NFIRMNUMBER><NDPID>" + dpId + "</NDPID><CMULTIPLEDP>" + multi
                + "</CMULTIPLEDP></CdslFirmdetail>";
    }

    /**
     * SINGLE carries CMULTIPLEDP N and MULTI carries Y. The order in which a test joins them
     * decides which firm sits in the first row that tapFirst taps.
     */
    private static final String SINGLE = firm("1", "SYTAVEL SECURITIES DP", 12034500, "N");
    private static final String MULTI = firm("2", "SYTAVEL MULTI DP SERVICES", 12034600, "Y");

    /** What GetInitSettings leaves for the CDSL tab, and the saved CDSL login (none when user is null). */
    private ListView showFirms(String firms, String user, String password) {
        // These are set before the activity is built, because MainActivity's onCreate adds the
        // firm fragment straight away.
        Constants.appPackage = RuntimeEnvironment.getApplication().getPackageName();
        Constants.CDSL_ConStr = "CDSLDB";
        Constants.CDSL_Firms = "<CdslFirms>" + firms + "</CdslFirms>";
        // A null user leaves the preferences untouched, which gives the no-saved-login path.
        // commit() writes synchronously, so the values are present by the time the screen starts.
        if (user != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences(CDSLFirmSel.MyPASSWORD, Context.MODE_PRIVATE)
                    .edit().putString("cdsluser", user).putString("cdslpass", password).commit();
        }
        // setup() takes the activity through create, start and resume, so CDSLFirmSel has been
        // added before the list is looked up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.cdslFirmLst);
        // The adapter may arrive later than setup, so the helper polls for it instead of reading
        // the list at once.
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static void tapFirst(ListView list) {
        // Calling getView with a null convertView builds a fresh row to pass as the clicked view.
        // Position 0 and id 0 select the first listed firm.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    @Test
    public void savedLoginChecksAccessAndOpensMenus() {
        ListView list = showFirms(SINGLE + MULTI, "cdsluser1", "Cdsl@123");
        // only the first firm is listed for this package
        assertEquals(1, list.getAdapter().getCount());
        // populateItems lays out the rows, so that getChildAt(0) returns a real child view and not
        // null.
        shadowOf(list).populateItems();
        assertEquals("SYTAVEL SECURITIES DP", text(list.getChildAt(0), R.id.txtFirmName));
        assertEquals("2024-2025", text(list.getChildAt(0), R.id.txtFinYrs));
        tapFirst(list);
        // The cast fails the test if the started activity is not LDMenus.
        LDMenus menus = (LDMenus) start(awaitStarted());
        assertEquals("cdsluser1", Constants.ConCDSLUsrId);
        assertEquals(12034500, Constants.ConCDSLDPID);
        assertEquals("Not Present", Constants.chechMultidp);
        // back from the CDSL menus returns to the firm list
        menus.onBackPressed();
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void noSavedLoginOpensCdslLogin() {
        ListView list = showFirms(SINGLE, null, null);
        MainActivity main = (MainActivity) list.getContext();
        tapFirst(list);
        // Idling the main looper runs the pending fragment transaction before the container is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof CDSLLogin);
    }

    @Test
    public void wrongPasswordShowsInvalidLogin() {
        tapFirst(showFirms(SINGLE, "cdsluser1", "wrong"));
        AlertDialog dialog = awaitDialog();
        assertEquals(" Invalid User ID & Password", messageOf(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Constants.checkval);
    }

    @Test
    public void multiDpReplyIsParsedIntoTitleCasedLists() throws Exception {
        try (PreparedStatement ps = server.db().prepareStatement("UPDATE DPMASTER SET CDPNAME = ? WHERE NDPID = ?")) {
            ps.setString(1, "sytavel dp pune");
            ps.setLong(2, 12034700);
            ps.executeUpdate();
        }
        // MULTI comes first here, so the tapped row is the multi-DP firm.
        tapFirst(showFirms(MULTI + SINGLE, "multiuser", "Multi@123"));
        assertEquals(LDMenus.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("Present", Constants.chechMultidp);
        assertEquals("multiuser", Constants.Dpusername);
        // Both arrays start with a fixed entry ahead of the DP rows, so index 1 holds the first
        // real DP. The lower-case name from the update comes back title-cased word by word.
        assertArrayEquals(new String[]{"Select your DP", "12034600", "12034700"}, Constants.MultiDPData);
        assertArrayEquals(new String[]{"Guest", "Sytavel Dp Mumbai", "Sytavel Dp Pune"}, Constants.MultiDPData2);
    }

    /** AndroidUtils' failure texts as fileHandler compares them. */
    @Test
    public void failureTextsOnCheckAccess() {
        ListView list = showFirms(SINGLE, "cdsluser1", "Cdsl@123");
        Constants.NAME_SPACE = "http://unknown.example/"; // the server faults: HTTP 500
        tapFirst(list);
        // A faulting server and a refused connection are both expected to give this same toast
        // text.
        waitUntil(() -> "Could Not Connected to Server".equals(ShadowToast.getTextOfLatestToast()));
        // the toast path opens the tap gate again and hides the spinner
        assertTrue(Constants.checkval);
        // The spinner is looked up through the list's parent view, so it must sit in the same
        // layout as the list.
        assertEquals(View.INVISIBLE, ((View) list.getParent()).findViewById(R.id.progressBar1).getVisibility());

        // The reset clears the earlier toast, so the next wait cannot pass on the first failure's
        // text.
        ShadowToast.reset();
        // The namespace is restored, so the next failure comes only from the stopped server.
        Constants.NAME_SPACE = "http://tempuri.org/";
        server.stop(); // connection refused
        tapFirst(list);
        waitUntil(() -> "Could Not Connected to Server".equals(ShadowToast.getTextOfLatestToast()));

        // A host under the reserved .invalid domain never resolves. That failure is expected as a
        // dialog with a two-line message, not as a toast.
        Constants.SERVER_URL = "http://no-such-host.invalid/LdMobileService/LdMobileService.svc";
        tapFirst(list);
        assertEquals("Server cannot be connected\nPlease Try Later", messageOf(awaitDialog()));
    }
}
