/*
 * Drives the health-check screens end to end under Robolectric against the test server's store. A
 * teacher logs in, and student temperatures are entered in three ways: dictated, picked by face
 * match, or chosen per class. Symptoms are set on the detail screen, and the day's records are
 * edited, exported and deleted. Each test starts its activity with start, gives input through say
 * or clicks, and waits for asynchronous work with waitFor or idle before checking both the views
 * and the rows the server stored. The framework does not start a screen launched for a result, so
 * the test takes the recorded intent from the shadow, starts the next activity itself and returns
 * the result with receiveResult.
 */
package com.torsalix.school.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torsalix.publicschool.R;
import com.torsalix.school.app.AppConfig;
import com.torsalix.school.entity.EvaStudentInfo;
import com.torsalix.school.entity.LeaveReasonInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J42: health checks dictated for a class and submitted; the day's records edited, deleted and exported. */
public class SarsJobsTest extends EvaTest {

    @Test
    public void temperatureDictatedAndSubmitted() {
        loginTeacher();
        // The "info" extra carries the class id, which later appears as the classid column of the
        // stored record.
        SpeakSARSResultActivity speak = start(SpeakSARSResultActivity.class, classIntent().putExtra("info", "3001"));
        // Dictation is taken only once the record button is enabled, so the test waits for it
        // before speaking.
        waitFor(speak.recordView::isEnabled);
        // The phrase holds a name and a temperature, and the check below reads the name back from
        // the row at index 1 of the container.
        say(speak.recordView, "张小明37度5");
        assertEquals("张小明", ((TextView) speak.container.getChildAt(1).findViewById(R.id.cfi_nameView)).getText().toString());
        // The title's OK button submits the list, and the screen finishes once the submission
        // returns.
        speak.titleFragment.getOkView().performClick();
        waitFor(speak::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JSONObject rec = server.store().find("sars", "stuguid", "s001");
        // Three columns are joined into one string so that a single assertion compares them. The
        // dictation path stores ispic "2", while the face path below is found by ispic "1".
        assertEquals("37.5 2 3001", rec.getString("temperature") + " " + rec.getString("ispic") + " " + rec.getString("classid"));
    }

    @Test
    public void faceFoundThenTemperatureSaidAndSubmitted() {
        loginTeacher();
        // The camera permission is granted up front so that the face-detect click can go straight
        // to the camera screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CheckSARSPreActivity check = start(CheckSARSPreActivity.class, new Intent());
        check.faceDetectView.performClick();
        // Robolectric records the intent started for a result without running it, so the camera
        // screen is started by hand from that intent.
        ShadowActivity.IntentForResult forCamera = shadowOf(check).getNextStartedActivityForResult();
        MySelfCameraActivity camera = start(MySelfCameraActivity.class, forCamera.intent);
        shadowOf(camera).setCallingActivity(check.getComponentName()); // started for a result, as the framework records it
        camera.captureView.performClick();
        waitFor(camera::isFinishing);
        // Handing the camera's result code and intent back to the checking screen does what the
        // framework would do when the camera finishes.
        shadowOf(check).receiveResult(forCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // The first row of the container holds the best match for the captured photo.
        View row = check.container.getChildAt(0);
        // the shadow camera's photo is dark: the dark stored face (s002) is most like it
        assertEquals("刘小红", ((TextView) row.findViewById(R.id.cfi_nameView)).getText().toString());
        // Clicking the matched row starts the dictation screen for a result, and that screen is
        // again started from the recorded intent.
        row.performClick();
        SpeakSARSResultActivity speak = start(SpeakSARSResultActivity.class, shadowOf(check).getNextStartedActivityForResult().intent);
        say(speak.recordView, "37度2"); // one student listed: the temperature is hers
        speak.titleFragment.getOkView().performClick();
        waitFor(speak::isFinishing);
        // The face path is the only one here that stores ispic "1", so that column alone finds its
        // record.
        JSONObject rec = server.store().find("sars", "ispic", "1");
        assertEquals("s002 37.2", rec.getString("stuguid") + " " + rec.getString("temperature"));
    }

    @Test
    public void classChosenThenDictatedAndCheckedFromListSubmitted() {
        loginTeacher();
        SARSClassListActivity classes = start(SARSClassListActivity.class, new Intent());
        // The class list loads asynchronously and is ready once it holds two rows.
        waitFor(() -> classes.container.getChildCount() == 2);
        classes.container.getChildAt(0).performClick();
        // This screen is started without a result, so getNextStartedActivity is used rather than
        // the for-result variant.
        SpeakSARSByClassResultActivity speak = start(SpeakSARSByClassResultActivity.class, shadowOf(classes).getNextStartedActivity());
        waitFor(speak.recordView::isEnabled);
        say(speak.recordView, "张小明37度5");

        // the list of the others: 刘小红 is on leave today; 陈小刚's temperature entered on the detail screen, then checked
        speak.okView.performClick();
        // Page 1 of the screen's pager holds the students not yet checked.
        ListView list = speak.getPageContent(1);
        // Calling getView on the adapter builds a row without a layout pass. Row 1 is the student
        // on leave, and its number column shows the leave label instead of a temperature.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("刘小红 请假", ((TextView) row.findViewById(R.id.title)).getText() + " " + ((TextView) row.findViewById(R.id.number)).getText());
        // Row 0 is built fresh, and clicking its item layout opens the detail screen for a result.
        row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.ic_itemLayout).performClick();
        Intent detail = shadowOf(speak).getNextStartedActivityForResult().intent;
        // The student arrives at the detail screen as a Serializable extra. The test changes that
        // object and returns it as the "result" extra, so the detail screen itself never runs.
        EvaStudentInfo student = (EvaStudentInfo) detail.getSerializableExtra("info");
        student.setTemperature("36.8");
        shadowOf(speak).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("result", student));
        // Ticking the row and then pressing completeView moves it to the checked tab. That tab
        // then counts two students: the dictated one and this one.
        row.findViewById(R.id.ics_chxView).performClick();
        speak.completeView.performClick();
        // idle lets the posted UI work run before the tab label is read.
        idle();
        assertEquals("已检学生 2", speak.tab1View.getText().toString());

        // Submitting sends the checked students, and the tab count drops back to 0 once the call
        // has returned.
        speak.titleFragment.getOkView().performClick();
        waitFor(() -> "已检学生 0".equals(speak.tab1View.getText().toString()));
        // Both temperatures and the classid of the student picked from the list are compared in
        // one string.
        assertEquals("37.5 36.8 3001", server.store().find("sars", "stuguid", "s001").getString("temperature") + " "
                + server.store().find("sars", "stuguid", "s003").getString("temperature") + " "
                + server.store().find("sars", "stuguid", "s003").getString("classid"));
    }

