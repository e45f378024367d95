/*
 * The refreshing flag is shared: the view sets it before calling the listener, and the caller
 * clears it when loading ends; until then, scrolling at the bottom does nothing.
 */
package com.torsalix.school.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that asks for the next page once each time its bottom is reached; setRefreshing(false) lets it ask
 * again.
 */
public class PageScrollView extends ScrollView {

	public interface PageRefreshListener {
		void onLoadMore();
	}

	private PageRefreshListener listener;
	private boolean refreshing;

	public PageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(PageRefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The bottom is reached when scroll offset plus view height meets the child's height: a
		// 1000-pixel child in a 400-pixel view triggers at offset 600.
		if (getChildCount() > 0 && t + getHeight() >= getChildAt(0).getMeasuredHeight() && !refreshing
				&& listener != null) {
			refreshing = true;
			listener.onLoadMore();
		}
	}
}
