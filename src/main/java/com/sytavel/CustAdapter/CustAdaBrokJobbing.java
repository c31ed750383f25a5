package com.sytavel.CustAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytavel.drawerwithswipetabs.R;

import java.util.List;

/** Brokerage rows: exchange, jobbing % and jobbing minimum. */
public class CustAdaBrokJobbing extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<BrockGetset> rows;

    public CustAdaBrokJobbing(Context context, List<BrockGetset> rows) {
        this.inflater = LayoutInflater.from(context);
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_cust_ada_brok_jobbing, parent, false);
        }
        BrockGetset row = rows.get(position);
        ((TextView) convertView.findViewById(R.id.txtJobExch)).setText(row.get_Exch());
        ((TextView) convertView.findViewById(R.id.txtJobPer)).setText(row.get_JobPer());
        ((TextView) convertView.findViewById(R.id.txtJobMin)).setText(row.get_JobMin());
        return convertView;
    }
}