    @Test
    public void symptomsAndTemperatureEntered() {
        loginTeacher();
        SpeakSARSResultActivity speak = start(SpeakSARSResultActivity.class, classIntent().putExtra("info", "3001"));
        waitFor(speak.recordView::isEnabled);
        // Only a name is said, so the row that is found carries neither a temperature nor
        // symptoms.
        say(speak.recordView, "张小明");
        speak.container.getChildAt(1).performClick(); // the student found by dictation, no symptoms of his known yet
        // The detail screen is started by hand from the intent the dictation screen recorded for a
        // result.
        SARSDetailActivity detail = start(SARSDetailActivity.class, shadowOf(speak).getNextStartedActivityForResult().intent);
        // The symptom tags load asynchronously, and two children means they have arrived.
        waitFor(() -> detail.flowTagLayout.getChildCount() == 2);
        // The tag is picked by its text, not by its position.
        click(detail.flowTagLayout, "发热");
        detail.templatureView.setText("38.2");
        detail.titleFragment.getOkView().performClick();
        // OK finishes with the edited student as the "result" extra, which is read here from the
        // shadow.
        EvaStudentInfo result = (EvaStudentInfo) shadowOf(detail).getResultIntent().getSerializableExtra("result");
        // The first entry of the reason list is the one symptom that was chosen.
        assertEquals("38.2 发热", result.getTemperature() + " " + result.getReasonList().get(0).getName());
    }

