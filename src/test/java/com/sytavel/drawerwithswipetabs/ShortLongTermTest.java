/*
 * Fills ShortLongTerm's form through its date pickers, report-type spinner and charges checkbox,
 * and submits it to the local server. The tests then check either the started ShortLongTermReport
 * and the reply values left in Constants, or the server's message dialog and no started screen
 * when there is nothing to show.
 */
package com.sytavel.drawerwithswipetabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.sytavel.Common.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** ShortLongTerm's dates, report type and charges -> getShortTermLongTerm -> ShortLongTermReport. */
public class ShortLongTermTest extends ServerTestCase {

    /** Taps the date field and picks the date (month from 0) in its picker. */
    private static String pick(Activity screen, int field, int year, int month, int day) {
        EditText input = screen.findViewById(field);
        input.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate only moves the picker; the positive button is what hands the date to the
        // screen's listener.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so posted updates land before the field's text is read back.
        shadowOf(Looper.getMainLooper()).idle();
        return input.getText().toString();
    }

    @Test
    public void submitOpensReportWithTheReply() {
        signInLd();
        Activity screen = Robolectric.buildActivity(ShortLongTerm.class).setup().get();
        assertEquals("01/04/2024", pick(screen, R.id.txtCDSLStDt, 2024, 3, 1));
        assertEquals("14/03/2025", pick(screen, R.id.txtCDSLEnDt, 2025, 2, 14));
        ((CheckBox) screen.findViewById(R.id.chkNDEntProd)).setChecked(true);
        screen.findViewById(R.id.btnNDSubmit).performClick();

        assertEquals(ShortLongTermReport.class.getName(), awaitStarted().getComponent().getClassName());
        // The reply's JSON and status are already stored by the time the report's Intent has been
        // started.
        assertTrue(Constants.shortlongFileName.startsWith("{\"GT\":[{\"CSCRIPCODE\":\"500104\""));
        assertEquals("00", Constants.ShortLongMessage);
        assertEquals("ShortTermLongTerm", Constants.shortReportType);
        assertEquals("Y", Constants.shortlongSelection);
        assertEquals("900", Constants.shortlongAngleSelection);
    }

    @Test
    public void summarizedWithoutChargesShowsServersMessage() {
        signInLd();
        Activity screen = Robolectric.buildActivity(ShortLongTerm.class).setup().get();
        assertEquals("01/10/2024", pick(screen, R.id.txtCDSLStDt, 2024, 9, 1));
        assertEquals("28/02/2025", pick(screen, R.id.txtCDSLEnDt, 2025, 1, 28));
        ((Spinner) screen.findViewById(R.id.spnExchange)).setSelection(1);
        screen.findViewById(R.id.btnNDSubmit).performClick();

        // With no sales in the period, the server's message is shown in a dialog instead of
        // opening the report.
        assertEquals("No sales between 01/10/2024 and 28/02/2025", messageOf(awaitDialog()));
        assertEquals("SummerizedShortTermLongTerm", Constants.shortReportType);
        assertEquals("N", Constants.shortlongSelection);
        assertEquals("91", Constants.shortlongAngleSelection);
        // No report screen is started in that case.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
