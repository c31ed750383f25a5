/*
 * Exercises the client-master flow reached from LDMenus: the jobbing list in CLientMasterMenus,
 * the three screens its buttons open, their popup menus and logout. Data comes either from the
 * test server after signInLd, with Constants.LD_UID choosing the client, or from JSON written
 * straight into Constants fields before a screen opens. Started intents are taken from Robolectric
 * and built with start, so every screen of one flow runs inside the same test. Masked fields are
 * compared through their transformation methods, and the other fields as raw text.
 */
package com.sytavel.drawerwithswipetabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.sytavel.Common.Constants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The client-master screens, opened by LDMenus' client-master row for the client. */
public class ClientMasterTest extends ServerTestCase {

    private Activity clientMasterOf(String client) {
        signInLd();
        // The client is set after sign-in and before the menu row is tapped, so it is already in
        // place when the client-master screen loads.
        Constants.LD_UID = client;
        return openFromMenus(R.id.btnClientMaster);
    }

    /** Taps the menu button and starts the screen it opens. */
    private static Activity openFrom(Activity menus, int button) {
        menus.findViewById(button).performClick();
        // getNextStartedActivity also removes the intent from Robolectric's record, so each call
        // returns the next launch and not the same one again.
        return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static List<String> jobbingRows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Rows are built with getView and not read from the child views, so no layout pass is
        // needed. Each row becomes "exchange percent minimum".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.txtJobExch) + " " + text(row, R.id.txtJobPer) + " " + text(row, R.id.txtJobMin));
        }
        return rows;
    }

    private static String shown(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        return view.getTransformationMethod().getTransformation(view.getText(), view).toString();
    }

    @Test
    public void brokerageClientInfoFatcaAndMasterRowsShown() {
        Activity menus = clientMasterOf("A1001");
        ListView jobbing = menus.findViewById(R.id.lstJobing);
        waitUntil(() -> jobbing.getAdapter() != null);
        // Figures are expected at two decimals; for example, NFO's minimum comes back as 20.00.
        assertEquals(List.of("BSE 0.05 0.02", "NFO 0.02 20.00", "NSE 0.03 0.01"), jobbingRows(jobbing));
        // The marquee stays hidden when there are jobbing rows; the no-record test expects it
        // shown instead.
        assertEquals(View.GONE, menus.findViewById(R.id.lblmarquee).getVisibility());

        Activity info = openFrom(menus, R.id.btnClmClientInfo);
        assertEquals("A1001", text(info.getWindow().getDecorView(), R.id.txtbackOfficeId));
        assertEquals("RAHUL SHARMA", text(info.getWindow().getDecorView(), R.id.txtfullName));
        assertEquals("HO", text(info.getWindow().getDecorView(), R.id.txtBranchCode));
        assertEquals("18/04/2016", text(info.getWindow().getDecorView(), R.id.txtdateofOpening));
        assertEquals("23/07/1985", text(info.getWindow().getDecorView(), R.id.txtDob));
        // The two telephone numbers are joined with spaces, and a trailing space is kept, so the
        // comparison includes it.
        assertEquals("022-26401234 26405678 ", text(info.getWindow().getDecorView(), R.id.txtaddTelephone));
        assertEquals("**********", shown(info, R.id.txtPanNo));
        assertEquals("**********", shown(info, R.id.txtmobileNo));
        // The email is expected to keep its first two characters and its domain, with the rest of
        // the name part replaced by asterisks.
        assertEquals("ra**********@mail.example", text(info.getWindow().getDecorView(), R.id.txtemailId));

        Activity fatca = openFrom(menus, R.id.btnClmFatcka);
        assertEquals("A1001", text(fatca.getWindow().getDecorView(), R.id.txtbackOfficeId));
        assertEquals("RAHUL SHARMA", text(fatca.getWindow().getDecorView(), R.id.txtfullName));
        assertEquals("23/07/1985", text(fatca.getWindow().getDecorView(), R.id.txtdateofBirth));
        assertEquals("Passport", text(fatca.getWindow().getDecorView(), R.id.txtIdType2));
        // A missing third ID type is expected as "N.A.", a different placeholder from the "NA" the
        // profile screen uses.
        assertEquals("N.A.", text(fatca.getWindow().getDecorView(), R.id.txtIdType3));

        Activity master = openFrom(menus, R.id.btnClmClientMaster);
        View root = master.getWindow().getDecorView();
        // The master screen shows the name in mixed case, while the client-info and FATCA screens
        // show it in upper case.
        assertEquals("Rahul Sharma", text(root, R.id.txtclientName));
        assertEquals("A1001", text(root, R.id.txtbackofficeCode));
        assertEquals("T1001", text(root, R.id.txtTerminalcode));
        assertEquals("1001", text(root, R.id.txtIvrcode));
        assertEquals("10011001", text(root, R.id.txtbseWebx));
        // The address lines are expected to be joined by three spaces each.
        assertEquals("Flat 12, Sea View   Carter Road   Bandra West", text(root, R.id.txtAddress));
        assertEquals("23/07/1985", text(root, R.id.txtdob));
    }

    @Test
    public void noRecordsFoundForAClientWithout() {
        // For a client with no jobbing rows, the marquee becomes visible and no adapter is ever
        // set.
        Activity menus = clientMasterOf("A1002");
        waitUntil(() -> menus.findViewById(R.id.lblmarquee).getVisibility() == View.VISIBLE);
        assertNull(((ListView) menus.findViewById(R.id.lstJobing)).getAdapter());

        openFrom(menus, R.id.btnClmFatcka);
        assertEquals("No Record Found", messageOf(awaitDialog()));
        // The dialog is dismissed first, so the next awaitDialog finds the following screen's
        // dialog.
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // An empty GT array written straight into Constants stands in place of the fetched master
        // data, so the screen is expected to show the no-record dialog.
        Constants.clientMaster = "{\"GT\":[]}";
        openFrom(menus, R.id.btnClmClientMaster);
        assertEquals("No Record Found", messageOf(awaitDialog()));
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Constants.ClmClientDetail = "{\"GT\":[]}";
        openFrom(menus, R.id.btnClmClientInfo);
        assertEquals("No Record Found", messageOf(awaitDialog()));
    }

    @Test
    public void jobbingDefaultsForBlankAndNullFigures() {
        signInLd();
        // This data has a blank exchange name, a null percent and a missing minimum. They are
        // expected as NA, 0.00 and 0.00, and a value like 0.5 is padded to 0.50.
        Constants.ClmBrockerageDetails = "{\"GT\":[{\"CEXCHANGE\":\" \",\"NJOBBPERCENT\":\"0.5\"},"
                + "{\"CEXCHANGE\":\"MCX\",\"NJOBBPERCENT\":null,\"NJOBBMIN\":\"3\"}]}";
        // The screen is built directly and not opened through LDMenus, so the list shows the JSON
        // written just above.
        ListView jobbing = Robolectric.buildActivity(CLientMasterMenus.class).setup().get().findViewById(R.id.lstJobing);
        waitUntil(() -> jobbing.getAdapter() != null);
        assertEquals(List.of("NA 0.50 0.00", "MCX 0.00 3.00"), jobbingRows(jobbing));
    }

    @Test
    public void popupMenusOpenMenusAndLogOut() {
        Activity menus = clientMasterOf("A1001");
        Activity info = openFrom(menus, R.id.btnClmClientInfo);
        // The profile image's popup is expected to greet the signed-in client by name.
        info.findViewById(R.id.userPro).performClick();
        assertEquals("Welcome Rahul Sharma",
                ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.userInfo).getTitle().toString());
        // By default, only the menuss item of the header popup is visible, while logout and refrr
        // are hidden.
        menuButton(info).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        assertTrue(menu.findItem(R.id.menuss).isVisible());
        assertFalse(menu.findItem(R.id.logout).isVisible());
        assertFalse(menu.findItem(R.id.refrr).isVisible());
        // The popup's listener is called directly, just as a tap on the item would call it.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(R.id.menuss));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LDMenus.class.getName(), started.getComponent().getClassName());
        // Masking with FLAG_ACTIVITY_CLEAR_TOP checks only that flag, whatever other flags the
        // intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // With single login set to YES, the logout item is expected to be visible.
        Constants.IsSingleLogin = "YES";
        Context app = RuntimeEnvironment.getApplication();
        for (int button : new int[] {R.id.btnClmClientInfo, R.id.btnClmFatcka}) {
            // A CDSL user is saved again before each round, because logout is expected to clear
            // MyPass entirely.
            app.getSharedPreferences("MyPass", Context.MODE_PRIVATE).edit().putString("cdsluser", "cdsluser1").commit();
            menuButton(openFrom(menus, button)).performClick();
            popup = ShadowPopupMenu.getLatestPopupMenu();
            assertTrue(popup.getMenu().findItem(R.id.logout).isVisible());
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.logout));
            assertEquals("Are you sure you want to logout ?", messageOf(awaitDialog()));
            // Logout is expected from the negative button of this confirmation dialog.
            awaitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Intent login = awaitStarted();
            assertEquals(New_LD_Login_Screen.class.getName(), login.getComponent().getClassName());
            // the login screen starts a fresh task: back from it reaches no screen of the session
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
            assertTrue(app.getSharedPreferences("MyPass", Context.MODE_PRIVATE).getAll().isEmpty());
            assertEquals("Welcome Guest", Constants.UserName);
            // Logout is also expected to reset UserName to the guest greeting and to show a
            // confirmation toast.
            assertEquals("Logout successfully", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void clientInfoFilledPastAMissingDate() throws Exception {
        // a null date of birth, and an empty opening date in the stored record
        server.db().createStatement().executeUpdate("UPDATE CLIENT SET DDATEOFBIRTH = NULL WHERE CCLIENTCODE = 'A1002'");
        Activity menus = clientMasterOf("A1002");
        // This blanks the opening date inside the stored JSON after the screens have loaded, so
        // the info screen has to handle an empty date string.
        Constants.ClmClientDetail = Constants.ClmClientDetail.replace("2019-08-01T00:00:00", "");
        View info = openFrom(menus, R.id.btnClmClientInfo).getWindow().getDecorView();
        // The fields after the missing dates are still expected to fill in.
        assertEquals("Female", text(info, R.id.txtGender));
        assertEquals("PRIYA NAIR", text(info, R.id.txtfullName));
    }

    /** The header's menu image, wired to showPopup by android:onClick. */
    private static View menuButton(Activity screen) {
        // This matches views whose content description contains "Menu", ignoring case. Exactly one
        // match is required, so a second view with such a description would fail the test.
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, "Menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, found.size());
        return found.get(0);
    }
}
