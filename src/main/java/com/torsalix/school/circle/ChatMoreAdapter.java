/*
 * Pager adapter whose pages are icon grids, one page per inner list of data, each laid out in cell
 * columns. A page's grid is built on first request and kept in mViews by position, so paging away
 * removes it from the pager but not from the cache, and paging back re-adds the same instance. All
 * grids share one click listener, and getAllData flattens every page into a single list.
 */
package com.torsalix.school.circle;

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

import com.torsalix.school.ui.chat.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class ChatMoreAdapter extends PagerAdapter {
    Context ctx;// 上下文对象
    List<List<ChatToolDto>> data;
    SparseArray<GridView> mViews;
    int cell;
    AdapterView.OnItemClickListener cliclListener;//显示多个菜单的GridView中各item绑定的点击事件。

    public ChatMoreAdapter(Context context, List<List<ChatToolDto>> data, int cell, AdapterView.OnItemClickListener cliclListener) {
        this.ctx = context;
        this.data = data;
        this.cell = cell;
        this.mViews = new SparseArray<GridView>();
        this.cliclListener = cliclListener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A cached grid is re-added as is; its adapter still wraps the inner list given when it
        // was built.
        GridView view = mViews.get(position);
        if (view == null) {
            view = new NoScrollGridView(ctx);
            view.setNumColumns(cell);
            // A transparent selector hides the default press highlight on cells.
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            ChatGridAdapter adapter = new ChatGridAdapter(data.get(position));
            view.setOnItemClickListener(cliclListener);
            view.setAdapter(adapter);
            mViews.put(position,view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View)object);
    }
    /**
     * Builds a new list each call, in page order then cell order; e.g. pages of 8 and 3 entries
     * give 11 entries, the first page's first.
     */
    public  List<ChatToolDto> getAllData (){
        List<ChatToolDto> allData = new ArrayList<>();
        for (List<ChatToolDto> item :data){
            allData.addAll(item);
        }
        return allData;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the grid itself as the key, so identity decides which view
        // belongs to a page.
        return view == object;
    }
}
