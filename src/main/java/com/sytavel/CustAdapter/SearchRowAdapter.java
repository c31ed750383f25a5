/*
 * Adds substring search to RowAdapter. It keeps its own copy of all rows, taken at construction,
 * and filter rebuilds the visible list from that copy each time, so successive searches never
 * narrow each other. Rows added to the screen's list after construction are not in the copy.
 */
package com.sytavel.CustAdapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A RowAdapter whose rows can be searched by scrip name. */
public abstract class SearchRowAdapter<T> extends RowAdapter<T> {
    private final List<T> allRows;

    protected SearchRowAdapter(Context context, List<T> rows, int rowLayout) {
        super(context, rows, rowLayout);
        // Taken once; every filter call starts from this snapshot.
        this.allRows = new ArrayList<T>(rows);
    }

    protected abstract String scripName(T row);

    /**
     * Keeps, in the list the screen passed in, the rows whose scrip name contains the text;
     * an empty text brings every row back.
     */
    public void filter(String text) {
        // Both the text and each name are lowercased with the default locale, so "abc" matches
        // "XABCD".
        text = text.toLowerCase(Locale.getDefault());
        // Clearing in place keeps the screen's reference to the list valid.
        rows.clear();
        for (T row : allRows) {
            if (scripName(row).toLowerCase(Locale.getDefault()).contains(text)) {
                rows.add(row);
            }
        }
        notifyDataSetChanged();
    }
}
