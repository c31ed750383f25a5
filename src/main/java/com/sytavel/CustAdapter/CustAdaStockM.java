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

/** Stock rows: scrip, ISIN code, total stock and valuation. */
public class CustAdaStockM extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<StockM> rows;
    private int selectedIndex = -1;

    public CustAdaStockM(Context context, List<StockM> rows) {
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
            convertView = inflater.inflate(R.layout.row_cust_ada_stock_m, parent, false);
        }
        StockM row = rows.get(position);
        ((TextView) convertView.findViewById(R.id.txtSMScrip)).setText(row.getSMDetail());
        ((TextView) convertView.findViewById(R.id.txtSMIsin)).setText(row.getScripName());
        ((TextView) convertView.findViewById(R.id.txtSMTotal)).setText(row.getTotal());
        ((TextView) convertView.findViewById(R.id.txtSMStkValn)).setText(row.getStkValn());
        convertView.setBackgroundColor(position == selectedIndex ? Color.parseColor("#5533B5E5") : Color.TRANSPARENT);
        return convertView;
    }
}
