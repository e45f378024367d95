/*
 * Runs further screens one at a time, each started with the extras its code reads: dorm search,
 * teacher registration, albums, a class's message history with voice and video, WeChat, QQ and
 * Weibo sign-in, and paged message lists. Tests act on real views, or deliver results and intents
 * by hand where an outside app would answer. They wait on the in-memory server store or on view
 * counts until the asynchronous calls land. message() writes a message row for the signed-in
 * teacher's class, and its n orders messages by timeMill.
 */
package com.torsalix.school.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.tencent.connect.common.Constants;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.torsalix.publicschool.wxapi.WXEntryActivity;
import com.torsalix.school.MyApplication;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import stubs.wechat.WeChatApi;
import stubs.weibo.WeiboApi;
import android.os.AsyncTask;
import java.util.concurrent.ThreadPoolExecutor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torsalix.publicschool.R;
import com.torsalix.school.AppTest;
import com.torsalix.school.app.AppConfig;
import com.torsalix.school.custom.PageScrollView;
import com.torsalix.school.entity.ClassInfo;
import com.torsalix.school.entity.ClassMessage;
import com.liaoinstan.springview.widget.SpringView;
import java.util.Arrays;

import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import static com.torsalix.school.ui.EvaTest.start;
import static com.torsalix.school.ui.HomeNoticeActivityTest.answer;
import static com.torsalix.school.ui.HomeNoticeActivityTest.classRow;
import static com.torsalix.school.ui.HomeNoticeActivityTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens of the other version (J35–J38, J40, J41, J45), each started with the extras its code reads.
 */
public class Other1JobsTest extends AppTest {

    /** J45: dorms found by keyword; the tapped one goes back to the caller. */
    @Test
    public void dormFoundByKeywordIsReturned() {
        loginTeacher();
        // The title extra names the person the dorm is being chosen for.
        DormSearchActivity a = start(DormSearchActivity.class, new Intent().putExtra("title", "张三"));
        ((EditText) a.findViewById(R.id.ad_searchEdit)).setText("1号楼");
        // The query runs on tap; the list gets an adapter only when the answer arrives.
        a.findViewById(R.id.ad_queryView).performClick();
        ListView list = (ListView) a.findViewById(R.id.ad_listView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Tapping the second match finishes the screen with that dorm as the result.
        list.performItemClick(null, 1, 1);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("dorm002", shadowOf(a).getResultIntent().getStringExtra("dormid"));
        assertEquals("1号楼102", shadowOf(a).getResultIntent().getStringExtra("dormname"));
    }

    /** J37: school by invite code, name, two classes with one as head-teacher class; the new teacher logs in. */
    @Test
    public void teacherRegistersByInviteCodeAndLogsIn() throws Exception {
        // The unionid extra ties the new account to a WeChat sign-in.
        RegisterActivity a = start(RegisterActivity.class, new Intent().putExtra("unionid", "wx-union-9"));
        // The invite code is typed into the first child of the code view.
        ViewGroup code = (ViewGroup) a.findViewById(R.id.ar_codeView);
        ((EditText) code.getChildAt(0)).setText("S1001");
        a.findViewById(R.id.ar_nextView).performClick();
        // The name and class form shows only after the school code is accepted.
        waitFor(() -> a.findViewById(R.id.ar_editLayout).getVisibility() == View.VISIBLE);

        ((EditText) a.findViewById(R.id.ar_nameEdit)).setText("赵老师");
        a.findViewById(R.id.ar_canSeeView).performClick();
        answer(a, ChooseGradeClassActivity.class, chooser -> {
            ViewGroup tree = (ViewGroup) chooser.findViewById(R.id.st_contentLayout);
            // The class tree has two top-level rows, one per grade.
            waitFor(() -> tree.getChildCount() == 2);
            ((CheckBox) classRow(tree, "3002").findViewById(R.id.ti_chooseChx)).setChecked(true);
            ((CheckBox) classRow(tree, "3003").findViewById(R.id.ti_chooseChx)).setChecked(true);
            chooser.findViewById(R.id.tl_actionView).performClick();
        });
        ViewGroup classes = (ViewGroup) a.findViewById(R.id.ar_classLayout);
        // The count line reflects the two ticked classes.
        assertEquals("共选2个班级", ((TextView) a.findViewById(R.id.ar_countView)).getText().toString());
        ((View) classes.getChildAt(1).findViewById(R.id.item_classheader).getParent()).performClick();

        Thread.sleep(600);
        // A second press of next submits the registration.
        a.findViewById(R.id.ar_nextView).performClick();
        waitFor(a::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        JSONObject user = server.store().find("users", "unionid", "wx-union-9");
        assertEquals("赵老师", user.getString("name"));
        // Both chosen classes are stored, comma-separated.
        assertEquals("3002,3003", user.getString("classids"));
        // The class tapped last is stored as the head-teacher class.
        assertEquals("3003", user.getString("headteacher"));
        // The new account signs in with the password 123456.
        assertTrue(login(user.getString("username"), "123456").isSuccess());
    }

    /** J38: an album made, photos uploaded into it and one deleted, the album deleted; AlbumEdit's album for a class. */
    @Test
    public void albumsAndPhotos() throws Exception {
        loginTeacher();
        AlbumListActivity list = start(AlbumListActivity.class, new Intent());
        GridLayout grid = (GridLayout) list.findViewById(R.id.al_gridLayout);
        // The add button opens a dialog for the album name.
        list.findViewById(R.id.al_okBtn).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.de_editView)).setText("春游");
        ShadowDialog.getLatestDialog().findViewById(R.id.de_okBtn).performClick();
        // The new album appears in the grid once the server has stored it.
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        // Tapping the album opens its photo list; the title extra carries its name.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("春游", open.getStringExtra("title"));

        ImageListActivity images = start(ImageListActivity.class, open);
        // The selector's static list is cleared so that only these two paths are returned.
        MultiImageSelectorActivity.picked.clear();
        MultiImageSelectorActivity.picked.add(picture("a1.jpg").getPath());
        MultiImageSelectorActivity.picked.add(picture("a2.jpg").getPath());
        ViewGroup title = (ViewGroup) images.titleFragment.getView();
        // The title bar's last child is the add button.
        title.getChildAt(title.getChildCount() - 1).performClick();
        answer(images, MultiImageSelectorActivity.class, picker -> { });
        RecyclerView recycler = (RecyclerView) images.findViewById(R.id.il_recyclerView);
        // Both photos have been uploaded and stored once the adapter holds two items.
        waitFor(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 2);
        List<JSONObject> photos = server.store().where("photos", "pguid", open.getStringExtra("pguid"));
        // Each stored photo carries the uploaded URL and a small-image URL.
        assertTrue(photos.get(0).getString("pic").contains("/upload/"));
        assertTrue(photos.get(0).getString("picsmall").contains("_small_"));
        // A RecyclerView binds its view holders only on layout; without it
        // findViewHolderForAdapterPosition returns null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 1920);
        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_delBtn).performClick();
        waitFor(() -> server.store().where("photos", "pguid", open.getStringExtra("pguid")).size() == 1);

