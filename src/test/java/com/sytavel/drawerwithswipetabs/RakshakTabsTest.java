/*
 * Exercises the three pages of RakshakMain against the test server: the utilization figures with
 * their date pick and refresh switch, the stock and span margin lists with their popups, and the
 * option history each page records. open goes through LDMenus, so the real snapshot reply is
 * stored in Constants.ConRak, while reopen builds RakshakMain again on a reply the test has
 * edited. show and swipe keep main and pager current and wait until the wanted page's fragment has
 * a view, finding it by the tag FragmentPagerAdapter gives it. Pages load their data off the main
 * thread, so results are always awaited with waitUntil or loaded. sql and count read and write the
 * server's tables directly.
 */
package com.sytavel.drawerwithswipetabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.sytavel.Common.Constants;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** RakshakMain's tabs (Utilization, Stock Detail, Span Margin) on the snapshot LDMenus' Rakshak row stores. */
public class RakshakTabsTest extends ServerTestCase {
    /**
     * The utilization figures in screen order; texts joins them with "|" so one string compares
     * all eight.
     */
    private static final int[] FIGURES = {R.id.txtRakNtMrg, R.id.txtRakFinanc, R.id.txtRakDmtStk, R.id.txtRakColl,
            R.id.txtRakPoa, R.id.txtRakUMOnFinBal, R.id.txtRakUMOnNetMrg, R.id.txtRakPerUtil};
    /**
     * Set by show; swipe and fragment read both fields, so a screen must be opened first.
     */
    private RakshakMain main;
    private ViewPager pager;

    /** Opens RakshakMain through LDMenus' Rakshak row (rakHandler keeps the MoClientSnapShot reply in Constants.ConRak). */
    private View open(int tab) {
        return show((RakshakMain) openFromMenus(R.id.btnRakUtilTab1), tab);
    }

    /** Starts RakshakMain again, on the reply in Constants.ConRak as the test altered it. */
    private View reopen(int tab) {
        return show(Robolectric.buildActivity(RakshakMain.class).setup().get(), tab);
    }

    private View show(RakshakMain screen, int tab) {
        main = screen;
        pager = main.findViewById(R.id.rakPager);
        return swipe(tab);
    }

    private View swipe(int tab) {
        pager.setCurrentItem(tab, false);
        // The fragment exists only once the adapter has created that page, and its view only after
        // that, so the wait covers both.
        waitUntil(() -> fragment(tab) != null && fragment(tab).getView() != null);
        return fragment(tab).getView();
    }

