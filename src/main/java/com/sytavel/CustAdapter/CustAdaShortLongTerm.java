/*
 * Shows ShortLongGetSet rows, searchable by scrip name through SearchRowAdapter; each row shows
 * the name and three profit/loss figures exactly as received.
 */
package com.sytavel.CustAdapter;

import android.content.Context;
import android.view.View;

import com.sytavel.drawerwithswipetabs.R;

import java.util.List;

/** Short term / long term rows: scrip and the short, long and speculative P/L. */
public class CustAdaShortLongTerm extends SearchRowAdapter<ShortLongGetSet> {

    public CustAdaShortLongTerm(Context context, List<ShortLongGetSet> rows) {
        super(context, rows, R.layout.row_cust_ada_short_long_term);
    }

    @Override
    protected String scripName(ShortLongGetSet row) {
        // This is the search key; a row with an empty name matches only an empty search text.
        return row.getscripname();
    }

    @Override
    protected void bind(View view, ShortLongGetSet row) {
        show(view, R.id.txtSLScrip, row.getscripname());
        show(view, R.id.txtSLShort, row.getshortproLoss());
        show(view, R.id.txtSLLong, row.getlongproLoss());
        show(view, R.id.txtSLSpec, row.getspecproLoss());
    }
}
