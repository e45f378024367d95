/*
 * Walks the app from the launcher through login and the four bottom tabs, one test per job,
 * against the test server and, in j03, a shared chat server. Tests move between screens with next,
 * which returns the activity of the given class that the previous screen started. main() and the
 * private tab helper give the main screen, and tab also switches to a bottom tab and idles the
 * main looper so the fragment switch completes. Server-side effects are read from server.store()
 * tables, and session state from LoginPrefs and UserSession obtained through get. One test
 * registers the class on the event bus so that chatLogin can count chat logins in a field the test
 * then polls.
 */
package com.torsalix.school.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.quanelia.base.annotation.Subscribe;
import cn.quanelia.base.event.ZWEventBus;

import com.alibaba.fastjson.JSONObject;
import com.torsalix.publicschool.R;
import com.torsalix.school.app.AppConfig;
import com.torsalix.school.app.LoginPrefs;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.custom.UpdateDialog;
import com.torsalix.school.entity.ClassMessage;
import com.torsalix.school.entity.SchoolNotice;
import com.torsalix.school.entity.SortModel;
import com.torsalix.school.socket.ChatListener;
import com.torsalix.school.socket.ChatLoginSuccessEvent;
import com.torsalix.school.socket.client.SocketClient;
import com.torsalix.school.util.MD5;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.chat.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test per job of the program's start (J01–J04, J06, J20, J27, J30, J32), from the launcher or the screen it reaches.
 */
public class StartJobsTest extends StartTest {

	@Test
	public void j01_firstStartAsksPermissionsThenShowsLogin() {
		// Reaching LoginActivity through next is the whole check for the first start.
		next(launch(true), LoginActivity.class);
	}

