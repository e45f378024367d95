/*
 * Exercises the class leave screen under Robolectric against the test server's in-memory store.
 * Each test seeds or reads leave records, opens LeaveActivity and waits for its counts and list to
 * load, then drives tabs, calendar dates, cancellation, the term statistics screen with its
 * spreadsheet export, and the halfway leave flow through the reason screen. The list container
 * alternates row and separator children, so row positions step by two, and `names` reads either
 * the leave row or the arrival row layout. `openLeave` returns only once both the total and the
 * list have arrived; every test relies on this before it clicks. A cancelled leave keeps its store
 * record and gains a `cancelled` flag, which the tests read back.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torsalix.publicschool.R;
import com.torsalix.school.AppTest;
import com.torsalix.school.custom.contact.ContactAdapter2;
import com.necer.ncalendar.calendar.NCalendar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LeaveActivityTest extends AppTest {

    /**
     * Returns today shifted by `offset` days as yyyy-MM-dd in the default time zone;
     * `Calendar.add` carries across month and year ends, so on the first of a month `day(-1)`
     * gives the last day of the previous month.
     */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    static String text(android.app.Activity a, int id) {
        // Throws a ClassCastException if the id is not a TextView, and a NullPointerException if
        // it is absent from the activity.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Names in the list under the tabs (rows and separators alternate). */
    static String names(LeaveActivity a) {
        ViewGroup container = (ViewGroup) a.findViewById(R.id.al_container);
        StringBuilder sb = new StringBuilder();
        // Only even children are rows; the odd ones are separators. For two rows the container
        // holds row, separator, row, separator, so i takes 0 and 2 and the result is "A,B".
        for (int i = 0; i < container.getChildCount(); i += 2) {
            TextView name = (TextView) container.getChildAt(i).findViewById(R.id.li_nameView);
            // Leave rows use `li_nameView` and arrival rows use `ai_nameView`, so the other id is
            // tried when the first is missing; if neither is found the next line throws.
            name = name != null ? name : (TextView) container.getChildAt(i).findViewById(R.id.ai_nameView);
            // The comma goes only before the second and later names, so an empty container gives
            // the empty string that `cancel` tests wait for.
            sb.append(sb.length() > 0 ? "," : "").append(name.getText());
        }
        return sb.toString();
    }

    LeaveActivity openLeave() {
        // `setup()` runs the activity through create, start and resume, which starts its
        // asynchronous loading.
        LeaveActivity a = Robolectric.buildActivity(LeaveActivity.class).setup().get();
        // Both conditions are needed because the class total and the list rows can arrive
        // separately; a click before the rows exist would hit an empty container.
        waitFor(() -> text(a, R.id.al_totalView).equals("3") && names(a).length() > 0);
        return a;
    }

    /** Taps the delete mark of a row and confirms. */
    static void cancel(LeaveActivity a, int row) {
        ViewGroup container = (ViewGroup) a.findViewById(R.id.al_container);
        // `row` is a container child index, so it must be an even position holding a leave row,
        // because only leave rows carry `li_delView`.
        container.getChildAt(row).findViewById(R.id.li_delView).performClick();
        // The dialog opened by the click above must be the most recent one, because the OK button
        // is looked up there.
        ShadowDialog.getLatestDialog().findViewById(R.id.dd_okView).performClick();
    }

    /**
     * Builds a leave record in the shape the `leaves` table holds, always for class 3001. It runs
     * from 08:00 on `from` to 17:00 on `to`, so `leave(..., day(-2), day(0))` covers three
     * calendar days.
     */
    static JSONObject leave(String guid, String stuguid, String name, String type, String from, String to) {
        JSONObject l = new JSONObject();
        l.put("guid", guid);
        l.put("flag", "leave");
        l.put("stuguid", stuguid);
        l.put("stuname", name);
        l.put("classid", "3001");
        l.put("type", type);
        l.put("remark", "");
        l.put("starttime", from + " 08:00");
        l.put("endtime", to + " 17:00");
        return l;
    }

    @Test
    public void dayOfTheFirstClassShowsLeavesArrivalsAndAbsentees() {
        // The leave screen loads the logged-in teacher's class, so login must come first.
        loginTeacher();
        LeaveActivity a = openLeave();
        assertEquals(day(0), text(a, R.id.ftl_titleView));
        // The counts come from the seeded store for today: one student on leave, two arrived and
        // one absent.
        assertEquals("1", text(a, R.id.al_leaveView));
        assertEquals("2", text(a, R.id.al_arriveView));
        assertEquals("1", text(a, R.id.al_unArriveView));
        assertEquals("刘小红", names(a));

        // Switching tabs reloads the list asynchronously, so the test waits for the names instead
        // of reading them straight away.
        a.findViewById(R.id.al_arriveLayout).performClick();
        waitFor(() -> names(a).equals("张小明,陈小刚"));
        a.findViewById(R.id.al_unArriveLayout).performClick();
        waitFor(() -> names(a).equals("刘小红"));

        a.findViewById(R.id.al_leaveLayout).performClick();
        // This waits for the leave tab's first row to show its delete mark. Arrival rows lack it,
        // so a click before the reload would fail.
        waitFor(() -> ((ViewGroup) a.findViewById(R.id.al_container)).getChildAt(0).findViewById(R.id.li_delView) != null);
        cancel(a, 0);
        waitFor(() -> names(a).isEmpty());
        // Cancelling keeps the record and sets a flag, so `find` still returns it.
        assertTrue(server.store().find("leaves", "guid", "lv001").getBooleanValue("cancelled"));
    }

    @Test
    public void leaveCountsEveryDayItSpansUntilCancelled() {
        // This leave runs from two days ago to today. The next one covers only yesterday and is
        // cancelled at once, so it must not be counted anywhere.
        server.store().table("leaves").add(leave("lv101", "s003", "陈小刚", "事假", day(-2), day(0)));
        server.store().table("leaves").add(leave("lv102", "s003", "陈小刚", "事假", day(-1), day(-1)));
        server.store().find("leaves", "guid", "lv102").put("cancelled", true);
        loginTeacher();
        LeaveActivity a = openLeave();
        // Today counts the seeded leave plus the first leave added here: 2.
        assertEquals("2", text(a, R.id.al_leaveView));

        ((NCalendar) a.findViewById(R.id.al_ncalendar)).setDate(day(-1));
        // For yesterday only the three-day leave applies, because the seeded leave is for today
        // and the one-day leave is cancelled; so the count is 1 with a single name.
        waitFor(() -> text(a, R.id.al_leaveView).equals("1") && names(a).equals("陈小刚"));

        Intent intent = new Intent().putExtra("classid", "3001").putExtra("classname", "一年级1班");
        // The statistics screen is started directly with the class extras it reads.
        SignAccountActivity s = Robolectric.buildActivity(SignAccountActivity.class, intent).setup().get();
        ViewGroup rows = (ViewGroup) s.findViewById(R.id.as_container);
        // Six children means three student rows, each followed by a divider.
        waitFor(() -> rows.getChildCount() == 6);
        // rows: 张小明, 刘小红, 陈小刚 (each followed by a divider)
        assertEquals("3", ((TextView) rows.getChildAt(4).findViewById(R.id.is_sjView)).getText().toString());
        // Child 2 is the second student's row, whose `is_bjView` value of 1 comes from the seeded
        // data.
        assertEquals("1", ((TextView) rows.getChildAt(2).findViewById(R.id.is_bjView)).getText().toString());
    }

    @Test
    public void termStatisticsAreShownAndExported() throws Exception {
        loginTeacher();
        LeaveActivity a = openLeave();
        // The title's OK view starts the statistics screen with the class id and name as extras.
        a.findViewById(R.id.ftl_okView).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals("3001", started.getStringExtra("classid"));
        // The statistics screen is built from the very intent the leave screen produced, so its
        // extras are the ones the app really sends.
        SignAccountActivity s = Robolectric.buildActivity(SignAccountActivity.class, started).setup().get();
        ViewGroup rows = (ViewGroup) s.findViewById(R.id.as_container);
        waitFor(() -> rows.getChildCount() == 6);
        assertEquals("张小明", ((TextView) rows.getChildAt(0).findViewById(R.id.is_nameView)).getText().toString());
        assertEquals("1", ((TextView) rows.getChildAt(0).findViewById(R.id.is_cqView)).getText().toString());

        // Export wraps an ACTION_SEND intent in a chooser, so the send intent is read from the
        // chooser's EXTRA_INTENT.
        s.findViewById(R.id.ftl_okView).performClick();
        Intent chooser = shadowOf(s).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream Uri points to a file path, which jxl opens as a workbook; only the first
        // sheet is checked.
        Sheet sheet = Workbook.getWorkbook(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath())).getSheet(0);
        assertEquals(started.getStringExtra("classname") + "的统计表", sheet.getName());
        // jxl's `getCell` takes the column first: this is column 1 of the header row, then column
        // 0 and column 2 of row 2.
        assertEquals("事假", sheet.getCell(1, 0).getContents());
        assertEquals("刘小红", sheet.getCell(0, 2).getContents());
        assertEquals("1", sheet.getCell(2, 2).getContents());
    }

    /** A reason dictionary with illnesses but no symptoms: an illness is ticked and the halfway leave applied. */
    @Test
    public void halfwayLeaveWithIllnessesOnly() {
        loginTeacher();
        // Replacing the symptom list with an empty array leaves only the illness grid filled.
        server.store().object("leaveDic").put("symptom", new com.alibaba.fastjson.JSONArray());
        // The reason screen is started directly with the student's name and guid, without the list
        // screen.
        Intent started = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LeaveReasonActivity.class)
                .putExtra("name", "陈小刚").putExtra("guid", "s003");
        LeaveReasonActivity reason = Robolectric.buildActivity(LeaveReasonActivity.class, started).setup().get();
        GridLayout illnesses = (GridLayout) reason.findViewById(R.id.alr_typeGridLayout);
        // Two illnesses come from the reason dictionary; the test waits for them because they load
        // asynchronously.
        waitFor(() -> illnesses.getChildCount() == 2);
        ((CheckBox) illnesses.getChildAt(0)).setChecked(true);
        reason.findViewById(R.id.alr_okView).performClick();
        // The screen finishes once the halfway leave has been accepted.
        waitFor(reason::isFinishing);
        // Only the ticked illness is stored, so the reason list holds a single entry.
        assertEquals(1, server.store().find("leaves", "flag", "halfway").getJSONArray("reasonList").size());
    }

    @Test
    public void halfwayLeaveIsAppliedListedAndCancelled() {
        loginTeacher();
        // The pre screen's jump button starts the student list, which is then built from the
        // captured intent.
        LeaveSchoolPreActivity pre = Robolectric.buildActivity(LeaveSchoolPreActivity.class).setup().get();
        pre.findViewById(R.id.alp_jumpBtn).performClick();
        LeaveSchoolActivity list = Robolectric.buildActivity(LeaveSchoolActivity.class, shadowOf(pre).getNextStartedActivity()).setup().get();
        // the reading summary the list screen offers: every student of the school should read every safe-work item
        list.findViewById(R.id.als_sumView).performClick();
        ReadSumActivity sum = Robolectric.buildActivity(ReadSumActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The expected read count is the school's safe-work items times its students; for example,
        // 2 items and 3 students would give 6.
        int should = server.store().where("safework", "schoolid", "1001").size() * server.store().where("students", "schoolid", "1001").size();
        waitFor(() -> text(sum, R.id.rsh_shouldReadView).equals(String.valueOf(should)));
        // The read count is the size of the whole `safeworkReads` table, with no filter by school.
        assertEquals(String.valueOf(server.store().table("safeworkReads").size()), text(sum, R.id.rsh_hasReadView));

        ListView students = (ListView) list.findViewById(R.id.als_listView);
        waitFor(() -> students.getAdapter().getCount() == 3);
        int position = 0;
        // The adapter's order is not assumed, so the student's position is searched by name.
        while (!((ContactAdapter2) students.getAdapter()).getModel(position).name.equals("陈小刚")) {
            position++;
        }
        shadowOf(students).performItemClick(position);
        Intent started = shadowOf(list).getNextStartedActivity();
        // The reason screen receives the tapped student's guid as `guid`.
        assertEquals("s003", started.getStringExtra("guid"));

        LeaveReasonActivity reason = Robolectric.buildActivity(LeaveReasonActivity.class, started).setup().get();
        GridLayout symptoms = (GridLayout) reason.findViewById(R.id.alr_gridLayout);
        // `alr_gridLayout` holds the symptoms, while `alr_typeGridLayout` below holds the
        // illnesses.
        waitFor(() -> symptoms.getChildCount() == 2);
        ((CheckBox) symptoms.getChildAt(0)).setChecked(true);
        ((CheckBox) ((GridLayout) reason.findViewById(R.id.alr_typeGridLayout)).getChildAt(0)).setChecked(true);
        ((EditText) reason.findViewById(R.id.alr_remarkView)).setText("家长接回");
        ((CheckBox) reason.findViewById(R.id.alr_notifyChx)).setChecked(true);
        // The submission carries one symptom, one illness, a remark and the notify-parent box.
        reason.findViewById(R.id.alr_okView).performClick();
        waitFor(reason::isFinishing);
        // A successful submission finishes the reason, list and pre screens together.
        assertTrue(list.isFinishing() && pre.isFinishing());

        JSONObject halfway = server.store().find("leaves", "flag", "halfway");
        assertEquals("s003", halfway.getString("stuguid"));
        assertEquals("家长接回", halfway.getString("remark"));
        // Two reasons are stored: the ticked symptom and the ticked illness.
        assertEquals(2, halfway.getJSONArray("reasonList").size());
        // The ticked notify checkbox is stored as 1.
        assertEquals(1, halfway.getIntValue("isNotifyParent"));

        LeaveActivity a = openLeave();
        // Today's leave count becomes 2: the seeded leave plus the halfway leave.
        waitFor(() -> names(a).contains("陈小刚") && text(a, R.id.al_leaveView).equals("2"));
        ViewGroup container = (ViewGroup) a.findViewById(R.id.al_container);
        // Row order is not fixed, so the student's row is either child 0 or child 2, which comes
        // after the first separator.
        int row = names(a).startsWith("陈小刚") ? 0 : 2;
        // Halfway leaves show their reason text with this prefix.
        assertTrue(((TextView) container.getChildAt(row).findViewById(R.id.li_reasonView)).getText().toString().startsWith("中途离校："));
        cancel(a, row);
        waitFor(() -> names(a).equals("刘小红"));
        // The object found earlier is checked directly, so this relies on the store handing back
        // its live record rather than a copy.
        assertTrue(halfway.getBooleanValue("cancelled"));
    }
}
