/*
 * Backs a student picker list with letter headers, a check box per row, a leave marker and a
 * student-click path. Checked state lives in selectedSet. Each getView re-attaches the box
 * listener before restoring the box from the set. Every real box change updates the set and then
 * notifies the selection listener and the count listener, in that order. setAllChecked,
 * toggleSelectAll and setLeaveList change shared state and call notifyDataSetChanged so visible
 * rows rebind. When a ContactAdapterListener is registered, tapping a row reports the student
 * instead of toggling its box, and updateStudent later copies edited fields back into the list.
 */
package com.torsalix.school.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.quanelia.base.imageLoader.core.ImageLoader;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.entity.EvaStudentInfo;
import com.torsalix.school.entity.LeaveInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class EvaStudentAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    private List<EvaStudentInfo> students;
    /**
     * Checked students. As a set it keeps one entry per student even if one is added twice, and
     * membership relies on EvaStudentInfo's equals and hashCode.
     */
    private Set<EvaStudentInfo> selectedSet;

    public EvaStudentAdapter(Context context, List<EvaStudentInfo> list) {
        this.context = context;
        selectedSet = new HashSet<>();
        // A null list becomes empty; otherwise the caller's list is kept by reference.
        if (list == null)
            this.students = new ArrayList<EvaStudentInfo>();
        else
            this.students = list;

    }

    public void setStudents(List<EvaStudentInfo> list) {
        if (list == null)
            this.students = new ArrayList<EvaStudentInfo>();
        else
            this.students = list;
        // The selection set is kept when the list is replaced.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public Object getItem(int i) {
        return students.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    LayoutInflater inflater;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final EvaStudentInfo student = students.get(position);
        EvaStudentViewHolder holder = null;
        // Only a new row is inflated and looked up; a recycled row brings its holder in its tag.
        if (convertView == null) {
            holder = new EvaStudentViewHolder();
            convertView = LayoutInflater.
                    from(context).inflate(R.layout.item_choose_student, null);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.ic_itemLayout);
            holder.headView = (ImageView) convertView.findViewById(R.id.ic_headView);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.numberView = (TextView) convertView.findViewById(R.id.number);
            holder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.ics_chxView);
            convertView.setTag(holder);
        } else {
            holder = (EvaStudentViewHolder) convertView.getTag();
        }
        int section = getSectionForPosition(position);
        // The header shows only on the first row of each sort letter. Other rows are set GONE so a
        // recycled row drops an earlier header.
        if (position == getPositionForSection(section)) {
            holder.catalogView.setVisibility(View.VISIBLE);
            holder.catalogView.setText(student.getSortLetters());
        } else {
            holder.catalogView.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind, before setChecked below. When restoring the box
        // changes its state, the listener fired already refers to this position and re-applies
        // this same student. With the old listener still attached, a recycled row would add or
        // remove the student it showed before.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.
                OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // b is the new checked state. Adding or removing by it keeps the set equal to what
                // the boxes show.
                if (b) {
                    selectedSet.add(students.get(position));
                } else {
                    selectedSet.remove(students.get(position));
                }
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged();
                }
                if (checkListener != null) {
                    // Reports the set size against the full row count, for example 3 and 40 after
                    // a third box is ticked in a list of 40.
                    checkListener.onCheckedCountChanged(selectedSet.size(), students.size());
                }
            }
        });
        final EvaStudentViewHolder finalHolder = holder;
        // Row click handling is also set again on every bind, so it captures this row's student
        // and holder.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a check listener (health check by class) a row opens the student, only the box checks it.
                if (checkListener != null) {
                    checkListener.onStudentClick(student);
                    return;
                }
                // Toggling through setChecked fires the box listener, so the set and both
                // listeners update along the same path as a direct tap on the box.
                finalHolder.checkBox.setChecked(!finalHolder.checkBox.isChecked());
            }
        });
        // Restores the box from the set after the listener is in place. setChecked fires the
        // listener only when the state actually changes.
        if (selectedSet.contains(students.get(position))) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.titleView.setText(students.get(position).getName());

        StringBuffer s = new StringBuffer();
        int t = 0;
        if (students.get(position).getIncr() > 0) {
            String c = String.format("+%d分", (int) students.get(position).getIncr());
            s.append(c);
            t = c.length();
        }
        if (students.get(position).getIncr() > 0 && students.get(position).getDescr() < 0) {
            s.append(" | ");
        }
        if (students.get(position).getDescr() < 0) {
            s.append(String.format("%d分", (int) students.get(position).getDescr()));
        }
        SpannableString sp = new SpannableString(s.toString());
        if (t != 0) {
            sp.setSpan(new ForegroundColorSpan(Color.parseColor("#287df2")), 0, t, 33);
        }
        if (students.get(position).getDescr() < 0) {
            sp.setSpan(new ForegroundColorSpan(Color.parseColor("#ff3333")), t == 0 ? 0 : t + 2, sp.length(), 33);
        }
        // Hidden first on every bind so a recycled row does not keep a leave label from an earlier
        // student.
        holder.numberView.setVisibility(View.GONE);
        // Students on leave today are marked apart.
        for (LeaveInfo leave : leaveList) {
            // Each leave whose student guid equals this student's guid shows the label. Several
            // matching leaves give the same result as one.
            if (student.getGuid().equals(leave.getStuguid())) {
                holder.numberView.setText("请假");
                holder.numberView.setTextColor(Color.parseColor("#ff8a56"));
                holder.numberView.setVisibility(View.VISIBLE);
            }
        }
        // The image is requested on every bind, so a recycled row loads this student's face, with
        // the default head icon passed in the display options.
        ImageLoader.getInstance().displayImage(students.get(position).getFaceimg(),
                holder.headView, MyApplication.createDisplayOptions(R.mipmap.icon_head_default));
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getSectionForPosition(int i) {
        // The section number is the character code of the raw first sort letter. An empty sort
        // string makes charAt throw.
        return students.get(i).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int i) {
        // Returns the first row whose upper-cased first sort letter equals the section, or -1 when
        // no row matches.
        for (int j = 0; j < getCount(); j++) {
            if (students.get(j).
                    getSortLetters().toUpperCase(Locale.CHINESE).charAt(0) == i) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Clears the set when isAllSelected holds, otherwise selects every row. It returns the new
     * state and refreshes so the boxes rebind. With an empty list isAllSelected is true, so this
     * returns false.
     */
    public boolean toggleSelectAll() {
        boolean b = true;
        if (isAllSelected()) {
            selectedSet.clear();
            b = false;
        } else {
            selectedSet.clear();
            selectedSet.addAll(students);
            b = true;
        }
        notifyDataSetChanged();
        return b;
    }

    public boolean isAllSelected() {
        // Compares counts only, not membership: 40 entries in the set against 40 rows counts as
        // all selected.
        return selectedSet.size() == students.size();
    }

    private boolean isSelected(EvaStudentInfo student) {
        return selectedSet.contains(student);
    }

    /**
     * Unlike a box tap, this changes only the set. No listener is called and nothing is redrawn.
     */
    public void toggleSelection(int position) {
        if (isSelected(students.get(position))) {
            deselect(position);
        } else {
            select(position);
        }
    }

    private void select(int position) {
        if (!selectedSet.contains(students.get(position))) {
            selectedSet.add(students.get(position));
        }
    }

    private void deselect(int position) {
        if (selectedSet.contains(students.get(position))) {
            selectedSet.remove(students.get(position));
        }
    }

    public Set<EvaStudentInfo> getSelectedStudents() {
        // Returns the live set, not a copy.
        return selectedSet;
    }

    public interface SelectionListener {
        void onSelectionChanged();
    }

    /**
     * Called first after each box change, before the count listener.
     */
    SelectionListener selectionListener;

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public interface ContactAdapterListener {
        /**
         * Receives the checked count and the total row count after each box change.
         */
        void onCheckedCountChanged(int selectedCount, int itemCount);

        /**
         * Called on a row tap, in place of toggling the box, whenever this listener is set.
         */
        void onStudentClick(EvaStudentInfo studentInfo);
    }

    ContactAdapterListener checkListener;
    /**
     * Starts empty so the leave loop in getView works before setLeaveList is called.
     */
    private List<LeaveInfo> leaveList = new ArrayList<>();

    public void setOnStudentCheckListener(ContactAdapterListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setLeaveList(List<LeaveInfo> leaveList) {
        // getView iterates this list on every bind, so it must not be null.
        this.leaveList = leaveList;
        notifyDataSetChanged();
    }

    public void setAllChecked(boolean checked) {
        // Replaces the selection with all rows or none and rebinds. Listeners fire only for
        // visible boxes whose state changes during the rebind.
        selectedSet.clear();
        if (checked) {
            selectedSet.addAll(students);
        }
        notifyDataSetChanged();
    }

    /** Copies what the detail screen entered onto the listed student with that guid. */
    public void updateStudent(EvaStudentInfo info) {
        for (EvaStudentInfo item : students) {
            // Every row with a matching guid is updated, not just the first one, and the list
            // refreshes once after the loop.
            if (item.getGuid().equals(info.getGuid())) {
                item.setTemperature(info.getTemperature());
                item.setReasonList(info.getReasonList());
                item.setRemark(info.getRemark());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Stored in each row's tag so rebinding avoids repeated view lookups.
     */
    public static class EvaStudentViewHolder {
        RelativeLayout itemLayout;
        ImageView headView;
        TextView titleView;
        TextView numberView;
        TextView catalogView;
        CheckBox checkBox;
    }
}
