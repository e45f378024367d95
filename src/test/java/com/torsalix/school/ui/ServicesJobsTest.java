package com.torsalix.school.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridLayout;


import com.alibaba.fastjson.JSONObject;
import com.tencent.connect.share.QQShare;
import com.torsalix.publicschool.R;
import com.torsalix.school.custom.photoview.image.ImagePagerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The services of the messages tab (J21, J22, J26; J24: StartJobsTest), each screen started as MsgFragment starts it (J23: google.zxing.ScanTest).
 */
public class ServicesJobsTest extends EvaTest {

    /** J21: the page given, the page's action:// hooks, and share into WeChat and QQ. */
    @Test
    public void webPageHooksAndShare() throws Exception {
        loginTeacher();
        String token = token();
        // The token from the session goes into the query, and the whole string comes back
        // unchanged as the QQ share target further down.
        String url = "https://school.example:9207/Upload/html/admin_course.html?token=" + token + "&schoolid=1001&classid=3001";
        WebActivity web = start(WebActivity.class, new Intent().putExtra("url", url).putExtra("title", "课表管理")
                .putExtra("SHARE_ENABLE", true));
        assertEquals(url, shadowOf(web.webView).getLastLoadedUrl());
        assertEquals("课表管理", web.titleView.getText().toString());
        assertEquals(View.VISIBLE, web.shareView.getVisibility());

        android.webkit.WebViewClient client = shadowOf(web.webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "action://getToken"));
        // The getToken hook answers by loading a javascript: URL into the same view, so the last
        // loaded URL changes from the page to a callback that carries the token.
        assertEquals("javascript:getNewToken('" + token + "')", shadowOf(web.webView).getLastLoadedUrl());
        // Everything after "showPic=" is taken as the picture address and becomes the first entry
        // of image_urls in the pager intent.
        client.shouldOverrideUrlLoading(web.webView, "action://showPic=https://api.example:9207/static/face/s001.png");
        Intent pic = shadowOf(web).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pic.getComponent().getClassName());
        assertEquals("https://api.example:9207/static/face/s001.png", pic.getStringArrayExtra("image_urls")[0]);

        // share: WeChat friends, then QQ
        web.shareView.performClick();
        // The share dialog's grid holds one item per target; only index 0 and index 2 are
        // exercised here.
        GridLayout items = (GridLayout) ShadowDialog.getLatestDialog().findViewById(R.id.sd_gridLayout);
        items.getChildAt(0).performClick();
        // This share is started from the application context, not from the activity, and may come
        // later, so the test waits on the application shadow before taking it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", wx.getPackage());
        web.shareView.performClick();
        ((GridLayout) ShadowDialog.getLatestDialog().findViewById(R.id.sd_gridLayout)).getChildAt(2).performClick();
        // The QQ share is started for a result from the activity, so it is read from the
        // for-result queue, not from the plain started-activity queue.
        Intent qq = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        assertEquals(url, qq.getStringExtra(QQShare.SHARE_TO_QQ_TARGET_URL));

        // closePage: the page's message, then OK closes the viewer
        client.shouldOverrideUrlLoading(web.webView, "action://closePage=" + java.net.URLEncoder.encode("提交成功", "UTF-8"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.dcs_okBtn).performClick();
        assertTrue(web.isFinishing());
    }

    /** J22: the paged notices with read counts; a row opens its page; read states and per-class counts. */
    @Test
    public void safetyNoticesAndReading() {
        loginTeacher();
        SafeListActivity list = start(SafeListActivity.class, new Intent());
        // Ten rows make up one page of notices.
        waitFor(() -> list.adapter.getCount() == 10);
        // newest first; teacher1 is head teacher of 3001: 2 of its 3 students read 寒假安全提醒
        assertEquals(Arrays.asList("寒假安全提醒", "防踩踏安全教育"), rows(list.listView, R.id.mi_titleView).subList(0, 2));
        assertEquals("2/3", rows(list.listView, R.id.mi_percentView).get(0));
        // With false the next page is appended rather than the list reloaded; page 2 holds two
        // rows, so 10 + 2 gives the 12 the test waits for.
        list.loadNotices(false); // the list scrolled to its end: page 2 is appended
        waitFor(() -> list.adapter.getCount() == 12);
        assertEquals("防溺水安全教育", rows(list.listView, R.id.mi_titleView).get(11));
        // Position 1 is the second notice, and its id sw012 must appear in the page URL that is
        // started.
        list.listView.performItemClick(null, 1, 0);
        assertEquals("https://notices.example:9207/safework/getSafeWork.shtml?id=sw012",
                shadowOf(list).getNextStartedActivity().getStringExtra("url"));

        // A row built straight from the adapter is reused after the second login, so the screen
        // its count view opens depends on who is logged in at click time, not at bind time.
        View row = list.adapter.getView(0, null, list.listView);
        row.findViewById(R.id.mi_percentView).performClick();
        Intent states = shadowOf(list).getNextStartedActivity();
        assertEquals(ReadStateActivity.class.getName(), states.getComponent().getClassName());
        ReadStateActivity readers = start(ReadStateActivity.class, states);
        waitFor(() -> readers.adapter != null);
        assertEquals(Arrays.asList("已读", "已读", "未读"), rows(readers.listView, R.id.ri_stateView));

        // a teacher who is no head teacher sees the counts per class
        assertTrue(login("teacher2", "654321").isSuccess());
        row.findViewById(R.id.mi_percentView).performClick();
        ReadSumActivity sum = start(ReadSumActivity.class, shadowOf(list).getNextStartedActivity());
        waitFor(() -> sum.adapter.getCount() == 3);
        // The three per-class counts add up to 3 readers, and the 60% summary matches 3 out of 5
        // students.
        assertEquals(Arrays.asList("2", "0", "1"), rows(sum.listView, R.id.rshf_hasReadView));
        assertEquals("60%", sum.readPercentView.getText().toString());
    }

    /** J26: a repair request with a photo is stored; the history lists the teacher's requests newest first. */
    @Test
    public void repairRequestAndHistory() throws Exception {
        loginTeacher();
        JSONObject older = new JSONObject();
        older.put("applycontext", "灯不亮");
        older.put("address", "一楼");
        older.put("adduser", "1");
        // An older request by user 1 is put straight into the server table, so the history has one
        // entry besides the one submitted here.
        server.store().insert("repairs", older);
        FixRegActivity reg = start(FixRegActivity.class, new Intent().putExtra("title", "报修"));
        assertEquals("王建国", reg.nameView.getText().toString());
        File photo = HomeNoticeActivityTest.picture("tap.jpg");
        // The photo arrives as a select_result list, the shape the picker returns, under request
        // code 1.
        reg.onActivityResult(1, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result",
                new ArrayList<>(Arrays.asList(photo.getPath()))));
        reg.addressView.setText("三楼卫生间");
        reg.contentView.setText("水龙头漏水");
        reg.submitView.performClick();
        waitFor(() -> server.store().find("repairs", "applycontext", "水龙头漏水") != null);
        String pic = server.store().find("repairs", "applycontext", "水龙头漏水").getString("pic");
        // The stored pic has to be an uploaded URL with neither "@" nor "_small_" in it; the URL
        // itself is the assertion message.
        assertTrue(pic, pic.startsWith("https://api.example:9207/upload/") && !pic.contains("@") && !pic.contains("_small_"));

        // The title bar's OK view starts the history screen, and that intent is replayed into a
        // real activity instance.
        reg.titleFragment.getOkView().performClick();
        FixRecordActivity history = start(FixRecordActivity.class, shadowOf(reg).getNextStartedActivity());
        waitFor(() -> history.adapter != null);
        assertEquals(Arrays.asList("三楼卫生间", "一楼"), rows(history.listView, R.id.fi_addressView));
    }

    /** J26: a request without description is refused by the server and nothing is stored. */
    @Test
    public void repairWithoutDescriptionIsRefused() {
        loginTeacher();
        FixRegActivity reg = start(FixRegActivity.class, new Intent().putExtra("title", "报修"));
        reg.addressView.setText("三楼卫生间");
        reg.submitView.performClick();
        // The wait ends once the progress dialog has appeared and been closed, so the empty table
        // is checked after the refusal and not while the request is still running.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.store().table("repairs").isEmpty());
    }
}
