/*
 * Pages a ViewPager through a list of ready-made views, each view serving as its own page key.
 * getItemPosition reports every page as gone, so each notifyDataSetChanged from addView, setViews
 * or clearViews makes the pager drop and re-add all pages from the list. The list is shared with
 * the caller, and edits are ignored when it is null.
 */
package com.torsalix.school.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

	Context context;
	private List<View> views;

	public ViewPagerAdapter(Context context, List<View> views) {
		super();
		this.context = context;
		this.views = views;
	}
	
	public void addView(View view) {
		if (views != null) {
			views.add(view);
			notifyDataSetChanged();
		}
	}

	public void setViews(List<View> newViews) {
		if (views != null) {
			views.clear();
			// Notifying between clearing and adding lets the pager drop its old pages before the
			// new views arrive.
			notifyDataSetChanged();
			views.addAll(newViews);
			notifyDataSetChanged();
		}
	}

	public void clearViews() {
		if (views != null) {
			views.clear();
			notifyDataSetChanged();
		}
	}

	/*
     * 根据Imageview获取drawable,再获取Bitmap，最后对Bitmap进行回收
     */
	public void recycleImage(ImageView image) {
		if (image == null) {
			return;
		}
		final Drawable dra = image.getDrawable();
		if (dra != null && dra instanceof BitmapDrawable) {
			final Bitmap bitmap = ((BitmapDrawable) dra).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		// A recycled bitmap can no longer be drawn, so the ImageView must not display it again; a
		// garbage collection is then requested.
		System.gc();
	}
	
	@Override
	public void destroyItem(ViewGroup view, int position, Object object) {
		View viewItem = (View) object;
		((ViewPager) view).removeView(viewItem);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup viewGroup, int position) {
		// Any exception while adding is swallowed, and the view is still returned as the page key.
		try {  
            ((ViewPager) viewGroup).addView(views.get(position));
        } catch (Exception e) {
            //ignore...
        }  
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
