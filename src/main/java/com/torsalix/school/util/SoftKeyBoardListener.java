/*
 * Each call adds a global-layout listener to the window's decor view, with its own
 * SoftKeyBoardListener object as state. The listener is never removed, so it lives as long as the
 * view tree.
 */
package com.torsalix.school.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, from the change of the window's visible height.
 */
public class SoftKeyBoardListener {

    /**
     * The last height counted as settled; 0 means none has been seen yet, so the first layout only
     * records it.
     */
    int rootViewVisibleHeight;

    public static void setListener(Activity activity, final OnSoftKeyBoardChangeListener listener) {
        final View rootView = activity.getWindow().getDecorView();
        final SoftKeyBoardListener state = new SoftKeyBoardListener();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                if (state.rootViewVisibleHeight == 0) {
                    state.rootViewVisibleHeight = visibleHeight;
                    return;
                }
                // Height changes smaller than 200 px are not the keyboard.
                if (state.rootViewVisibleHeight - visibleHeight > 200) {
                    listener.keyBoardShow(state.rootViewVisibleHeight - visibleHeight);
                    state.rootViewVisibleHeight = visibleHeight;
                } else if (visibleHeight - state.rootViewVisibleHeight > 200) {
                    listener.keyBoardHide(visibleHeight - state.rootViewVisibleHeight);
                    state.rootViewVisibleHeight = visibleHeight;
                }
            }
        });
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
