/*
 * Shows a centered list of strings, reports the tapped row to a caller-set listener and then
 * dismisses. The constructor inflates the list and sizes the window to its content. It attaches
 * the inner adapter only when the menu has entries. setItemClickListener can be called any time
 * before a tap, because the click handler reads the field when the tap happens.
 */
package com.torsalix.school.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torsalix.publicschool.R;

import java.util.List;

public class SelectDialog extends Dialog {

    AdapterView.OnItemClickListener itemClickListener;

    public SelectDialog(Context context, List<String> menuList) {
        super(context, android.R.style.Theme_Dialog);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout's root must be a ListView, since it is cast directly and used as the content
        // view.
        ListView v = (ListView) inflater.inflate(R.layout.dialog_select, null);

        setContentView(v);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL;
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAttributes(params);

        // With a null or empty menu, no adapter or click handler is set, so the dialog shows an
        // empty list.
        if(menuList != null && menuList.size() > 0) {
            SelectAdapter adapter = new SelectAdapter(context, menuList);
            v.setAdapter(adapter);
            v.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(itemClickListener != null) {
                        // The listener is optional, and the dialog closes after a tap either way.
                        itemClickListener.onItemClick(parent, view, position, id);
                    }
                    dismiss();
                }
            });
        }
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Read-only adapter over the menu strings. Callers tell entries apart by position.
     */
    class SelectAdapter extends BaseAdapter {

        List<String> items;
        Context context;

        public SelectAdapter(Context context, List<String> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public String getItemText(int position) {
            return items.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getItemText(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the id passed to the listener carries no information; use
            // the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call, ignoring convertView, and shows the string at
            // that position.
            View v = LayoutInflater.from(context).inflate(R.layout.dialog_select_item, null);
            TextView titleView = (TextView) v.findViewById(R.id.dsi_titleView);
            titleView.setText(getItemText(position));

            return v;
        }
    }

}
