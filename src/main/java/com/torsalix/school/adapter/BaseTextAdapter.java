/*
 * Adapts any list to a spinner: each row is the platform's single-line spinner item showing
 * String.valueOf of the element, while getItem hands back the element itself, so a selection
 * listener gets the real object. The list is kept by reference as passed.
 */
package com.torsalix.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A spinner of items shown by their text (toString); getItem gives the item itself.
 */
public class BaseTextAdapter extends BaseAdapter {
    private final Context context;
    private final List<?> items;

    public BaseTextAdapter(Context context, List<?> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the spinner shows no rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; otherwise the built-in spinner item is inflated, and
        // its root is a TextView, which is why the cast holds.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false));
        // String.valueOf turns a null element into the text "null" rather than throwing.
        view.setText(String.valueOf(items.get(position)));
        return view;
    }
}
