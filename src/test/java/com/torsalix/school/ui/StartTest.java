/*
 * Shared helpers for tests that start at the splash screen. launch and main build the splash, and
 * answerPermissions replies to its permission request. next follows each activity start and builds
 * the started activity from its intent, as the system would. mainOpened is set whenever next
 * reaches MainTabActivity; the @After method reads it to disconnect the chat, so a connection
 * never outlives its test.
 */
package com.torsalix.school.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.torsalix.school.AppTest;
import com.torsalix.school.socket.ChatListener;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the start screens' tests: the launcher, answered permissions, and following the screens it opens.
 */
public abstract class StartTest extends AppTest {

	/**
	 * Set by next and read by closeChat after each test; it starts false for every test instance.
	 */
	private boolean mainOpened;

	/** Starts the launcher and answers its permission request; returns it after its delay has passed. */
	protected SplashActivity launch(boolean grant) {
		// setup runs create, start and resume. The splash makes its permission request during
		// these, which answerPermissions then reads.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		answerPermissions(splash, grant);
		return splash;
	}

	/** Waits (also through delays) until the activity starts another one, then starts that one as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> expected) {
		// The intent is held in an array because the lambda cannot assign a local variable.
		final Intent[] started = new Intent[1];
		waitFor(() -> {
			// Each poll advances the looper by half a second, so delayed starts such as the
			// splash's timer also fire.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			// Intents without a component are drained one after another, until an intent with a
			// component or none remains.
			do {
				started[0] = shadowOf(from).getNextStartedActivity();
			} while (started[0] != null && started[0].getComponent() == null); // the permission request
			return started[0] != null;
		});
		// Fails if the activity started is a different one from the expected class.
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		mainOpened |= expected == MainTabActivity.class;
		// The started intent is passed on, so its extras reach the new activity.
		return Robolectric.buildActivity(expected, started[0]).setup().get();
	}

	/** The main screen as the launcher opens it for the logged-in head teacher, with its first data loaded. */
	protected MainTabActivity main() {
		loginTeacher();
		// With a user logged in, the splash goes on to the main screen by itself. Four looper
		// seconds then let the main screen's first data load.
		MainTabActivity main = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainTabActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return main;
	}

	/** The row views of a list, as its adapter makes them. */
	protected static View row(ListView list, int position) {
		// A null convertView makes the adapter inflate a new row on every call, detached from the
		// list.
		return list.getAdapter().getView(position, null, list);
	}

	/** FileDownloader's service, bound in this process (the test's runner starts no service by itself). */
	protected static void bindDownloadService() {
		// The service is created in this process, and its binder is registered for bind requests
		// to its component. A bindService call to that component therefore receives this binder.
		Service service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
	}

	/** A main screen connects the chat; the connection ends with its test, so that the next test's users are offline. */
	@After
	public void closeChat() {
		// Only tests that reached the main screen disconnect the chat.
		if (mainOpened) {
			get(ChatListener.class).disconnect();
		}
	}

	/** Answers the launcher's permission request as the user would. */
	protected static void answerPermissions(Activity splash, boolean grant) {
		// The latest request is answered. The assertion fails with the message permissions asked
		// if the splash made no request.
		ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
		assertNotNull("permissions asked", request);
		int[] results = new int[request.requestedPermissions.length];
		// Every requested permission gets the same answer.
		Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		if (grant) {
			// Granting through the application's shadow as well makes later permission checks
			// agree with the delivered result.
			shadowOf(splash.getApplication()).grantPermissions(request.requestedPermissions);
		}
		// Called directly, the way the system would deliver the user's answer.
		splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
	}
}
