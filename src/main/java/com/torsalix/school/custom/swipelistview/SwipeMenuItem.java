/*
 * Plain holder for one button's settings. SwipeMenuListView's RowLayout reads the fields directly
 * and builds one TextView from each item.
 */
package com.torsalix.school.custom.swipelistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's menu. setId, setType and setDirection set the same id.
 */
public class SwipeMenuItem {
    int id;
    String title;
    /**
     * Used as a pixel width; left at 0, the button gets no width at all.
     */
    int width;
    /**
     * Null leaves the button without a background.
     */
    Drawable background;
    /**
     * An ARGB colour int; left at 0 it is fully transparent.
     */
    int titleColor;
    /**
     * Applied as a size in sp.
     */
    int titleSize;

    public SwipeMenuItem(Context context) {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int id) {
        setId(id);
    }

    public void setDirection(int id) {
        setId(id);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }
}
