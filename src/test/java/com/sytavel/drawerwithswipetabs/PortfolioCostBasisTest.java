/*
 * Feeds GCNOSReport hand-built cost-basis replies through Constants.ConGCNOSRep and checks the
 * list, the search filter, the detail popup and refresh. row builds one GT entry with fixed
 * figures, and open signs in, stores the reply and builds the screen. The list fills only after
 * the reply has been parsed, so awaitList waits for its adapter. Rows are read by asking the
 * adapter for fresh views, and popups by tapping a row and taking the latest dialog. The sign of
 * each profit figure picks its text colour, which the tests compare with RED and GREEN.
 */
package com.sytavel.drawerwithswipetabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sytavel.Common.Constants;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** GCNOSReport shows the cost-basis reply a GCNOS screen leaves in Constants.ConGCNOSRep. */
public class PortfolioCostBasisTest extends ServerTestCase {
    /**
     * Negative popup figures use this colour; zero and positive ones use GREEN.
     */
    private static final int RED = Color.parseColor("#FC3B49");
    private static final int GREEN = Color.parseColor("#128020");

    /** One GT row as JsonParsing reads it; extra replaces or adds keys at the end. */
    private static String row(String name, String pl, String overall, String unreal, String extra) {
        // Figures mix JSON strings and numbers, such as NOSSTOCK "100" and NOSSTOCKAVG 118.5, so
        // the screen must read both forms.
        return "{\"CSCRIPCODE\":\"5001\",\"CSCRIPNAME\":\"" + name + "\",\"NOSSTOCK\":\"100\",\"NOSSTOCKAVG\":118.5,"
                + "\"NMARKETRATE\":96.4,\"NPROFITLOSS\":" + pl + ",\"NOVERALLPRLO\":" + overall + ",\"NUNREALPRLO\":" + unreal
                + ",\"NPURCHQTY\":\"150\",\"NPURCHVALUE\":11850,\"NSALESQTY\":\"50\",\"NSALESVALUE\":4000,"
                + "\"NOSSTOCKVALUE\":11850,\"NMARKETVALUE\":\"9640.5\",\"N52WEEKLOW\":90,\"N52WEEKHIGH\":130" + extra + "}";
    }

    private View open(String reply) {
        signInLd();
        Constants.ConGCNOSRep = reply;
        return Robolectric.buildActivity(GCNOSReport.class).setup().get().getWindow().getDecorView();
    }