        // A long press lists options; the first deletes the album.
        grid.getChildAt(0).performLongClick();
        ListView options = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        options.performItemClick(null, 0, 0);
        waitFor(() -> grid.getChildCount() == 0);
        // Deleting the album also deletes its photos.
        assertTrue(server.store().where("photos", "pguid", open.getStringExtra("pguid")).isEmpty());

        AlbumEditActivity edit = start(AlbumEditActivity.class, new Intent());
        ViewGroup tree = (ViewGroup) edit.findViewById(R.id.al_contentLayout);
        // The class tree loads asynchronously.
        waitFor(() -> tree.getChildCount() > 0);
        ((EditText) edit.findViewById(R.id.al_editView)).setText("运动会");
        CheckBox box = (CheckBox) classRow(tree, "3002").findViewById(R.id.ti_chooseChx);
        box.setChecked(true);
        edit.findViewById(R.id.al_okBtn).performClick();
        waitFor(edit::isFinishing);
        // The class ticked is stored as oldclassid.
        assertEquals("3002", server.store().find("albums", "title", "运动会").getString("oldclassid"));
    }

    /** J41: a class's messages, a second page at the bottom, a voice fetched and played, a video opened. */
    @Test
    public void classHistoryPagedWithVoiceAndVideo() throws Exception {
        loginTeacher();
        // Cleared so that only these twelve messages exist.
        server.store().table("messages").clear();
        // The voice file the player will fetch, already in the server's file store.
        server.store().files().put("upload/v1.amr", "#!AMR voice".getBytes("UTF-8"));
        // Twelve homework messages for 3001; timeMill grows with i, so i = 11 is the newest, and
        // addtime alternates between two days.
        for (int i = 0; i < 12; i++) {
            JSONObject m = new JSONObject();
            m.put("classid", "3001");
            m.put("type", "1");
            m.put("notice", "作业" + i);
            m.put("addusername", "王建国");
            m.put("addtime", "2026-03-0" + (1 + i % 2) + " 08:00:00");
            m.put("timeMill", 1000 + i);
            // Only message 11 has a voice note, and only message 10 a video.
            m.put("voice", i == 11 ? "https://api.example:9207/upload/v1.amr" : null);
            m.put("videosmallimg", i == 10 ? "https://api.example:9207/upload/v.png" : null);
            m.put("video", i == 10 ? "https://api.example:9207/upload/v.mp4" : null);
            server.store().insert("messages", m);
        }
        ClassInfo info = new ClassInfo();
        info.setClassid("3001");
        info.setGradename("一年级");
        info.setClassname("1班");
        MoreNoticeActivity a = start(MoreNoticeActivity.class, new Intent().putExtra("info", info));
        ViewGroup notices = (ViewGroup) a.findViewById(R.id.amn_noticeLayout);
        // The first page is 10 messages under 2 date headers: 12 children.
        waitFor(() -> notices.getChildCount() == 12);   // 2 dates, 10 messages
        assertEquals("一年级1班", ((TextView) a.findViewById(R.id.amn_classView)).getText().toString());
        PageScrollView page = (PageScrollView) a.findViewById(R.id.amn_pageView);
        // The scroll view has to be measured and laid out before a scroll to the bottom can reach
        // the page end.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 400);
        page.scrollTo(0, notices.getHeight());
        // The next page adds the last 2 messages and no new header, because both days are already
        // shown.
        waitFor(() -> notices.getChildCount() == 14);

        // The voice is saved in the audio directory under its file name.
        String path = AppConfig.getAudioDir() + "v1.amr";
        // The shadow player needs media info for this path, here a duration of 1000 ms, before it
        // can play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        notices.getChildAt(1).findViewById(R.id.mmci_voiceLayout).performClick();
        waitFor(() -> a.mediaPlayer != null);
        // The downloaded file holds the server's bytes.
        assertEquals("#!AMR voice", new String(java.nio.file.Files.readAllBytes(new java.io.File(path).toPath()), "UTF-8"));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.mediaPlayer).getState());

        // Tapping the video opens the player with the video's URL.
        notices.getChildAt(3).findViewById(R.id.mmci_videoView).performClick();
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://api.example:9207/upload/v.mp4", video.getStringExtra("path"));
    }

    /** J41: a voice note that has played to its end plays again on the next tap. */
    @Test
    public void classHistoryVoicePlaysAgain() throws Exception {
        loginTeacher();
        server.store().table("messages").clear();
        // One message; voice is set on the stored object that insert returned.
        JSONObject m = message("1", "作业", 0);
        m.put("voice", "https://api.example:9207/upload/v1.amr");
        String path = AppConfig.getAudioDir() + "v1.amr";
        // The file is already in the audio directory.
        java.nio.file.Files.write(new java.io.File(path).toPath(), "#!AMR voice".getBytes("UTF-8"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ClassInfo info = new ClassInfo();
        info.setClassid("3001");
        MoreNoticeActivity a = start(MoreNoticeActivity.class, new Intent().putExtra("info", info));
        ViewGroup notices = (ViewGroup) a.findViewById(R.id.amn_noticeLayout);
        // One date header and one message.
        waitFor(() -> notices.getChildCount() == 2);   // a date, the message
        View voice = notices.getChildAt(1).findViewById(R.id.mmci_voiceLayout);
        voice.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.mediaPlayer).getState());
        // Running the queued work lets the 1000 ms voice play to its end.
        EvaTest.idle();   // plays its second to the end
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(a.mediaPlayer).getState());
        // A tap after completion starts playback again.
        voice.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.mediaPlayer).getState());
    }

    /** J35: BindWxActivity asks WeChat; the answer read through the WeChat web API binds the unionid, then the main screen. */
    @Test
    public void weChatSignInBindsTheAccount() {
        loginTeacher();
        // The WeChat web API stub maps this code to a unionid and a nickname.
        WeChatApi.startShared().user("wx-code-1", "union-77", "小王");
        BindWxActivity bind = start(BindWxActivity.class, new Intent());
        bind.findViewById(R.id.ab_bindView).performClick();
        // The sign-in request goes to the WeChat app with the userinfo scope.
        Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", wx.getPackage());
        assertEquals("snsapi_userinfo", wx.getStringExtra("_wxapi_sendauth_req_scope"));

        // WeChat's answer is built as the SDK's Resp and handed to the entry screen as its extras.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-1";
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        WXEntryActivity entry = start(WXEntryActivity.class, new Intent().putExtras(answer));
        // The entry screen reads the code and finishes; the bind screen then exchanges it.
        waitFor(entry::isFinishing);
        waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);
        // After binding, the bind screen opens the main screen.
        assertEquals(MainTabActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        // The unionid the API returned is stored on the teacher.
        assertEquals("union-77", server.store().find("users", "username", TEACHER).getString("unionid"));
    }

    /** J35: a sign-in answer that reaches the open WeChat entry screen (onNewIntent) is the one read. */
    @Test
    public void weChatAnswerToTheOpenEntryScreenIsRead() {
        loginTeacher();
        WeChatApi.startShared().user("wx-code-2", "union-78", "小张");
        BindWxActivity bind = start(BindWxActivity.class, new Intent());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-2";
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        org.robolectric.android.controller.ActivityController<WXEntryActivity> entry =
                org.robolectric.Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup();
        // The answer arrives through onNewIntent, and must be the one read.
        entry.newIntent(new Intent().putExtras(answer));
        waitFor(entry.get()::isFinishing);
        waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);
        assertEquals("union-78", server.store().find("users", "username", TEACHER).getString("unionid"));
    }

    /** J36: each sign-in stand-in started; the QQ and Weibo answers taken into the app's sessions; Weibo's profile answers. */
    @Test
    public void thirdPartySignInsAreStartedAndAnswered() throws Exception {
        // Started without a sign-in.
        FAMLoginActivity a = start(FAMLoginActivity.class, new Intent());
        MyApplication app = get(MyApplication.class);
        a.findViewById(R.id.fl_wxBtn).performClick();
        Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", wx.getPackage());
        assertEquals("snsapi_userinfo", wx.getStringExtra("_wxapi_sendauth_req_scope"));

        // QQ sign-in starts the QQ app for a result.
        a.findViewById(R.id.fl_qqBtn).performClick();
        ShadowActivity.IntentForResult qq = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", qq.intent.getPackage());
        // The QQ answer is a JSON string carrying the token, its lifetime and the openid.
        shadowOf(a).receiveResult(qq.intent, Activity.RESULT_OK, new Intent().putExtra(Constants.KEY_RESPONSE,
                "{\"access_token\":\"qq-t\",\"expires_in\":\"7776000\",\"openid\":\"qq-open-1\"}"));
        // The token is taken into the app's Tencent session.
        assertTrue(app.tencent.isSessionValid());

        WeiboApi.startShared().weiboUser("wb-t", "wb-9", "小李");
        // The Weibo profile request runs on AsyncTask's pool; its completed-task count tells when
        // it has finished.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = pool.getCompletedTaskCount();
        // Toasts are reset so the final check sees only toasts shown after this tap.
        ShadowToast.reset();
        a.findViewById(R.id.fl_sinaBtn).performClick();
        ShadowActivity.IntentForResult wb = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.sina.weibo", wb.intent.getPackage());
        shadowOf(a).receiveResult(wb.intent, Activity.RESULT_OK, new Intent().putExtra("uid", "wb-9")
                .putExtra("access_token", "wb-t").putExtra("expires_in", "3600"));
        // The token from Weibo's answer becomes the app's Weibo session.
        assertEquals("wb-9", app.weiboToken.getUid());
        assertTrue(app.weiboToken.isSessionValid());
        waitFor(() -> pool.getCompletedTaskCount() > done);
        // Runs the main-thread part of the profile request.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // No toast means the profile answer was read without an error.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** A message of teacher 1 to class 3001 in the store; later n are newer. */
    JSONObject message(String type, String notice, int n) {
        // Builds a type-1-style message with the fields the lists and the detail screen read.
        JSONObject m = new JSONObject();
        m.put("type", type);
        m.put("title", "语文作业");
        m.put("notice", notice);
        m.put("classid", "3001");
        JSONObject c = new JSONObject();
        c.put("classid", "3001");
        c.put("name", "一年级1班");
        // classList names the class, which the detail screen shows.
        m.put("classList", Arrays.asList(c));
        m.put("adduser", "1");
        m.put("addusername", "王建国");
        m.put("addtime", "2026-03-02 08:00:00");
        // A larger n gives a larger timeMill, and so a newer message.
        m.put("timeMill", 1000 + n);
        // The stored row, guid included, is returned for later edits.
        return server.store().insert("messages", m);
    }

    /** J40: a homework page refused (the password was changed on another phone) is asked for again on the next pull. */
    @Test
    public void refusedHomeworkPageIsLoadedLater() {
        loginTeacher();
        server.store().table("messages").clear();
        for (int i = 0; i < 12; i++) {
            message("1", "作业" + i, i);
        }
        HomeworkListActivity hw = start(HomeworkListActivity.class, new Intent());
        ListView list = (ListView) hw.findViewById(R.id.am_listView);
        // The first page holds 10 of the 12.
        waitFor(() -> list.getAdapter().getCount() == 10);
        JSONObject user = server.store().find("users", "username", TEACHER);
        String password = user.getString("password");
        // With the stored password changed, the server refuses the next page.
        user.put("password", "changed elsewhere");
        SpringView spring = (SpringView) hw.findViewById(R.id.am_springView);
        // The footer is SpringView's last child; it hides once a load ends.
        View footer = spring.getChildAt(spring.getChildCount() - 1);
        spring.callLoadmore();
        // The refused load ends with no rows added.
        waitFor(() -> footer.getVisibility() == View.GONE); // the server answers 请先登录, no data
        // With the password restored, the next pull loads the remaining 2.
        user.put("password", password);
        spring.callLoadmore();
        waitFor(() -> list.getAdapter().getCount() == 12);
    }

    /** J40: homework, notices and one message type, each paged from the server; opened, deleted, marked read. */
    @Test
    public void messageListsByKind() {
        loginTeacher();
        server.store().table("messages").clear();
        for (int i = 0; i < 12; i++) {
            message("1", "作业" + i, i);
        }
        // One notice, type 2, and two messages of type 5.
        message("2", "家长会通知", 20);
        JSONObject visit = message("5", "访客一", 30);
        message("5", "访客二", 31);

        HomeworkListActivity hw = start(HomeworkListActivity.class, new Intent());
        ListView list = (ListView) hw.findViewById(R.id.am_listView);
        // The homework list shows only type 1, 10 per page.
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertFalse(hw.findViewById(R.id.am_titleView1).isShown()); // the empty state's texts show with no homework only
        ((SpringView) hw.findViewById(R.id.am_springView)).callLoadmore();
        waitFor(() -> list.getAdapter().getCount() == 12);
        // Row 0 is the newest homework, 作业11.
        list.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(hw).peekNextStartedActivity() != null);
        Intent opened = shadowOf(hw).getNextStartedActivity();
        assertEquals("作业11", ((ClassMessage) opened.getSerializableExtra("info")).getNotice());
        // The detail screen shows the class name taken from classList.
        assertEquals("一年级1班", ((TextView) start(MsgDetailActivity.class, opened).findViewById(R.id.amd_classView)).getText().toString());
        // Row 0's delete asks for confirmation, then removes it from the list and the store.
        list.getAdapter().getView(0, null, list).findViewById(R.id.hi_deleteView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dc_okBtn).performClick();
        waitFor(() -> list.getAdapter().getCount() == 11);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(null, server.store().find("messages", "notice", "作业11"));

        NoticeListActivity notices = start(NoticeListActivity.class, new Intent());
        ListView noticeList = (ListView) notices.findViewById(R.id.am_listView);
        // Only the one type-2 message is a notice.
        waitFor(() -> noticeList.getAdapter().getCount() == 1);
        noticeList.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(notices).peekNextStartedActivity() != null);
        assertEquals("家长会通知", ((ClassMessage) shadowOf(notices).getNextStartedActivity().getSerializableExtra("info")).getNotice());
        // "发布" opens the publishing screen with its notice tab selected.
        notices.findViewById(R.id.ftl_okView).performClick(); // 发布 opens the publishing screen on its notice tab
        assertTrue(start(HomeNoticeActivity.class, shadowOf(notices).getNextStartedActivity()).findViewById(R.id.he_noticeView).isSelected());

        ClassMessage entry = new ClassMessage();
        entry.setGuid(visit.getString("guid"));
        entry.setType("5");
        entry.setTypeDesc("访客提醒");
        // The entry's type selects which messages this screen lists.
        MsgByTypeActivity byType = start(MsgByTypeActivity.class, new Intent().putExtra("info", entry));
        ListView typeList = (ListView) byType.findViewById(R.id.am_listView);
        waitFor(() -> typeList.getAdapter().getCount() == 2);
        // Opening the list marks its messages read on the server.
        waitFor(() -> server.store().find("messages", "notice", "访客二").getIntValue("isread") == 1);
        ViewGroup row = (ViewGroup) typeList.getAdapter().getView(0, null, typeList);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        waitFor(() -> typeList.getAdapter().getCount() == 1);
        // The tapped row was the newest of the two, 访客二.
        assertEquals(null, server.store().find("messages", "notice", "访客二"));
    }
}
