/*
 * Offsets a fragment's top bar by the status bar's height. setMargins and setViewPadding add
 * statusBarHeight() to the given top value, and adjustLayout and adjustTopLayout only forward to
 * setMargins. statusBarHeight reads the platform's status_bar_height dimension on API 19 and
 * above, and gives 0 on older releases.
 */
package com.torsalix.school.ui.fragment;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import cn.quanelia.base.ui.ZWFragment;

/**
 * Base of the app's fragments. The helpers move a screen's top bar below the translucent status bar (API 19+):
 * the given margins or paddings, with the status bar's height added to the top.
 */
public abstract class BaseFragment extends ZWFragment {

    protected void setMargins(View view, int left, int top, int right, int bottom) {
        // A fragment's root has no params until its container adds it; the container keeps these margins.
        ViewGroup.MarginLayoutParams params = view.getLayoutParams() == null
                ? new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                : (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left, top + statusBarHeight(), right, bottom);
        view.setLayoutParams(params);
    }

    protected void adjustLayout(View view, int left, int top, int right, int bottom) {
        setMargins(view, left, top, right, bottom);
    }

    protected void adjustTopLayout(View view, int left, int top, int right, int bottom) {
        setMargins(view, left, top, right, bottom);
    }

    protected void setViewPadding(View view, int left, int top, int right, int bottom) {
        view.setPadding(left, top + statusBarHeight(), right, bottom);
    }

    int statusBarHeight() {
        if (Build.VERSION.SDK_INT < 19) {
            return 0;
        }
        // getIdentifier returns 0 when the platform has no such dimension, which is then treated
        // as no offset.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : getResources().getDimensionPixelSize(id);
    }
}
