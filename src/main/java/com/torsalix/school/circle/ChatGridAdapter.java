/*
 * Adapter for one grid page of chat tool icons: each cell shows only the drawable id of its
 * ChatToolDto. Rows are recycled through a holder kept in the view tag.
 */
package com.torsalix.school.circle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torsalix.publicschool.R;

import java.util.List;

/**
 * 聊天界面菜单Adapter
 */
public class ChatGridAdapter extends BaseAdapter{

    List<ChatToolDto> dataSource;


    /**
     * 添加数据
     */
    public void addMenu(ChatToolDto m){
        // Appends to the same list object handed to the constructor, so the caller's list grows
        // too; the notify call makes the grid redraw with the new cell.
        dataSource.add(m);
        this.notifyDataSetChanged();
    }


    public ChatGridAdapter( List<ChatToolDto> data ){
        this.dataSource = data;
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatGridHolder holder;
        // Only a new row is inflated and its ImageView looked up once; a recycled row takes the
        // holder back from its tag.
        if( convertView == null ){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_tools_item, null);
            holder = new ChatGridHolder();
            holder.menuImg= (ImageView) convertView.findViewById(R.id.cti_menuImg);
            convertView.setTag(holder);
        } else {
            holder = (ChatGridHolder) convertView.getTag();
        }

        holder.menuImg.setImageResource(dataSource.get(position).getDrawableId());

        return convertView;
    }

    class ChatGridHolder {
        ImageView menuImg;
    }


}
