/*
 * Lists group members with avatar, name and check box, keeping the selection in a list of its own
 * beside the shown users. updateData replaces the users and selects every one again, so any
 * earlier choice is lost. A row tap toggles one user, redraws, and reports the chosen users in
 * list order together with whether all are chosen. The listener is read on each tap, so it may be
 * set or changed at any time.
 */
package com.torsalix.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quanelia.base.imageLoader.core.ImageLoader;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.entity.EvaGroupUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a group; a tap selects or deselects one. All are selected when the data is set.
 */
public class EvaUserAdapter extends BaseAdapter {

    /**
     * Called after every tap with the chosen users in display order and true when all of them are
     * chosen.
     */
    public interface SelectionListener {
        void onSelectionChanged(List<EvaGroupUser> selected, boolean allSelected);
    }

    private final Context context;
    private List<EvaGroupUser> users;
    /**
     * Compared with equals through contains and remove.
     */
    private final List<EvaGroupUser> selected = new ArrayList<>();
    private SelectionListener listener;

    public EvaUserAdapter(Context context, List<EvaGroupUser> list) {
        this.context = context;
        // The constructor goes through updateData, so a new adapter starts with every user
        // selected.
        updateData(list);
    }

    public void updateData(List<EvaGroupUser> list) {
        // A null list becomes an empty one, so users is never null and getCount never throws.
        users = list == null ? new ArrayList<EvaGroupUser>() : list;
        selected.clear();
        selected.addAll(users);
        notifyDataSetChanged();
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int i) {
        return users.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_evauser, parent, false);
        }
        final EvaGroupUser user = users.get(position);
        ImageLoader.getInstance().displayImage(user.faceimg, (ImageView) convertView.findViewById(R.id.ieu_faceView),
                MyApplication.createDisplayOptions(R.mipmap.icon_head_default));
        ((TextView) convertView.findViewById(R.id.ieu_nameView)).setText(user.name);
        ((CheckBox) convertView.findViewById(R.id.ieu_chxView)).setChecked(selected.contains(user));
        // A new listener is set on every bind, so a recycled row always toggles the user it now
        // shows, captured in the final local.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when the user was not chosen, so one call both deselects a
                // chosen user and signals when to add an unchosen one.
                if (!selected.remove(user)) {
                    selected.add(user);
                }
                notifyDataSetChanged();
                if (listener != null) {
                    // Built by walking users rather than copying selected, so the listener gets
                    // display order, not tap order; with four users all chosen the flag is true.
                    List<EvaGroupUser> chosen = new ArrayList<>();
                    for (EvaGroupUser u : users) {
                        if (selected.contains(u)) {
                            chosen.add(u);
                        }
                    }
                    listener.onSelectionChanged(chosen, chosen.size() == users.size());
                }
            }
        });
        return convertView;
    }
}
