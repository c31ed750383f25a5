package com.sytavel.CustAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytavel.drawerwithswipetabs.R;

import java.util.List;

/** Firm list rows: firm name and financial year. */
public class CustomListViewAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<LstTest> rows;

    public CustomListViewAdapter(Context context, List<LstTest> rows) {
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
            convertView = inflater.inflate(R.layout.row_custom_list_view_adapter, parent, false);
        }
        LstTest row = rows.get(position);
        ((TextView) convertView.findViewById(R.id.txtFirmName)).setText(row.getFName());
        ((TextView) convertView.findViewById(R.id.txtFinYrs)).setText(row.getFinYrs());
        return convertView;
    }
}
