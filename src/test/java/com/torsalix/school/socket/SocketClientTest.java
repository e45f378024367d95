/*
 * Runs both chat parties in one app by switching the logged-in user: B sends while A is offline,
 * so the chat server holds the message as pending for A. When A logs in, the client fetches what
 * is pending, stores it, and acknowledges it, which clears it on the server. The second test makes
 * the app look backgrounded so that arriving messages and server pushes become notifications.
 */
package com.torsalix.school.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.torsalix.school.socket.dto.MessageDto;
import com.torsalix.school.socket.orm.ChatMessage;
import com.torsalix.school.socket.orm.DBDaoCenter;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SocketClientTest extends ChatTest {

    /** B sends A a text through the client, as ChatActivity hands it over; returns its guid. */
    String sendFromBToA(String text) {
        // Logs in as B and connects; A stays offline, so the server has to keep the message.
        logInToChat("teacher2", "654321", B);
        MessageDto dto = new MessageDto();
        // A random guid lets isPending find this exact message among the server's pending JSON.
        dto.setGuid(UUID.randomUUID().toString());
        dto.setSendname(B);
        dto.setSendnc("李秀英");
        dto.setReceivename(A);
        dto.setMsg(text);
        get(ChatListener.class).sendMessage(dto);
        // Waits until the server holds the message for A; after that, A's login is what delivers
        // it.
        waitFor(() -> isPending(A, dto.getGuid()));
        return dto.getGuid();
    }

    @Test
    public void onLoginTheClientGetsWhatIsPendingStoresItAndSendsTheReceipt() {
        String guid = sendFromBToA("明天见");

        // Switching to A on the open connection logs in again, and the login listener then
        // requests what is pending.
        logInToChat(TEACHER, TEACHER_PASSWORD, A);
        DBDaoCenter store = get(DBDaoCenter.class);
        // The message leaves the server's pending list only once the client has sent its receipt;
        // the stored row can appear separately.
        waitFor(() -> !isPending(A, guid) && !store.getPersonMessages(A, B, 0, 50, 1).isEmpty());
        List<ChatMessage> stored = store.getPersonMessages(A, B, 0, 50, 1);
        assertEquals("明天见", stored.get(0).getMessage());
        // The stored session name is the sender's nickname from sendnc, not the sender's guid.
        assertEquals("李秀英", stored.get(0).getSessionName());
        assertFalse(stored.get(0).isRead());
    }

    @Test
    public void aPushIsReceiptedAndNotifiedAndAMessageInTheBackgroundIsNotified() {
        Context context = RuntimeEnvironment.getApplication();
        // A single process for this package with cached importance makes the app count as not in
        // the foreground, which is the case that produces a notification.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String message = sendFromBToA("开会");

        logInToChat(TEACHER, TEACHER_PASSWORD, A);
        // Notification ID 111 is the one the chat message notification is posted under.
        waitFor(() -> !isPending(A, message) && shadowOf(notifications).getNotification(111) != null);
        Notification chat = shadowOf(notifications).getNotification(111);
        assertEquals("李秀英", chat.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("开会", chat.extras.getString(Notification.EXTRA_TEXT));

        // The server pushes to A and returns the push's guid, which is pending until the client
        // acknowledges it.
        String push = chatServer.push(A, "请假", "张三");
        waitFor(() -> !isPending(A, push));
        // the push's notification id is random (0-199), so it may take the chat notification's place (111)
        waitFor(() -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "请假张三".equals(n.extras.getString(Notification.EXTRA_TITLE))));
    }
}
