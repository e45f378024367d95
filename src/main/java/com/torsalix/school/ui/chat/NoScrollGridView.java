/*
 * Lets a grid sit inside a scrolling parent by measuring it at its full height.
 */
package com.torsalix.school.ui.chat;

import android.content.Context;
import android.widget.GridView;

/**
 * A GridView that takes the full height of its rows instead of scrolling.
 */
public class NoScrollGridView extends GridView {

    public NoScrollGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 is the largest size the spec's size bits can hold, and AT_MOST with that
        // size lets the grid measure all of its rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
