/*
 * Drives the class-circle screens under Robolectric as a signed-in teacher against the test
 * server's in-memory store, then checks both the views and the stored rows. Each test starts a
 * screen through the shared start/answer/click helpers and polls with waitFor until asynchronous
 * loads and posts have landed. The static helpers give the tests a small vocabulary over
 * CircleDetailActivity's feed: start it and wait for a post count, find a post row by its text,
 * type and send a comment, and read a TextView by id. The unread count is read straight from
 * SchoolApi rather than from a screen.
 */
package com.torsalix.school.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.util.rest.ZWResult;

import com.alibaba.fastjson.JSONObject;
import com.torsalix.publicschool.R;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.squareup.picasso.PicassoProvider;

import java.util.Arrays;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.torsalix.school.ui.EvaTest.click;
import static com.torsalix.school.ui.EvaTest.find;
import static com.torsalix.school.ui.EvaTest.start;
import static com.torsalix.school.ui.HomeNoticeActivityTest.answer;
import static com.torsalix.school.ui.HomeNoticeActivityTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The class circle (J17–J19) as teacher1 (王建国, classes 3001 and 3002) against the seed of
 * seed-circle.json: 李秀英's post c001 in 3002 with a picture and her comment, teacher1's post c002 in
 * 3001 that 李秀英 liked and commented (two unread in teacher1's inbox), and c003 in 3003.
 */
public class CircleTest extends StartTest {

    @Test
    public void j18_postWithTextAndPicturesToAChosenClass() throws Exception {
        // Signs in before any screen starts, because the editor and the picker load classes for
        // the signed-in teacher.
        loginTeacher();
        // the manifest's providers are not created by this runner: Picasso's gives Picasso.get() its context
        Robolectric.setupContentProvider(PicassoProvider.class);
        // An empty intent opens the editor for a new post, not for an edit.
        CircleEditActivity edit = start(CircleEditActivity.class, new Intent());
        edit.editView.setText("运动会");
        edit.canSeeView.performClick();
        // answer runs the class picker that canSeeView opened and returns its result to the
        // editor; the wait covers the picker's asynchronous class load.
        answer(edit, CanSeeCommonActivity.class, classes -> {
            waitFor(() -> find(classes.classLayout, "一年级1班") != null);
            click(classes.classLayout, "一年级1班");
            classes.okView.performClick();
        });
        // The editor shows the chosen class's name, which proves the picker's result reached it.
        assertEquals("一年级1班", edit.canSeeView.getText().toString());

        // The storage permission is granted before the add-image tap so that the image picker is
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // picked is static and outlives a test, so it is cleared first to keep earlier tests'
        // paths out of this post.
        MultiImageSelectorActivity.picked.clear();
        MultiImageSelectorActivity.picked.addAll(Arrays.asList(picture("a.jpg").getPath(), picture("b.jpg").getPath()));
        edit.addImageView.performClick();
        // The empty handler returns the preset picks unchanged, which gives the editor two paths
        // and so two thumbnails.
        answer(edit, MultiImageSelectorActivity.class, picker -> { });
        assertEquals(2, edit.imageLayout.getChildCount());

        edit.okBtn.performClick();
        // The editor finishes only after the post, with its uploads, has been saved on the server.
        waitFor(edit::isFinishing);
        // The new post is found by its text; classid 3001 is the class that was ticked in the
        // picker.
        JSONObject post = server.store().find("circles", "msgContent", "运动会");
        assertEquals("3001", post.getString("classid"));
        // pics holds the full-size URLs separated by commas, so two pictures give two parts.
        assertEquals(2, post.getString("pics").split(",").length);
        // small is counted by its "_small_" markers: with two markers and text after the last one,
        // split yields 3 parts, and 3 − 1 = 2.
        assertEquals(2, post.getString("small").split("_small_").length - 1);
        // Removing the server's base URL from the first picture's URL leaves the key under which
        // the upload sits in the file store.
        assertTrue(server.store().files().containsKey(post.getString("pics").split(",")[0].replace(
                "https://api.example:9207/", "")));

        // The teacher sees the seeded posts of the two classes they teach plus the new one, so 3;
        // the post in the third class is hidden.
        LinearLayout posts = feed(new Intent(), 3);
        // The newest post comes first, at index 0.
        assertEquals("运动会", text(posts.getChildAt(0), R.id.cri_contentTv));
        assertEquals(2, ((GridLayout) posts.getChildAt(0).findViewById(R.id.cri_imageLayout)).getChildCount());
    }

    @Test
    public void j17_likeCommentReplyAndDelete() {
        loginTeacher();
        // The two posts in the teacher's classes.
        LinearLayout posts = feed(new Intent(), 2);
        // click finds the view showing this text inside the given post row and taps it.
        click(post(posts, "秋游照片"), "赞");
        // The like list shows the liker's name once the server has accepted the like.
        waitFor(() -> "王建国".equals(text(post(posts, "秋游照片"), R.id.cri_likeListTv)));
        assertEquals(1, server.store().where("circleLikes", "postguid", "c001").size());
        // After a like the same control reads "取消", and tapping it removes the like.
        click(post(posts, "秋游照片"), "取消");
        waitFor(() -> "赞".equals(text(post(posts, "秋游照片"), R.id.cri_likeTv)));
        assertTrue(server.store().where("circleLikes", "postguid", "c001").isEmpty());

        // "评论" opens the shared comment box; send fills it and taps the send button.
        click(post(posts, "秋游照片"), "评论");
        send(posts, "真好看");
        waitFor(() -> find(post(posts, "秋游照片"), "王建国：真好看") != null);
        // Tapping someone else's comment makes the next comment a reply to its author.
        click(post(posts, "秋游照片"), "李秀英：欢迎大家评论");
        send(posts, "谢谢");
        waitFor(() -> find(post(posts, "秋游照片"), "王建国 回复 李秀英：谢谢") != null);
        // The reply is stored with the replied-to author's guid in replayid.
        assertEquals("tguid002", server.store().find("circleComments", "comment", "谢谢").getString("replayid"));

        // Tapping one's own comment deletes it; the wait confirms the row is gone.
        click(post(posts, "秋游照片"), "王建国 回复 李秀英：谢谢");
        waitFor(() -> find(post(posts, "秋游照片"), "王建国 回复 李秀英：谢谢") == null);
        click(post(posts, "秋游照片"), "王建国：真好看");
        waitFor(() -> find(post(posts, "秋游照片"), "王建国：真好看") == null);
        // Only the seeded comment is left on c001 after both new ones are deleted.
        assertEquals(1, server.store().where("circleComments", "pguid", "c001").size());

        // Only the teacher's own post has a delete control; removing c002 leaves one post.
        click(post(posts, "今天的班会"), "删除");
        waitFor(() -> posts.getChildCount() == 1);
        assertNull(server.store().find("circles", "guid", "c002"));
    }

    @Test
    public void j19_inboxListsLikesAndCommentsThenClearsThem() {
        // main() opens the tab screen; the circle row stays hidden until the unread count has
        // loaded.
        MainTabActivity main = main();
        TextView inboxRow = main.findViewById(R.id.fc_inboxTv); // the circle page's top row
        waitFor(() -> inboxRow.getVisibility() == View.VISIBLE);
        // The seed holds two unread items for this teacher: one like and one comment.
        assertEquals("2条新消息", inboxRow.getText().toString());
        inboxRow.performClick();
        CircleNewestActivity inbox = next(main, CircleNewestActivity.class);
        LinearLayout rows = inbox.container;
        // Each inbox row is followed by a divider view, so the rows sit at indexes 0 and 2.
        waitFor(() -> rows.getChildCount() == 4); // two rows, each with its divider
        assertEquals("很好", text(rows.getChildAt(0), R.id.cni_contentTv));
        TextView like = rows.getChildAt(2).findViewById(R.id.cni_contentTv);
        // A like row has no text; it shows only a drawable on its left.
        assertEquals("", like.getText().toString());
        assertTrue(like.getCompoundDrawables()[0] != null);
        assertEquals("今天的班会", text(rows.getChildAt(2), R.id.cni_sourceTv));
        // Opening the inbox marks both items read on the server.
        waitFor(() -> server.store().where("circleInbox", "read", true).size() == 2);
        // unread() asks the server directly, so 0 proves the read state was stored.
        assertEquals(0, unread());
        // The inbox posts a count of 0, and the main screen's row hides on it.
        waitFor(() -> inboxRow.getVisibility() == View.GONE); // the inbox posts the count 0 once read

        // Tapping a row opens the post's detail, keyed by the post guid.
        rows.getChildAt(0).performClick();
        Intent detail = shadowOf(inbox).getNextStartedActivity();
        assertEquals("c002", detail.getStringExtra("guid"));
        // The detail feed started with that intent shows only the one post.
        assertEquals("今天的班会", text(feed(detail, 1).getChildAt(0), R.id.cri_contentTv));
    }

    /** Delete shows on one's own posts only; an empty comment is not sent; the list reloads on the event. */
    @Test
    public void feedRules() {
        loginTeacher();
        LinearLayout posts = feed(new Intent(), 2);
        // The delete control shows only on the signed-in user's own post.
        assertEquals(View.VISIBLE, post(posts, "今天的班会").findViewById(R.id.cri_delTv).getVisibility());
        assertEquals(View.GONE, post(posts, "秋游照片").findViewById(R.id.cri_delTv).getVisibility());

        click(post(posts, "秋游照片"), "评论");
        // A comment of only a space is refused before any request, with a toast.
        send(posts, " ");
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        // The store still holds only the seeded comment.
        assertEquals(1, server.store().where("circleComments", "pguid", "c001").size());

        // A post written straight into the store; the feed sees it only after it reloads.
        JSONObject post = new JSONObject();
        post.put("userid", "tguid002");
        post.put("classid", "3001");
        post.put("msgContent", "新动态");
        server.store().insert("circles", post);
        get(ZWEventBus.class).post("EVENT_REFRESH_CIRCLE");
        // The refresh event sent through ZWEventBus makes the open feed reload, and the new post
        // shows first.
        waitFor(() -> posts.getChildCount() == 3);
        assertEquals("新动态", text(posts.getChildAt(0), R.id.cri_contentTv));
    }

    /** Publishing needs text or pictures, then a class; the picker needs a class and checks a grade's classes. */
    @Test
    public void publishRules() {
        loginTeacher();
        CircleEditActivity edit = start(CircleEditActivity.class, new Intent());
        // With neither text nor pictures, publishing is refused first.
        edit.okBtn.performClick();
        assertEquals("请先添加点东西吧！", ShadowToast.getTextOfLatestToast());
        edit.editView.setText("运动会");
        // With text but no class, publishing is refused next.
        edit.okBtn.performClick();
        assertEquals("请先选择发布班级", ShadowToast.getTextOfLatestToast());

        edit.canSeeView.performClick();
        answer(edit, CanSeeCommonActivity.class, classes -> {
            // The wait is for the grade row, which the picker loads asynchronously.
            waitFor(() -> find(classes.classLayout, "一年级") != null);
            // Confirming with nothing ticked is refused with a toast.
            classes.okView.performClick();
            assertEquals("指定班级必须选择", ShadowToast.getTextOfLatestToast());
            // Ticking a grade ticks all its classes, so the result lists both class ids and both
            // names, comma-separated and in the same order.
            click(classes.classLayout, "一年级");
            classes.okView.performClick();
            Intent chosen = shadowOf(classes).getResultIntent();
            assertEquals("3001,3002", chosen.getStringExtra("display"));
            assertEquals("一年级1班,一年级2班", chosen.getStringExtra("displayname"));
        });
        // Only the three seeded posts remain, because no publish request was accepted.
        assertEquals(3, server.store().table("circles").size());
    }

    /** The feed in CircleDetailActivity (with the intent's extras) once it shows count posts. */
    static LinearLayout feed(Intent intent, int count) {
        // Starts the detail screen with the given extras; its posts are the children of
        // fc_container.
        LinearLayout posts = start(CircleDetailActivity.class, intent).findViewById(R.id.fc_container);
        // Waits for an exact count, so a screen that shows more or fewer posts keeps waiting.
        waitFor(() -> posts.getChildCount() == count);
        return posts;
    }

    static View post(LinearLayout posts, String content) {
        // Rows are matched by their content text; the first match is returned.
        for (int i = 0; i < posts.getChildCount(); i++) {
            if (content.equals(text(posts.getChildAt(i), R.id.cri_contentTv))) {
                return posts.getChildAt(i);
            }
        }
        // null when no row shows this text.
        return null;
    }

    static void send(LinearLayout posts, String comment) {
        // The comment box and the send button live in the screen, outside the post list, so they
        // are looked up from the root view.
        View fragment = posts.getRootView();
        ((EditText) fragment.findViewById(R.id.fc_commentEdit)).setText(comment);
        fragment.findViewById(R.id.fc_sendBtn).performClick();
    }

    static String text(View item, int id) {
        // The view with this id must be a TextView, or the cast throws.
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /** The unread count the home tab asks for (105). */
    int unread() {
        // A bare activity gives the request the context it needs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the callback write the result; −1 marks "no answer yet", since
        // a real count is never negative.
        int[] cnt = {-1};
        get(SchoolApi.class).loadCircleMessageCount(activity, "tguid001", new DialogLoadingHandler<BaseObjResult<String>>() {
            @Override
            public void postResult(ZWResult<BaseObjResult<String>> result) {
                // The count is read from the body of the server's answer.
                cnt[0] = result.bodyObj.getCnt();
            }
        });
        // Blocks until the callback has run.
        waitFor(() -> cnt[0] >= 0);
        return cnt[0];
    }
}
