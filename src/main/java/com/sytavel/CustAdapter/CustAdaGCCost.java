package com.sytavel.CustAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytavel.drawerwithswipetabs.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Portfolio cost-basis rows: scrip, quantity, market rate and profit/loss. */
public class CustAdaGCCost extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<GCNOS> rows;
    private final List<GCNOS> allRows;
    private int selectedIndex = -1;

    public CustAdaGCCost(Context context, List<GCNOS> rows) {
        this.inflater = LayoutInflater.from(context);
        this.rows = rows;
        this.allRows = new ArrayList<GCNOS>(rows);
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

    /**
     * Keeps, in the list the screen passed in, the rows whose scrip name contains the text;
     * an empty text brings every row back.
     */
    public void filter(String text) {
        text = text.toLowerCase(Locale.getDefault());
        rows.clear();
        if (text.length() == 0) {
            rows.addAll(allRows);
        } else {
            for (GCNOS row : allRows) {
                if (row.getGCCShortScript().toLowerCase(Locale.getDefault()).contains(text)) {
                    rows.add(row);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_cust_ada_gc_cost, parent, false);
        }
        GCNOS row = rows.get(position);
        ((TextView) convertView.findViewById(R.id.txtGCScrip)).setText(row.getGCCShortScript());
        ((TextView) convertView.findViewById(R.id.txtGCQty)).setText(row.get_osQty());
        ((TextView) convertView.findViewById(R.id.txtGCMktRt)).setText(row.getGCMktRt());
        ((TextView) convertView.findViewById(R.id.txtGCProLoss)).setText(row.getGCProLoss());
        convertView.setBackgroundColor(position == selectedIndex ? Color.parseColor("#5533B5E5") : Color.TRANSPARENT);
        return convertView;
    }
}
