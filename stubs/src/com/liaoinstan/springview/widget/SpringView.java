// Stand-in for the SpringView library (com.liaoinstan.springview, not served): a pull-to-refresh layout around
// one scrollable child. Pulling down past the header's height starts a refresh, pulling up past the footer's
// height starts a load; the callers end either one with onFinishFreshAndLoad().
package com.liaoinstan.springview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SpringView extends LinearLayout {

    public enum Type {OVERLAP, FOLLOW, DRAG}

    /** A header or footer. */
    public interface DragHander {
        View getView(LayoutInflater inflater, ViewGroup viewGroup);

        void onLimitDes(View rootView, boolean upORdown);

        void onStartAnim();

        void onFinishAnim();

        void onPreDrag(View rootView);

        void onDropAnim(View rootView, int dy);
    }

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    private final int touchSlop;
    private Type type = Type.FOLLOW;
    private OnFreshListener listener;
    private DragHander header, footer;
    private View headerView, footerView;
    private float downY;
    private boolean pullingDown, overLimit, busy;

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The type is stored but never read, so OVERLAP, FOLLOW and DRAG all behave alike here, unlike
     * the library, which lays out header and content differently for each.
     */
    public void setType(Type type) {
        this.type = type;
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    public void setHeader(DragHander header) {
        if (headerView != null) removeView(headerView);
        this.header = header;
        headerView = attach(header);
        addView(headerView, 0);
    }

    public void setFooter(DragHander footer) {
        if (footerView != null) removeView(footerView);
        this.footer = footer;
        footerView = attach(footer);
        addView(footerView);
    }

    /** Takes the view getView returns, or the last child when it inflated into this layout. */
    private View attach(DragHander hander) {
        View view = hander.getView(LayoutInflater.from(getContext()), this);
        if (view == this) view = getChildAt(getChildCount() - 1);
        if (view.getParent() != null) removeView(view);
        view.setVisibility(GONE);
        return view;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) return child;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            overLimit = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !busy) {
            float dy = ev.getY() - downY;
            View content = content();
            if (dy > touchSlop && header != null && (content == null || !content.canScrollVertically(-1))) {
                pullingDown = true;
                header.onPreDrag(headerView);
                return true;
            }
            if (dy < -touchSlop && footer != null && (content == null || !content.canScrollVertically(1))) {
                pullingDown = false;
                footer.onPreDrag(footerView);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (busy) return false;
        DragHander hander = pullingDown ? header : footer;
        View view = pullingDown ? headerView : footerView;
        if (hander == null) return false;
        int distance = (int) Math.abs(ev.getY() - downY);
        // The release threshold is the view's height but at least 60 dp, where the library takes
        // its limit from the header or footer itself; a 40 dp header thus needs a 60 dp pull.
        int limit = Math.max(view.getHeight(), (int) (60 * getResources().getDisplayMetrics().density));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                view.setVisibility(VISIBLE);
                hander.onDropAnim(view, distance);
                if (overLimit != distance > limit) {
                    overLimit = distance > limit;
                    hander.onLimitDes(view, overLimit);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (overLimit) {
                    if (pullingDown) callFresh();
                    else callLoadmore();
                } else {
                    // A short pull just hides the view, without the library's spring-back
                    // animation.
                    view.setVisibility(GONE);
                }
                return true;
        }
        return true;
    }

    /** Starts a refresh as a pull-down past the header does. */
    public void callFresh() {
        if (busy || header == null) return;
        busy = true;
        headerView.setVisibility(VISIBLE);
        header.onStartAnim();
        if (listener != null) listener.onRefresh();
    }

    /** Starts a load as a pull-up past the footer does. */
    public void callLoadmore() {
        if (busy || footer == null) return;
        busy = true;
        footerView.setVisibility(VISIBLE);
        footer.onStartAnim();
        if (listener != null) listener.onLoadmore();
    }

    public void onFinishFreshAndLoad() {
        if (!busy) return;
        busy = false;
        if (header != null) {
            header.onFinishAnim();
            headerView.setVisibility(GONE);
        }
        if (footer != null) {
            footer.onFinishAnim();
            footerView.setVisibility(GONE);
        }
    }
}
