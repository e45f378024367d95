/*
 * Adds a per-test connection to the in-process chat server on top of the school-server base.
 * Before each test the client's static host is pointed at that server and a MainTab listener is
 * registered on the event bus. The listener reacts to a connect event by logging in, and to a
 * successful login by counting it and requesting pending messages. logInToChat blocks until that
 * count rises. After each test the connection is closed, so users start offline.
 */
package com.torsalix.school.socket;

import cn.quanelia.base.annotation.Subscribe;
import cn.quanelia.base.event.ZWEventBus;

import com.torsalix.school.AppTest;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.socket.client.SocketClient;

import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;

import stubs.chat.ChatServer;

import static org.junit.Assert.assertTrue;

/**
 * Base for the chat's tests: the stand-in chat server runs in-process and SocketClient's address
 * points at it. The seed teachers are A (teacher1) and B (teacher2); logInToChat switches the app
 * to one of them.
 */
public abstract class ChatTest extends AppTest {

    /**
     * Chat guids of the two seed teachers, used as chat user IDs.
     */
    public static final String A = "tguid001", B = "tguid002";
    protected ChatServer chatServer;
    /**
     * One listener per test instance; it is registered in startChatServer and reads the session
     * user each time an event fires.
     */
    MainTab mainTab = new MainTab();

    @Before
    public void startChatServer() throws Exception {
        chatServer = ChatServer.startShared();
        // SocketClient.host is static, so every test sets it again before any connect.
        SocketClient.host = InetAddress.getByName("api.example").getHostAddress();
        get(ZWEventBus.class).register(mainTab);
    }

    /** This app's connection ends with its test, so that the next test's users are offline till they log in. */
    @After
    public void closeChat() {
        get(ChatListener.class).disconnect();
    }

    /** What MainTabActivity does with the chat: log in once connected, then ask for what is pending. */
    public static class MainTab {
        /**
         * Volatile because chat events may arrive off the test thread, while waitFor reads the
         * count on the test thread.
         */
        volatile int logins;

        @Subscribe
        public void socketState(SocketConnectionEvent event) {
            // State 1 is the connected state; login uses the current session user, so logInToChat
            // must log in to the school server first.
            if (event.getState() == 1) {
                get(ChatListener.class).login(get(UserSession.class).getUser().getGuid(), get(UserSession.class).getPushToken());
            }
        }

        @Subscribe
        public void loginState(ChatLoginSuccessEvent event) {
            if (event.getState() == 1) {
                // Counted before requesting pending, so waiting on the count never misses a login.
                logins++;
                get(ChatListener.class).requestPending(get(UserSession.class).getUser().getGuid());
            }
        }
    }

    /**
     * Logs the user in to the school server and to the chat server (till its answer 2): connects as MainTabActivity's
     * start does, or, already connected, logs in on the connection as its connect event does.
     */
    protected void logInToChat(String username, String password, String guid) {
        assertTrue(login(username, password).isSuccess());
        // Snapshot taken before connecting, so the wait below needs a new login rather than an
        // earlier one.
        final int logins = mainTab.logins;
        ChatListener chat = get(ChatListener.class);
        // A fresh connection logs in through the connect event; an open one has to be told to log
        // in directly.
        if (chat.isDisconnected()) {
            chat.connect();
        } else {
            chat.login(guid, get(UserSession.class).getPushToken());
        }
        waitFor(() -> mainTab.logins > logins);
    }

    protected boolean isPending(String user, String guid) {
        // Matches the guid as a substring of the pending JSON strings, which is enough for the
        // random guids the tests use.
        for (String json : chatServer.pending(user)) {
            if (json.contains(guid)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper for the given milliseconds. */
    protected static void idleFor(long millis) {
        // The deadline is fixed once for the lambda. Values above waitFor's 10 s timeout make this
        // throw.
        final long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
