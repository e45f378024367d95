/*
 * Shows a list of ImageInfo pictures in a RecyclerView, loading the small version when present and
 * the full one otherwise. Tapping a picture opens a browser over every full-size URL at that
 * index; a long press reveals the cell's delete button, whose tap reports the item to an
 * OnDeleteListener. The adapter works on the list it is given, not a copy, so removeItem and
 * setImages change the caller's list.
 */
package com.torsalix.school.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.quanelia.base.imageLoader.core.ImageLoader;

import com.torsalix.publicschool.R;
import com.torsalix.school.circle.ImageInfo;
import com.torsalix.school.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ImageRecyclerAdapter extends RecyclerView.Adapter {
    List<ImageInfo> images;
    OnDeleteListener deleteListener;

    public ImageRecyclerAdapter(List<ImageInfo> images) {
        this.images = images;
    }

    public void removeItem(int position) {
        // After the removal, notifyItemRangeChanged rebinds cells from position onward, which
        // matters because the click listeners capture their position at bind time; with four
        // images and removal at 1, three remain and the cells now at 1 and 2 rebind with those
        // indexes.
        images.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, images.size());
    }

    public void setImages(List<ImageInfo> d) {
        images.clear();
        images.addAll(d);
        notifyDataSetChanged();
    }

    private String[] getPicUrls() {
        final List<String> picUrl = new ArrayList<>();
        for (ImageInfo image : images) {
            picUrl.add(image.getPic());
        }
        return picUrl.toArray(new String[0]);
    }

    public ImageViewHolder newViewHolder(ViewGroup parent, int i) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image, parent, false);

        return new ImageViewHolder(view);
    }

    public void bindImage(final ImageViewHolder holder, final int position) {
        // Recycled cells may still show a delete button revealed by an earlier long press, so it
        // is hidden on every bind.
        holder.deleteButton.setVisibility(View.GONE);
        final ImageInfo info = images.get(position);
        ImageLoader.getInstance().displayImage(StringUtils.isNotEmpty(info.getPicsmall()) ? info.getPicsmall() : info.getPic(), holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.imageBrower(holder.image.getContext(), position, getPicUrls());
            }
        });
        holder.image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press so it does not also fire the click
                // listener.
                if(!holder.deleteButton.isShown()) {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting is left to the listener; the adapter itself removes nothing here, and
                // with no listener set the tap does nothing.
                if(deleteListener!=null) {
                    deleteListener.onDelete(info, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { bindImage((ImageViewHolder)holder, position);}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public  void  setOnDeleteListener( OnDeleteListener l) {
        this.deleteListener = l;
    }

    public interface OnDeleteListener<T> {
        void onDelete(T data, int position);
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView deleteButton;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.imageView);
            this.deleteButton = (ImageView) itemView.findViewById(R.id.image_delBtn);
        }
    }
}
