/*
 * Supplies a grid with one image cell per URL string: getCount sizes the grid from the array, and
 * getView inflates or reuses a cell, sets the image's layout params and hands the URL to
 * CommonUtil.displayImage with a default head picture as placeholder. The array is held by
 * reference, so cells show whatever it holds when they are next drawn.
 */
package com.torsalix.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.util.CommonUtil;

public class AlbumGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String[] urls;
	MyApplication app;
	Context context;
	int columnCount;
	int padding;

	public AlbumGridAdapter(String[] urls, Context context, MyApplication app, int columnCount, int padding) {
		super();
		this.urls = urls;
		inflater = LayoutInflater.from(context);
		this.app = app;
		this.context = context;
		this.columnCount = columnCount;
		this.padding = padding;
	}

	@Override
	public int getCount() {
		// A null array counts as an empty grid.
		return urls == null ? 0 : urls.length;
	}

	public String getUrl(int i) {
		return urls[i];
	}

	@Override
	public Object getItem(int i) {
		return getUrl(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	class AlbumViewHolder {
		ImageView image;
	}

	@Override
	public View getView(final int i, View parent, ViewGroup recyled) {
		View view;
		AlbumViewHolder holder;
		if (parent == null) {
			holder = new AlbumViewHolder();
			view = inflater.inflate(R.layout.gridview_item, null);
			holder.image = (ImageView) view.findViewById(R.id.album_image);
			view.setTag(holder);
		} else {
			view = parent;
			holder = (AlbumViewHolder) view.getTag();
		}

		// 调整图片布局参数
		if (urls.length > 0) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
			// Without existing params, full-size ones are created so the image fills its cell.
			if (params == null) {
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
			}

			holder.image.setLayoutParams(params);
		} else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			holder.image.setLayoutParams(params);
		}

		// 加载图片
		CommonUtil.displayImage(getUrl(i), holder.image, MyApplication.createDisplayOptions(R.mipmap.default_headpic));

		return view;
	}
}
