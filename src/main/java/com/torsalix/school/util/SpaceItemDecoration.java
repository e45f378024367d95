/*
 * Offsets each cell by its column, so that the edges and the gaps all equal spacing.
 */
package com.torsalix.school.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing between the cells of a grid with spanCount columns, and around its edges.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

	private final int spanCount;
	private final int spacing;

	public SpaceItemDecoration(int spanCount, int spacing) {
		this.spanCount = spanCount;
		this.spacing = spacing;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		int column = position % spanCount;
		// With 3 columns and 30 px, the columns get left/right of 30/10, 20/20 and 10/30. Every
		// gap is then 10+20 or 20+10 = 30, and each cell keeps 40 in all.
		outRect.left = spacing - column * spacing / spanCount;
		outRect.right = (column + 1) * spacing / spanCount;
		if (position < spanCount) {
			outRect.top = spacing;
		}
		outRect.bottom = spacing;
	}
}
