/*
 * Pages groups of FaceItems into a ViewPager, one grid per group. Each page's GridView is built on
 * first request with the given column count, a transparent selector, the shared click listener and
 * a ChatToolsAdapter over that group. It is then kept in a SparseArray keyed by position.
 * destroyItem only detaches the view, so paging back re-adds the cached grid rather than building
 * a new one.
 */
package com.torsalix.school.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

public class EmotionPagerAdapter extends PagerAdapter {

	Context context;
	List<List<FaceItem>> groups;
	// 用于回收item
	SparseArray<GridView> gridViews;
	AdapterView.OnItemClickListener itemClickListener;
	int columns;

	public EmotionPagerAdapter(Context context, List<List<FaceItem>> groups,
			int columns, AdapterView.OnItemClickListener listener) {
		this.context = context;
		this.groups = groups;
		this.columns = columns;
		this.gridViews = new SparseArray<GridView>();
		this.itemClickListener = listener;
	}

	@Override
	public int getCount() {
		return this.groups.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the grid itself as the page key, so an identity check is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView gv = gridViews.get(position);
		if (gv == null) {
			gv = new NoScrollGridView(context);
			gv.setNumColumns(columns);
			gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			ChatToolsAdapter adapter = new ChatToolsAdapter(groups.get(position));
			// One listener serves every page. The position it receives counts within that page's
			// grid only.
			gv.setOnItemClickListener(itemClickListener);
			gv.setAdapter(adapter);
			gridViews.put(position, gv);
		}
		container.addView(gv);
		return gv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object item) {
		((ViewPager) container).removeView((View) item);
	}

	public List<FaceItem> getAllItems() {
		List<FaceItem> list = new ArrayList<FaceItem>();
		// Concatenates groups in page order, so groups of 20 and 5 items give a list of 25.
		for (List<FaceItem> items : groups) {
			list.addAll(items);
		}
		return list;
	}

}
