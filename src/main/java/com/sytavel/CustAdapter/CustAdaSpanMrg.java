package com.sytavel.CustAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytavel.drawerwithswipetabs.R;

import java.util.List;

/** Span margin rows: scrip, strike price and option type, span margin and MTM P/L. */
public class CustAdaSpanMrg extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<SpanM> rows;
    private int selectedIndex = -1;

    public CustAdaSpanMrg(Context context, List<SpanM> rows) {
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

    /** Highlights the row at index (the tapped one). */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_cust_ada_span_mrg, parent, false);
        }
        SpanM row = rows.get(position);
        ((TextView) convertView.findViewById(R.id.txtRScrip)).setText(row.getCShortScript());
        ((TextView) convertView.findViewById(R.id.txtRPrice)).setText(row.getPrice());
        ((TextView) convertView.findViewById(R.id.txtROt)).setText(row.getOt());
        ((TextView) convertView.findViewById(R.id.txtRSpnMrg)).setText(row.getSpnMrg());
        ((TextView) convertView.findViewById(R.id.txtRMtmpl)).setText(row.getMtmpl());
        convertView.setBackgroundColor(position == selectedIndex ? Color.parseColor("#5533B5E5") : Color.TRANSPARENT);
        return convertView;
    }
}
