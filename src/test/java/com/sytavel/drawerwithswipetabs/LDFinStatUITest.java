/*
 * Drives the financial statement form against the test server from ServerTestCase. It opens
 * LDFinStatUI through the menus row, sets dates through the real DatePickerDialog and submits.
 * Each test then reads what the form leaves in Constants (RefreshPara, FinDate, finExchangeCode,
 * ConLedgerFN) and which activity it starts. The form works off the main thread, so every action
 * that sends a request is followed by waitUntil or awaitStarted. open() must run first, because it
 * sets screen and waits until the submit button unlocks.
 */
package com.sytavel.drawerwithswipetabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.sytavel.Common.Combo1;
import com.sytavel.Common.Constants;

import java.nio.file.Files;
import java.sql.PreparedStatement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LDFinStatUITest extends ServerTestCase {
    /**
     * Set by open() and replaced in the last test by a screen started on an altered intent; every
     * helper reads it, so open() must come before pick or submit.
     */
    private LDFinStatUI screen;

    /** Opens the screen through LDMenus' finStat row (the firm's exchanges in the "uiFlName" extra). */
    private void open() {
        signInLd();
        screen = (LDFinStatUI) openFromMenus(R.id.btnFinStat1);
        // Submit stays disabled until the exchange list has been read, so waiting on it tells the
        // helpers the spinner is filled.
        waitUntil(() -> screen.findViewById(R.id.btnFinStatSbt).isEnabled());
    }

    /**
     * Months are zero-based as in DatePickerDialog, so pick(field, 2024, 5, 1) ends as
     * "01/06/2024"; idling the main looper runs the date listener before the caller reads the
     * field.
     */
    private void pick(int field, int year, int month, int day) {
        screen.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent submit() {
        screen.findViewById(R.id.btnFinStatSbt).performClick();
        // Returns the intent of the next started activity, waiting for it rather than reading it
        // right after the click.
        return awaitStarted();
    }

    @Test
    public void exchangesLoadedDatesCheckedAndSubmitOpensStatement() {
        open();
        Spinner exchanges = screen.findViewById(R.id.ddExchCd);
        assertEquals(4, exchanges.getCount());
        String codes = "";
        for (int i = 0; i < 4; i++) {
            codes += ((Combo1) exchanges.getItemAtPosition(i)).getExch() + " ";
        }
        assertEquals("BSE CDS NFO NSE ", codes);
        assertEquals("01/04/2024", text(screen.getWindow().getDecorView(), R.id.txtStDt));

        pick(R.id.txtStDt, 2024, 5, 1);
        // An end before the start, so the submit below must be refused with a toast and start
        // nothing.
        pick(R.id.txtEnDt, 2024, 4, 31);
        assertEquals("01/06/2024", text(screen.getWindow().getDecorView(), R.id.txtStDt));
        assertEquals("31/05/2024", text(screen.getWindow().getDecorView(), R.id.txtEnDt));
        screen.findViewById(R.id.btnFinStatSbt).performClick();
        assertEquals("Please Select the Correct Date", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        pick(R.id.txtEnDt, 2025, 2, 5);
        Intent started = submit();
        assertEquals(FinancialStatementMain.class.getName(), started.getComponent().getClassName());
        assertEquals("01/06/2024 to 05/03/2025", Constants.FinDate);
        // RefreshPara is start|end|start year-end year|exchange|margin flag, so a start in 2024
        // and an end in 2025 give "2024-2025" as the third part.
        assertEquals("01/06/2024|05/03/2025|2024-2025||", Constants.RefreshPara); // "Entire Exchange" starts checked
        assertTrue(Constants.ConLedgerFN, Constants.ConLedgerFN.matches("LEDGER_A1001_.*\\.xml"));
    }

    @Test
    public void chosenExchangeOrEntireExchangeAndMarginAreSent() {
        open();
        CheckBox entire = screen.findViewById(R.id.chkEntExch);
        Spinner exchanges = screen.findViewById(R.id.ddExchCd);
        assertTrue(entire.isChecked());
        assertFalse(exchanges.isEnabled());
        entire.performClick();
        assertTrue(exchanges.isEnabled());
        // Position 2 is NFO in the BSE, CDS, NFO, NSE order checked above; ExchangeCode is set by
        // the selection callback later, hence the wait.
        exchanges.setSelection(2, false);
        waitUntil(() -> "NFO".equals(screen.ExchangeCode));
        submit();
        assertEquals("01/04/2024|31/03/2025|2024-2025|NFO|", Constants.RefreshPara);
        assertEquals("NFO", Constants.finExchangeCode);

        // Waits for the form to unlock again after the first submission before changing it.
        waitUntil(() -> screen.findViewById(R.id.btnFinStatSbt).isEnabled());
        // Re-checking Entire Exchange empties the exchange part and Include Margin adds "Y" as the
        // last part; both dates fall in 2025, so the year part becomes "2025-2025".
        entire.performClick();
        screen.findViewById(R.id.chkIncMarg).performClick();
        pick(R.id.txtStDt, 2025, 2, 14);
        pick(R.id.txtEnDt, 2025, 2, 14);
        submit();
        assertEquals("14/03/2025|14/03/2025|2025-2025||Y", Constants.RefreshPara);
        assertEquals("", Constants.finExchangeCode);
    }

    @Test
    public void noExchangesOrAnUnreadableListAreTold() throws Exception {
        try (PreparedStatement ps = server.db().prepareStatement("DELETE FROM EXCHANGE WHERE FIRMNUMBER = ?")) {
            ps.setString(1, "1");
            ps.executeUpdate();
        }
        open(); // the form unlocks with no exchanges
        // With no exchanges the submit answers with a dialog instead of starting the statement.
        screen.findViewById(R.id.btnFinStatSbt).performClick();
        waitUntil(() -> "No Records Found".equals(messageOf(awaitDialog())));

        // the exchange list can't be read: its file is gone
        Robolectric.buildActivity(LDMenus.class).setup().get().findViewById(R.id.btnFinStat1).performClick();
        Intent opened = awaitStarted();
        Files.delete(folder.getRoot().toPath().resolve("Download").resolve(opened.getStringExtra("uiFlName").split("~")[1]));
        screen = (LDFinStatUI) start(opened);
        waitUntil(() -> "Could not Connect to Server please try Later".equals(messageOf(awaitDialog())));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.pgBarFSUI).getVisibility());
    }
}
