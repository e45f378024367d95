/*
 * Writes chat messages straight into the local store and reads back its per-person sessions. The
 * session user's guid is set first, since the store groups by the other party relative to that
 * user. Four messages between three parties must collapse into two sessions, each with its latest
 * text and its count of unread messages.
 */
package com.torsalix.school.socket;

import static org.junit.Assert.assertEquals;

import com.torsalix.school.AppTest;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.entity.UserInfo;
import com.torsalix.school.socket.orm.ChatMessage;
import com.torsalix.school.socket.orm.DBDaoCenter;
import com.torsalix.school.socket.orm.SessionRecord;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

/** The local store's rules: one session per person, with its last message and its unread count. */
public class ChatStoreTest extends AppTest {

    /**
     * Assigned in the test from the injected store, so the helper writes to the app's own
     * instance.
     */
    DBDaoCenter store;

    /**
     * Inserts one text message with a random ID and returns it so its ID can be marked read.
     */
    ChatMessage store(String from, String to, String text, String time) {
        ChatMessage message = new ChatMessage();
        message.setId(UUID.randomUUID().toString());
        message.setSendUserId(from);
        message.setReceivename(to);
        // The session name is always the sender, even for the user's own outgoing message; the
        // grouping below still files that message under the receiver.
        message.setSessionName(from);
        message.setMessage(text);
        message.setMessageType("text");
        message.setReceiveTime(time);
        store.InsertMessage(message);
        return message;
    }

    @Test
    public void eachPersonHasOneSessionWithItsLastMessageAndItsUnreadCount() {
        UserInfo me = new UserInfo();
        me.setGuid("me");
        get(UserSession.class).setUser(me);
        store = get(DBDaoCenter.class);
        // Receive times increase with each call, so the last message stored for a person is the
        // latest.
        ChatMessage first = store("b", "me", "b1", "20261215100000");
        store("b", "me", "b2", "20261215100100");
        store("c", "me", "c1", "20261215100200");
        store("me", "c", "to c", "20261215100300");

        // b has two unread messages; marking the first read leaves b's count at 1.
        store.setMessageRead(first.getId());
        Map<String, SessionRecord> sessions = new HashMap<String, SessionRecord>();
        // Sessions are keyed by ID, so a duplicate session for a person would overwrite an entry
        // and show up as a wrong count or message rather than a size above 2.
        for (SessionRecord session : store.getSessionMessage("me")) {
            sessions.put(session.getId(), session);
        }
        assertEquals(2, sessions.size());
        assertEquals("b2", sessions.get("b").getMessage());
        assertEquals(1, sessions.get("b").getCnt());
        // The user's own message to c is c's latest, while c's count stays 1: only c1 counts as
        // unread.
        assertEquals("to c", sessions.get("c").getMessage());
        assertEquals(1, sessions.get("c").getCnt());
    }
}
