/*
 * Drives the teacher's personal and contacts screens end to end under Robolectric. Each test logs
 * in as a teacher, starts a screen with the intent its caller would build, works its views, then
 * checks both the UI and the test server's store. When one screen opens another, the test takes
 * the next started intent from the shadow activity and starts that screen. It feeds results back
 * with receiveResult so the calling screen reloads. Shared helpers perform a swipe-to-delete, take
 * a face photo, recreate a camera surface, open the display manager on a tab, and answer the class
 * and media pickers.
 */
package com.torsalix.school.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torsalix.publicschool.R;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.ClassInfo;
import com.torsalix.school.entity.EvaStudentInfo;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jalrinix.easypusher.BackgroundCameraService;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;
import org.jalrinix.easypusher.StreamActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.torsalix.school.ui.HomeNoticeActivityTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The personal and contacts tabs' jobs (J28, J31, J32 face, J33/J39, J34), each screen started as its caller starts it.
 */
public class PersonalJobsTest extends EvaTest {

    /** Swipes the row open, taps its 删除 and confirms in the dialog. */
    static void swipeDelete(ListView list, int position) {
        // Pending layout and loading must finish first, so the row exists with its final position
        // and size before the touch coordinates are taken from it.
        idle();
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible one; position 3 with first visible 1 is child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The touch starts 5 px inside the list's right edge, at the vertical centre of the row.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 5;
        // Down, move and up at 0, 10 and 20 ms drag 100 px leftwards on one horizontal line; the
        // isShown assertion below fails if this did not reveal the row's delete button.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x - 100, y, 0));
        View delete = find(row, "删除");
        assertTrue(delete.isShown());
        delete.performClick();
        // Choosing 删除 again, in the confirmation dialog, completes the deletion.
        choose("删除");
    }

    /** The face photo CaptureActivity takes with the (shadow) camera, started from the intent its caller made. */
    static CaptureActivity takePhoto(Intent intent) {
        CaptureActivity capture = start(CaptureActivity.class, intent);
        // Waiting for isFinishing after the shutter click lets the caller read the photo's result
        // intent from the shadow afterwards.
        capture.captureView.performClick();
        waitFor(capture::isFinishing);
        return capture;
    }

    @Test
    public void j28_parentsOfAClass() {
        loginTeacher();
        // A one-class list holding class 3001 goes in as the "list" extra, the way
        // ClassListActivity's caller passes it.
        ClassInfo c = new ClassInfo();
        c.setClassid("3001");
        ClassListActivity classes = start(ClassListActivity.class,
                new Intent().putExtra("list", new ArrayList<>(Arrays.asList(c))));
        ((LinearLayout) classes.findViewById(R.id.ac_container)).getChildAt(0).performClick();
        // Tapping the class row only records a started intent; the contacts screen is started from
        // that intent here.
        FamilyContactActivity a = start(FamilyContactActivity.class, shadowOf(classes).getNextStartedActivity());
        ListView list = a.findViewById(R.id.lv_contacts);
        // Contacts arrive asynchronously; all three parents of class 3001 must be loaded before
        // rows are read.
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Each title is the student's name followed by the relation.
        assertEquals(Arrays.asList("刘小红的爸爸", "张小明的爸爸", "张小明的妈妈"), rows(list, R.id.title));
        View sideBar = a.findViewById(R.id.sidrbar);
        // A press at 25.5/27 of the sidebar's height is the centre of its 26th band if the bar is
        // split into 27 equal bands; the popup must show the letter picked there.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, sideBar.getHeight() * 25.5f / 27, 0));
        assertEquals("Z", ((TextView) a.findViewById(R.id.dialog)).getText().toString());
        ((EditText) a.findViewById(R.id.et_search)).setText("zxm");
        // A lowercase initials query narrows the list to that student's two parents.
        assertEquals(Arrays.asList("张小明的爸爸", "张小明的妈妈"), rows(list, R.id.title));

        // Deletes the first filtered row; afterwards the list is expected in full minus that
        // parent, and the store must hold no parent p001.
        swipeDelete(list, 0);
        waitFor(() -> rows(list, R.id.title).equals(Arrays.asList("刘小红的爸爸", "张小明的妈妈")));
        assertTrue(server.store().where("parents", "unionid", "p001").isEmpty());
    }

