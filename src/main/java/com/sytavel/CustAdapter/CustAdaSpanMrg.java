/*
 * Binds SpanM rows to the span margin layout, five text views per row. It extends RowAdapter
 * directly, so these rows cannot be searched.
 */
package com.sytavel.CustAdapter;

import android.content.Context;
import android.view.View;

import com.sytavel.drawerwithswipetabs.R;

import java.util.List;

/** Span margin rows: scrip, strike price and option type, span margin and MTM P/L. */
public class CustAdaSpanMrg extends RowAdapter<SpanM> {

    public CustAdaSpanMrg(Context context, List<SpanM> rows) {
        super(context, rows, R.layout.row_cust_ada_span_mrg);
    }

    @Override
    protected void bind(View view, SpanM row) {
        show(view, R.id.txtRScrip, row.getCShortScript());
        show(view, R.id.txtRPrice, row.getPrice());
        show(view, R.id.txtROt, row.getOt());
        show(view, R.id.txtRSpnMrg, row.getSpnMrg());
        show(view, R.id.txtRMtmpl, row.getMtmpl());
    }
}