    private Fragment fragment(int tab) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", which
        // finds a fragment without going through the adapter.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.rakPager + ":" + tab);
    }

    private static String texts(View root, int... ids) {
        String s = "";
        for (int id : ids) {
            // The separator is added only once s holds text, so one id gives its text alone and
            // three give "a|b|c".
            s += (s.isEmpty() ? "" : "|") + text(root, id);
        }
        return s;
    }

    private static ListView loaded(View tab, int list, int rows) {
        ListView view = tab.findViewById(list);
        // Waits for an adapter with exactly rows entries, so the caller can read every position at
        // once.
        waitUntil(() -> view.getAdapter() != null && view.getAdapter().getCount() == rows);
        return view;
    }

    private static String row(ListView list, int position, int... ids) {
        return texts(list.getAdapter().getView(position, null, list), ids);
    }

    private static View popup(ListView list, int position) {
        // The tap passes no view, only the position; the popup opened is the latest dialog.
        list.performItemClick(null, position, position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }

    /**
     * Binds the arguments in order from 1 with setObject; the caller closes the statement.
     */
    private PreparedStatement sql(String sql, Object... args) throws SQLException {
        PreparedStatement ps = server.db().prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            ps.setObject(i + 1, args[i]);
        }
        return ps;
    }

    /** OPTIONHISTORY rows of the menu, recorded for client A1001 of firm 1 as the tabs send them. */
    private int count(String menu) {
        try (PreparedStatement ps = sql("SELECT COUNT(*) FROM OPTIONHISTORY WHERE CMENUNAME = ? AND CFIRMNUMBER = ? AND COPERATOR = ?"
                + " AND CMENULEVELNAME = ? AND NACCESSEDFROM = ? AND CFINANCIALYEAR = ? AND CBRANCHID = ?",
                menu, "1", "A1001", "Query Data", 5, "2024-2025", "HO"); ResultSet rs = ps.executeQuery()) {
            rs.next();
            return rs.getInt(1);
        } catch (SQLException e) {
            // Rethrown as the unchecked AssertionError, so count can be called inside waitUntil
            // conditions and a database error still fails the test.
            throw new AssertionError(e);
        }
    }

    @Test
    public void utilizationShowsSnapshotAndFetchesOnDateAndSwitch() throws Exception {
        signInLd();
        View util = open(0);
        waitUntil(() -> !text(util, R.id.txtRakPerUtil).isEmpty());
        assertEquals("877244.37|834651.07|77017.00|13781.30|28812.00|718830.00|718830.00|81.94", texts(util, FIGURES));
        assertEquals("14/03/2025", text(util, R.id.txtRakDt));

        util.findViewById(R.id.txtRakDt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 2 picks the third month and the field then shows "13/03/2025".
        picker.updateDate(2025, 2, 13);
        // the server answers only once the test lets go of it: the pick must not wait for the reply
        synchronized (server) {
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Leaving the synchronized block releases the server, and only then can the new figures
        // arrive.
        waitUntil(() -> texts(util, FIGURES).startsWith("900060.46"));
        assertEquals("900060.46|857988.52|76116.25|13553.31|28518.63|621420.00|621420.00|69.04", texts(util, FIGURES));
        assertEquals("13/03/2025", text(util, R.id.txtRakDt));
        // The picked date is also written into the stored reply, as its seventh "~" field.
        assertEquals("13/03/2025", Constants.ConRak.split("~")[6]);

        // a receipt booked since: the switch fetches a new snapshot for the date shown
        try (PreparedStatement ps = sql("INSERT INTO LEDGER VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                "1", "A1001", "NSE", java.sql.Date.valueOf("2025-03-13"), "RC0099", "Cheque received", 0, 10000, "N")) {
            ps.executeUpdate();
        }
        Switch refresh = util.findViewById(R.id.mySwitch);
        // The receipt of 10000 raises net margin from 900060.46 to 910060.46 and financing from
        // 857988.52 to 867988.52, and utilization falls from 69.04 to 68.28.
        refresh.setChecked(true);
        waitUntil(() -> texts(util, FIGURES).startsWith("910060.46"));
        assertEquals("910060.46|867988.52|76116.25|13553.31|28518.63|621420.00|621420.00|68.28", texts(util, FIGURES));
        // The switch turns itself off again and shows a toast once the refresh runs.
        waitUntil(() -> !refresh.isChecked() && "Refreshing Data".equals(ShadowToast.getTextOfLatestToast()));
        // the reply gives both controls back, for a second refresh or a date pick
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(refresh.isEnabled());
        assertTrue(util.findViewById(R.id.txtRakDt).isEnabled());
    }

    @Test
    public void datePickWithoutNetworkGivesTheControlsBack() {
        signInLd();
        View util = open(0);
        waitUntil(() -> !text(util, R.id.txtRakPerUtil).isEmpty());
        // With no active network the screen shows the no-connection alert in place of the request.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        util.findViewById(R.id.txtRakDt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog alert = awaitDialog();
        assertEquals("Not Internet Connection", messageOf(alert));
        // After the alert is confirmed, the switch and the date field must be usable again.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(util.findViewById(R.id.mySwitch).isEnabled());
        assertTrue(util.findViewById(R.id.txtRakDt).isEnabled());
    }

    @Test
    public void stockDetailRowsTotalsAndPopup() {
        signInLd();
        // Page 1 is the stock list, with one row each for ALPHA, CITY and GAMMA.
        ListView list = loaded(open(1), R.id.lstRakStockMrgn, 3);
        int[] row = {R.id.txtSMScrip, R.id.txtSMIsin, R.id.txtSMTotal, R.id.txtSMStkValn};
        assertEquals("ALPHA STEEL LTD|INE101A01011|30|19414.4", row(list, 0, row));
        assertEquals("CITY BANK LTD|INE103A01017|25|9397.6", row(list, 1, row));
        assertEquals("GAMMA CHEMICALS LTD|INE106A01010|100|0.0", row(list, 2, row));
        // The popup repeats the row's four values and adds the other stock details; the last three
        // are totals, and 77017.00 matches the demat stock figure on the utilization page.
        assertEquals("GAMMA CHEMICALS LTD|INE106A01010|100|0.0|129.75|0.000| : 0| : 100| : 0| : 00:00:00| : | : 155.00| : 30.00| : 77017.00",
                texts(popup(list, 2), R.id.SMDetail, R.id.lblSMScrCd, R.id.lblSMTotal, R.id.lblSMStkValn, R.id.lblSMBseRt, R.id.lblSMNseRt,
                        R.id.txtSMLogStk, R.id.txtSMCollaStk, R.id.txtSMPoaStk, R.id.txtSMBseMdfTime, R.id.txtSMNseMdfTime,
                        R.id.txtstk, R.id.txttotalstk, R.id.txttotalstkvalu));
        // The progress bar is hidden once loading is done.
        waitUntil(() -> fragment(1).getView().findViewById(R.id.RSTpgBarMenu).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void stockDetailAfterRefreshReadsZippedStock() {
        signInLd();
        loaded(open(1), R.id.lstRakStockMrgn, 3);
        String[] reply = Constants.ConRak.split("~", -1);
        // Field 5 of the stored reply set to "No Internet", together with Refresh "Clear", makes
        // the reopened page take its rows another way; it still lists the same three and sets
        // Refresh to "Done".
        reply[5] = "No Internet";
        Constants.ConRak = String.join("~", reply);
        Constants.Refresh = "Clear";
        ListView list = loaded(reopen(1), R.id.lstRakStockMrgn, 3);
        assertEquals("CITY BANK LTD|25", row(list, 1, R.id.txtSMScrip, R.id.txtSMTotal));
        assertEquals("Done", Constants.Refresh);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The trailing space is part of the toast text.
        assertEquals("Check Internet Connection ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void spanMarginSortedTotalsAndPopupColours() {
        signInLd();
        open(0);
        String[] reply = Constants.ConRak.split("~", -1);
        // reply[4] holds the span rows as {"GT":[{...},{...}]}; cutting 8 characters from the
        // front and 3 from the end leaves the objects joined by "},{", and these are split,
        // reversed and rejoined into the same JSON in reverse order.
        List<String> rows = Arrays.asList(reply[4].substring(8, reply[4].length() - 3).split("\\},\\{"));
        Collections.reverse(rows);
        reply[4] = "{\"GT\":[{" + String.join("},{", rows) + "}]}";
        Constants.ConRak = String.join("~", reply);
        // Reversed input still comes out sorted by scrip name, which shows the order comes from
        // the screen.
        ListView list = loaded(reopen(2), R.id.lstRakSpanMrg, 4);
        int[] row = {R.id.txtRScrip, R.id.txtRPrice, R.id.txtROt, R.id.txtRSpnMrg, R.id.txtRMtmpl};
        assertEquals("ALPHA STEEL 27MAR2025 FUT|0.00||109800.0|27500.00", row(list, 0, row));
        assertEquals("NIFTY 27MAR2025 22000 PE|22000.00|PO|0.0|-2250.00", row(list, 1, row));
        assertEquals("NIFTY 27MAR2025 22500 CE|22500.00|CO|202500.0|2625.00", row(list, 2, row));
        assertEquals("NIFTY 27MAR2025 FUT|0.00||404280.0|27750.00", row(list, 3, row));
        // Futures show price and quantity in white, puts (PO) in green and calls (CO) in yellow.
        int[] colours = {Color.WHITE, Color.GREEN, Color.YELLOW, Color.WHITE};
        String[] codes = {"ALPHA25MARFUT", "NIFTY25MAR22000PE", "NIFTY25MAR22500CE", "NIFTY25MARFUT"};
        for (int i = 0; i < 4; i++) {
            View popup = popup(list, i);
            assertEquals(codes[i], text(popup, R.id.lblRScrCd));
            assertEquals(colours[i], ((TextView) popup.findViewById(R.id.lblRPrice)).getCurrentTextColor());
            assertEquals(colours[i], ((TextView) popup.findViewById(R.id.lblRQt)).getCurrentTextColor());
            // The last three figures are totals and are the same whichever row is tapped.
            assertEquals(" : 716580.00| : 2250.00| : 55625.00", texts(popup, R.id.txtRTSM, R.id.txtRTMVM, R.id.txtRTMTMPL));
        }
        assertEquals(" : 75| : 8250.0| : 0| : 0| : 75|2250.00",
                texts(popup(list, 1), R.id.txtRNetQty, R.id.txtRNetVal, R.id.txtRTPQ, R.id.txtRTMQ, R.id.txtRBFQty, R.id.lblRMVM));
    }

    @Test
    public void clientWithoutHoldingsOrPositions() {
        signInLd();
        // Firm 2's client B2001 has margin and nothing else, so every figure but the first two is
        // zero.
        Constants.ConLDFirmNum = "2";
        Constants.LD_UID = "B2001";
        Constants.TerminalCode = "T2001";
        View util = open(0);
        waitUntil(() -> !text(util, R.id.txtRakPerUtil).isEmpty());
        assertEquals("91750.00|91750.00|0.00|0.00|0.00|0.00|0.00|0.00", texts(util, FIGURES));
        View stock = swipe(1);
        // With no holdings the stock page shows its marquee and never sets an adapter.
        waitUntil(() -> stock.findViewById(R.id.lblmarquee).getVisibility() == View.VISIBLE);
        assertNull(((ListView) stock.findViewById(R.id.lstRakStockMrgn)).getAdapter());
        View span = swipe(2);
        waitUntil(() -> span.findViewById(R.id.lblmarquee).getVisibility() == View.VISIBLE);
        assertEquals("No Records Found", text(span, R.id.lblmarquee));
        assertEquals(View.INVISIBLE, span.findViewById(R.id.RSPpgBarMenu).getVisibility());
    }

    @Test
    public void optionHistoryRecordedEachTimeATabResumes() {
        signInLd();
        open(0);
        // Opening shows page 0 and the pager also builds its neighbour, page 1, so each is
        // recorded once.
        waitUntil(() -> count("Utilization Tab") == 1 && count("Stock Detail Tab") == 1);
        swipe(2);
        waitUntil(() -> count("Span Margin Tab") == 1);
        swipe(0);
        // Swiping back resumes page 0 and adds a second Utilization row, while Stock Detail stays
        // at one.
        waitUntil(() -> count("Utilization Tab") == 2);
        Instrumentation app = InstrumentationRegistry.getInstrumentation();
        app.callActivityOnPause(main);
        app.callActivityOnResume(main);
        // Pausing and resuming the activity resumes the attached pages 0 and 1 only, so Span
        // Margin stays at one.
        waitUntil(() -> count("Utilization Tab") == 3 && count("Stock Detail Tab") == 2);
        assertEquals(1, count("Span Margin Tab"));
        // GCNOSReport records its own option history entry under its menu name.
        Constants.ConGCNOSRep = "{\"GT\":[]}";
        Robolectric.buildActivity(GCNOSReport.class).setup();
        waitUntil(() -> count("Portfolio Cash Market Cost Basis Tab") == 1);
    }
}
