/*
 * Gives every app test a freshly reset server and an empty FileProvider root cache before it runs,
 * and drains background requests after it, so that no test sees another's leftovers. The helpers
 * share one mechanism: waitFor polls a condition while idling the main looper, which is where
 * request handlers deliver their answers. login, token and finishRequests all block through
 * waitFor. login writes the session user before the request and writes the prefs only on success,
 * so a failed login leaves the prefs untouched but the session holding the attempted credentials.
 */
package com.torsalix.school;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import cn.quanelia.base.ui.inject.Injector;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.school.app.LoginPrefs;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.UserInfo;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.util.MD5;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.school.SchoolServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base for Robolectric tests of the app against the stand-in school server.
 *
 * Extend it; before each test the server runs in-process (SchoolServer.startShared()) and is back at its seed
 * (reset()). Robolectric starts MyApplication, so the shared instances are there: get(SchoolApi.class),
 * get(UserSession.class), get(LoginPrefs.class) ... (the same objects screens get by @AutoInject).
 *
 *   loginTeacher();                            // seed head teacher teacher1 / 123456, as LoginActivity logs in
 *   Activity a = Robolectric.buildActivity(ModifyInfoActivity.class).setup().get();
 *   a.findViewById(R.id.amp_okBtn).performClick();
 *   waitFor(a::isFinishing);                   // idles the main looper until the answer has been handled
 *   server.store().find("users", "username", "teacher1") ...; ShadowToast.getTextOfLatestToast() ...
 *
 * login(user, password) returns the server's answer (a wrong password gives success false).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Seed credentials; loginTeacher asserts they succeed, so a changed seed fails every test that
	 * logs in.
	 */
	public static final String TEACHER = "teacher1", TEACHER_PASSWORD = "123456";

	/**
	 * Reassigned before each test; startShared returns the shared in-process instance, and reset
	 * puts its data back to the seed.
	 */
	protected SchoolServer server;

	@Before
	public void startServer() {
		server = SchoolServer.startShared();
		server.reset();
	}

	/** FileProvider keeps the roots of its first use (an earlier test's storage folders) in a static map. */
	@Before
	public void forgetFileProviderRoots() throws Exception {
		// Reflection on a private static field; it must be cleared before any test code asks
		// FileProvider for a URI, or the roots of an earlier test's storage folders are reused.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	/** A request still running when a test ends would answer into the next test's start; it answers here. */
	@After
	public void finishRequests() {
		// Background requests run on AsyncTask's pool. Both conditions are needed: the pool being
		// empty alone misses answers that are posted but not yet handled on the main looper.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	protected static <T> T get(Class<T> type) {
		// Returns the app's default injected instance, so state set here (session, prefs) is the
		// state the activities under test read.
		return Injector.instance().getDefaultInstance(type);
	}

	protected void loginTeacher() {
		assertTrue(login(TEACHER, TEACHER_PASSWORD).isSuccess());
	}

	/**
	 * What LoginActivity does: the session user is set to {username, MD5 password}, then
	 * SchoolApi.loadUserInfo; on success the server's user becomes the session user and the prefs keep
	 * username and MD5 password.
	 */
	protected BaseObjResult<UserInfo> login(final String username, final String password) {
		// Credentials are put in the session before the request, as the sign-in screen does, with
		// the password MD5-hashed, the same form the prefs store.
		final UserSession session = get(UserSession.class);
		final LoginPrefs prefs = get(LoginPrefs.class);
		UserInfo userInfo = new UserInfo();
		userInfo.setUsername(username);
		userInfo.setPassword(MD5.getMD5String(password));
		session.setUser(userInfo);
		// One-slot array so the anonymous handler can write the outcome. It holds either the
		// response body or the exception; null means no answer yet.
		final Object[] answer = new Object[1];
		// A bare activity that is set up only to give loadUserInfo its context.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		get(SchoolApi.class).loadUserInfo(activity, username, MD5.getMD5String(password),
				new DialogLoadingHandler<BaseObjResult<UserInfo>>() {
					@Override
					public void postResult(ZWResult<BaseObjResult<UserInfo>> t) {
						// Only a successful answer replaces the session user with the server's and
						// saves the prefs; an unsuccessful one is still returned below, so callers
						// can assert success false.
						if (t.bodyObj.isSuccess()) {
							session.setUser(t.bodyObj.getData());
							prefs.setUsername(username);
							prefs.setPassword(MD5.getMD5String(password));
							prefs.saveData();
						}
						answer[0] = t.bodyObj;
					}

					@Override
					public void postError(ZWResult<BaseObjResult<UserInfo>> t, Exception e) {
						answer[0] = e;
					}
				});
		// Answers are delivered on the main looper, so this both idles it and waits; this throws
		// after the 10 s timeout.
		waitFor(() -> answer[0] != null);
		// A transport error becomes a test failure with its cause, instead of a null or a
		// ClassCastException below.
		if (answer[0] instanceof Exception)
			throw new AssertionError("login failed", (Exception) answer[0]);
		@SuppressWarnings("unchecked")
		BaseObjResult<UserInfo> result = (BaseObjResult<UserInfo>) answer[0];
		return result;
	}

	/** The token the session got from the server with the login (SchoolApiImpl asks for it). */
	protected static String token() {
		// The token arrives by a separate request after login, so it can still be null right after
		// login returns.
		waitFor(() -> get(UserSession.class).getToken() != null);
		return get(UserSession.class).getToken().access_token;
	}

	/** Runs the main looper until the condition holds (requests answer on it); fails after 10 s. */
	protected static void waitFor(Callable<Boolean> condition) {
		// Deadline of 10000 ms from the first check; the condition is evaluated once more per loop
		// iteration.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end)
					throw new AssertionError("timed out waiting");
				// Idling runs handlers already posted; the 5 ms sleep lets background threads post
				// more before the next check.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(5);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
