/*
 * A dialog fragment whose date picker opens on the date held in its arguments and passes the
 * chosen date to a listener supplied beforehand.
 */
package com.sytavel.Common;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/** A date picker that opens on the "year", "month" and "day" arguments and reports to the call back. */
public class DatePickerFragment extends DialogFragment {
    DatePickerDialog.OnDateSetListener ondateSet;

    /**
     * Must be called before the dialog is created, because the listener is handed straight to
     * DatePickerDialog.
     */
    public void setCallBack(DatePickerDialog.OnDateSetListener ondate) {
        ondateSet = ondate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The month is zero-based, as DatePickerDialog expects, and a missing key reads as 0.
        return new DatePickerDialog(getActivity(), ondateSet, args.getInt("year"), args.getInt("month"), args.getInt("day"));
    }
}
