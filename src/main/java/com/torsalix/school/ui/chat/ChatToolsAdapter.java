/*
 * Supplies cells that each show one FaceItem's image resource. The adapter keeps the caller's list
 * reference, so addItem and outside changes to that list share the same data.
 */
package com.torsalix.school.ui.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torsalix.publicschool.R;

import java.util.List;

public class ChatToolsAdapter extends BaseAdapter {

	List<FaceItem> items;

	/**
	 * Appends to the shared list, then redraws the attached view.
	 */
	public void addItem(FaceItem item) {
		items.add(item);
		notifyDataSetChanged();
	}

	public ChatToolsAdapter(List<FaceItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A cell is inflated only when no recycled view is offered. Its ImageView is cached in a
		// ViewHolder tag so later reuses skip the lookup.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.chat_tools_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.cti_menuImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every call because a recycled cell still shows the previous item's icon.
		holder.icon.setImageResource(items.get(position).getResId());
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
	}
}
