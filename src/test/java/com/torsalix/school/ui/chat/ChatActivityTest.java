/*
 * Exercises the one-to-one chat screen end to end between two teachers: logInToChat switches which
 * one is connected, and the tests read results from the local DBDaoCenter store and from the chat
 * server's pending queue. Messages are sent before the friend logs in. Each test checks that they
 * are marked successful on the sender's side and are then delivered once the friend connects.
 * Picker, camera and location screens are never run; answer delivers their results to the latest
 * activity started for a result, and file writes the media file they would have written.
 */
package com.torsalix.school.ui.chat;

import static com.torsalix.school.ui.HomeNoticeActivityTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torsalix.publicschool.R;
import com.torsalix.school.socket.ChatListener;
import com.torsalix.school.socket.ChatTest;
import com.torsalix.school.socket.dto.ChatMessageType;
import com.torsalix.school.socket.orm.ChatMessage;
import com.torsalix.school.socket.orm.DBDaoCenter;
import com.torsalix.school.socket.orm.SessionRecord;
import com.torsalix.school.util.CommonUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import static org.robolectric.Shadows.shadowOf;

public class ChatActivityTest extends ChatTest {

    /** Opens the chat as the contact list does. */
    ChatActivity openChat(String title, String friendId) {
        Intent intent = new Intent().putExtra("title", title).putExtra("headpic", "").putExtra("friendId", friendId);
        // setup() takes the activity through create, start and resume, so the chat is ready for
        // clicks when it is returned.
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @Test
    public void aTextWithAFaceReachesTheFriendWhenSheLogsInAndIsReadWhenSheOpensTheChat() {
        logInToChat(TEACHER, TEACHER_PASSWORD, A);
        ChatActivity chat = openChat("李秀英", B);
        ((EditText) chat.findViewById(R.id.ac_editView)).setText("数学组+语文组");
        chat.findViewById(R.id.ac_faceImgView).performClick();
        ViewPager pager = (ViewPager) chat.findViewById(R.id.ac_viewPager);
        waitFor(() -> pager.getChildCount() > 0);
        ((GridView) pager.getChildAt(0)).performItemClick(null, 0, 0);
        chat.findViewById(R.id.ac_sendBtn).performClick();

        ChatMessage sent = (ChatMessage) ((ListView) chat.findViewById(R.id.ac_listView)).getAdapter().getItem(0);
        // The send is asynchronous; the message object in the adapter becomes successful once the
        // server acknowledges it.
        waitFor(sent::isSuccess);
        DBDaoCenter store = get(DBDaoCenter.class);
        assertTrue(store.getPersonMessages(A, B, 0, 50, 1).get(0).isSuccess());
        assertEquals("数学组+语文组/:f000", store.getPersonMessages(A, B, 0, 50, 1).get(0).getMessage()); // as typed
        List<String> pending = chatServer.pending(B); // the text goes URL-encoded, as the receiver decodes it
        assertEquals(CommonUtil.encode("数学组+语文组/:f000"), JSON.parseObject(pending.get(pending.size() - 1)).getString("msg"));
        // Moving the clock one second apart gives the two texts different send times, so their
        // order is decided by time.
        idleFor(1000); // a second text, sent a second later
        ((EditText) chat.findViewById(R.id.ac_editView)).setText("在吗");
        chat.findViewById(R.id.ac_sendBtn).performClick();
        waitFor(((ChatMessage) ((ListView) chat.findViewById(R.id.ac_listView)).getAdapter().getItem(1))::isSuccess);
        // sentBy is taken after both sends and before the friend logs in, so it bounds the receive
        // time stored for the backlog.
        String sentBy = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        idleFor(1000); // the friend logs in a second later

        logInToChat("teacher2", "654321", B);
        // The friend's session record for the sender counts both texts and shows the last one.
        waitFor(() -> !store.getSessionMessage(B).isEmpty() && store.getSessionMessage(B).get(0).getCnt() == 2);
        SessionRecord session = store.getSessionMessage(B).get(0);
        assertEquals(A, session.getId());
        assertEquals("在吗", session.getMessage());

        // the backlog keeps its send times: shown in the order sent, both before the login
        ChatActivity friendChat = openChat("王建国", A);
        ListView list = (ListView) friendChat.findViewById(R.id.ac_listView);
        TextView text = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.ci_messageView);
        // The face code is shown as an image span, so it reads as U+FFFC.
        assertEquals("数学组+语文组\uFFFC", text.getText().toString());
        assertEquals("在吗", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.ci_messageView)).getText().toString());
        // The times are fixed-width yyyyMMddHHmmss strings, so string order is time order; a
        // receive time of sentBy or earlier means the send time was kept rather than the login
        // time.
        assertTrue(((ChatMessage) list.getAdapter().getItem(1)).getReceiveTime().compareTo(sentBy) <= 0);
        // Opening the chat resets the session's unread count to 0.
        assertEquals(0, store.getSessionMessage(B).get(0).getCnt());
    }

    /**
     * Writes four bytes to the path, replacing any earlier file, and returns the path so a call
     * can be used inline.
     */
    static String file(String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        out.write(new byte[]{1, 2, 3, 4});
        out.close();
        return path;
    }

    /** The screen that ChatActivity opened for a result (picker, camera, location) answers. */
    static void answer(ShadowActivity screen, Intent data) {
        // getNextStartedActivityForResult takes that start off the queue, so each call answers a
        // different start in the order they were made.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    @Test
    public void aPictureAVoiceAVideoAndALocationAreUploadedAndReachTheFriend() throws Exception {
        logInToChat(TEACHER, TEACHER_PASSWORD, A);
        ChatActivity chat = openChat("李秀英", B);
        ShadowActivity screen = shadowOf(chat);
        chat.findViewById(R.id.ac_pictureImgView).performClick();
        answer(screen, new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Collections.singletonList(picture("p.jpg").getPath()))));
        chat.findViewById(R.id.ac_videoImgView).performClick();
        // the recorder ChatActivity opened, its camera app having recorded a clip whose first frame the retriever gives
        ShadowActivity recorder = shadowOf(Robolectric.buildActivity(RecorderVideoActivity.class,
                screen.peekNextStartedActivityForResult().intent).setup().get());
        String clip = file(((Uri) recorder.peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The stub metadata and the 40×30 frame at time 0 give the retriever a duration, a size
        // and a first frame to use as the thumbnail.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "40");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "30");
        ShadowMediaMetadataRetriever.addFrame(clip, 0, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        answer(recorder, new Intent());
        // The recorder's own result, set after its camera answered, is passed on to ChatActivity
        // as the video result.
        answer(screen, recorder.getResultIntent());
        chat.findViewById(R.id.ac_locationImgView).performClick();
        answer(screen, new Intent().putExtra("jwd", "116.40,39.90").putExtra("desc", "学校").putExtra("path", picture("map.png").getPath())
                .putExtra("width", 260).putExtra("height", 173));
        // a voice: the speak button held for more than a second; the file stands for what the microphone recorded
        View speak = chat.findViewById(R.id.ac_speakPressLayout);
        // Down starts the recording at chat.filePath; the file is written meanwhile, and the 1300
        // ms idle keeps the press longer than a second so the voice is sent.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        file(chat.filePath);
        idleFor(1300);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        DBDaoCenter store = get(DBDaoCenter.class);
        // Four successful rows on the sender's side mean the picture, video, location and voice
        // all finished uploading and sending.
        waitFor(() -> {
            int sent = 0;
            for (ChatMessage message : store.getPersonMessages(A, B, 0, 50, 1)) {
                sent += message.isSuccess() ? 1 : 0;
            }
            return sent == 4;
        });
        logInToChat("teacher2", "654321", B);
        waitFor(() -> store.getPersonMessages(B, A, 0, 50, 1).size() == 4);
        List<String> kinds = new ArrayList<String>();
        for (ChatMessage message : store.getPersonMessages(B, A, 0, 50, 1)) {
            kinds.add(message.getMessageType() + " " + (message.getFtpName().startsWith("https://api.example") ? "uploaded" : message.getFtpName()));
        }
        // Sorting makes the check independent of the order the four arrive in.
        Collections.sort(kinds);
        assertEquals("[audio uploaded, image uploaded, location uploaded, video uploaded]", kinds.toString());
        for (ChatMessage message : store.getPersonMessages(B, A, 0, 50, 1)) { // a video's thumbnail: the picture, not "picture@small"
            assertFalse(message.getMsgType() == ChatMessageType.VIDEO && message.getThumName().contains("@"));
        }
    }

    @Test
    public void everyPicturePickedAtOnceIsSent() throws Exception {
        logInToChat(TEACHER, TEACHER_PASSWORD, A);
        ChatActivity chat = openChat("李秀英", B);
        chat.findViewById(R.id.ac_pictureImgView).performClick();
        answer(shadowOf(chat), new Intent().putStringArrayListExtra("select_result",
                new ArrayList<String>(Arrays.asList(picture("p1.jpg").getPath(), picture("p2.jpg").getPath()))));
        DBDaoCenter store = get(DBDaoCenter.class);
        waitFor(() -> {
            int sent = 0;
            for (ChatMessage message : store.getPersonMessages(A, B, 0, 50, 1)) {
                sent += message.isSuccess() && message.getMsgType() == ChatMessageType.IMAGE ? 1 : 0;
            }
            return sent == 2;
        });
        logInToChat("teacher2", "654321", B); // the friend gets both, so nothing stays pending for her
        // An empty pending queue after delivery means both pictures were delivered, not just one
        // sent twice.
        waitFor(() -> store.getPersonMessages(B, A, 0, 50, 1).size() == 2 && chatServer.pending(B).isEmpty());
    }

    @Test
    public void aPhotoTakenWhileTheRecorderWasRecreatedIsReturned() throws Exception {
        logInToChat(TEACHER, TEACHER_PASSWORD, A);
        ActivityController<RecorderVideoActivity> recorder = Robolectric.buildActivity(RecorderVideoActivity.class,
                new Intent().putExtra("CAMERA_TYPE", 0)).setup();
        String photo = ((Uri) shadowOf(recorder.get()).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the camera app runs; meanwhile the system recreates the recorder
        // Recreation drops the activity instance; the result must still return the path chosen
        // before, so that path has to survive the recreation.
        recorder.recreate();
        file(photo);
        recorder.get().onActivityResult(1, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder.get()).getResultCode());
        assertEquals(photo, shadowOf(recorder.get()).getResultIntent().getStringExtra("uri"));
    }

    @Test
    public void aTextWhoseAcknowledgementWasLostIsSentAgainWhenTheChatOpensAndArrivesOnce() {
        logInToChat(TEACHER, TEACHER_PASSWORD, A);
        ChatActivity chat = openChat("李秀英", B);
        ((EditText) chat.findViewById(R.id.ac_editView)).setText("收到请回复");
        chat.findViewById(R.id.ac_sendBtn).performClick();
        get(ChatListener.class).disconnect();
        idleFor(600);
        DBDaoCenter store = get(DBDaoCenter.class);
        assertFalse(store.getPersonMessages(A, B, 0, 50, 1).get(0).isSuccess());

        // Logging in again and reopening the chat resends the unacknowledged text until it is
        // marked successful.
        logInToChat(TEACHER, TEACHER_PASSWORD, A);
        openChat("李秀英", B);
        waitFor(() -> store.getPersonMessages(A, B, 0, 50, 1).get(0).isSuccess());
        logInToChat("teacher2", "654321", B);
        waitFor(() -> !store.getPersonMessages(B, A, 0, 50, 1).isEmpty());
        // The extra idle gives time for any duplicate delivery to arrive before the copies are
        // counted.
        idleFor(600);
        int copies = 0;
        for (ChatMessage message : store.getPersonMessages(B, A, 0, 50, 1)) {
            copies += "收到请回复".equals(message.getMessage()) ? 1 : 0;
        }
        assertEquals(1, copies);
    }
}