	@Test
	public void j02_loginChecksTheFormAndOpensTheMainScreen() {
		LoginActivity login = next(launch(true), LoginActivity.class);
		EditText user = login.findViewById(R.id.al_usernameEdit), password = login.findViewById(R.id.al_passwordEdit);
		// The form is checked field by field: the empty-username message comes first, and the
		// password message only appears once a username is set.
		login.findViewById(R.id.al_loginBtn).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		user.setText(TEACHER);
		login.findViewById(R.id.al_loginBtn).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		password.setText("wrong");
		login.findViewById(R.id.al_loginBtn).performClick();
		// the token's refusal shows the same text, and may come before the login's
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()) && get(UserSession.class).getUser() == null);
		login.onBackPressed(); // and the launcher again: the refused user is not in the session
		// A fresh launcher instance is set up, and it has to route to the login screen again,
		// because the refused attempt stored no user.
		login = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), LoginActivity.class);
		((EditText) login.findViewById(R.id.al_usernameEdit)).setText(TEACHER);
		((EditText) login.findViewById(R.id.al_passwordEdit)).setText(TEACHER_PASSWORD);
		login.findViewById(R.id.al_loginBtn).performClick();
		next(login, MainTabActivity.class);
		assertEquals(TEACHER, get(LoginPrefs.class).getUsername());
		// LoginPrefs holds the MD5 of the typed password, not the password itself.
		assertEquals(MD5.getMD5String(TEACHER_PASSWORD), get(LoginPrefs.class).getPassword());
		assertEquals("王建国", get(UserSession.class).getUser().getName());
	}

	/**
	 * JUnit creates a new test instance for each test, so this counter starts at zero each time;
	 * only j03 registers for events, so only j03 counts.
	 */
	int chatLogins;

	@Subscribe
	public void chatLogin(ChatLoginSuccessEvent event) {
		chatLogins++;
	}

	@Test
	public void j03_tabsSwitchTokenIsSentChatLogsIn() throws Exception {
		ChatServer.startShared();
		// The chat host is set to the resolved address before the main screen opens, so the chat
		// connection made at start-up reaches the shared server.
		SocketClient.host = InetAddress.getByName("api.example").getHostAddress();
		get(ZWEventBus.class).register(this);
		Intent token = new Intent("com.huawei.android.push.intent.REGISTRATION");
		token.putExtra("device_token", "push-token-1".getBytes(StandardCharsets.UTF_8));
		// The token arrives before any screen is open; the test then expects a pushTokens row that
		// carries it under the logged-in user's id tguid001.
		RuntimeEnvironment.getApplication().sendBroadcast(token); // as the push SDK sends it
		MainTabActivity main = main();
		waitFor(() -> server.store().find("pushTokens", "phonetoken", "push-token-1") != null);
		assertEquals("tguid001", server.store().find("pushTokens", "phonetoken", "push-token-1").getString("userid"));
		waitFor(() -> chatLogins > 0);
		get(ZWEventBus.class).unregister(this);
		LinearLayout tabs = main.findViewById(R.id.mt_bottomLayout);
		assertEquals(4, tabs.getChildCount());
		// Index 2 of the four tabs shows the contact fragment; the idle lets the fragment
		// transaction run before the hidden states are read.
		tabs.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		FragmentManager fm = main.getSupportFragmentManager();
		assertFalse(fm.findFragmentById(R.id.mt_contactFragment).isHidden());
		assertTrue(fm.findFragmentById(R.id.mt_indexFragment).isHidden());
		assertTrue(tabs.getChildAt(2).isSelected());
	}

	@Test
	public void j04_baseInfoShownAndTheNewVersionDownloaded() {
		// The download service is bound before the main screen starts, so the update download
		// started from the dialog has somewhere to run.
		bindDownloadService();
		MainTabActivity main = main();
		// The third menu label is filled from the base info, so once it appears the session's last
		// result holds the rtsp address as well.
		waitFor(() -> "德育点评".equals(((TextView) main.findViewById(R.id.main_btn3Tv)).getText().toString()));
		assertEquals("api.example:554", get(UserSession.class).getLastResult().getRtspurl());
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本：2", ((TextView) dialog.findViewById(R.id.du_versionView)).getText().toString());
		dialog.findViewById(R.id.du_updateBtn).performClick();
		File apk = new File(AppConfig.getDirectory("update"), "school.apk");
		// The download counts as finished once update/school.apk holds all 4096 bytes.
		waitFor(() -> apk.length() == 4096);
	}

	@Test
	public void j06_feedOpensSearchesCopiesAndDeletes() {
		MainTabActivity main = main();
		ListView list = main.findViewById(R.id.main_listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		// pinned first, then newest first
		String[] order = {"m004", "m002", "m001", "m003", "m005"};
		for (int i = 0; i < order.length; i++) {
			assertEquals(order[i], ((ClassMessage) list.getAdapter().getItem(i)).getGuid());
		}
		View homework = row(list, 1);
		assertEquals("图片信息", ((TextView) homework.findViewById(R.id.mi_contentView)).getText().toString());
		((ViewGroup) homework).getChildAt(0).performClick();
		MsgDetailActivity detail = next(main, MsgDetailActivity.class);
		assertEquals("抄写第三课生字两遍。", ((TextView) detail.findViewById(R.id.amd_contentView)).getText().toString());
		assertEquals(1, ((LinearLayout) detail.findViewById(R.id.amd_picLayout)).getChildCount());

		main.findViewById(R.id.main_queryView).performClick();
		Dialog query = ShadowDialog.getLatestDialog();
		((EditText) query.findViewById(R.id.dmq_queryEdit)).setText("wang");
		assertEquals(1, ((LinearLayout) query.findViewById(R.id.dmq_container)).getChildCount());
		query.dismiss();

		// The idle lets the list lay out its child views; getChildAt counts laid-out views, not
		// adapter positions.
		shadowOf(Looper.getMainLooper()).idle();
		((ViewGroup) list.getChildAt(1)).getChildAt(0).performLongClick();
		PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.mp_copyBtn).performClick();
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("抄写第三课生字两遍。", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		((ViewGroup) ((ViewGroup) row(list, 1)).getChildAt(1)).getChildAt(0).performClick();
		waitFor(() -> server.store().find("messages", "guid", "m002") == null);
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j06_feedListsANoticeWithAPictureTag() {
		// The row is edited before the main screen loads the feed; the img tag ends up as a single
		// U+FFFC character in the text.
		server.store().find("messages", "guid", "m001").put("notice", "家长会<img src=\"notice.png\">");
		MainTabActivity main = main();
		ListView list = main.findViewById(R.id.main_listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		assertEquals("家长会\uFFFC", ((TextView) row(list, 2).findViewById(R.id.mi_contentView)).getText().toString());
	}

	@Test
	public void j06_feedLinksGetTheUsersValuesOnlyOnTheSchoolsHosts() {
		// On the school's host the '#' values are filled from the user: name=# becomes name=王建国
		// and token=# becomes the issued token.
		server.store().find("messages", "guid", "m001").put("url", "https://school.example:9207/p.html?name=#&token=#");
		// On another host the same '#' values are blanked, giving name=&token=.
		server.store().find("messages", "guid", "m003").put("url", "https://elsewhere.example/p.html?name=#&token=#");
		MainTabActivity main = main();
		ListView list = main.findViewById(R.id.main_listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		// The token row has to exist before it is read, or the expected URL would be built with no
		// token.
		waitFor(() -> server.store().find("tokens", "userid", "tguid001") != null);
		((ViewGroup) row(list, 2)).getChildAt(0).performClick();
		String token = server.store().find("tokens", "userid", "tguid001").getString("token");
		assertEquals("https://school.example:9207/p.html?name=王建国&token=" + token,
				next(main, WebActivity.class).getIntent().getStringExtra("url"));
		((ViewGroup) row(list, 3)).getChildAt(0).performClick();
		assertEquals("https://elsewhere.example/p.html?name=&token=", next(main, WebActivity.class).getIntent().getStringExtra("url"));
	}

	@Test
	public void j06_visitorReminderOpensTheVisitAndStoresTheDecision() {
		MainTabActivity main = main();
		ListView list = main.findViewById(R.id.main_listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		// Row 4 is m005, the visitor reminder.
		View visitor = row(list, 4);
		assertEquals("访客提醒", ((TextView) visitor.findViewById(R.id.mi_nameView)).getText().toString());
		((ViewGroup) visitor).getChildAt(0).performClick();
		MsgDetailActivity detail = next(main, MsgDetailActivity.class);
		LinearLayout rows = detail.findViewById(R.id.amd_visitRowsLayout);
		View buttons = detail.findViewById(R.id.amd_auditLayout);
		// The visit rows are filled by a later request; row 1 holds the visitor's name and row 10
		// the audit state.
		waitFor(() -> rows.getChildCount() > 0);
		assertEquals("姓名：刘建国", ((TextView) rows.getChildAt(1)).getText().toString());
		assertEquals(View.VISIBLE, buttons.getVisibility());
		((EditText) detail.findViewById(R.id.amd_noteEdit)).setText("请到门卫处登记 & 出示证件");
		detail.findViewById(R.id.amd_passBtn).performClick();
		waitFor(() -> buttons.getVisibility() == View.GONE);
		assertEquals("已同意来访", ShadowToast.getTextOfLatestToast());
		// Passing the visit stores state "1" on visit v001 and hides the buttons.
		assertEquals("1", server.store().find("visits", "id", "v001").getString("state"));
		assertEquals("请到门卫处登记 & 出示证件", server.store().find("visits", "id", "v001").getString("remark2"));
		assertEquals("审核状态：已同意", ((TextView) rows.getChildAt(10)).getText().toString());
	}

	/**
	 * Opens the main screen and clicks the bottom tab at index; here 1 is the messages tab, 2
	 * contacts and 3 personal.
	 */
	private MainTabActivity tab(int index) {
		MainTabActivity main = main();
		((LinearLayout) main.findViewById(R.id.mt_bottomLayout)).getChildAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void j20_menusOpenTheirScreensAndNewsPages() throws Exception {
		MainTabActivity main = tab(1);
		ViewPager pager = main.findViewById(R.id.mf_viewPager);
		waitFor(() -> pager.getAdapter() != null);
		// The pager's first page is built into a throwaway FrameLayout, which gives its menu grid
		// without scrolling the pager.
		GridLayout grid = (GridLayout) pager.getAdapter().instantiateItem(new FrameLayout(main), 0);
		assertEquals(7, grid.getChildCount());
		grid.getChildAt(6).performClick(); // a page, its '#' parameters filled from the user
		Intent page = next(main, WebActivity.class).getIntent();
		assertEquals("https://school.example:9207/view/app/home.html?schoolid=1001&name=王建国&inchshare=true", page.getStringExtra("url"));
		// The page opens with sharing turned on, and its URL carries inchshare=true.
		assertTrue(page.getBooleanExtra("SHARE_ENABLE", false));
		grid.getChildAt(5).performClick(); // its token is the one the server issued to the session
		String token = server.store().find("tokens", "userid", "tguid001").getString("token");
		assertEquals("https://school.example:9207/Upload/html/admin_course.html?token=" + token + "&schoolid=1001&classid=3001",
				next(main, WebActivity.class).getIntent().getStringExtra("url"));
		assertEquals("报修", ((TextView) ((ViewGroup) grid.getChildAt(4)).getChildAt(1)).getText().toString());
		grid.getChildAt(4).performClick();
		assertEquals("报修", next(main, FixRegActivity.class).getIntent().getStringExtra("title"));
		ListView news = main.findViewById(R.id.mf_listView);
		waitFor(() -> news.getAdapter().getCount() == 11); // the header and one page
		// Item 0 is the header, so item 1 is the first news entry.
		assertEquals("秋季运动会通知", ((SchoolNotice) news.getAdapter().getItem(1)).getTitle());
		news.performItemClick(null, 1, 0);
		String url = next(main, WebActivity.class).getIntent().getStringExtra("url");
		assertEquals("https://school.example:9207/schoolnews/getSchoolNews.do?id=n002", url);
		try (InputStream in = new URL(url).openStream()) { // the page the web viewer loads
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("运动会于十月举行。"));
		}
	}

	/** J24 from the messages tab: the class's remark groups; the notice sent names the ticked group's students as staying. */
	@Test
	public void j24_dismissalNoticeNamesTheTickedGroup() {
		MainTabActivity main = tab(1);
		ViewPager pager = main.findViewById(R.id.mf_viewPager);
		waitFor(() -> pager.getAdapter() != null);
		((GridLayout) pager.getAdapter().instantiateItem(new FrameLayout(main), 0)).getChildAt(2).performClick(); // 放学通知
		SendLeaveActivity leave = next(main, SendLeaveActivity.class);
		// The class's two remark groups appear as two views in groupLayout.
		waitFor(() -> leave.groupLayout.getChildCount() == 2);
		assertTrue(EvaTest.find(leave.groupLayout, "住校：陈小刚") != null);
		// Only this group is ticked, so only its students are named as staying.
		EvaTest.find(leave.groupLayout, "走读：张小明、刘小红").performClick();
		leave.sendView.performClick();
		waitFor(leave::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		List<JSONObject> sent = server.store().where("schoolNotices", "adduser", "1");
		assertEquals(1, sent.size());
		// The ticked group's names are joined with 、 after the class name, as in 张小明、刘小红.
		assertEquals("一年级1班已放学，留校学生：张小明、刘小红", sent.get(0).getString("notice"));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The notice runs from 00:00 to 23:59 of the current day, formatted yyyy-MM-dd.
		assertEquals(today + " 00:00 " + today + " 23:59", sent.get(0).getString("begintime") + " " + sent.get(0).getString("endtime"));
	}

	@Test
	public void j27_colleaguesSearchDialAndClassBooks() {
		MainTabActivity main = tab(2);
		ListView list = main.findViewById(R.id.lv_contacts);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount()); // the class books, one colleague
		((EditText) main.findViewById(R.id.et_search)).setText("li");
		assertEquals("李秀英", ((SortModel) list.getAdapter().getItem(1)).name);
		View colleague = row(list, 1);
		colleague.performClick();
		Intent chat = shadowOf(main).getNextStartedActivity();
		// Clicking the colleague row opens the chat with the colleague's id tguid002 as friendId.
		assertEquals("tguid002", chat.getStringExtra("friendId"));
		colleague.findViewById(R.id.ic_phoneView).performClick();
		assertEquals("tel:13800000002", shadowOf(main).getNextStartedActivity().getData().toString());
		ViewGroup books = (ViewGroup) row(list, 0);
		// The class-books row has two entries; the first opens the family contacts of class 3001.
		assertEquals(2, books.getChildCount());
		books.getChildAt(0).performClick();
		assertEquals("3001", next(main, FamilyContactActivity.class).getIntent().getStringExtra("classid"));
	}

	@Test
	public void j27_colleaguesShowWithoutClassBooks() {
		// With classids empty the class-books row is left out, so the colleague moves to index 0.
		server.store().find("users", "username", TEACHER).put("classids", ""); // a teacher with no class
		MainTabActivity main = tab(2);
		ListView list = main.findViewById(R.id.lv_contacts);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("李秀英", ((SortModel) list.getAdapter().getItem(0)).name);
	}

	@Test
	public void j30_newAvatarIsCroppedUploadedAndSaved() throws Exception {
		MainTabActivity main = tab(3);
		assertEquals("王建国", ((TextView) main.findViewById(R.id.pf_nameView)).getText().toString());
		Fragment personal = main.getSupportFragmentManager().findFragmentById(R.id.mt_personalFragment);
		File picked = new File(AppConfig.getTempPhotoDir(), "picked.png"); // the selector's own shot: no media store row
		Files.copy(new File("stubs/school/static/face/s001.png").toPath(), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ArrayList<String> result = new ArrayList<>(Collections.singletonList(picked.getPath()));
		// Request code 1 carries the picker's select_result; the screen answers by starting a crop
		// of that file.
		personal.onActivityResult(1, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", result));
		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop input is shared through the app's file provider with a read grant, so the crop
		// app can open it.
		assertEquals("com.torsalix.school.provider", crop.getData().getAuthority());
		assertTrue((crop.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The crop output path comes from EXTRA_OUTPUT, and the test writes that file the way a
		// crop app would.
		File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(picked.toPath(), cropped.toPath());
		// The crop result comes back as request code 2 with no data; the upload starts from the
		// output file.
		personal.onActivityResult(2, Activity.RESULT_OK, null);
		// The avatar counts as saved once the user's pic on the server holds an /upload/ address.
		waitFor(() -> server.store().find("users", "username", TEACHER).getString("pic").contains("/upload/"));
	}

	@Test
	public void j32_settingsClearTheCacheAndLogOut() {
		MainTabActivity main = tab(3);
		main.findViewById(R.id.pf_settingLayout).performClick();
		SettingActivity settings = next(main, SettingActivity.class);
		assertEquals("王建国", ((TextView) settings.findViewById(R.id.as_nameView)).getText().toString());
		assertEquals("系统版本：1.0", ((TextView) settings.findViewById(R.id.as_versionView)).getText().toString());
		settings.findViewById(R.id.as_clearCacheLayout).performClick();
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		settings.findViewById(R.id.as_loginoutLayout).performClick();
		// Logging out asks for confirmation first, and OK in that dialog carries it out.
		ShadowDialog.getLatestDialog().findViewById(R.id.dc_okBtn).performClick();
		next(settings, LoginActivity.class);
		// Logging out empties the stored username, clears the session user and finishes the main
		// screen.
		assertEquals("", get(LoginPrefs.class).getUsername());
		assertEquals(null, get(UserSession.class).getUser());
		assertTrue(main.isFinishing());
	}
}
