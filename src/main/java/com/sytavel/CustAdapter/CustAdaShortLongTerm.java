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

/** Short term / long term rows: scrip and the short, long and speculative P/L. */
public class CustAdaShortLongTerm extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<ShortLongGetSet> rows;
    private final List<ShortLongGetSet> allRows;
    private int selectedIndex = -1;

    public CustAdaShortLongTerm(Context context, List<ShortLongGetSet> rows) {
        this.inflater = LayoutInflater.from(context);
        this.rows = rows;
        this.allRows = new ArrayList<ShortLongGetSet>(rows);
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
            for (ShortLongGetSet row : allRows) {
                if (row.getscripname().toLowerCase(Locale.getDefault()).contains(text)) {
                    rows.add(row);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_cust_ada_short_long_term, parent, false);
        }
        ShortLongGetSet row = rows.get(position);
        ((TextView) convertView.findViewById(R.id.txtSLScrip)).setText(row.getscripname());
        ((TextView) convertView.findViewById(R.id.txtSLShort)).setText(row.getshortproLoss());
        ((TextView) convertView.findViewById(R.id.txtSLLong)).setText(row.getlongproLoss());
        ((TextView) convertView.findViewById(R.id.txtSLSpec)).setText(row.getspecproLoss());
        convertView.setBackgroundColor(position == selectedIndex ? Color.parseColor("#5533B5E5") : Color.TRANSPARENT);
        return convertView;
    }
}