    @Test
    public void dayRecordsEditedDeletedExported() throws Exception {
        loginTeacher();
        // The ispic extra matches the value dictation records are stored with in the first test.
        SARSRecordActivity records = start(SARSRecordActivity.class, classIntent().putExtra("ispic", "2"));
        // students becomes non-null once loaded, and idle then lets the query chips and rows be
        // filled.
        waitFor(() -> records.students != null);
        idle();
        assertEquals(Arrays.asList("全天", "08点"), Arrays.asList(((TextView) records.queryLayout.getChildAt(0)).getText().toString(),
                ((TextView) records.queryLayout.getChildAt(1)).getText().toString()));
        LinearLayout row = (LinearLayout) records.container.getChildAt(0);
        // The two spaces between the value and the unit are part of the exact text the row shows.
        assertEquals("37.8  ℃ 咳嗽", ((TextView) row.findViewById(R.id.cfi_temperatureView)).getText() + " "
                + ((TextView) row.findViewById(R.id.cfi_illnessView)).getText());

        // edit: the detail screen's answer is sent to the server
        row.performClick();
        // A row click opens a list dialog: item 0 edits, and item 1, used further down, deletes.
        choose(0);
        Intent edit = shadowOf(records).getNextStartedActivityForResult().intent;
        EvaStudentInfo student = (EvaStudentInfo) edit.getSerializableExtra("info");
        student.setTemperature("36.6");
        student.setReasonList(new ArrayList<LeaveReasonInfo>());
        // Returning the changed student makes the records screen send it to the server, and the
        // store is polled because the update is asynchronous.
        shadowOf(records).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("result", student));
        waitFor(() -> "36.6".equals(server.store().find("sars", "guid", "sr001").getString("temperature")));
        // topMessage reads the toast whose view is a TextView, which getTextOfLatestToast does not
        // cover.
        waitFor(() -> "修改成功".equals(topMessage()));
        // The edit changes the temperature but keeps the record's student id.
        assertEquals("s002", server.store().find("sars", "guid", "sr001").getString("stuguid"));

        // export: all records written to an .xls
        records.titleFragment.getOkView().performClick();
        // The title's OK button opens the export choices, and item 0 writes the file.
        choose(0);
        // The export is found by its .xls extension in the temp directory, and files[0] expects it
        // to be the only one there.
        File[] files = new File(AppConfig.getTempDir()).listFiles((d, n) -> n.endsWith(".xls"));
        Sheet sheet = Workbook.getWorkbook(files[0]).getSheet(0);
        // getCell takes the column first. Row 1 is the first record after row 0, and columns 0 and
        // 2 hold the name and the temperature.
        assertEquals("刘小红 36.6", sheet.getCell(0, 1).getContents() + " " + sheet.getCell(2, 1).getContents());

        // delete
        row.performClick();
        // Item 1 of the same row dialog deletes the record.
        choose(1);
        // The test waits until the row has left the container before it checks the toast and the
        // store.
        waitFor(() -> records.container.getChildCount() == 0);
        assertEquals("删除成功", topMessage());
        assertNull(server.store().find("sars", "guid", "sr001"));
        // the deleted record is gone from the count and from the export
        assertTrue(records.titleView.getText().toString().endsWith(" 共0条"));
        records.titleFragment.getOkView().performClick();
        // With no records left, export shows a plain toast and writes no file.
        assertEquals("无可导出数据", ShadowToast.getTextOfLatestToast());
    }

    /** The text of the latest top message (BaseActivity.showTopMessage: a toast whose view is a TextView). */
    static String topMessage() {
        // getLatestToast is null when no toast has been shown, so it is checked before getView is
        // called.
        View view = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        // A toast whose view is not a TextView gives null, so a comparison with expected text
        // fails instead of throwing.
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /**
     * Picks an item in the latest dialog. The dialog's content must start with a LinearLayout
     * whose second child is the ListView; any other layout makes a cast throw ClassCastException.
     */
    static void choose(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout layout = (LinearLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) layout.getChildAt(1);
        // The position is passed as both the position and the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
