/*
 * Collects the buttons a SwipeMenuCreator adds for one row, together with that row's view type.
 * SwipeMenuListView reads the list when it builds the row's buttons, and hands the whole menu back
 * to the click listener.
 */
package com.torsalix.school.custom.swipelistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one row's menu, and the row's view type (from the list's adapter).
 */
public class SwipeMenu {
    private final Context context;
    /**
     * Returned as is by getMenuItems, not copied, so items added through that list also count,
     * provided they are added before the row builds its buttons.
     */
    private final List<SwipeMenuItem> items = new ArrayList<>();
    private final int viewType;

    public SwipeMenu(Context context, int viewType) {
        this.context = context;
        this.viewType = viewType;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }

    public int getViewType() {
        return viewType;
    }

    /** The view type under the name IndexFragment calls it by (not a count of items). */
    public int getItemCount() {
        return viewType;
    }
}
