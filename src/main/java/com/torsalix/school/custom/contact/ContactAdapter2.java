/*
 * Shows a student list and implements SectionIndexer by treating each section as the char code of
 * a first letter: getSectionForPosition returns a row's first letter, and getPositionForSection
 * scans for the first row with that letter. getView compares the two to decide whether a row
 * starts a new letter and so shows the header. The list must already be sorted by sortLetters, or
 * a letter's rows are split and only the first of them keeps the header.
 */
package com.torsalix.school.custom.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.quanelia.base.imageLoader.core.ImageLoader;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.entity.SortModel;

import java.util.List;
import java.util.Locale;

/**
 * Students sorted by sortLetters, with a letter header on the first row of each letter. Unlike
 * ContactAdapter, rows keep no click handler of their own, so the list's item click gets them.
 */
public class ContactAdapter2 extends BaseAdapter implements SectionIndexer {

    private Context context;
    private List<SortModel> list;

    public ContactAdapter2(Context context, List<SortModel> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the reference, not the contents, so the list passed in becomes the one displayed.
     */
    public void updateList(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public SortModel getModel(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact2, null);
        }
        SortModel model = list.get(position);
        TextView catalogView = (TextView) convertView.findViewById(R.id.ic2_catalogView);
        // With sortLetters A, A, B, row 1 maps to section 'A', whose first row is 0, so only rows
        // 0 and 2 show a header.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            catalogView.setVisibility(View.VISIBLE);
            catalogView.setText(model.sortLetters);
        } else {
            catalogView.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().displayImage(model.pic, (ImageView) convertView.findViewById(R.id.ic2_headView),
                MyApplication.createDisplayOptions(R.mipmap.icon_student_reg_head));
        ((TextView) convertView.findViewById(R.id.ic2_nameView)).setText(model.name);
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /** The first row whose letter is the given char, or -1. */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            // Each row's sortLetters needs at least one character; an empty one makes charAt(0)
            // throw.
            if (list.get(i).sortLetters.toUpperCase(Locale.CHINESE).charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is the letter's char code, e.g. 'B' gives 66, which getPositionForSection
        // takes back.
        return list.get(position).sortLetters.charAt(0);
    }
}
