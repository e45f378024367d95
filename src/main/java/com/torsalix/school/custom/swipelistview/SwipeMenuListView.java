/*
 * Turns every adapter row into a horizontal RowLayout that holds the caller's view beside a strip
 * of buttons built from a SwipeMenu. setAdapter wraps the adapter in MenuAdapter, whose getView
 * recycles RowLayouts and calls bind, which asks the creator for a new menu on each bind.
 * dispatchTouchEvent watches every gesture. A down notes the row under the finger and closes any
 * other open row. A leftward move past the touch slop opens that row's menu and cancels the list's
 * own handling of the press. The creator is read at bind time, so one set later only affects rows
 * bound after it.
 */
package com.torsalix.school.custom.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A list whose rows can be swiped open to show a menu. Each row is the adapter's view with the
 * menu the creator builds beside it, hidden until the row is swiped to the left. Tapping a menu
 * item reports (position, menu, index) to the listener; a false answer closes the menu.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /** The same listener under the name some screens use. */
    public interface MenuItemClickListener extends OnMenuItemClickListener {
    }

    /**
     * When null, rows get empty menus, which never open.
     */
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    /**
     * Pixels the finger must travel left before a move counts as a swipe, scaled for the device.
     */
    private final int touchSlop;
    /**
     * Start point of the current gesture; the move test measures from here.
     */
    private float downX, downY;
    /**
     * True from the move that starts a swipe until the next down; while true every event is
     * consumed here and the list sees none.
     */
    private boolean swiping;
    /**
     * downRow is the RowLayout under the last down, or null. openRow is the one row whose menu is
     * showing and is closed when a touch lands elsewhere.
     */
    private RowLayout downRow, openRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Wrapping is what gives each row its menu, so getAdapter returns the wrapper. Null is
        // passed through unwrapped so the adapter can still be cleared.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            int position = pointToPosition((int) downX, (int) downY);
            // pointToPosition gives an adapter position, while children are indexed from the first
            // visible row: position 12 with 10 first visible is child 2.
            View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            // Any child that is not a RowLayout leaves downRow null, so no swipe can start from
            // it.
            downRow = child instanceof RowLayout ? (RowLayout) child : null;
            // A touch on the open row itself keeps it open so its buttons can be tapped.
            if (openRow != null && openRow != downRow) {
                openRow.close();
                openRow = null;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !swiping && downRow != null
                && downX - ev.getX() > touchSlop && downX - ev.getX() > Math.abs(ev.getY() - downY)) {
            // a swipe to the left: the row opens its menu and the press on the row is cancelled
            swiping = true;
            // Example: touchSlop 16, a down at x 300 and a move to x 270 with y drift 10 gives 30
            // > 16 and 30 > 10, so the swipe starts. open fails when the row has no buttons, yet
            // swiping stays true and the rest of the gesture is still swallowed.
            if (downRow.open()) {
                openRow = downRow;
            }
            // The cancel makes the list and row drop pressed state and any pending click, since
            // the real events stop reaching them from here on. The copy is recycled once sent.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
        // Once swiping, nothing reaches super, so the list neither scrolls nor clicks until the
        // next down resets the flag.
        return swiping || super.dispatchTouchEvent(ev);
    }

    /** One row: the adapter's view and its menu. */
    class RowLayout extends LinearLayout {
        /**
         * Kept so that getView can pass it back to the caller's adapter as the convertView.
         */
        View content;
        /**
         * Stays at the right end, because content is always inserted at index 0.
         */
        final LinearLayout menuView;
        /**
         * Rebuilt on every bind and passed to the click listener.
         */
        SwipeMenu menu;
        /**
         * Read when a button is clicked, so a recycled row reports the item it shows now.
         */
        int position;

        RowLayout(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            menuView = new LinearLayout(context);
            menuView.setVisibility(GONE);
            // While GONE the strip takes no width, so the content fills the row.
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        void bind(final int position, View view, int viewType) {
            this.position = position;
            // When the adapter hands back the same recycled view, it stays in place and only the
            // menu is rebuilt.
            if (view != content) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                // Width 0 with weight 1 lets the content take whatever width the visible menu
                // leaves.
                addView(content, 0, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            // A recycled row may have been open for another item, so it starts closed.
            close();
            // The view type lets the creator give different rows different buttons.
            menu = new SwipeMenu(getContext(), viewType);
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            // Old buttons are cleared first; otherwise each bind would add its buttons next to the
            // previous ones.
            menuView.removeAllViews();
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.title);
                button.setTextColor(item.titleColor);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                button.setBackground(item.background);
                // Copied into a final local so the anonymous listener can capture it.
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener, or when the listener returns false, the menu closes;
                        // returning true keeps it open.
                        if (menuItemClickListener == null
                                || !menuItemClickListener.onMenuItemClick(RowLayout.this.position, menu, index)) {
                            close();
                        }
                    }
                });
                menuView.addView(button, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
        }

        boolean open() {
            // Reports failure so the caller does not record a row with no buttons as open.
            if (menuView.getChildCount() == 0) {
                return false;
            }
            menuView.setVisibility(VISIBLE);
            return true;
        }

        void close() {
            menuView.setVisibility(GONE);
        }
    }

    /** Wraps the caller's adapter: every row gets its menu. */
    class MenuAdapter implements WrapperListAdapter {
        final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A RowLayout handed back by ListView is reused, and its current content goes to the
            // caller's adapter as convertView.
            RowLayout row = convertView instanceof RowLayout ? (RowLayout) convertView : new RowLayout(getContext());
            // The inner view type shapes the menu, and since view types are forwarded, ListView
            // only reuses a row for the same type, so row.content fits as convertView.
            row.bind(position, adapter.getView(position, row.content, parent), adapter.getItemViewType(position));
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        /**
         * The rest forwards to the caller's adapter, so counts, ids, enabled state and change
         * notifications behave as if it were not wrapped.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Registering on the inner adapter means its notifyDataSetChanged refreshes this list
            // directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
