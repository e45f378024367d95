/*
 * Drives the app from its launcher entry to every main tab, saving a PNG and a text dump of each
 * screen it reaches. start resolves the launcher activity through the package manager, grants its
 * permissions, types the credentials and clicks login. It then polls the main looper until another
 * activity is started or the time runs out. After each step, shot lays out and settles the
 * window's decor view, draws it into a bitmap and walks the view tree through texts. The shots
 * counter is shared by all calls and prefixes every file name, so the files sort in the order the
 * screens were reached.
 */
package com.torsalix.school.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsalix.publicschool.R;
import com.torsalix.school.socket.client.SocketClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.chat.ChatServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program as its host starts it (README, "Start the program"): the stand-in servers run, the manifest's launcher
 * starts with the real MyApplication, the permissions are granted, and the user name and password given with
 * -Dstart.user and -Dstart.password are typed into the login screen. Each screen reached is written to target/start
 * (or -Dstart.out): a PNG of its window and a .txt with its visible texts. Without -Dstart.user it does nothing.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram extends StartTest {

	/**
	 * Output directory; it is set in start before any shot writes into it.
	 */
	File out;
	/**
	 * Count of the screens written so far. It is incremented before formatting, so the first file
	 * is 01-splash.
	 */
	int shots;

	@Test
	public void start() throws Exception {
		String user = System.getProperty("start.user"), password = System.getProperty("start.password", "");
		// Without a user name the test returns at once and passes, so an ordinary test run skips
		// it.
		if (user == null) {
			return;
		}
		out = new File(System.getProperty("start.out", "target/start"));
		out.mkdirs();
		ChatServer.startShared();
		// The socket client's static host is set before any activity starts, since the main screen
		// connects the chat when it opens.
		SocketClient.host = InetAddress.getByName("api.example").getHostAddress();
		bindDownloadService();

		// Resolving the launcher through the package manager starts whatever activity the manifest
		// declares, rather than a class named here.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		// The resolved component is set on the intent, so the activity receives the same intent
		// the system would give it.
		launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Activity splash = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
				launcher).setup().get();
		shot(splash, "splash");
		// Grants every requested permission; answerPermissions fails the run if the splash made no
		// request.
		answerPermissions(splash, true);
		LoginActivity login = next(splash, LoginActivity.class);
		((EditText) login.findViewById(R.id.al_usernameEdit)).setText(user);
		((EditText) login.findViewById(R.id.al_passwordEdit)).setText(password);
		shot(login, "login");
		login.findViewById(R.id.al_loginBtn).performClick();
		// The bound is ten seconds of wall-clock time, while each round advances the looper's
		// clock by 200 ms, because the login answer arrives asynchronously and may need several
		// idle rounds.
		long end = System.currentTimeMillis() + 10000;
		Intent started = null;
		while (started == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			started = shadowOf(login).getNextStartedActivity();
		}
		// No started activity means login did not succeed. The login screen and the latest toast
		// are recorded, and the run ends without failing.
		if (started == null) {
			shot(login, "login-refused");
			System.out.println("start: login refused: " + ShadowToast.getTextOfLatestToast());
			return;
		}
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, started).setup().get();
		// Four seconds of looper time let the main screen's first loads finish before the first
		// tab is shot.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		LinearLayout tabs = main.findViewById(R.id.mt_bottomLayout);
		// Names are taken by position, so a bottom layout with more than four children would make
		// names[i] throw.
		String[] names = {"main-index", "main-messages", "main-contacts", "main-personal"};
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			shot(main, names[i]);
		}
		System.out.println("start: " + shots + " screens written to " + out.getAbsolutePath());
	}

	/** The window drawn into a PNG, and the texts a user sees on it, one a line. */
	private void shot(Activity activity, String name) throws Exception {
		// Idling first runs any posted work, so the drawing shows pending updates.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// A window that was never laid out has zero size. In that case 1080 by 1920 is used, so
		// the bitmap always has a size.
		int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
		// Exact measure specs force the whole tree to the chosen size; a decor view of width 0,
		// for example, is laid out at 1080 by 1920.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Animations are cleared after layout and before drawing, so each view is drawn in its
		// resting state.
		settle(root);
		root.draw(new Canvas(bitmap));
		// For example, a third shot named login-refused becomes 03-login-refused, for both the
		// .png and the .txt file.
		String file = String.format("%02d-%s", ++shots, name);
		try (OutputStream png = new FileOutputStream(new File(out, file + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		StringBuilder texts = new StringBuilder();
		texts(root, texts);
		Files.write(new File(out, file + ".txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
		System.out.println("start: " + file + "\n" + texts);
	}

	/** The screen as it rests: a drawing outside the window's own frames would keep entry animations at their start. */
	private static void settle(View view) {
		// Recurses depth-first over the whole tree, clearing each view's animation and each
		// group's layout animation.
		view.clearAnimation();
		if (view instanceof ViewGroup) {
			((ViewGroup) view).setLayoutAnimation(null);
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				settle(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void texts(View view, StringBuilder texts) {
		// isShown is false when the view or any of its ancestors is not visible, so hidden views
		// and their whole subtrees are skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty text falls back to the hint, so an empty field still lists its placeholder.
			// Newlines become spaces, so each view takes exactly one line.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				texts.append(shown.toString().replace('\n', ' ')).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
