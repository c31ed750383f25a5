/*
 * The base that the list adapters share. It keeps the list the screen passes in, not a copy,
 * inflates one row layout, reuses recycled row views, and asks the subclass's bind to fill each
 * row. setSelectedIndex stores a single highlighted position and redraws, so at most one row is
 * tinted at a time. Changes the screen makes to its own list show up after notifyDataSetChanged.
 */
package com.sytavel.CustAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** The adapters' common part: the screen's own list, one row layout, and the highlighted row. */
public abstract class RowAdapter<T> extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayout;
    /**
     * The same list object the screen holds; SearchRowAdapter clears and refills it in place.
     */
    protected final List<T> rows;
    /**
     * -1 matches no position, so no row is highlighted until one is chosen.
     */
    private int selectedIndex = -1;

    protected RowAdapter(Context context, List<T> rows, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.rows = rows;
        this.rowLayout = rowLayout;
    }

    /** Fills the row's views from the row. */
    protected abstract void bind(View view, T row);

    protected static void show(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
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
        // Ids are positions, so they shift when the list is filtered.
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
            convertView = inflater.inflate(rowLayout, parent, false);
        }
        // Recycled views are rebound on every call, so text from an earlier row never remains.
        bind(convertView, rows.get(position));
        // Both branches set a background because views are recycled; setting only the selected
        // row's colour would leave the tint on whichever row reused that view.
        convertView.setBackgroundColor(position == selectedIndex ? Color.parseColor("#5533B5E5") : Color.TRANSPARENT);
        return convertView;
    }
}
