/*
 * Builds its whole view in code: a hidden title TextView stacked above a ListView backed by an
 * ArrayAdapter of DialogStringItem. setItems replaces the adapter's contents, setTitleText reveals
 * the title, and the stored item listener is what the list's click handler forwards to. Rows reuse
 * the platform's one-line list row but take their text and colour from the item, so the item's
 * toString never shows.
 */
package com.torsalix.school.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torsalix.school.entity.DialogStringItem;

import java.util.List;

/**
 * A list of choices with an optional title; each item shows its text in its own colour. Choosing one closes the
 * dialog and calls the item listener.
 */
public class ListDialog extends Dialog {
    private TextView titleView;
    private AdapterView.OnItemClickListener listener;
    private ArrayAdapter<DialogStringItem> adapter;

    public ListDialog(Context context) {
        super(context, android.R.style.Theme_Dialog);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, 30, 0, 30);
        // Hidden until setTitleText, so a dialog without a title shows only the list.
        titleView.setVisibility(View.GONE);
        layout.addView(titleView);
        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<DialogStringItem>(context, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base call inflates or recycles the simple list row, whose root is a
                // TextView, and sets toString as its text; the next lines replace that.
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setGravity(Gravity.CENTER);
                tv.setText(getItem(position).content);
                // setTextColor takes a colour value, so an item's color must already be a resolved
                // colour, not a resource id.
                tv.setTextColor(getItem(position).color);
                return tv;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the listener runs, so it closes even if the
                // listener throws.
                dismiss();
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
        layout.addView(listView);
        setContentView(layout);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setItems(List<DialogStringItem> items) {
        adapter.clear();
        // ArrayAdapter notifies its list on addAll by default, so the new items show without an
        // explicit refresh.
        adapter.addAll(items);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }
}
