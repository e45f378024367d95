/*
 * Fills a sectioned student list. Each row shows an avatar, a name, an optional letter header and
 * a coloured score-change line built from the student's increase and decrease values. The unit
 * suffix is picked once in the constructor from the session's last result, so it stays fixed for
 * the life of the adapter. getView uses getSectionForPosition and getPositionForSection to show a
 * header only on the first row of each letter group, unless setShowLetters(false) has been called.
 * A separate list tracks selected students through toggleSelection, which changes only that list
 * and redraws nothing.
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
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.quanelia.base.imageLoader.core.ImageLoader;
import cn.quanelia.base.ui.inject.Injector;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.entity.EvaStudentInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EvaScoreAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Holds a row's child views in the row's tag, so a recycled row skips findViewById.
     */
    public static class EvaScoreViewHolder {
        public ImageView headView;
        public TextView titleView;
        public TextView numberView;
        public TextView catalogView;
        public TextView animView;
    }

    private Context context;
    private List<EvaStudentInfo> students;
    /**
     * Selected students in the order they were picked. select and deselect check contains first,
     * so a student is never listed twice.
     */
    private List<EvaStudentInfo> selectedList;
    /**
     * Unit suffix appended to every score value in getView.
     */
    String unit;

    public EvaScoreAdapter(Context context, List<EvaStudentInfo> list) {
        this.context = context;
        selectedList = new ArrayList<EvaStudentInfo>();
        // A null list becomes an empty one, so getCount and getView never see null. A non-null
        // list is kept by reference, not copied.
        if (list == null)
            this.students = new ArrayList<EvaStudentInfo>();
        else
            this.students = list;
        UserSession sess = Injector.instance().getDefaultInstance(UserSession.class);
        // A missing last result or an isscore of 0 selects the first suffix. Any other isscore
        // selects the second.
        unit = sess.getLastResult() == null || sess.getLastResult().getIsscore() == 0 ? "分" : "币";
    }

    public void setStudents(List<EvaStudentInfo> list) {
        if (list == null)
            this.students = new ArrayList<EvaStudentInfo>();
        else
            this.students = list;
        // Replacing the list does not clear selectedList, so students picked from the old list
        // stay selected.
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
        // Ids are plain positions, so they change when the list is replaced or reordered.
        return i;
    }

    LayoutInflater inflater;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final EvaStudentInfo student = students.get(position);
        EvaScoreViewHolder holder = null;
        // Views are inflated and looked up only for a new row; a recycled row brings its holder in
        // its tag.
        if (convertView == null) {
            holder = new EvaScoreViewHolder();
            convertView = LayoutInflater.
                    from(context).inflate(R.layout.item_eva_student, null);
            holder.headView = (ImageView) convertView.findViewById(R.id.ic_headView);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.numberView = (TextView) convertView.findViewById(R.id.number);
            holder.animView = (TextView) convertView.findViewById(R.id.ies_animView);
            holder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
            convertView.setTag(holder);
        } else {
            holder = (EvaScoreViewHolder) convertView.getTag();
        }
        int section = getSectionForPosition(position);
        // Example: sort letters A, A, B put a header on rows 0 and 2 only, because
        // getPositionForSection returns the first row of each letter. Non-header rows are set GONE
        // explicitly so a recycled row drops an earlier header.
        if (showLetters) {
            if (position == getPositionForSection(section)) {
                holder.catalogView.setVisibility(View.VISIBLE);
                holder.catalogView.setText(student.getSortLetters());
            } else {
                holder.catalogView.setVisibility(View.GONE);
            }
        } else {
            holder.catalogView.setVisibility(View.GONE);
        }

        holder.titleView.setText(students.get(position).getName());

        // Builds the score line from a positive increase, a separator when both parts exist, and a
        // negative decrease. t keeps the length of the increase part for colouring.
        StringBuffer s = new StringBuffer();
        int t = 0;
        if (students.get(position).getIncr() > 0) {
            String c = String.format("+ %.1f%s", students.get(position).getIncr(), unit);
            // Removes ".0" so whole numbers print without a decimal. For example, an increase of
            // 2.0 formats to "+ 2.0" plus the unit and becomes "+ 2" plus the unit, which makes t
            // 4.
            c=c.replaceAll("\\.0","");
            s.append(c);
            t = c.length();
        }
        boolean isTiDian = false;
        if (students.get(position).getIncr() > 0 && students.get(position).getDescr() < 0) {
            s.append("   |   ");
            isTiDian = true;
        }
        if (students.get(position).getDescr() < 0) {
            String str = String.format("%.1f%s", students.get(position).getDescr(), unit);
            // Adds a space after the minus sign to match the plus part, so -1.5 becomes "- 1.5"
            // before the unit.
            str = str.replaceAll("-", "- ");
            str = str.replaceAll("\\.0","");
            s.append(str);
        }
        SpannableString sp = new SpannableString(s.toString());
        // t stays 0 only when there was no increase, and then the blue span is skipped.
        if (t != 0) {
            sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.eva_blue)),
                    0, t, 33);
        }
        if (students.get(position).getDescr() < 0) {
            // The red span runs to the end of the text. It starts at 0 when there is no increase
            // part and at t + 4 otherwise; with t = 4 it starts at index 8.
            sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.eva_red)),
                    t == 0 ? 0 : t + 4, sp.length(), 33);
        }
        //分隔符置灰
        if (isTiDian) {
            sp.setSpan(new ForegroundColorSpan(Color.parseColor("#22000000")),
                    t, t + 6, 33);
        }
        holder.numberView.setText(sp);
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

    boolean showLetters = true;

    public void setShowLetters(boolean showLetters) {
        // Takes effect on the next getView; no refresh is triggered here.
        this.showLetters = showLetters;
    }

    @Override
    public int getSectionForPosition(int i) {
        // The section number is the character code of the raw first sort letter. An empty sort
        // string makes charAt throw.
        return students.get(i).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int i) {
        // Scans rows in order for the first one whose upper-cased first sort letter equals the
        // section code. Returns -1 when none matches, and getView then treats the row as a
        // non-header row.
        for (int j = 0; j < getCount(); j++) {
            if (students.get(j).
                    getSortLetters().toUpperCase(Locale.CHINESE).charAt(0) == i) {
                return j;
            }
        }
        return -1;
    }

    private boolean isSelected(EvaStudentInfo student) {
        return selectedList.contains(student);
    }

    public void toggleSelection(int position) {
        // Flips the student's membership in selectedList. No row is redrawn.
        if (isSelected(students.get(position))) {
            deselect(position);
        } else {
            select(position);
        }
    }

    private void select(int position) {
        if (!selectedList.contains(students.get(position))) {
            selectedList.add(students.get(position));
        }
    }

    private void deselect(int position) {
        if (selectedList.contains(students.get(position))) {
            selectedList.remove(students.get(position));
        }
    }

    public List<EvaStudentInfo> getSelectedStudents() {
        // Returns the adapter's own list rather than a copy, so callers see later selections, and
        // their edits change the adapter's selection.
        return selectedList;
    }
}
