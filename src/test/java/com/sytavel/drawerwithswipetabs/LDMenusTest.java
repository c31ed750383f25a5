/*
 * Checks how LDMenus lays itself out from what the login left in Constants, and what it does on
 * profile actions and on back. ldLogin builds MainActivity first, signs in to LD and sets the LD
 * tab and today's financial year. Each test then changes Constants and calls menus(), which builds
 * a fresh LDMenus that reads them when it is created. Visibility is judged by shown. The
 * SharedPreferences file named by LDMenus.MyPASSWORD is read to see what the screen stores or
 * clears. currentFinancialYear is shared with LDMenusRowsTest.
 */
package com.sytavel.drawerwithswipetabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.sytavel.Common.Constants;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class LDMenusTest extends ServerTestCase {

    /**
     * The preferences LDMenus writes to: the birthday flag and the saved users, which logout
     * clears.
     */
    private SharedPreferences prefs;

    /** MainActivity first (LDMenus shows its profile view), then what the LD login leaves. */
    @Before
    public void ldLogin() {
        Robolectric.buildActivity(MainActivity.class).setup();
        signInLd();
        Constants.TabValue = "LD";
        Constants.ConLDFinYrs = currentFinancialYear();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(LDMenus.MyPASSWORD, Context.MODE_PRIVATE);
    }

    /** The financial year (April to March) of the device's date, which LDMenus compares. */
    static String currentFinancialYear() {
        LocalDate today = LocalDate.now();
        // January to March still belong to the year that began the April before, so a February
        // date gives "<year-1>-<year>" and an April date gives "<year>-<year+1>".
        int start = today.getMonthValue() < 4 ? today.getYear() - 1 : today.getYear();
        return start + "-" + (start + 1);
    }

    private static LDMenus menus() {
        // A new activity on each call, so Constants changed before the call take effect; earlier
        // instances are left as they were.
        return Robolectric.buildActivity(LDMenus.class).setup().get();
    }

    private static boolean shown(LDMenus m, int id) {
        // Only VISIBLE counts, so GONE and INVISIBLE both read as hidden.
        return m.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void ldLoginShowsLdMenus() {
        LDMenus m = menus();
        assertEquals("Menus", text(m.getWindow().getDecorView(), R.id.toolbar_title));
        assertTrue(shown(m, R.id.ldLayout));
        assertFalse(shown(m, R.id.cdslLayout));
        assertFalse(shown(m, R.id.nsdlLayout));
        assertTrue(shown(m, R.id.btnRakUtilTab1));
        assertTrue(shown(m, R.id.PaymentReq1));
        assertTrue(shown(m, R.id.btnFinStat1));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sectionsFollowTabAndLogins() {
        // the CDSL login alone (CDSLFirmSel -> CheckAccess), with MainActivity's CDSL tab
        Constants.TabValue = "CDSL";
        // Clearing the LD firms and user leaves only the CDSL login for the menus to find.
        Constants.LD_Firms = "";
        Constants.LD_UID = "";
        Constants.CDSL_Firms = "<CdslFirms/>";
        Constants.ConCDSLUsrId = "cdsluser1";
        LDMenus m = menus();
        assertEquals("CDSL Menus", text(m.getWindow().getDecorView(), R.id.toolbar_title));
        assertFalse(shown(m, R.id.ldLayout));
        assertTrue(shown(m, R.id.cdslLayout));
        assertFalse(shown(m, R.id.nsdlLayout));

        // the NSDL login alone
        Constants.TabValue = "NSDL";
        Constants.CDSL_Firms = "";
        Constants.ConCDSLUsrId = "";
        Constants.NSDL_Firms = "<NsdlFirms/>";
        Constants.ConNSDLUsrId = "nsdluser";
        m = menus();
        assertEquals("NSDL Menus", text(m.getWindow().getDecorView(), R.id.toolbar_title));
        assertFalse(shown(m, R.id.ldLayout));
        assertFalse(shown(m, R.id.cdslLayout));
        assertTrue(shown(m, R.id.nsdlLayout));

        // single login into LD and CDSL: both sections, no NSDL
        Constants.IsSingleLogin = "YES";
        // With IsSingleLogin "YES" one session holds both the LD and the CDSL login.
        signInLd();
        Constants.ConLDFinYrs = currentFinancialYear();
        Constants.NSDL_Firms = "";
        Constants.ConNSDLUsrId = "";
        Constants.CDSL_Firms = "<CdslFirms/>";
        Constants.ConCDSLUsrId = "cdsluser1";
        m = menus();
        assertTrue(shown(m, R.id.ldLayout));
        assertTrue(shown(m, R.id.cdslLayout));
        assertFalse(shown(m, R.id.nsdlLayout));
    }

    @Test
    public void rowsFollowSettings() {
        Constants.IsRakshak = "";
        // MenuNames lists rows to hide, separated by "*"; a name with no matching row is ignored.
        Constants.MenuNames = "FS*CCM*UD*CM*IMPV"; // the CCM row isn't in the layout: nothing to hide
        LDMenus m = menus();
        assertFalse(shown(m, R.id.btnRakUtilTab1));
        assertFalse(shown(m, R.id.btnFinStat1));
        assertFalse(shown(m, R.id.btnUltDel1));
        assertFalse(shown(m, R.id.btnClientMaster));
        assertFalse(shown(m, R.id.btnInPerson));
        assertTrue(shown(m, R.id.btnNCS1));
        assertTrue(shown(m, R.id.PaymentReq1));

        // a single name; payment request switched off
        Constants.MenuNames = "NCS";
        // A getPaymentRequestValue of "No" hides the payment row even when the financial year
        // matches.
        Constants.getPaymentRequestValue = "No";
        m = menus();
        assertFalse(shown(m, R.id.btnNCS1));
        assertTrue(shown(m, R.id.btnFinStat1));
        assertFalse(shown(m, R.id.PaymentReq1));

        // the payment row only for the financial year of today
        Constants.getPaymentRequestValue = "";
        // A fixed year in place of today's hides the payment row, which compares ConLDFinYrs with
        // the device's date.
        Constants.ConLDFinYrs = "2024-2025";
        assertFalse(shown(menus(), R.id.PaymentReq1));
    }

    @Test
    public void birthdayGreetingOnTheDay() {
        Constants.CompName = "SYTAVEL SECURITIES PVT LTD";
        // A date of birth on another day and month brings no greeting.
        Constants.dob = "14/07/1985";
        menus();
        assertNull(ShadowDialog.getLatestDialog());

        Constants.dob = "14/03/1985"; // ConTodayDate is 14/03/2025
        menus();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        assertEquals("Happy Birthday", text(root, R.id.txt_title));
        assertEquals("Dear Rahul Sharma,", text(root, R.id.txt_dia));
        assertEquals("SYTAVEL SECURITIES PVT LTD", text(root, R.id.txt_Comp));
        assertTrue(text(root, R.id.txt_wish).startsWith("Wishes you a Very Happy Birthday"));
        // Showing the greeting records "yes" under "birthday" in the preferences.
        assertEquals("yes", prefs.getString("birthday", ""));
        // The yes button only closes the greeting.
        root.findViewById(R.id.btn_yes).performClick();
        assertFalse(dialog.isShowing());
    }

    private static PopupMenu openProfile(LDMenus m) {
        m.findViewById(R.id.userPro).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    @Test
    public void profilePopupLogsOut() {
        Constants.IsSingleLogin = "YES";
        // Saved users, so the test can see logout clear all preferences.
        prefs.edit().putString("user", "A1001").putString("cdsluser", "cdsluser1").commit();
        PopupMenu popup = openProfile(menus());
        Menu menu = popup.getMenu();
        assertEquals("Welcome Rahul Sharma", menu.findItem(R.id.userInfo).getTitle().toString());
        assertTrue(menu.findItem(R.id.changepassword).isVisible());
        assertTrue(menu.findItem(R.id.logouts).isVisible());

        // Calls the popup's listener directly, as a tap on the logout item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(R.id.logouts));
        AlertDialog dialog = awaitDialog();
        assertEquals("Are you sure you want to logout ?", messageOf(dialog));
        // The negative button is labelled YES and is the one that logs out.
        assertEquals("YES", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs the work the logout handler posted before its results are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getAll().isEmpty());
        assertEquals("Welcome Guest", Constants.UserName);
        assertEquals("Logout successfully", ShadowToast.getTextOfLatestToast());
        Intent login = awaitStarted();
        assertEquals(New_LD_Login_Screen.class.getName(), login.getComponent().getClassName());
        // the login screen starts a fresh task: back from it reaches no screen of the session
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }

    @Test
    public void profilePopupByLoginKind() {
        // change password opens its screen and closes the menus
        Constants.IsSingleLogin = "YES";
        LDMenus m = menus();
        PopupMenu popup = openProfile(m);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.changepassword));
        assertEquals(LDChangepassword.class.getName(), awaitStarted().getComponent().getClassName());
        // Change password finishes LDMenus as it starts the new screen.
        assertTrue(m.isFinishing());

        // without the single login: no logout and no change of password
        Constants.IsSingleLogin = "";
        Menu menu = openProfile(menus()).getMenu();
        assertFalse(menu.findItem(R.id.logouts).isVisible());
        assertFalse(menu.findItem(R.id.changepassword).isVisible());
    }

    @Test
    public void backReturnsToMainActivity() {
        prefs.edit().putString("user", "A1001").commit();
        LDMenus m = menus();
        m.onBackPressed();
        assertTrue(m.isFinishing());
        // Back sets Cdsltxtpar to "Stop1" as it leaves.
        assertEquals("Stop1", Constants.Cdsltxtpar);
        Intent intent = awaitStarted();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // MainActivity starts as a new task that clears the old one, so back cannot reach the
        // menus again.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }
}
