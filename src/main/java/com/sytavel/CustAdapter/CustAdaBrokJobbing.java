/*
 * Binds BrockGetset rows to the jobbing layout. RowAdapter inflates, recycles and highlights the
 * rows, so bind only fills three text views.
 */
package com.sytavel.CustAdapter;

import android.content.Context;
import android.view.View;

import com.sytavel.drawerwithswipetabs.R;

import java.util.List;

/** Brokerage rows: exchange, jobbing % and jobbing minimum. */
public class CustAdaBrokJobbing extends RowAdapter<BrockGetset> {

    public CustAdaBrokJobbing(Context context, List<BrockGetset> rows) {
        super(context, rows, R.layout.row_cust_ada_brok_jobbing);
    }

    @Override
    protected void bind(View view, BrockGetset row) {
        show(view, R.id.txtJobExch, row.get_Exch());
        show(view, R.id.txtJobPer, row.get_JobPer());
        show(view, R.id.txtJobMin, row.get_JobMin());
    }
}
