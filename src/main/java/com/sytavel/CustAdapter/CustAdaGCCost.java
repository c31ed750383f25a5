/*
 * Shows GCNOS rows in the cost-basis layout and, through SearchRowAdapter, lets the screen filter
 * them by short script name.
 */
package com.sytavel.CustAdapter;

import android.content.Context;
import android.view.View;

import com.sytavel.drawerwithswipetabs.R;

import java.util.List;

/** Portfolio cost-basis rows: scrip, quantity, market rate and profit/loss. */
public class CustAdaGCCost extends SearchRowAdapter<GCNOS> {

    public CustAdaGCCost(Context context, List<GCNOS> rows) {
        super(context, rows, R.layout.row_cust_ada_gc_cost);
    }

    @Override
    protected String scripName(GCNOS row) {
        // The search box matches this text case-insensitively as a substring.
        return row.getGCCShortScript();
    }

    @Override
    protected void bind(View view, GCNOS row) {
        show(view, R.id.txtGCScrip, row.getGCCShortScript());
        // Only four GCNOS fields reach the row; the rest are not displayed here.
        show(view, R.id.txtGCQty, row.get_osQty());
        show(view, R.id.txtGCMktRt, row.getGCMktRt());
        show(view, R.id.txtGCProLoss, row.getGCProLoss());
    }
}
