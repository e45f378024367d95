package com.torsalix.school.ui;

import android.os.Looper;

import cn.quanelia.base.event.ZWEventBus;

import com.torsalix.school.app.LoginPrefs;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.entity.WXLoginInfo;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Where the launcher goes with which stored credentials; the WeChat binding step on to the main screen. */
public class StartRulesTest extends StartTest {

	/** Stored credentials without a user in the session (a new process). */
	private void stored(String md5Password) {
		loginTeacher();
		get(LoginPrefs.class).setPassword(md5Password);
		get(LoginPrefs.class).saveData();
		get(UserSession.class).setUser(null);
	}

	@Test
	public void storedCredentialsLogInByThemselves() {
		stored("e10adc3949ba59abbe56e057f20f883e"); // MD5 of 123456
		next(launch(true), MainTabActivity.class);
		assertEquals("王老师", get(UserSession.class).getUser().getName());
	}

	@Test
	public void refusedCredentialsAreWipedAndLoginShows() {
		stored("00000000000000000000000000000000");
		next(launch(true), LoginActivity.class);
		assertEquals("", get(LoginPrefs.class).getUsername());
		assertEquals("", get(LoginPrefs.class).getPassword());
	}

	@Test
	public void refusedPermissionsKeepTheSplash() {
		SplashActivity splash = launch(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("请打开文件读/写权限", ShadowToast.getTextOfLatestToast());
		shadowOf(splash).getNextStartedActivity(); // the permission request
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
	}

	@Test
	public void bindingWeChatAfterTheSignInOpensTheMainScreen() {
		loginTeacher();
		BindWxActivity bind = Robolectric.buildActivity(BindWxActivity.class).setup().get();
		WXLoginInfo info = new WXLoginInfo();
		info.unionid = "union-9";
		get(ZWEventBus.class).post(info); // as WXEntryActivity posts WeChat's answer
		next(bind, MainTabActivity.class);
		assertEquals("union-9", server.store().find("users", "username", TEACHER).getString("unionid"));
	}
}