    private static ListView awaitList(View root) {
        ListView list = root.findViewById(R.id.gccostList);
        // The adapter is set only once the reply is parsed, so null means the list is not loaded
        // yet.
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a new row, so the text comes from the
            // adapter's data rather than from what is on screen.
            names.add(text(list.getAdapter().getView(i, null, list), R.id.txtGCScrip));
        }
        return names;
    }

    private static Dialog tap(ListView list, int position) {
        // Passes the view, position and id as a real tap would, then takes the popup as the latest
        // dialog.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return ShadowDialog.getLatestDialog();
    }

    private static void assertShown(Dialog popup, int id, String value, int colour) {
        TextView view = popup.findViewById(id);
        assertEquals(value, view.getText().toString());
        assertEquals(colour, view.getCurrentTextColor());
    }

    @Test
    public void rowsSortedFilteredAndPopupColouredBySign() {
        View root = open("{\"GT\":[" + row("GAMMA CHEMICALS LTD", "-50.25", "-2210", "-2159.75", "")
                + "," + row("ALPHA STEEL LTD", "100", "250.5", "150.5", "")
                + "," + row("CITY BANK LTD", "0", "0", "0", "") + "]}");
        ListView list = awaitList(root);
        // The reply lists GAMMA, ALPHA, CITY, and the screen shows them sorted by name.
        assertEquals(List.of("ALPHA STEEL LTD", "CITY BANK LTD", "GAMMA CHEMICALS LTD"), names(list));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("100", text(first, R.id.txtGCQty));
        // Market rate 96.4 and profit 100 are shown with two decimals.
        assertEquals("96.40", text(first, R.id.txtGCMktRt));
        assertEquals("100.00", text(first, R.id.txtGCProLoss));

        EditText search = root.findViewById(R.id.search);
        // The filter matches regardless of case, and positions then count within the filtered
        // list, so position 0 is GAMMA.
        search.setText("Gam");
        assertEquals(List.of("GAMMA CHEMICALS LTD"), names(list));
        Dialog popup = tap(list, 0);
        assertEquals("GAMMA CHEMICALS LTD", text(popup.getWindow().getDecorView(), R.id.GCDetail));
        assertShown(popup, R.id.DlblGCPLSSCO, "-50.25", RED);
        assertShown(popup, R.id.DOpL, "-2210.00", RED);
        assertShown(popup, R.id.DRPl, "-2159.75", RED);

        search.setText("");
        assertEquals(3, list.getAdapter().getCount());
        popup = tap(list, 0);
        assertShown(popup, R.id.DlblGCPLSSCO, "100.00", GREEN);
        assertShown(popup, R.id.DOpL, "250.50", GREEN);
        assertShown(popup, R.id.DRPl, "150.50", GREEN);
        popup = tap(list, 1);
        // Zero counts as non-negative and is shown in green.
        assertShown(popup, R.id.DlblGCPLSSCO, "0.00", GREEN);
    }

    @Test
    public void popupFormatsRawAndMissingFigures() {
        // null and an absent NPURCHAVG read as 0.00, quantities stay as sent, values get two decimals
        View root = open("{\"GT\":[" + row("DELTA PHARMA LTD", "null", "12", "-3", ",\"NMARKETRATE\":null,\"NSALESAVG\":\"\"") + "]}");
        ListView list = awaitList(root);
        // The null market rate set through extra shows as 0.00 in the row as well.
        assertEquals("0.00", text(list.getAdapter().getView(0, null, list), R.id.txtGCMktRt));
        View popup = tap(list, 0).getWindow().getDecorView();
        assertEquals("0.00", text(popup, R.id.DlblGCPLSSCO));
        assertEquals("118.50", text(popup, R.id.lblGCoutAvg));
        // Quantities keep the text sent, "150", while values such as 4000 and "9640.5" get two
        // decimals.
        assertEquals(" : 150", text(popup, R.id.txtGCPurQty));
        assertEquals(" : 0.00", text(popup, R.id.txtGCPurAvg));
        assertEquals(" : 0.00", text(popup, R.id.txtGCSaleAvg));
        assertEquals(" : 4000.00", text(popup, R.id.txtGCSaleVal));
        assertEquals(" : 9640.50", text(popup, R.id.txtGCMktVal));
    }

    @Test
    public void popupOpensWhereTheDecimalSeparatorIsAComma() {
        Locale locale = Locale.getDefault();
        // In the German locale the decimal separator is a comma, yet the popup must still show
        // "-50.25" with a point and in red.
        Locale.setDefault(Locale.GERMANY);
        try {
            ListView list = awaitList(open("{\"GT\":[" + row("GAMMA CHEMICALS LTD", "-50.25", "-2210", "-2159.75", "") + "]}"));
            assertShown(tap(list, 0), R.id.DlblGCPLSSCO, "-50.25", RED);
        } finally {
            // Restored so the changed default does not reach later tests in the same JVM.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void pullToRefreshReadsTheReplyAgain() throws Exception {
        View root = open("{\"GT\":[" + row("ALPHA STEEL LTD", "100", "250.5", "150.5", "") + "]}");
        ListView list = awaitList(root);
        Object shown = list.getAdapter();
        SwipeRefreshLayout swipe = root.findViewById(R.id.swipeToRefresh);
        swipe.setRefreshing(true);
        // SwipeRefreshLayout keeps its listener in the private field mListener with no getter, so
        // reflection reaches it to fire the refresh as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A new adapter instance and a stopped spinner show that the reply was read again and
        // shown.
        waitUntil(() -> list.getAdapter() != shown && !swipe.isRefreshing());
        assertEquals(List.of("ALPHA STEEL LTD"), names(list));
    }

    @Test
    public void emptyAndIncompleteRepliesShowNoRows() {
        open("");
        // An empty reply is handled as a failed connection.
        assertEquals("Could not connect to Server please try later", messageOf(awaitDialog()));

        View root = open("{\"GT\":[]}");
        waitUntil(() -> root.findViewById(R.id.norecord).getVisibility() == View.VISIBLE);
        // An empty GT array shows the no-record text and leaves the list without an adapter.
        assertNull(((ListView) root.findViewById(R.id.gccostList)).getAdapter());

        // A row without NOSSTOCK and the other figures makes parsing fail, and the screen puts the
        // JSON error text in a toast.
        open("{\"GT\":[{\"CSCRIPCODE\":\"5001\",\"CSCRIPNAME\":\"ALPHA STEEL LTD\"}]}");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("No value for NOSSTOCK"));
    }
}
