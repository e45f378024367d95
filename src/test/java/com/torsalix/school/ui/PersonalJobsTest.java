package com.torsalix.school.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jalrinix.easypusher.BackgroundCameraService;
import org.jalrinix.easypusher.StreamActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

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
        idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 5;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x - 100, y, 0));
        View delete = find(row, "删除");
        assertTrue(delete.isShown());
        delete.performClick();
        choose("删除");
    }

    /** The face photo CaptureActivity takes with the (shadow) camera, started from the intent its caller made. */
    static CaptureActivity takePhoto(Intent intent) {
        CaptureActivity capture = start(CaptureActivity.class, intent);
        capture.captureView.performClick();
        waitFor(capture::isFinishing);
        return capture;
    }

    @Test
    public void j28_parentsOfAClass() {
        loginTeacher();
        ClassInfo c = new ClassInfo();
        c.setClassid("3001");
        ClassListActivity classes = start(ClassListActivity.class,
                new Intent().putExtra("list", new ArrayList<>(Arrays.asList(c))));
        ((LinearLayout) classes.findViewById(R.id.ac_container)).getChildAt(0).performClick();
        FamilyContactActivity a = start(FamilyContactActivity.class, shadowOf(classes).getNextStartedActivity());
        ListView list = a.findViewById(R.id.lv_contacts);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("刘小红的爸爸", "张小明的爸爸", "张小明的妈妈"), rows(list, R.id.title));
        ((EditText) a.findViewById(R.id.et_search)).setText("zxm");
        assertEquals(Arrays.asList("张小明的爸爸", "张小明的妈妈"), rows(list, R.id.title));

        swipeDelete(list, 0);
        waitFor(() -> rows(list, R.id.title).equals(Arrays.asList("刘小红的爸爸", "张小明的妈妈")));
        assertTrue(server.store().where("parents", "unionid", "p001").isEmpty());
    }

    @Test
    public void j31_rosterAddAndDelete() {
        loginTeacher();
        StudentManageActivity manage = start(StudentManageActivity.class, new Intent());
        ListView list = manage.findViewById(R.id.asm_mListView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("陈小刚", "刘小红", "张小明"), rows(list, R.id.title));
        assertEquals("2位家长绑定", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.number)).getText().toString());

        manage.titleFragment.getOkView().performClick();
        ShadowActivity.IntentForResult add = shadowOf(manage).getNextStartedActivityForResult();
        StudentAddActivity form = start(StudentAddActivity.class, add.intent);
        form.addView.performClick();
        assertEquals("请先填写学生姓名", ShadowToast.getTextOfLatestToast());
        form.editView.setText("周小杰");
        form.stuCodeView.setText("20240009");
        form.addView.performClick();
        waitFor(() -> form.container.getChildCount() == 1);
        JSONObject added = server.store().find("students", "name", "周小杰");
        assertEquals("3001", added.getString("classid"));
        assertEquals("20240009", added.getString("stucode"));
        assertEquals(4, server.store().where("students", "classid", "3001").size());

        shadowOf(manage).receiveResult(add.intent, Activity.RESULT_OK, null);
        waitFor(() -> list.getAdapter().getCount() == 4);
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
        list.performItemClick(list.getChildAt(2), 2, 2);
        StudentDetailActivity detail = start(StudentDetailActivity.class, shadowOf(manage).getNextStartedActivityForResult().intent);
        ListView parents = detail.findViewById(R.id.asd_listView);
        waitFor(() -> parents.getAdapter() != null && parents.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("张小明的爸爸", "张小明的妈妈"), rows(parents, R.id.ip_nameView));
        swipeDelete(parents, 0);
        waitFor(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("p002"), unionids("s001"));

        detail.cameraView.performClick();
        ShadowActivity.IntentForResult camera = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals("s001", camera.intent.getStringExtra("guid"));
        CaptureActivity capture = takePhoto(camera.intent);
        String face = server.store().find("students", "guid", "s001").getString("faceimg");
        assertTrue(server.store().files().containsKey(face.substring(face.indexOf("upload/"))));
        assertEquals(face, server.store().find("faces", "stuguid", "s001").getString("img"));
        shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());

        detail.editView.setText("张晓明");
        detail.remarkView.setText("住校");
        detail.saveView.performClick();
        waitFor(detail::isFinishing);
        JSONObject s001 = server.store().find("students", "guid", "s001");
        assertEquals("张晓明", s001.getString("name"));
        assertEquals("住校", s001.getString("remark"));
    }

    List<String> unionids(String stuguid) {
        List<String> ids = new ArrayList<>();
        for (JSONObject p : server.store().where("parents", "stuguid", stuguid)) {
            ids.add(p.getString("unionid"));
        }
        return ids;
    }

    @Test
    public void j32_teacherFace() {
        loginTeacher();
        TeacherFaceActivity a = start(TeacherFaceActivity.class, new Intent());
        a.saveView.performClick();
        assertEquals("点击[开始自拍]开始拍摄", ShadowToast.getTextOfLatestToast());

        a.cameraView.performClick();
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        CaptureActivity capture = takePhoto(camera.intent);
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        a.saveView.performClick();
        waitFor(a::isFinishing);
        String face = server.store().find("users", "username", TEACHER).getString("face");
        assertTrue(server.store().files().containsKey(face.substring(face.indexOf("upload/"))));
        assertEquals(face, get(UserSession.class).getUser().getFace());
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j34_liveStreamToTheClassDisplay() {
        loginTeacher();
        BaseObjResult<String> school = new BaseObjResult<>();
        school.setRtspurl(server.store().find("schools", "id", "1001").getString("rtspurl"));
        get(UserSession.class).setLastResult(school);
        BackgroundCameraService service = Robolectric.setupService(BackgroundCameraService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BackgroundCameraService.class), service.onBind(null));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        StreamActivity a = start(StreamActivity.class, new Intent().putExtra("classid", 3001));
        idle();
        a.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);

        a.findViewById(R.id.btn_startBtn).performClick();
        waitFor(() -> server.store().find("liveStreams", "classid", "3001") != null);
        JSONObject stream = server.store().find("liveStreams", "classid", "3001");
        assertTrue(stream.getBooleanValue("playing"));
        assertTrue(stream.getString("rtspurl").matches("rtsp://api\\.example:554/\\d+\\.sdp"));
        assertEquals("停止", ((TextView) a.findViewById(R.id.btn_startBtn)).getText().toString());

        a.findViewById(R.id.btn_startBtn).performClick();
        waitFor(() -> !server.store().find("liveStreams", "classid", "3001").getBooleanValue("playing"));
        assertFalse(service.getMediaStream().isStreaming());
    }
}
