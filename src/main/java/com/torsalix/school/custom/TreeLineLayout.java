/*
 * LinearLayout that carries a public SchoolTreeInfo reference for other code to set and read, and
 * adds no layout behavior of its own.
 */
package com.torsalix.school.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torsalix.school.entity.SchoolTreeInfo;

public class TreeLineLayout extends LinearLayout {
    /**
     * Starts null; no code here assigns it.
     */
    public SchoolTreeInfo treeInfo;

    public TreeLineLayout(Context context) {
        super(context);
    }

    public TreeLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TreeLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
