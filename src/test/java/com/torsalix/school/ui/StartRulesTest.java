/*
 * Tests what the launcher does with stored credentials, and how the home feed merges chat
 * sessions. stored prepares a restarted process: the user logs in, a chosen password hash is saved
 * in the prefs, and the session's user is cleared. The splash must then decide from the prefs
 * alone. Each test launches the splash through StartTest and follows the screen it opens.
 */
package com.torsalix.school.ui;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torsalix.publicschool.R;
import com.torsalix.school.app.LoginPrefs;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.entity.ClassMessage;
import com.torsalix.school.socket.orm.DBDaoCenter;
import com.torsalix.school.socket.orm.SessionRecord;
import com.torsalix.school.ui.chat.ChatActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Where the launcher goes with which stored credentials; the home feed's order with chat sessions.
 */
public class StartRulesTest extends StartTest {

	/** Stored credentials without a user in the session (a new process). */
	private void stored(String md5Password) {
		// Logging in first fills the prefs with the user name that the hash is stored beside.
		loginTeacher();
		get(LoginPrefs.class).setPassword(md5Password);
		get(LoginPrefs.class).saveData();
		get(UserSession.class).setUser(null);
	}

	@Test
	public void storedCredentialsLogInByThemselves() {
		stored("e10adc3949ba59abbe56e057f20f883e"); // MD5 of 123456
		next(launch(true), MainTabActivity.class);
		assertEquals("王建国", get(UserSession.class).getUser().getName());
	}

	@Test
	public void refusedCredentialsAreWipedAndLoginShows() {
		// A hash the server does not accept. The splash must clear both stored fields and the
		// session's user, then show the login screen.
		stored("00000000000000000000000000000000");
		next(launch(true), LoginActivity.class);
		assertEquals("", get(LoginPrefs.class).getUsername());
		assertEquals("", get(LoginPrefs.class).getPassword());
		assertNull(get(UserSession.class).getUser());
	}

	@Test
	public void refusedPermissionsKeepTheSplash() {
		// Permissions are denied. Three looper seconds later the splash must still be open and
		// must have started nothing but the permission request.
		SplashActivity splash = launch(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("请打开文件读/写权限", ShadowToast.getTextOfLatestToast());
		shadowOf(splash).getNextStartedActivity(); // the permission request
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
	}

	/** The feed merges the local chat sessions and then orders everything by time, the pinned message too. */
	@Test
	public void chatSessionsJoinTheFeedByTime() {
		// A session record whose id is the other user's guid. Its receive time is now, so it is
		// the newest entry in the feed.
		SessionRecord session = new SessionRecord();
		session.setId("tguid002");
		session.setUserId("tguid001");
		session.setSessionName("李秀英");
		session.setMessage("明天见");
		session.setReceiveTime(String.valueOf(System.currentTimeMillis()));
		get(DBDaoCenter.class).updateSessionRecord(session);
		MainTabActivity main = main();
		ListView list = main.findViewById(R.id.main_listView);
		// The feed messages plus the one local session make six rows, so the wait ends only once
		// both sources have been merged.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		// The new session comes first, being the newest; the others follow by time, including the
		// pinned message.
		String[] order = {"tguid002", "m002", "m001", "m003", "m004", "m005"};
		for (int i = 0; i < order.length; i++) {
			assertEquals(order[i], ((ClassMessage) list.getAdapter().getItem(i)).getGuid());
		}
		((ViewGroup) row(list, 0)).getChildAt(0).performClick();
		assertEquals("tguid002", next(main, ChatActivity.class).getIntent().getStringExtra("friendId"));
	}
}
