/*
 * Lists students for an alphabetic index: each row shows avatar, name and a bound-parent count,
 * and the first row of each initial letter also shows that letter as a header. Section numbers are
 * character codes of the first sort letter, so getSectionForPosition and getPositionForSection
 * work as a pair to decide which rows carry a header. A separate selection list, toggled by
 * position, survives setStudents and is returned live by getSelectedStudents.
 */
package com.torsalix.school.adapter;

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
import com.torsalix.school.entity.EvaStudentInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StudentAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    private List<EvaStudentInfo> students;
    private List<EvaStudentInfo> selectedStudents;
    LayoutInflater inflater;

    public StudentAdapter(Context c, List<EvaStudentInfo> s) {
        this.context = c;
        selectedStudents = new ArrayList<EvaStudentInfo>();
        // A null list becomes an empty one so getCount and getView never see null; a non-null list
        // is kept by reference.
        if (s == null)
            this.students = new ArrayList<EvaStudentInfo>();
        else
            this.students = s;
    }

    public void setStudents(List<EvaStudentInfo> s) {
        if (s == null)
            this.students = new ArrayList<EvaStudentInfo>();
        else
            this.students = s;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public Object getItem(int position) {
        return students.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class StudentViewHolder {
        public ImageView avatar;
        public TextView name;
        public TextView count;
        public TextView catalog;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        final EvaStudentInfo student = students.get(position);
        final StudentViewHolder holder;
        if (convertView == null) {
            holder = new StudentViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_manage_student, null);
            holder.avatar = (ImageView) view.findViewById(R.id.ic_headView);
            holder.name = (TextView) view.findViewById(jaygoo.widget.wlv.R.id.title);
            holder.count = (TextView) view.findViewById(R.id.number);
            holder.catalog = (TextView) view.findViewById(R.id.catalog);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (StudentViewHolder) view.getTag();
        }

        // Get the Section for the current Position
        int section = getSectionForPosition(position);

        // The first item of a section shows the section letter
        if (position == getPositionForSection(section)) {
            holder.catalog.setText(student.getSortLetters());
            holder.catalog.setVisibility(View.VISIBLE);
        } else {
            holder.catalog.setVisibility(View.GONE);
        }

        // A positive count shows the number with a Chinese suffix saying how many parents are
        // bound; zero or less clears the text so a recycled row shows nothing stale.
        if (students.get(position).getCnt() > 0) {
            holder.count.setText(students.get(position).getCnt() + "位家长绑定");
        } else
            holder.count.setText("");

        holder.name.setText(students.get(position).getName());
        ImageLoader.getInstance().displayImage(students.get(position).getFaceimg(),
                holder.avatar, MyApplication.createDisplayOptions(R.mipmap.icon_head_default));
        return view;

    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the character code of the first sort letter as it stands, so sort letters must
        // be non-empty; for "B" the section is 66.
        return students.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Scans linearly, comparing the upper-cased first letter with the section code: with sort
        // letters A, B, B the section 66 gives 1, so only row 1 gets the B header; a code no row
        // matches gives -1.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = students.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase(Locale.CHINESE).charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Check if the student is selected.
     */
    private boolean isSelected(EvaStudentInfo student) {
        // Matching uses List.contains, so whether two student objects count as the same follows
        // EvaStudentInfo's equals.
        return selectedStudents.contains(student);
    }

    /**
     * Toggle the selection status of the specified position.
     */
    public void toggleSelection(int position) {
        // Toggling by position selects whatever object sits there in the current list, so indexes
        // must refer to the list last given to the adapter.
        if (isSelected(students.get(position))) {
            deselect(position);
        } else {
            select(position);
        }
    }

    /**
     * Select the specified position.
     */
    private void select(int position) {
        // The contains check keeps the selection free of duplicates.
        if (!selectedStudents.contains(students.get(position)))
            selectedStudents.add(students.get(position));
    }

    /**
     * Deselect the specified position.
     */
    private void deselect(int position) {
        if (selectedStudents.contains(students.get(position)))
            selectedStudents.remove(students.get(position));
    }

    public List<EvaStudentInfo> getSelectedStudents()
    {
        return selectedStudents;
    }
}
