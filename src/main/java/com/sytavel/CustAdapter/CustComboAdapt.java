/*
 * The exchange spinner's adapter, one Combo1 per entry, each drawn with its code in one text view;
 * BaseAdapter uses getView for the dropdown rows too.
 */
package com.sytavel.CustAdapter;

import android.content.Context;
import android.view.View;

import com.sytavel.Common.Combo1;
import com.sytavel.drawerwithswipetabs.R;

import java.util.List;

/** Exchange spinner rows; the TextView cmbExch holds the exchange code. */
public class CustComboAdapt extends RowAdapter<Combo1> {

    public CustComboAdapt(Context context, List<Combo1> rows) {
        super(context, rows, R.layout.row_cust_combo_adapt);
    }

    @Override
    protected void bind(View view, Combo1 row) {
        show(view, R.id.cmbExch, row.getExch());
    }
}