    @Test
    public void j28_parentsOfAStudentWithAnEmptyName() {
        loginTeacher();
        // Student s002's name is blanked in the store, so that parent's title keeps only the
        // relation text and the test expects it after the named rows.
        server.store().find("students", "guid", "s002").put("name", "");
        // Started directly with a classid extra rather than through the class list.
        FamilyContactActivity a = start(FamilyContactActivity.class, new Intent().putExtra("classid", "3001"));
        ListView list = a.findViewById(R.id.lv_contacts);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("张小明的爸爸", "张小明的妈妈", "的爸爸"), rows(list, R.id.title));
    }

    @Test
    public void j31_baseInfoPages() {
        loginTeacher();
        // Read right after login because every built URL must carry the current token.
        String token = token();
        BaseInfoListActivity a = start(BaseInfoListActivity.class, new Intent());
        click(a.container, "学生名单及家长绑定");
        // Each getNextStartedActivity call takes the next unread started intent, so each click is
        // checked before the next one.
        assertEquals(StudentManageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // schoolid 1001 and classid 3001 come from the logged-in teacher's data and are appended
        // to every admin page URL.
        String query = "?token=" + token + "&schoolid=1001&classid=3001";
        click(a.container, "班级课表管理");
        assertEquals("https://school.example:9207/Upload/html/admin_course.html" + query,
                shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        click(a.container, "班级格言管理");
        Intent motto = shadowOf(a).getNextStartedActivity();
        // The motto page opens in WebActivity with its URL as the "url" extra.
        assertEquals(WebActivity.class.getName(), motto.getComponent().getClassName());
        assertEquals("https://school.example:9207/Upload/html/admin_grade.html" + query, motto.getStringExtra("url"));
    }

    @Test
    public void j31_rosterAddAndDelete() {
        loginTeacher();
        StudentManageActivity manage = start(StudentManageActivity.class, new Intent());
        ListView list = manage.findViewById(R.id.asm_mListView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("陈小刚", "刘小红", "张小明"), rows(list, R.id.title));
        // The third row, 张小明, reports two bound parents, matching the two parents this class has
        // for that student.
        assertEquals("2位家长绑定", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.number)).getText().toString());

        // The title bar's OK view opens the add form for result; its intent is kept so the result
        // can be returned later.
        manage.titleFragment.getOkView().performClick();
        ShadowActivity.IntentForResult add = shadowOf(manage).getNextStartedActivityForResult();
        StudentAddActivity form = start(StudentAddActivity.class, add.intent);
        form.addView.performClick();
        // Submitting without a name is refused with a toast and nothing is stored.
        assertEquals("请先填写学生姓名", ShadowToast.getTextOfLatestToast());
        form.editView.setText("周小杰");
        form.stuCodeView.setText("20240009");
        form.addView.performClick();
        // Each added student appears as one child in the form's container.
        waitFor(() -> form.container.getChildCount() == 1);
        JSONObject added = server.store().find("students", "name", "周小杰");
        assertEquals("3001", added.getString("classid"));
        assertEquals("20240009", added.getString("stucode"));
        // The new row is stored under the teacher's class, giving the class four students.
        assertEquals(4, server.store().where("students", "classid", "3001").size());

        // Returning RESULT_OK to the roster is what triggers its reload to four rows.
        shadowOf(manage).receiveResult(add.intent, Activity.RESULT_OK, null);
        waitFor(() -> list.getAdapter().getCount() == 4);
        // Row 0 is 陈小刚, first in the list order; deleting it leaves three students and updates the
        // count label.
        swipeDelete(list, 0);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertNull(server.store().find("students", "name", "陈小刚"));
        assertEquals("人数：3人", manage.countView.getText().toString());
    }

    @Test
    public void j31_studentDetailParentsFaceAndEdit() {
        loginTeacher();
        StudentManageActivity manage = start(StudentManageActivity.class, new Intent());
        ListView list = manage.findViewById(R.id.asm_mListView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Position 2 is 张小明, guid s001; the detail screen is opened for result.
        list.performItemClick(list.getChildAt(2), 2, 2);
        StudentDetailActivity detail = start(StudentDetailActivity.class, shadowOf(manage).getNextStartedActivityForResult().intent);
        ListView parents = detail.findViewById(R.id.asd_listView);
        // The parents adapter is set only after loading, so it can be null while waiting.
        waitFor(() -> parents.getAdapter() != null && parents.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("张小明的爸爸", "张小明的妈妈"), rows(parents, R.id.ip_nameView));
        swipeDelete(parents, 0);
        waitFor(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        // Deleting the first parent row unbinds p001 and leaves only p002 on s001.
        assertEquals(Arrays.asList("p002"), unionids("s001"));

        detail.cameraView.performClick();
        ShadowActivity.IntentForResult camera = shadowOf(detail).getNextStartedActivityForResult();
        // The capture intent carries the student's guid so the photo is stored against s001.
        assertEquals("s001", camera.intent.getStringExtra("guid"));
        CaptureActivity capture = takePhoto(camera.intent);
        String face = server.store().find("students", "guid", "s001").getString("faceimg");
        // The stored URL's tail from "upload/" onward is the key of the uploaded file, so the
        // upload and the student record must agree.
        assertTrue(server.store().files().containsKey(face.substring(face.indexOf("upload/"))));
        assertEquals(face, server.store().find("faces", "stuguid", "s001").getString("img"));
        // The capture result goes back to the detail screen, as Android would deliver it, before
        // editing continues.
        shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());

        detail.editView.setText("张晓明");
        detail.remarkView.setText("住校");
        detail.saveView.performClick();
        // Saving finishes the screen; the store is checked only after that.
        waitFor(detail::isFinishing);
        JSONObject s001 = server.store().find("students", "guid", "s001");
        assertEquals("张晓明", s001.getString("name"));
        assertEquals("住校", s001.getString("remark"));
    }

    /**
     * Collects the unionid of every parent row bound to the student, in store order.
     */
    List<String> unionids(String stuguid) {
        List<String> ids = new ArrayList<>();
        for (JSONObject p : server.store().where("parents", "stuguid", stuguid)) {
            ids.add(p.getString("unionid"));
        }
        return ids;
    }

    /** The camera screen left and come back to: its surface is destroyed and made again (the holder then has a surface). */
    static void leaveAndReturn(SurfaceView view) {
        // The proxy answers getSurface with a fresh Surface and returns null for every other
        // method, so a callback calling a method with a primitive return type would get a
        // NullPointerException.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("getSurface") ? new Surface(new SurfaceTexture(0)) : null);
        // For each registered callback, destroy then create, as leaving and returning to the
        // screen would do.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(holder);
            callback.surfaceCreated(holder);
        }
    }

    @Test
    public void j32_cameraPreviewsAfterLeavingAndComingBack() {
        loginTeacher();
        TeacherFaceActivity a = start(TeacherFaceActivity.class, new Intent());
        a.cameraView.performClick();
        // CaptureActivity is started from the intent the face screen issued.
        CaptureActivity capture = start(CaptureActivity.class, shadowOf(a).getNextStartedActivityForResult().intent);
        leaveAndReturn(capture.surfaceView);
        // After the surface is recreated, the same camera must still be open and previewing.
        assertFalse(shadowOf(capture.camera).isReleased());
        assertTrue(shadowOf(capture.camera).isPreviewing());
    }

    @Test
    public void j32_teacherFace() {
        loginTeacher();
        TeacherFaceActivity a = start(TeacherFaceActivity.class, new Intent());
        // Saving before any photo is refused with the hint toast.
        a.saveView.performClick();
        assertEquals("点击[开始自拍]开始拍摄", ShadowToast.getTextOfLatestToast());

        a.cameraView.performClick();
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        CaptureActivity capture = takePhoto(camera.intent);
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        a.saveView.performClick();
        waitFor(a::isFinishing);
        // The teacher's user row gets the face URL, its uploaded file must exist under the same
        // key, and the session user is updated to match.
        String face = server.store().find("users", "username", TEACHER).getString("face");
        assertTrue(server.store().files().containsKey(face.substring(face.indexOf("upload/"))));
        assertEquals(face, get(UserSession.class).getUser().getFace());
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j34_liveStreamToTheClassDisplay() {
        loginTeacher();
        BaseObjResult<String> school = new BaseObjResult<>();
        // The school's rtspurl goes into the session's last result, copied from school 1001 in the
        // store.
        school.setRtspurl(server.store().find("schools", "id", "1001").getString("rtspurl"));
        get(UserSession.class).setLastResult(school);
        // The service is built here and bindService is wired to return its binder, so the activity
        // and the test share this one instance.
        BackgroundCameraService service = Robolectric.setupService(BackgroundCameraService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BackgroundCameraService.class), service.onBind(null));
        // Camera and audio permissions are granted up front so no permission prompt interrupts the
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // classid is passed as an int, while the store keys the stream by the string "3001".
        StreamActivity a = start(StreamActivity.class, new Intent().putExtra("classid", 3001));
        idle();
        // The texture callback is invoked by hand with a 720x1280 surface, since no real view
        // supplies one.
        a.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);

        // The first click starts streaming, stores a playing stream for the class with an rtsp URL
        // of that shape, and relabels the button 停止.
        a.findViewById(R.id.btn_startBtn).performClick();
        waitFor(() -> server.store().find("liveStreams", "classid", "3001") != null);
        JSONObject stream = server.store().find("liveStreams", "classid", "3001");
        assertTrue(stream.getBooleanValue("playing"));
        assertTrue(stream.getString("rtspurl").matches("rtsp://api\\.example:554/\\d+\\.sdp"));
        assertEquals("停止", ((TextView) a.findViewById(R.id.btn_startBtn)).getText().toString());

        // The second click toggles back, clearing playing in the store and stopping the service's
        // media stream.
        a.findViewById(R.id.btn_startBtn).performClick();
        waitFor(() -> !server.store().find("liveStreams", "classid", "3001").getBooleanValue("playing"));
        assertFalse(service.getMediaStream().isStreaming());
    }

    /** The display manager opened on a tab, its list loaded. */
    DisplayManagerActivity manager(int tab, int rows) {
        DisplayManagerActivity m = start(DisplayManagerActivity.class, new Intent());
        // Clicking the tab id switches lists; the adapter can be null until that tab has loaded
        // the expected number of rows.
        m.findViewById(tab).performClick();
        waitFor(() -> m.listView.getAdapter() != null && m.listView.getAdapter().getCount() == rows);
        return m;
    }

    /** The editor the manager's 发布 opens for its tab. */
    <T extends Activity> T editor(DisplayManagerActivity m, Class<T> type) {
        // 发布 starts the editor with a plain startActivity, so its intent is read with
        // getNextStartedActivity and its target class checked before starting it.
        m.titleFragment.getOkView().performClick();
        Intent intent = shadowOf(m).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Class 3001 picked in SchoolTreeActivity (multi mode), as the editor starts it. */
    void chooseDisplay(Activity editor) {
        editor.findViewById(R.id.he_chooseDisplayView).performClick();
        // answer handles the SchoolTreeActivity the editor starts; the class node appears only
        // after the tree loads, then it is ticked and confirmed.
        answer(editor, SchoolTreeActivity.class, tree -> {
            waitFor(() -> find(tree.contentLayout, "一年级1班") != null);
            find(tree.contentLayout, "一年级1班").performClick();
            tree.actionView.performClick();
        });
    }

    /** A video file picked through the media picker stand-in. */
    void pickVideo(Activity editor) throws Exception {
        File video = File.createTempFile("lesson", ".mp4");
        // Eight bytes are written, and later the uploaded file's length is checked against that
        // count.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // picked is static, so earlier picks are cleared first, leaving exactly one path per call.
        MediaPickerActivity.picked.clear();
        MediaPickerActivity.picked.add(video.getPath());
        editor.findViewById(R.id.he_addVideoView).performClick();
        // The picker needs no interaction, so the callback is empty.
        answer(editor, MediaPickerActivity.class, picker -> { });
    }

    @Test
    public void j33_displayContentsListedAddedAndDeleted() {
        loginTeacher();
        DisplayManagerActivity m = manager(R.id.adm_noticeView, 1);
        assertEquals(Arrays.asList("明天上午九点开家长会"), rows(m.listView, R.id.mi_titleView));
        SendSchoolNoticeActivity notice = editor(m, SendSchoolNoticeActivity.class);
        notice.setTimeView.performClick();
        // Confirming the time dialog as shown accepts its default range, which the editor keeps in
        // beginTime and endTime.
        ShadowDialog.getLatestDialog().findViewById(R.id.dtr_okBtn).performClick();
        notice.editView.setText("周五停水");
        notice.okBtn.performClick();
        // The new notice is listed before the existing one, and its stored times must match the
        // editor's fields.
        waitFor(() -> rows(m.listView, R.id.mi_titleView).equals(Arrays.asList("周五停水", "明天上午九点开家长会")));
        JSONObject saved = server.store().find("schoolNotices", "notice", "周五停水");
        assertEquals(notice.beginTime, saved.getString("begintime"));
        assertEquals(notice.endTime, saved.getString("endtime"));

        // Row 0 is the new notice; deleting it brings the list back to one row.
        swipeDelete(m.listView, 0);
        waitFor(() -> m.listView.getAdapter().getCount() == 1);
        assertNull(server.store().find("schoolNotices", "notice", "周五停水"));
    }

    @Test
    public void j39_welcomeVideoAndMicroLesson() throws Exception {
        loginTeacher();
        DisplayManagerActivity m = manager(R.id.adm_welcomeView, 1);
        SendWelcomeActivity welcome = editor(m, SendWelcomeActivity.class);
        welcome.editView.setText("欢迎参观");
        // The third colour swatch is stored as bgcolor "2".
        welcome.colorLayout.getChildAt(2).performClick();
        chooseDisplay(welcome);
        welcome.okBtn.performClick();
        waitFor(() -> rows(m.listView, R.id.mi_titleView).equals(Arrays.asList("欢迎参观", "欢迎各位家长")));
        assertEquals(Arrays.asList("来源：王建国", "来源：王建国"), rows(m.listView, R.id.mi_fromView));
        JSONObject w = server.store().find("welcomes", "content", "欢迎参观");
        assertEquals("3001", w.getString("classid"));
        assertEquals("2", w.getString("bgcolor"));

        // Each tab reloads the list: one video before publishing, two after.
        m.videoView.performClick();
        waitFor(() -> m.listView.getAdapter().getCount() == 1);
        SendVideoActivity video = editor(m, SendVideoActivity.class);
        pickVideo(video);
        video.editView.setText("运动会");
        chooseDisplay(video);
        video.okBtn.performClick();
        waitFor(() -> m.listView.getAdapter().getCount() == 2);
        String url = server.store().find("videos", "title", "运动会").getString("videourl");
        // The upload key is the URL's tail from "upload/" onward, and the file keeps the eight
        // bytes written by pickVideo.
        assertEquals(8, server.store().files().get(url.substring(url.indexOf("upload/"))).length);

        m.wkVideoView.performClick();
        waitFor(() -> m.listView.getAdapter().getCount() == 1);
        SendWKVideoActivity wk = editor(m, SendWKVideoActivity.class);
        // The spinner's adapter is filled asynchronously; selecting index 1 stores type wk002.
        waitFor(() -> wk.spinner.getAdapter() != null);
        wk.spinner.setSelection(1);
        pickVideo(wk);
        wk.editView.setText("口算练习");
        chooseDisplay(wk);
        wk.okBtn.performClick();
        waitFor(() -> rows(m.listView, R.id.mi_titleView).equals(Arrays.asList("口算练习", "拼音入门")));
        assertEquals("wk002", server.store().find("wkVideos", "title", "口算练习").getString("type"));
    }

    @Test
    public void formsWithMissingInputAreRefused() throws Exception {
        loginTeacher();
        SendSchoolNoticeActivity notice = start(SendSchoolNoticeActivity.class, new Intent());
        // Each form below is submitted with one required input missing and must answer with its
        // own toast.
        notice.okBtn.performClick();
        assertEquals("请先添加点东西吧！", ShadowToast.getTextOfLatestToast());
        SendWelcomeActivity welcome = start(SendWelcomeActivity.class, new Intent());
        welcome.editView.setText("欢迎");
        welcome.okBtn.performClick();
        assertEquals("请选择显示屏！", ShadowToast.getTextOfLatestToast());
        SendVideoActivity video = start(SendVideoActivity.class, new Intent());
        video.okBtn.performClick();
        assertEquals("请先添加视频吧！", ShadowToast.getTextOfLatestToast());
        SendWKVideoActivity wk = start(SendWKVideoActivity.class, new Intent());
        // A video is picked here so that only the description is missing.
        pickVideo(wk);
        wk.okBtn.performClick();
        assertEquals("请先添加点描述吧！", ShadowToast.getTextOfLatestToast());
        EvaStudentInfo s001 = new EvaStudentInfo();
        s001.setGuid("s001");
        s001.setName("张小明");
        StudentDetailActivity detail = start(StudentDetailActivity.class, new Intent().putExtra("info", s001));
        // A name that is only a space counts as empty.
        detail.editView.setText(" ");
        detail.saveView.performClick();
        assertEquals("学生姓名不能为空", ShadowToast.getTextOfLatestToast());
        // Pending work runs before the store is read, so a submission that slipped through would
        // show up.
        idle();
        // Each table keeps its single seeded row, and s001 keeps its name.
        for (String table : new String[]{"schoolNotices", "welcomes", "videos", "wkVideos"}) {
            assertEquals(1, server.store().table(table).size());
        }
        assertEquals("张小明", server.store().find("students", "guid", "s001").getString("name"));
    }
}
