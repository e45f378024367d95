/*
 * Runs the teacher's evaluation jobs one by one: scoring classes, students and groups, voice and
 * face input, text comments, review items, and the report with its export. Each test starts its
 * screens with the intents the app builds, usually taken from the previous screen's started
 * intent. For results, the test starts the child screen itself and feeds its result back with
 * receiveResult. After each action it waits on the server's stored rows through the reviews helper
 * and the store. The shared helpers choose, rows, field, classIntent, review and idle come from
 * EvaTest.
 */
package com.torsalix.school.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torsalix.publicschool.R;
import com.torsalix.school.app.AppConfig;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.custom.EvaGroupDialog;
import com.torsalix.school.custom.PriseDialog;
import com.torsalix.school.entity.CompareFaceInfo;
import com.torsalix.school.entity.EvaGroupInfo;
import com.torsalix.school.entity.EvaStudentInfo;
import com.torsalix.school.entity.PriseInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test per evaluation job (J10–J16), each screen started as the app starts it.
 */
public class EvaJobsTest extends EvaTest {

    @Test
    public void j10_classesStudentsAndScoring() throws Exception {
        loginTeacher();
        // Seeds one +2 review for s001 before the screen loads, so the class summary has a score
        // to show.
        review("s001", "积极发言", 2, System.currentTimeMillis());
        EvaMainActivity main = start(EvaMainActivity.class, new Intent());
        LinearLayout classes = main.findViewById(R.id.ae_container);
        // The teacher's two classes.
        waitFor(() -> classes.getChildCount() == 2);
        // The first class row totals the seeded review: +2.
        assertEquals("+2", ((TextView) classes.getChildAt(0).findViewById(R.id.eci_scoreView)).getText().toString());
        classes.getChildAt(0).performClick();
        Intent listIntent = shadowOf(main).getNextStartedActivity();
        // Tapping a class opens its student list with the class id as an extra.
        assertEquals("3001", listIntent.getStringExtra("classid"));

        EvaStudentListActivity list = start(EvaStudentListActivity.class, listIntent);
        ListView students = list.findViewById(R.id.lv_contacts);
        // Three students in the first class; the first order is the list's default one.
        waitFor(() -> students.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("陈小刚", "刘小红", "张小明"), rows(students, R.id.title));
        // The order control switches to ordering by student number.
        list.orderByView.performClick(); // by number
        assertEquals(Arrays.asList("张小明", "刘小红", "陈小刚"), rows(students, R.id.title));

        // one student
        students.performItemClick(null, 0, 0);
        choose("乐于助人");
        // s001 now has the seeded review plus the new one.
        waitFor(() -> reviews("stuguid", "s001").size() == 2);
        // the whole class
        list.evaClassView.performClick();
        choose("上课讲话");
        // A whole-class review is stored once, flagged isallclass 1, not once per student.
        waitFor(() -> reviews("isallclass", 1).size() == 1);
        // several, chosen in ChooseStudentActivity
        list.evaMultView.performClick();
        // The multi-choice screen is started for a result; the test runs it with the same intent
        // and returns its result by hand.
        ShadowActivity.IntentForResult forChooser = shadowOf(list).getNextStartedActivityForResult();
        ChooseStudentActivity chooser = start(ChooseStudentActivity.class, forChooser.intent);
        waitFor(() -> chooser.mListView.getAdapter().getCount() == 3);
        // Rows 0 and 1 in the default order are ticked through their item layout, as a user's tap
        // would do.
        for (int i : new int[]{0, 1}) { // 陈小刚, 刘小红
            chooser.mListView.getAdapter().getView(i, null, chooser.mListView).findViewById(R.id.ic_itemLayout).performClick();
        }
        chooser.submitView.performClick();
        // Passing the chooser's result back makes the list open the review dialog for the chosen
        // students.
        shadowOf(list).receiveResult(forChooser.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        choose("积极发言");
        waitFor(() -> reviews("itemid", "ri001").size() == 2);
        // s003 has a single review: the multi-student one, because the whole-class review added no
        // per-student row.
        assertEquals(1, server.store().where("reviews", "stuguid", "s003").size());
        // one student again: the reused dialog shows 详情 again; it opens the student's report of this class
        students.performItemClick(null, 0, 0);
        View detail = ShadowDialog.getLatestDialog().findViewById(R.id.dp_detailView);
        assertEquals(View.VISIBLE, detail.getVisibility());
        detail.performClick();
        // The detail control opens the student's report for the class the list shows.
        assertEquals("一年级1班", shadowOf(list).getNextStartedActivity().getStringExtra("classname"));

        // the scores shown are the server's sums
        waitFor(() -> rows(students, R.id.number).get(rows(students, R.id.title).indexOf("张小明")).equals("+ 4分   |   - 1分"));
    }

    @Test
    public void j11_voiceEvaluation() throws Exception {
        loginTeacher();
        // classIntent carries the class the list is for.
        EvaStudentListActivity list = start(EvaStudentListActivity.class, classIntent());
        ListView students = list.findViewById(R.id.lv_contacts);
        waitFor(() -> students.getAdapter().getCount() == 3);
        // The recognised text holds both a name and an item, so the result screen gets the matched
        // student.
        Intent speak = say(list, "给张小明积极发言");
        assertEquals("张小明", ((List<EvaStudentInfo>) speak.getSerializableExtra("students")).get(0).getName());

        SpeakResultActivity result = start(SpeakResultActivity.class, speak);
        // Lets the result screen finish its loading before it is checked.
        idle();
        assertTrue(find(result.container, "张小明") != null);
        assertEquals("积极发言", result.titleView.getText().toString());
        // Confirming stores the review and closes the screen with a toast.
        result.okView.performClick();
        waitFor(result::isFinishing);
        assertEquals("ri001", reviews("stuguid", "s001").get(0).getString("itemid"));
        assertEquals("点评成功", ShadowToast.getTextOfLatestToast());
        // the list reloads on the result screen's answer
        shadowOf(list).receiveResult(speak, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        waitFor(() -> rows(students, R.id.number).get(rows(students, R.id.title).indexOf("张小明")).equals("+ 1分"));
        // a name heard before the review items have arrived: the result screen loads them itself
        java.lang.reflect.Field items = list.listFragment.getClass().getDeclaredField("priseList");
        items.setAccessible(true);
        items.set(list.listFragment, null);
        // The record view is used directly: the say(list, …) helper would wait forever for the
        // items that were just cleared.
        say(list.findViewById(R.id.aes_recordView), "张小明");
        SpeakResultActivity late = start(SpeakResultActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
        // Only a name was heard, so confirming asks for an item, which choose then picks.
        late.okView.performClick();
        choose("乐于助人");
        // ri002 is the item picked.
        waitFor(() -> reviews("itemid", "ri002").size() == 1);
    }

    /** Holds the record button, the recogniser hears text; returns the intent of the result screen. */
    static Intent say(EvaStudentListActivity list, String words) {
        // Waits for the review items, because the recognised words are matched against them.
        waitFor(() -> field(list.listFragment, "priseList") != null);
        say(list.findViewById(R.id.aes_recordView), words);
        // The list starts the result screen for a result; its intent is handed back to the caller.
        return shadowOf(list).getNextStartedActivityForResult().intent;
    }

    @Test
    public void j12_cameraPreviewsAfterLeavingAndComingBack() {
        loginTeacher();
        MySelfCameraActivity camera = start(MySelfCameraActivity.class, new Intent());
        // Leaving and returning must keep the same camera open and previewing.
        PersonalJobsTest.leaveAndReturn(camera.surfaceView);
        assertFalse(shadowOf(camera.camera).isReleased());
        assertTrue(shadowOf(camera.camera).isPreviewing());
    }

    @Test
    public void j12_faceEvaluation() {
        loginTeacher();
        MySelfCameraActivity camera = start(MySelfCameraActivity.class, new Intent());
        camera.captureView.performClick();
        // The capture and the face compare run asynchronously, so the wait is for the started
        // screen.
        waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null);
        Intent found = shadowOf(camera).getNextStartedActivity();
        List<CompareFaceInfo> faces = (List<CompareFaceInfo>) found.getSerializableExtra("info");
        // One entry for each of the class's three students, most alike first.
        assertEquals(3, faces.size());
        // the shadow camera's photo is dark: the dark stored face (s002) is most like it, the light one (s001) least
        assertEquals("刘小红", faces.get(0).getData().getName());
        assertEquals("张小明", faces.get(2).getData().getName());

        FaceResultActivity result = start(FaceResultActivity.class, found);
        View first = result.container.getChildAt(0);
        String name = faces.get(0).getData().getName();
        assertEquals(name, ((TextView) first.findViewById(R.id.cfi_nameView)).getText().toString());
        // The match is shown as a percentage.
        assertTrue(((TextView) first.findViewById(R.id.cfi_percentView)).getText().toString().endsWith("%"));
        first.performClick();
        // Tapping a face opens the review dialog for that student.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        choose("积极发言");
        // The review is stored under the student shown first.
        waitFor(() -> reviews("stuname", name).size() == 1);
        waitFor(() -> "点评成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void j13_groups() {
        loginTeacher();
        EvaGroupAddActivity add = start(EvaGroupAddActivity.class, classIntent());
        add.editView.setText("第二小组");
        // Saving with no info extra creates the group.
        add.titleFragment.getOkView().performClick();
        waitFor(() -> server.store().find("reviewGroups", "groupname", "第二小组") != null);
        JSONObject group = server.store().find("reviewGroups", "groupname", "第二小组");

        // An info extra with the stored guid makes the same screen rename rather than create.
        EvaGroupInfo info = new EvaGroupInfo();
        info.setGuid(group.getString("guid"));
        info.setGroupname("第二小组");
        info.setUserList(new ArrayList<>());
        EvaGroupAddActivity rename = start(EvaGroupAddActivity.class, new Intent().putExtra("info", info));
        rename.editView.setText("阳光小组");
        rename.titleFragment.getOkView().performClick();
        // The wait reads the object found above, so it ends only once the stored group itself
        // carries the new name.
        waitFor(() -> "阳光小组".equals(group.getString("groupname")));

        EvaGroupDetailActivity detail = start(EvaGroupDetailActivity.class, classIntent().putExtra("info", info));
        // The first cell of the detail grid opens the student chooser.
        detail.gridLayout.getChildAt(0).performClick(); // 编辑 → ChooseStudentActivity
        ShadowActivity.IntentForResult forChooser = shadowOf(detail).getNextStartedActivityForResult();
        // A hand-made chooser result with two students is stored as two members.
        shadowOf(detail).receiveResult(forChooser.intent, Activity.RESULT_OK, new Intent().putExtra("list",
                new ArrayList<>(Arrays.asList(student("s001", "张小明"), student("s003", "陈小刚")))));
        waitFor(() -> server.store().where("reviewGroupUsers", "groupid", info.getGuid()).size() == 2);
        // A second result with one student replaces the members, so one remains.
        shadowOf(detail).receiveResult(forChooser.intent, Activity.RESULT_OK, new Intent().putExtra("list",
                new ArrayList<>(Arrays.asList(student("s003", "陈小刚")))));
        waitFor(() -> server.store().where("reviewGroupUsers", "groupid", info.getGuid()).size() == 1);

        // score the group from the group page
        EvaStudentListActivity list = start(EvaStudentListActivity.class, classIntent());
        ListView groups = list.findViewById(R.id.fe_listView);
        // The group page lists three groups; the renamed one is second.
        waitFor(() -> groups.getAdapter().getCount() == 3);
        assertEquals("阳光小组", rows(groups, R.id.ieg_nameView).get(1));
        groups.performItemClick(null, 1, 1);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof EvaGroupDialog);
        // The group dialog's "点评小组" opens the review dialog for the group.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "点评小组");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PriseDialog);
        choose("积极发言");
        waitFor(() -> reviews("groupid", info.getGuid()).size() == 1);
        // A group review is stored for each member; the only member is s003.
        assertEquals("s003", reviews("groupid", info.getGuid()).get(0).getString("stuguid"));

        // Deleting asks for confirmation; after it the detail screen finishes and the group is
        // gone.
        detail.delView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dcs_okBtn).performClick();
        waitFor(detail::isFinishing);
        assertEquals(null, server.store().find("reviewGroups", "guid", info.getGuid()));
    }

    static EvaStudentInfo student(String guid, String name) {
        // Only the guid and the name are set; that is all the group update reads here.
        EvaStudentInfo s = new EvaStudentInfo();
        s.setGuid(guid);
        s.setName(name);
        return s;
    }

    @Test
    public void j14_textComments() {
        loginTeacher();
        // guids and names are comma-separated lists in the same order, one entry per student.
        EvaTextTagActivity students = start(EvaTextTagActivity.class, classIntent().putExtra("title", "点评多人")
                .putExtra("guids", "s001,s002").putExtra("names", "张小明,刘小红"));
        click(students.flowTagLayout, "表现不错");
        click(students.flowTagLayout, "态度端正");
        // Tapped tags are joined with a full-width comma in the text box.
        assertEquals("表现不错，态度端正", students.bottomEt.getText().toString());
        students.titleFragment.getOkView().performClick();
        waitFor(students::isFinishing);
        // One text review is stored for each of the two students.
        assertEquals(2, reviews("textMsg", "表现不错，态度端正").size());

        // Without guids the screen comments on the whole class, stored once with isallclass 1.
        EvaTextTagActivity all = start(EvaTextTagActivity.class, classIntent().putExtra("title", "点评全班"));
        all.bottomEt.setText("再接再厉");
        all.titleFragment.getOkView().performClick();
        waitFor(all::isFinishing);
        assertEquals(1, reviews("textMsg", "再接再厉").get(0).getIntValue("isallclass"));
    }

    @Test
    public void j15_reviewItems() throws Exception {
        loginTeacher();
        get(UserSession.class).setLastResult(new BaseObjResult<String>()); // the school's flags (#109): whole scores
        // The stored items are turned into PriseInfo through a JSON round trip, as the app would
        // receive them.
        List<PriseInfo> items = JSON.parseArray(JSON.toJSONString(server.store().table("reviewItems")), PriseInfo.class);
        PriseListActivity priseList = start(PriseListActivity.class, new Intent().putExtra("list", new ArrayList<>(items)));
        // The last grid cell is the add cell.
        priseList.gridView.performItemClick(null, priseList.gridView.getAdapter().getCount() - 1, 0); // 添加
        PriseEditActivity edit = start(PriseEditActivity.class, shadowOf(priseList).getNextStartedActivityForResult().intent);
        // an own picture as the icon, a gallery photo cropped: uploaded before the item is saved
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/icon.png");
        picture.getParentFile().mkdirs();
        java.nio.file.Files.copy(new File("stubs/school/static/face/s001.png").toPath(), picture.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        edit.iconView.performClick();
        ShadowActivity.IntentForResult forOwn = shadowOf(edit).getNextStartedActivityForResult();
        PriseIconActivity ownIcon = start(PriseIconActivity.class, forOwn.intent);
        // The pick result is delivered straight to onActivityResult with the selector's
        // select_result list.
        ownIcon.onActivityResult(ownIcon.pickRequest, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(picture.getPath()))));
        // Cropping is asked for through the app's FileProvider with a read grant, so the crop app
        // can read the file.
        Intent crop = shadowOf(ownIcon).getNextStartedActivityForResult().intent;
        assertEquals("com.torsalix.school.provider", crop.getData().getAuthority());
        assertTrue((crop.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // No crop app runs, so the "cropped" file is written where EXTRA_OUTPUT points.
        java.nio.file.Files.copy(picture.toPath(), new File(((android.net.Uri) crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
        ownIcon.onActivityResult(ownIcon.cropRequest, Activity.RESULT_OK, null);
        ownIcon.saveView.performClick();
        // The icon screen's result goes back to the edit screen, which uploads the picture before
        // saving the item.
        shadowOf(edit).receiveResult(forOwn.intent, Activity.RESULT_OK, shadowOf(ownIcon).getResultIntent());
        edit.editView.setText("认真值日");
        edit.saveView.performClick();
        waitFor(() -> server.store().find("reviewItems", "title", "认真值日") != null);
        JSONObject item = server.store().find("reviewItems", "title", "认真值日");
        // The icon is the URL of the upload.
        assertTrue(item.getString("icon").startsWith("https://api.example:9207/upload/"));
        // An item added from this screen is stored as a praise item.
        assertEquals(1, item.getIntValue("ispraise"));
        // a picture picked but its crop cancelled: save keeps the caller's icon
        PriseIconActivity cancelled = start(PriseIconActivity.class, new Intent().putExtra("url", item.getString("icon")));
        cancelled.onActivityResult(cancelled.pickRequest, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(picture.getPath()))));
        cancelled.onActivityResult(cancelled.cropRequest, Activity.RESULT_CANCELED, null);
        cancelled.saveView.performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

        // edit: an icon from the server's set and another score; the open list shows the change
        EvaStudentListActivity list = start(EvaStudentListActivity.class, classIntent());
        // The list is opened and loaded first, so the test can check that it picks up the later
        // change.
        waitFor(() -> field(list.listFragment, "priseList") != null);
        PriseInfo own = JSON.parseObject(item.toJSONString(), PriseInfo.class);
        // Opening with info edits the existing item.
        PriseEditActivity change = start(PriseEditActivity.class, new Intent().putExtra("info", own).putExtra("isgood", true));
        change.iconView.performClick();
        ShadowActivity.IntentForResult forIcon = shadowOf(change).getNextStartedActivityForResult();
        PriseIconActivity icons = start(PriseIconActivity.class, forIcon.intent);
        waitFor(() -> icons.gridView.getAdapter() != null);
        // The second icon of the server's set is chosen.
        icons.gridView.performItemClick(null, 1, 1);
        icons.saveView.performClick();
        shadowOf(change).receiveResult(forIcon.intent, Activity.RESULT_OK, shadowOf(icons).getResultIntent());
        // Grid position 2 is the score 3.
        change.gridView.performItemClick(null, 2, 2); // 3
        change.saveView.performClick();
        // The stored item is the object read above, so the wait sees the update.
        waitFor(() -> item.getFloatValue("score") == 3f);
        assertEquals("https://api.example:9207/static/review/down.png", item.getString("icon"));
        // The price list still open shows the new score.
        waitFor(() -> rows(priseList.gridView, R.id.ip_scoreView).contains("3"));
        // Opening the whole-class review shows the dialog; it must list the changed item.
        list.evaClassView.performClick(); // the review dialog offers the changed item
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PriseDialog
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "认真值日") != null);

        // Deleting asks for confirmation and then removes the stored item.
        PriseEditActivity delete = start(PriseEditActivity.class, new Intent().putExtra("info", own));
        delete.delView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dd_okView).performClick();
        waitFor(delete::isFinishing);
        assertEquals(null, server.store().find("reviewItems", "guid", own.getGuid()));
    }

