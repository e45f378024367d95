/*
 * Tests that compose a homework or notice on HomeNoticeActivity, attach pictures, a voice or
 * dictated text, pick the audience in the CanSee screens, and publish it. Each test then reads the
 * message the server stored last. answer runs a screen that was started for a result, lets the
 * test act on it, checks that it finished and hands its result back. classRow finds a class row in
 * the audience tree, and picture writes a small image to attach.
 */
package com.torsalix.school.ui;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torsalix.publicschool.R;
import com.torsalix.school.AppTest;
import com.torsalix.school.custom.TreeLineLayout;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.nio.file.Files;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeNoticeActivityTest extends AppTest {

    /** Runs the screen `from` just started for a result, lets `use` act on it, and hands its result back. */
    static <T extends Activity> void answer(Activity from, Class<T> type, Consumer<T> use) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // Checks which screen was started, so a wrong screen fails here rather than later.
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, started.intent).setup().get();
        use.accept(screen);
        // The screen has to have finished by itself, otherwise its result would not be final.
        assertTrue(screen.isFinishing());
        shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The tree row of a class (leaf) in a CanSee screen. */
    public static TreeLineLayout classRow(ViewGroup group, String classId) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // Depth-first search that matches a class row by its tree id and descends into every
            // view group, including tree rows.
            if (v instanceof TreeLineLayout && classId.equals(((TreeLineLayout) v).treeInfo.getId())) {
                return (TreeLineLayout) v;
            }
            TreeLineLayout found = v instanceof ViewGroup ? classRow((ViewGroup) v, classId) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static File picture(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A blank 40x30 JPEG in the cache directory; only the number of pictures and their upload
        // matter.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    /** The message the server stored last. */
    JSONObject published() {
        List<JSONObject> messages = server.store().table("messages");
        // The last row of the messages table; it throws if nothing was stored.
        return messages.get(messages.size() - 1);
    }

    HomeNoticeActivity open() {
        loginTeacher();
        // Started with no extras, the screen opens in homework mode with the title prefilled.
        return Robolectric.buildActivity(HomeNoticeActivity.class).setup().get();
    }

    @Test
    public void homeworkWithTwoPicturesAndAVoiceIsPublishedToTheClass() throws Exception {
        // Granting RECORD_AUDIO lets the voice button record instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        HomeNoticeActivity a = open();
        assertEquals("语文作业", ((EditText) a.findViewById(R.id.he_titleEdit)).getText().toString());
        ((EditText) a.findViewById(R.id.he_editView)).setText("练习册第5页");

        // The picker answers with this static list, which is cleared so entries from another test
        // do not leak in.
        MultiImageSelectorActivity.picked.clear();
        MultiImageSelectorActivity.picked.add(picture("p1.jpg").getPath());
        MultiImageSelectorActivity.picked.add(picture("p2.jpg").getPath());
        a.findViewById(R.id.he_addImageView).performClick();
        // Nothing is done on the picker, which finishes on its own with the listed paths.
        answer(a, MultiImageSelectorActivity.class, picker -> { });
        assertEquals(2, ((GridLayout) a.findViewById(R.id.he_imageLayout)).getChildCount());

        // the microphone's sound is what lands in the file the recorder names
        a.findViewById(R.id.he_addVoiceView).performClick();
        byte[] voice = "#!AMR\n voice".getBytes("UTF-8");
        // The bytes are written to the file the recorder names, so the uploaded voice can be
        // compared byte for byte.
        Files.write(new File(a.filePath).toPath(), voice);
        // Waits until the recording has counted at least one second before ok is pressed.
        waitFor(() -> a.recordTime >= 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.mad_okBtn).performClick();
        // The delete button showing means a voice is attached.
        assertEquals(View.VISIBLE, a.findViewById(R.id.he_delView).getVisibility());

        a.findViewById(R.id.he_canSeeLayout).performClick();
        answer(a, CanSeeActivity.class, canSee -> {
            ViewGroup classes = (ViewGroup) canSee.findViewById(R.id.ac_classLayout);
            waitFor(() -> classRow(classes, "3001") != null);
            classRow(classes, "3001").findViewById(R.id.ti_chooseChx).performClick();
            canSee.findViewById(R.id.ac_okView).performClick();
        });
        assertEquals("一年级1班", ((TextView) a.findViewById(R.id.he_canSeeView)).getText().toString());

        a.findViewById(R.id.he_okBtn).performClick();
        waitFor(a::isFinishing);

        JSONObject m = published();
        // These are the values homework mode sends: type 1, not shown on screen, visible to
        // parents.
        assertEquals("1", m.getString("type"));
        assertEquals("语文作业", m.getString("title"));
        assertEquals("练习册第5页", m.getString("notice"));
        assertEquals("3001", m.getString("classid"));
        assertEquals("0", m.getString("isscreen"));
        assertEquals("1", m.getString("isparent"));
        // pic and picsmall are comma lists with one entry per picture, and thumbnails carry
        // _small_ in their names.
        assertEquals(2, m.getString("pic").split(",").length);
        assertEquals(2, m.getString("picsmall").split(",").length);
        assertTrue(m.getString("picsmall").contains("_small_"));
        // The path from upload/ on is the key under which the server's files map holds the
        // uploaded voice.
        String voicePath = m.getString("voice").substring(m.getString("voice").indexOf("upload/"));
        assertArrayEquals(voice, server.store().files().get(voicePath));
    }

    @Test
    public void dictatedNoticeGoesToTheChosenStudents() {
        HomeNoticeActivity a = open();
        // Switches to notice mode, which is sent as type 2 with isscreen 1.
        a.findViewById(R.id.he_noticeView).performClick();
        // push to talk; the recogniser hears the text (a doubled full stop becomes one)
        a.findViewById(R.id.he_addVideoView).performClick();
        EvaTest.say(a.findViewById(R.id.he_recordView), "明天带水彩笔。。");

        a.findViewById(R.id.he_canSeeLayout).performClick();
        answer(a, CanSeeOnlyActivity.class, canSee -> {
            ViewGroup classes = (ViewGroup) canSee.findViewById(R.id.ac_classLayout);
            waitFor(() -> classRow(classes, "3001") != null);
            classRow(classes, "3001").findViewById(R.id.ti_chooseChx).performClick();
            // The @ view of a checked class starts ChooseStudentActivity for that class.
            classRow(classes, "3001").findViewById(R.id.ti_atView).performClick();
            answer(canSee, ChooseStudentActivity.class, choose -> {
                ListView list = (ListView) choose.findViewById(R.id.acs_mListView);
                waitFor(() -> list.getAdapter().getCount() == 3);
                // populateItems lays out the rows, so getChildAt can reach them.
                shadowOf(list).populateItems();
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView name = (TextView) list.getChildAt(i).findViewById(R.id.title);
                    // Every student except one is selected, which gives the "已选2人" label.
                    if (!name.getText().toString().equals("陈小刚")) {
                        list.getChildAt(i).findViewById(R.id.ic_itemLayout).performClick();
                    }
                }
                choose.findViewById(R.id.acs_submitView).performClick();
            });
            assertEquals("已选2人", ((TextView) classRow(classes, "3001").findViewById(R.id.ti_atView)).getText().toString());
            canSee.findViewById(R.id.ac_okView).performClick();
        });

        a.findViewById(R.id.he_okBtn).performClick();
        waitFor(a::isFinishing);

        JSONObject m = published();
        assertEquals("2", m.getString("type"));
        assertEquals("明天带水彩笔。", m.getString("notice"));
        assertEquals("3001", m.getString("classid"));
        assertEquals("1", m.getString("isscreen"));
        // Picking students marks the message as single and counts the chosen students in totalcnt.
        assertEquals(1, m.getIntValue("issingle"));
        assertEquals(2, m.getIntValue("totalcnt"));
        assertEquals(2, m.getString("stuguid").split(",").length);
        assertTrue(m.getString("stuname").contains("张小明") && m.getString("stuname").contains("刘小红"));
    }

    /** Picks the first student of a class in the ChooseStudentActivity its @ opens; count: the students listed. */
    static void pickStudents(Activity canSee, ViewGroup classes, String classId, int count) {
        // count is the number of students the class lists, awaited before the first row is
        // clicked.
        classRow(classes, classId).findViewById(R.id.ti_atView).performClick();
        answer(canSee, ChooseStudentActivity.class, choose -> {
            ListView list = (ListView) choose.findViewById(R.id.acs_mListView);
            waitFor(() -> list.getAdapter().getCount() == count);
            shadowOf(list).populateItems();
            list.getChildAt(0).findViewById(R.id.ic_itemLayout).performClick();
            choose.findViewById(R.id.acs_submitView).performClick();
        });
    }

    @Test
    public void noticeGoesOnlyToTheClassStillChosenAndItsStudents() {
        HomeNoticeActivity a = open();
        a.findViewById(R.id.he_noticeView).performClick();
        ((EditText) a.findViewById(R.id.he_editView)).setText("明天春游");
        a.findViewById(R.id.he_canSeeLayout).performClick();
        answer(a, CanSeeOnlyActivity.class, canSee -> {
            ViewGroup classes = (ViewGroup) canSee.findViewById(R.id.ac_classLayout);
            waitFor(() -> classRow(classes, "3001") != null);
            classRow(classes, "3001").findViewById(R.id.ti_chooseChx).performClick();
            canSee.findViewById(R.id.ac_okView).performClick();
        });
        // reopened with 3001 chosen: students of 3001 picked, then 3001 dropped for 3002 and one of its students
        a.findViewById(R.id.he_canSeeLayout).performClick();
        answer(a, CanSeeOnlyActivity.class, canSee -> {
            ViewGroup classes = (ViewGroup) canSee.findViewById(R.id.ac_classLayout);
            waitFor(() -> classRow(classes, "3001") != null);
            pickStudents(canSee, classes, "3001", 3);
            // Unchecking class 3001 drops the students picked in it, so only 3002 and its one
            // picked student, s004, are sent.
            classRow(classes, "3001").findViewById(R.id.ti_chooseChx).performClick();
            classRow(classes, "3002").findViewById(R.id.ti_chooseChx).performClick();
            pickStudents(canSee, classes, "3002", 1);
            canSee.findViewById(R.id.ac_okView).performClick();
        });
        a.findViewById(R.id.he_okBtn).performClick();
        waitFor(a::isFinishing);

        JSONObject m = published();
        assertEquals("3002", m.getString("classid"));
        assertEquals("s004", m.getString("stuguid"));
    }

    @Test
    public void emptyFormIsRefusedAndNothingIsSent() {
        HomeNoticeActivity a = open();
        // The message count is taken first, to show that no refused send adds a message.
        int before = server.store().table("messages").size();
        a.findViewById(R.id.he_okBtn).performClick();
        // The empty form is refused for missing content before the class is checked; with content
        // added, it is refused for the missing class.
        assertEquals("请先添加点东西吧！", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.he_editView)).setText("作业内容");
        a.findViewById(R.id.he_okBtn).performClick();
        assertEquals("请选择班级！", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(before, server.store().table("messages").size());
    }
}
