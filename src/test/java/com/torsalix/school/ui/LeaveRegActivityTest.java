/*
 * Tests the leave form and the detail screen that confirms or deletes a leave. `openForm` starts
 * the form for student s003, passed as a `SortModel` extra. The first test fills a remark,
 * attaches a picture through the image picker and submits. It then checks the stored fields and
 * the uploaded file, sees the leave in the leave list, and confirms and deletes it from detail
 * screens built from the stored record. The second test sets the end before the start and checks
 * that both the picker and the submit button refuse it, leaving nothing stored.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.torsalix.publicschool.R;
import com.torsalix.school.AppTest;
import com.torsalix.school.entity.LeaveInfo;
import com.torsalix.school.entity.SortModel;

import java.util.Calendar;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J43: the leave form and the detail screen that finishes or deletes a leave. */
public class LeaveRegActivityTest extends AppTest {

    LeaveRegActivity openForm() {
        SortModel student = new SortModel();
        student.guid = "s003";
        student.name = "陈小刚";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeaveRegActivity.class).putExtra("info", student);
        return Robolectric.buildActivity(LeaveRegActivity.class, intent).setup().get();
    }

    @Test
    public void leaveStoredListedFinishedAndDeleted() throws Exception {
        loginTeacher();
        LeaveRegActivity form = openForm();
        form.getRemarkView().setText("看牙");
        // `picked` is a static list that the picker hands back, so it is cleared to keep earlier
        // tests' picks out of this form.
        MultiImageSelectorActivity.picked.clear();
        MultiImageSelectorActivity.picked.add(HomeNoticeActivityTest.picture("note.jpg").getPath());
        ((ViewGroup) form.getImageLayout().getParent()).getChildAt(1).performClick();
        // `answer` completes the picker that was started for a result, so the paths in `picked`
        // reach the form; the picker needs no extra action.
        HomeNoticeActivityTest.answer(form, MultiImageSelectorActivity.class, picker -> { });
        form.getOkView().performClick();
        waitFor(form::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JSONObject stored = server.store().find("leaves", "stuguid", "s003");
        // Four fields are joined so that one assertion covers them: leave flag, the form's default
        // type, notify set to 1, and 1.0 days for the default span.
        assertEquals("leave 事假 1 1.0", stored.getString("flag") + " " + stored.getString("type") + " "
                + stored.getIntValue("isNotifyParent") + " " + stored.getString("days"));
        String pic = stored.getString("pic"); // the picture went to the upload servlet first
        // The key is cut from "upload/" onward to match the file store's key. A URL without that
        // part would make `indexOf` return -1 and `substring` throw.
        assertTrue(server.store().files().containsKey(pic.substring(pic.indexOf("upload/"))));

        LeaveActivity list = Robolectric.buildActivity(LeaveActivity.class).setup().get();
        // A fresh leave list loads from the server and must show the new leave.
        waitFor(() -> LeaveActivityTest.names(list).contains("陈小刚"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeaveDetailActivity.class)
                .putExtra("info", stored.toJavaObject(LeaveInfo.class));
        LeaveDetailActivity detail = Robolectric.buildActivity(LeaveDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.ald_okView).performClick();
        waitFor(detail::isFinishing);
        // Confirming on the detail screen sets `isconfirm` to 1 on the live stored record.
        assertEquals(1, stored.getIntValue("isconfirm"));

        // The first detail screen has finished, so a new one is built from the same intent for the
        // delete path.
        detail = Robolectric.buildActivity(LeaveDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.ald_deleteView).performClick();
        // Deleting needs the confirmation dialog's OK button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dc_okBtn).performClick();
        waitFor(detail::isFinishing);
        // Deleting keeps the record and marks it cancelled.
        assertEquals(true, stored.getBooleanValue("cancelled"));
    }

    @Test
    public void endBeforeStartIsRefused() {
        loginTeacher();
        LeaveRegActivity form = openForm();
        ((View) EvaTest.find(form.getWindow().getDecorView(), "结束时间").getParent()).performClick();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        form.getPvEtime().setDate(yesterday);
        // `returnData` pushes the picker's date as if the user had confirmed it, which raises the
        // date-order toast checked below.
        form.getPvEtime().returnData();
        form.getPvOptions().returnData();
        assertEquals("开始日期要早于结束日期", ShadowToast.getTextOfLatestToast());
        form.getOkView().performClick();
        // Submitting performs its own check with a different message, so the form stays open.
        assertEquals("开始时间必须早于结束时间", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // `find` returns null when no record matches, which proves nothing was submitted.
        assertEquals(null, server.store().find("leaves", "stuguid", "s003"));
    }
}
