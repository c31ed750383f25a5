package com.sytavel.CustAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytavel.Common.Combo1;
import com.sytavel.drawerwithswipetabs.R;

import java.util.List;

/** Exchange spinner rows; the TextView cmbExch holds the exchange code. */
public class CustComboAdapt extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<Combo1> rows;

    public CustComboAdapt(Context context, List<Combo1> rows) {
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
            convertView = inflater.inflate(R.layout.row_cust_combo_adapt, parent, false);
        }
        Combo1 row = rows.get(position);
        ((TextView) convertView.findViewById(R.id.cmbExch)).setText(row.getExch());
        return convertView;
    }
}
