/*
 * Shows LstTest firms through RowAdapter; getItem returns the whole row object, so tap handlers
 * can reach the fields that are not displayed.
 */
package com.sytavel.CustAdapter;

import android.content.Context;
import android.view.View;

import com.sytavel.drawerwithswipetabs.R;

import java.util.List;

/** Firm list rows: firm name and financial year. */
public class CustomListViewAdapter extends RowAdapter<LstTest> {

    public CustomListViewAdapter(Context context, List<LstTest> rows) {
        super(context, rows, R.layout.row_custom_list_view_adapter);
    }

    @Override
    protected void bind(View view, LstTest row) {
        show(view, R.id.txtFirmName, row.getFName());
        show(view, R.id.txtFinYrs, row.getFinYrs());
    }
}
