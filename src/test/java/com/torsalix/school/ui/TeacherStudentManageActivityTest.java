/*
 * Follows the management screens from the first entry down to a class's student list. Each step
 * clicks a view, takes the intent the activity started and builds the next activity from it, so
 * the extras checked are the ones the screens really pass. The first part checks the teacher list
 * and the intent that opens a teacher for editing. The second walks the school tree to a class and
 * checks its students.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torsalix.publicschool.R;
import com.torsalix.school.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J44: the school's teachers and their classes, a teacher opened for editing; the school tree down to a class's students. */
public class TeacherStudentManageActivityTest extends AppTest {

    @Test
    public void teachersListedAndSchoolTreeLeadsToStudents() {
        loginTeacher();
        TeacherStudentManageActivity home = Robolectric.buildActivity(TeacherStudentManageActivity.class).setup().get();
        LinearLayout entries = home.findViewById(R.id.ab_container);
        // The first entry opens the teacher list.
        entries.getChildAt(0).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        ManageTeacherActivity manage = Robolectric.buildActivity(ManageTeacherActivity.class, next).setup().get();
        LinearLayout teachers = manage.findViewById(R.id.fst_teacherLayout);
        // Waits until two children are shown; the assertion reads the second, whose text holds the
        // name and classes on two lines.
        waitFor(() -> teachers.getChildCount() == 2);
        assertEquals("李秀英\n一年级2班,二年级1班", ((TextView) teachers.getChildAt(1)).getText().toString());
        teachers.getChildAt(1).performClick();
        next = shadowOf(manage).getNextStartedActivity();
        // The id travels as an int extra, so a missing extra would read as the default 0.
        assertEquals(TeacherEditActivity.class.getName() + " 2 李秀英", next.getComponent().getClassName() + " "
                + next.getIntExtra("id", 0) + " " + next.getStringExtra("name"));

        // The last entry opens the school tree.
        entries.getChildAt(entries.getChildCount() - 1).performClick();
        SchoolTreeCommonActivity tree = Robolectric.buildActivity(SchoolTreeCommonActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText appends its matches, so found can grow over several polls. The wait
        // ends at the first poll that finds any match.
        waitFor(() -> {
            tree.findViewById(R.id.st_contentLayout).findViewsWithText(found, "一年级2班", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        found.get(0).performClick();
        next = shadowOf(tree).getNextStartedActivity();
        // The classid and classname extras are pinned exactly as the tree passes them on.
        assertEquals(StudentManageActivity.class.getName() + " 3002 一年级一年级2班", next.getComponent().getClassName()
                + " " + next.getStringExtra("classid") + " " + next.getStringExtra("classname"));
        StudentManageActivity students = Robolectric.buildActivity(StudentManageActivity.class, next).setup().get();
        ListView list = students.findViewById(R.id.asm_mListView);
        // One student row appears once the class's students have loaded.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The screen's class label and the first row's title are checked together.
        assertEquals("班级：一年级一年级2班 赵小雨", students.classView.getText() + " "
                + ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText());
    }
}
