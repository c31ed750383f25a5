/*
 * Fills the stock row layout from StockM rows. RowAdapter owns inflation, recycling and the
 * highlight, so this class only maps four getters to four text views, and it offers no search.
 */
package com.sytavel.CustAdapter;

import android.content.Context;
import android.view.View;

import com.sytavel.drawerwithswipetabs.R;

import java.util.List;

/** Stock rows: scrip, ISIN code, total stock and valuation. */
public class CustAdaStockM extends RowAdapter<StockM> {

    public CustAdaStockM(Context context, List<StockM> rows) {
        super(context, rows, R.layout.row_cust_ada_stock_m);
    }

    @Override
    protected void bind(View view, StockM row) {
        show(view, R.id.txtSMScrip, row.getSMDetail());
        show(view, R.id.txtSMIsin, row.getScripName());
        show(view, R.id.txtSMTotal, row.getTotal());
        show(view, R.id.txtSMStkValn, row.getStkValn());
    }
}
