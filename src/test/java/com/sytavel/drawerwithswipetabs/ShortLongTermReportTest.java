/*
 * Drives ShortLongTermReport against the local server. submitted() calls getShortTermLongTerm
 * directly and stores the parts of the reply in Constants, where the report reads them when open()
 * builds it. Tests then check the rendered rows, the coloured totals, the search filter and the
 * detail dialog. They trigger refreshes through the SwipeRefreshLayout listener or the overflow
 * menu, and follow the PDF share from the confirmation dialog to the chooser Intent. Each test
 * keeps the built activity in report so the @After can stop its Volley queue.
 */
package com.sytavel.drawerwithswipetabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.sytavel.Common.AndroidUtils;
import com.sytavel.Common.Constants;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.ksoap2.serialization.PropertyInfo;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The report ShortLongTerm opens, its totals, search, detail popup, refresh and PDF share. */
public class ShortLongTermReportTest extends ServerTestCase {
    /**
     * Set by open() and refreshedRows, and read by stopVolley after each test.
     */
    private ShortLongTermReport report;

    @After
    public void stopVolley() {
        // Stops the report's Volley dispatchers so they can't keep running after the test ends;
        // the null checks cover tests that never built a report.
        if (report != null && report.requestQueue != null) {
            report.requestQueue.stop();
        }
    }

    private static PropertyInfo param(String name, String value) {
        PropertyInfo p = new PropertyInfo();
        p.setName(name);
        p.setValue(value);
        return p;
    }

    /** What ShortLongTerm leaves for A1001's detailed report with charges, 01/04/2024 to 14/03/2025. */
    private void submitted() {
        signInLd();
        Constants.GlobalStartDate = "01/04/2024";
        Constants.GlobalEndDate = "14/03/2025";
        Constants.shortReportType = "ShortTermLongTerm";
        Constants.shortlongSelection = "Y";
        Constants.shortlongAngleSelection = "900";
        // The reply is split on '~'; split takes a regex, hence the escape. Index 2 holds the JSON
        // rows the report renders and index 3 the status message, the same two fields
        // ShortLongTermTest sees ShortLongTerm store.
        String[] data = AndroidUtils.callWebService("getShortTermLongTerm", new PropertyInfo[]{
            param("lcFirmNumber", "1"), param("ldStartdate", Constants.GlobalStartDate),
            param("ldEnddate", Constants.GlobalEndDate), param("lcIncludeCharges", "Y"), param("lnAngleselection", "900"),
            param("lcClientcode", "A1001"), param("lcBranchId", "HO"), param("lcFinancialYear", Constants.ConLDFinYrs),
            param("lcDataString", Constants.LD_ConStr), param("lcMenuName", Constants.shortReportType)}).split("\\~");
        Constants.ShortLongMessage = data[3];
        Constants.shortlongFileName = data[2];
    }

    private View open() {
        // setup() takes the activity through create, start, resume and visible, so the report's
        // load begins here and the list fills later, off the main thread.
        report = Robolectric.buildActivity(ShortLongTermReport.class).setup().get();
        return report.getWindow().getDecorView();
    }

