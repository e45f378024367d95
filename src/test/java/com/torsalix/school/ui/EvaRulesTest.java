/*
 * Pins down the rules the evaluation jobs depend on: how speech is matched to students and items,
 * that cancelling removes one specific review, and where a report week starts. The tests reuse
 * EvaTest's helpers and EvaJobsTest.say.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.torsalix.publicschool.R;
import com.torsalix.school.entity.EvaStudentInfo;
import com.torsalix.school.entity.PriseInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/**
 * The rules the evaluation jobs rest on.
 */
public class EvaRulesTest extends EvaTest {

    /** Spoken names match by their sound: other characters, l/n and zh/z confused; the item too. */
    @Test
    public void speechMatchesNamesAndItemsByPinyin() {
        loginTeacher();
        EvaStudentListActivity list = start(EvaStudentListActivity.class, classIntent());
        ListView students = list.findViewById(R.id.lv_contacts);
        waitFor(() -> students.getAdapter().getCount() == 3);
        // Both names are heard with different characters and the sentence has a trailing full
        // stop, yet both students and the item still match.
        Intent speak = EvaJobsTest.say(list, "章晓明和牛小红，乐于助人。");
        List<String> names = new ArrayList<>();
        for (EvaStudentInfo s : (List<EvaStudentInfo>) speak.getSerializableExtra("students")) {
            names.add(s.getName());
        }
        // Sorted because only which students matched is checked, not their order.
        names.sort(null);
        assertEquals("[刘小红, 张小明]", names.toString());
        assertEquals("乐于助人", ((PriseInfo) speak.getSerializableExtra("priseinfo")).getTitle());
    }

    /** Of two equal reviews of one student, cancelling one leaves the other. */
    @Test
    public void cancelRemovesExactlyTheChosenReview() {
        loginTeacher();
        long now = System.currentTimeMillis();
        JSONObject older = review("s001", "积极发言", 1, now - 1000);
        JSONObject newer = review("s001", "积极发言", 1, now);
        EvaDetailActivity detail = start(EvaDetailActivity.class,
                classIntent().putExtra("stuguid", "s001").putExtra("name", "张小明"));
        waitFor(() -> detail.container.getChildCount() == 2);
        // Child 1 is the older of the two identical reviews; the newer one's guid remaining shows
        // the removal goes by guid, not by content.
        detail.container.getChildAt(1).findViewById(R.id.ied_delView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dd_okView).performClick();
        waitFor(() -> detail.container.getChildCount() == 1);
        assertEquals(1, reviews("stuguid", "s001").size());
        assertEquals(newer.getString("guid"), reviews("stuguid", "s001").get(0).getString("guid"));
    }

    /** A week starts on Monday at 0:00: a review then is this week's, one a moment before is last week's. */
    @Test
    public void reportPeriodsStartOnMonday() {
        loginTeacher();
        Calendar monday = Calendar.getInstance();
        monday.set(Calendar.HOUR_OF_DAY, 0);
        monday.set(Calendar.MINUTE, 0);
        monday.set(Calendar.SECOND, 0);
        monday.set(Calendar.MILLISECOND, 0);
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so (d+5)%7 is the number of days since
        // Monday: Monday 2 gives 0, Sunday 1 gives 6 and Saturday 7 gives 5.
        monday.add(Calendar.DAY_OF_MONTH, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        review("s001", "积极发言", 2, monday.getTimeInMillis());
        // One millisecond before Monday 0:00 falls in the previous week.
        review("s001", "上课讲话", -1, monday.getTimeInMillis() - 1);
        EvaDetailActivity detail = start(EvaDetailActivity.class,
                classIntent().putExtra("stuguid", "s001").putExtra("name", "张小明"));
        // The default period is this week, so only the Monday review is listed.
        waitFor(() -> detail.container.getChildCount() == 1);
        assertEquals("+2分", detail.goodScoreView.getText().toString());

        ((android.view.View) detail.queryFlagView.getParent()).performClick();
        click(detail.queryPopup.getContentView(), "上周");
        // After switching to last week only the -1 review is listed, and the good sum drops to 0.
        waitFor(() -> "-1分".equals(detail.badScoreView.getText().toString()));
        assertEquals(1, detail.container.getChildCount());
        assertEquals("0分", detail.goodScoreView.getText().toString());
        assertEquals("上周", detail.queryFlagView.getText().toString());
    }
}