    @Test
    public void j16_reportCancelAndExport() throws Exception {
        loginTeacher();
        long now = System.currentTimeMillis();
        // Three reviews, oldest first: +2 and +1 for two students, and a whole-class −1 with an
        // empty student id.
        review("s001", "积极发言", 2, now - 2000);
        review("s002", "积极发言", 1, now - 1000);
        JSONObject wholeClass = review("", "上课讲话", -1, now);
        EvaDetailActivity detail = start(EvaDetailActivity.class, classIntent().putExtra("name", "全班"));
        // One row per review.
        waitFor(() -> detail.container.getChildCount() == 3);
        // +3 is 2 + 1; the minus total is −1; the net score is 3 − 1 = 2.
        assertEquals("+3分", detail.goodScoreView.getText().toString());
        assertEquals("-1分", detail.badScoreView.getText().toString());
        assertEquals("2", detail.scoreView.getText().toString());

        // The title's ok control exports the report to the temp directory, named by the class.
        detail.titleFragment.getOkView().performClick();
        Workbook book = Workbook.getWorkbook(new File(AppConfig.getTempDir() + "一年级1班点评统计表.xls"));
        Sheet sheet = book.getSheet(0);
        // Header: name, one column per item, then each student's total.
        assertEquals("姓名,上课讲话,积极发言,个人汇总", row(sheet, 0));
        // s001's row: the whole-class −1 counts for each student, plus 2 for the item, for a total
        // of 1.
        assertEquals("张小明,-1,2,1", row(sheet, 2));

        // the whole-class record goes through #111
        detail.container.getChildAt(0).findViewById(R.id.ied_delView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dd_okView).performClick();
        waitFor(() -> detail.container.getChildCount() == 2);
        assertEquals(null, server.store().find("reviews", "guid", wholeClass.getString("guid")));
        // The two student reviews remain.
        assertEquals(2, server.store().table("reviews").size());
    }

    static String row(Sheet sheet, int r) {
        // Joins a row's cell contents with commas; an empty row gives an empty string.
        StringBuilder b = new StringBuilder();
        for (jxl.Cell c : sheet.getRow(r)) {
            b.append(b.length() > 0 ? "," : "").append(c.getContents());
        }
        return b.toString();
    }
}
