/*
 * A ListView with the three standard view constructors that also declares the scroll-listener
 * callbacks.
 */
package com.torsalix.school.ui.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class UPListView extends ListView implements AbsListView.OnScrollListener {

	public UPListView(Context context) {
		super(context);
	}

	public UPListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UPListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Both callbacks have empty bodies, so a call to either does nothing.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