    private static ListView awaitList(View root) {
        ListView list = root.findViewById(R.id.lstGDList);
        // The adapter is set only once a reply has been parsed. Tests clear it with
        // setAdapter(null) so they can wait for the next load.
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built straight from the adapter with no recycled view, so no layout pass
            // of the ListView is needed.
            View row = list.getAdapter().getView(i, null, list);
            // The scrip name, short, long and fourth columns are joined by single spaces, so a
            // blank name leaves a leading space, as in the summary test.
            rows.add(text(row, R.id.txtSLScrip) + " " + text(row, R.id.txtSLShort) + " " + text(row, R.id.txtSLLong)
                    + " " + text(row, R.id.txtSLSpec));
        }
        return rows;
    }

    private static void assertTotal(View root, int id, String value, int colour) {
        TextView view = root.findViewById(id);
        assertEquals(value, view.getText().toString());
        // The colour resource is resolved through the view's context, so the comparison uses the
        // same ARGB value the report applied.
        assertEquals(root.getContext().getColor(colour), view.getCurrentTextColor());
    }

    private static Dialog tap(ListView list, int position) {
        // performItemClick fires the list's OnItemClickListener with a freshly built row. Whatever
        // dialog that opens is then Robolectric's latest recorded one.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return ShadowDialog.getLatestDialog();
    }

    private static int background(View view) {
        Drawable d = view.getBackground();
        // Returns the colour of a ColorDrawable, the default colour of a GradientDrawable, and 0
        // for any other background or none at all.
        return d instanceof ColorDrawable ? ((ColorDrawable) d).getColor()
                : d instanceof GradientDrawable ? ((GradientDrawable) d).getColor().getDefaultColor() : 0;
    }

    @Test
    public void rowsTotalsSearchAndDetailPopup() {
        submitted();
        View root = open();
        ListView list = awaitList(root);
        // Worked totals: the fourth column sums to 569.32 - 469.77 + 186.85 = 286.40, shown as
        // 286.4 in green. Short is -5392.8 in red, long is 0.0 in white, and the final total is
        // 286.4 - 5392.8 + 0 = -5106.4 in red.
        assertEquals(List.of("DELTA PHARMA LTD -5392.80 0.0 0.0", "EAST INFRA LTD 0.00 0.0 569.32",
                "EAST INFRA LTD 0.00 0.0 -469.77", "EAST INFRA LTD 0.00 0.0 186.85"), rows(list));
        assertTotal(root, R.id.txtlblprof, "286.4", R.color.green);
        assertTotal(root, R.id.txtTotShrt, "-5392.8", R.color.red);
        assertTotal(root, R.id.txtTotLng, "0.0", R.color.white);
        assertTotal(root, R.id.txtFinalTot, "-5106.4", R.color.red);

        ((EditText) root.findViewById(R.id.search)).setText("delta");
        assertEquals(1, list.getAdapter().getCount());
        View popup = tap(list, 0).getWindow().getDecorView();
        // txtnar is read from root, not the popup, so tapping a row also writes the scrip name
        // onto the report screen.
        assertEquals("DELTA PHARMA LTD", text(root, R.id.txtnar));
        assertEquals("500104", text(popup, R.id.lblGDScrCd));
        assertEquals("-5392.80", text(popup, R.id.lblshorTerm));
        assertEquals(root.getContext().getColor(R.color.red), background(popup.findViewById(R.id.lblshorTerm)));
        assertEquals("0.0", text(popup, R.id.lbllongTerm));
        // A zero long-term figure gets no background, while the negative short-term figure above
        // it is red.
        assertNull(popup.findViewById(R.id.lbllongTerm).getBackground());
        assertEquals(" : 603.90", text(popup, R.id.txtboughtRate));
        assertEquals(" : 42919.20", text(popup, R.id.txtsoldAmount));
        assertEquals(" : 05,Feb 2024", text(popup, R.id.txtbuyDate));
        assertEquals(" : 16,Sep 2024", text(popup, R.id.txtsellDate));
    }

    @Test
    public void pullToRefreshShowsANewSale() throws Exception {
        submitted();
        View root = open();
        ListView list = awaitList(root);
        // The sale is inserted straight into the server's database after the first load, so only a
        // refresh can bring it into the list.
        try (PreparedStatement ps = server.db().prepareStatement(
                "INSERT INTO SAUDA VALUES ('1', 'NSE', 'EQ', NULL, ?, 'T0021', ?, '500103', 'S', 15, 1150.00, 0, 0)")) {
            ps.setString(1, "A1001");
            ps.setDate(2, Date.valueOf("2025-03-13"));
            ps.executeUpdate();
        }
        refresh(root);
        // Requiring the toast and the fifth row together makes sure the refreshed data is being
        // read, not the earlier adapter.
        waitUntil(() -> "Data Refreshed".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 5);
        assertEquals("CITY BANK LTD 0.00 2907.39 0.0", rows(list).get(0));
        assertTotal(root, R.id.txtTotLng, "2907.39", R.color.green);
        // Worked total: the new long 2907.39 plus the unchanged short -5392.8 and fourth column
        // 286.4 gives -2199.01.
        assertTotal(root, R.id.txtFinalTot, "-2199.01", R.color.red);
    }

    /** Submits ShortLongTerm from the picked start date and form (0 detailed, 1 summarized), then refreshes the report it opens by pulling it down and from its menu. */
    private void refreshedRows(String start, int form, int shown) throws Exception {
        // The period and form are picked on ShortLongTerm's widgets before submitting. The row
        // count taken before any refresh shows which choice applied, and both refreshes must
        // reproduce it exactly.
        signInLd();
        Activity screen = Robolectric.buildActivity(ShortLongTerm.class).setup().get();
        ((EditText) screen.findViewById(R.id.txtCDSLStDt)).setText(start);
        ((Spinner) screen.findViewById(R.id.spnExchange)).setSelection(form);
        screen.findViewById(R.id.btnNDSubmit).performClick();
        report = (ShortLongTermReport) start(awaitStarted());
        View root = report.getWindow().getDecorView();
        ListView list = awaitList(root);
        List<String> before = rows(list);
        assertEquals(shown, before.size());
        // Clearing the adapter and the toast means the next wait can only succeed on a fresh load.
        list.setAdapter(null);
        ShadowToast.reset();
        refresh(root);
        waitUntil(() -> "Data Refreshed".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter() != null);
        assertEquals(before, rows(list));
        list.setAdapter(null);
        ShadowToast.reset();
        // showPopup is called directly with root as its anchor. The menu it shows is fetched from
        // ShadowPopupMenu and its refresh item is invoked through the click listener.
        report.showPopup(root);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.refrr));
        waitUntil(() -> "Data Refreshed".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter() != null);
        assertEquals(before, rows(list));
        // logging out from either screen opens the login screen in a fresh task
        Constants.IsSingleLogin = "YES";
        // The logout path is checked from both the report's menu and the form's menu. The
        // preference is written before each pass because logging out empties it.
        for (Consumer<View> show : List.<Consumer<View>>of(report::showPopup, ((ShortLongTerm) screen)::showPopup)) {
            screen.getSharedPreferences("MyPass", Context.MODE_PRIVATE).edit().putString("cdsluser", "cdsluser1").commit();
            show.accept(root);
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.logout));
            // Pressing the negative button here is what carries the logout through, as the login
            // Intent that follows shows.
            awaitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Intent login = awaitStarted();
            assertEquals(New_LD_Login_Screen.class.getName(), login.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
            assertTrue(screen.getSharedPreferences("MyPass", Context.MODE_PRIVATE).getAll().isEmpty());
        }
    }

    @Test
    public void refreshKeepsThePickedPeriodAndForm() throws Exception {
        // The later start with the detailed form yields one row and the earlier start with the
        // summarized form two. A refresh that fell back to other settings would change the rows.
        refreshedRows("01/10/2024", 0, 1);
        refreshedRows("01/04/2024", 1, 2);
    }

    /** Pulls the list down: SwipeRefreshLayout calls its OnRefreshListener, which it keeps private. */
    private static void refresh(View root) throws Exception {
        // getDeclaredField throws NoSuchFieldException if SwipeRefreshLayout has no field of that
        // name, failing every test that refreshes.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(root.findViewById(R.id.swipeToRefresh))).onRefresh();
    }

    @Test
    public void pdfMadeByServerDownloadedAndShared() throws Exception {
        // External storage is marked mounted so the downloaded PDF can be saved before it is
        // shared.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        submitted();
        View root = open();
        ListView list = awaitList(root);
        // a share tried offline leaves the next refresh reading the report
        ConnectivityManager net = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = net.getActiveNetworkInfo();
        // With no active network, the share stops at the connectivity message instead of making a
        // request.
        shadowOf(net).setActiveNetworkInfo(null);
        root.findViewById(R.id.downloadPdf).performClick();
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected message includes its trailing space.
        waitUntil(() -> "No Internet Connection ".equals(messageOf(awaitDialog())));
        shadowOf(net).setActiveNetworkInfo(online);
        // After the network is restored, the list is cleared and a refresh must load it again,
        // showing the failed share left nothing blocking later loads.
        list.setAdapter(null);
        refresh(root);
        waitUntil(() -> list.getAdapter() != null);

        root.findViewById(R.id.downloadPdf).performClick();
        AlertDialog ask = awaitDialog();
        assertEquals("Do you want to share this report as PDF ?", messageOf(ask));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The share ends in a chooser wrapping an ACTION_SEND for the PDF, whose saved path comes
        // from the EXTRA_STREAM Uri.
        Intent chooser = awaitStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        File pdf = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The file name is the report type, then the client code, then digits and underscores.
        assertTrue(pdf.getName(), pdf.getName().matches("ShortTermLongTerm_A1001_[0-9_]+\\.pdf"));
        // The first four bytes must be the PDF signature, so the saved file is the PDF the server
        // produced.
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, "US-ASCII"));
        // The progress bar is hidden again once the share has started.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.pbGCNOSR).getVisibility());

        // the report still refreshes after a share
        list.setAdapter(null);
        refresh(root);
        waitUntil(() -> "Data Refreshed".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void codesSortedAsTextNullsBlankedTotalsRoundedSummaryHidesTrades() {
        signInLd();
        // No server call is made here: the status and a hand-written JSON reply go straight into
        // the Constants the report reads.
        Constants.ShortLongMessage = "00";
        Constants.shortReportType = "SummerizedShortTermLongTerm";
        Constants.shortlongFileName = "{\"GT\":[{\"CSCRIPCODE\":\"9\",\"CSCRIPNAME\":\"NINE LTD\",\"NCUTOFFLONGPRLO\":0,"
                + "\"NLONGPRLO\":0,\"NCUTOFFRATE\":null,\"NBUYQUANTITY\":5,\"NBOUGHTAMT\":10,\"NSELLQUANTITY\":5,"
                + "\"NCHARGES\":0,\"NSALESAMT\":12,\"NSHORTPRLO\":-1.5,\"NSPECPRLO\":0.1},"
                + "{\"CSCRIPCODE\":\"10\",\"CSCRIPNAME\":null,\"NCUTOFFLONGPRLO\":0,\"NLONGPRLO\":0.2,\"NCUTOFFRATE\":75.5,"
                + "\"NBUYQUANTITY\":5,\"NBOUGHTAMT\":10,\"NSELLQUANTITY\":5,\"NCHARGES\":0,\"NSALESAMT\":12,"
                + "\"NSHORTPRLO\":1.5,\"NSPECPRLO\":0.2}]}";
        View root = open();
        ListView list = awaitList(root);
        // Code "10" comes before "9" because codes are compared as text. The null name shows as
        // blank, which leaves the leading space.
        assertEquals(List.of(" 1.50 0.2 0.2", "NINE LTD -1.50 0 0.1"), rows(list));
        // Worked totals: fourth column 0.1 + 0.2 = 0.3 in green. Short -1.5 + 1.5 = 0.0, in white
        // as a zero. Long is 0.2, and the final total is 0.3 + 0.0 + 0.2 = 0.5.
        assertTotal(root, R.id.txtlblprof, "0.3", R.color.green);
        assertTotal(root, R.id.txtTotShrt, "0.0", R.color.white);
        assertTotal(root, R.id.txtTotLng, "0.2", R.color.green);
        assertTotal(root, R.id.txtFinalTot, "0.5", R.color.green);

        View popup = tap(list, 0).getWindow().getDecorView();
        assertEquals("75.5", text(popup, R.id.lblcutOffRate));
        // In the summarized form, the popup hides these trade detail rows.
        assertEquals(View.GONE, popup.findViewById(R.id.layDetailContentRow2).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.layDetailContentRow4).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.layDetailContentRow5).getVisibility());
        popup = tap(list, 1).getWindow().getDecorView();
        // The second row had a null cut-off rate, which the popup shows as 0.00.
        assertEquals("0.00", text(popup, R.id.lblcutOffRate));
        assertEquals("0.0", text(popup, R.id.lbllongTerm)); // zero shown as 0.0, not as sent
    }

    @Test
    public void noRowsAndRefusedPdfAreTold() throws Exception {
        signInLd();
        // An empty GT array leads to the "No Record Found" dialog instead of a list.
        Constants.ShortLongMessage = "00";
        Constants.shortlongFileName = "{\"GT\":[]}";
        open();
        assertEquals("No Record Found", messageOf(awaitDialog()));

        submitted();
        // With the start date blanked after submitting, the PDF request ends in the "PDF
        // Generation Failed" dialog.
        Constants.GlobalStartDate = "";
        View root = open();
        awaitList(root);
        root.findViewById(R.id.downloadPdf).performClick();
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "PDF Generation Failed".equals(messageOf(awaitDialog())));

        // a PDF that can't be saved (no storage mounted) is dropped, and the next refresh reads the report
        Files.write(folder.getRoot().toPath().resolve("pdfReports").resolve("kept.pdf"), "%PDF".getBytes());
        Constants.pdfOptionName = "Short Term Long Term Report";
        // downloadSharePDF is called directly, skipping the confirmation dialog.
        report.downloadSharePDF(Constants.pdf1stUrl + "kept.pdf", "kept.pdf");
        waitUntil(() -> root.findViewById(R.id.pbGCNOSR).getVisibility() == View.INVISIBLE);
        // pdfOptionName was set just before the call, so an empty value shows the dropped download
        // reset it.
        assertEquals("", Constants.pdfOptionName);
    }
}
