/*
 * Hosts the four main tabs and keeps the chat socket logged in for the current user. initialize
 * builds the bottom tab bar, shows the index tab, sends any stored push token, shows a start logo
 * that fades after three seconds, and connects the chat listener when it is disconnected. The
 * socket events then chain: a connected state starts chat login with the user guid and push token,
 * and a successful login requests pending messages, which onResume also does while connected.
 * onNewIntent asks the index to refresh over the bus, and EVENT_CLOSE_MAIN_ACTIVITY finishes the
 * activity.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.annotation.Subscribe;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.imageLoader.core.ImageLoader;

import com.torsalix.publicschool.R;
import com.torsalix.school.app.LoginPrefs;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.enums.MainTab;
import com.torsalix.school.socket.ChatListener;
import com.torsalix.school.socket.ChatLoginSuccessEvent;
import com.torsalix.school.socket.SocketConnectionEvent;
import com.torsalix.school.ui.fragment.ContactFragment;
import com.torsalix.school.ui.fragment.IndexMainFragment;
import com.torsalix.school.ui.fragment.MsgFragment;
import com.torsalix.school.ui.fragment.PersonalFragment;
import com.torsalix.school.util.CommonUtil;

import org.apache.commons.lang.StringUtils;

@Controller(layoutId = R.layout.main_tab, idFormat = "mt_?")
public class MainTabActivity extends BaseActivity {

	@AutoInject
	ZWEventBus bus;

	@AutoInject
	ChatListener chatServer;

	@AutoInject
	LoginPrefs localData;

	@AutoInject
	ImageView logoView;

	@AutoInject
	LinearLayout contentLayout, bottomLayout;
	@AutoInject
	SchoolApi requestMain;

	FragmentManager fragmentManager;

	@AutoInject
	IndexMainFragment indexFragment;
	@AutoInject
	PersonalFragment personalFragment;
	@AutoInject
	ContactFragment contactFragment;
	@AutoInject
	MsgFragment msgFragment;

	@AutoInject
	UserSession appRunData;

	@Override
	protected void addListener() {

	}

	@Override
	protected void initialize() {
		setStatus();
		bus.register(this);

		initTabs();

		// A push token is sent, with the device model, only when one is present; the plain handler
		// overrides nothing.
		if (StringUtils.isNotEmpty(appRunData.getPushToken())) {
			requestMain.savePushToken(this, appRunData.getPushToken(),
					Build.MODEL, new DialogLoadingHandler());
		}

		if (StringUtils.isNotEmpty(localData.getStartLogo())) {
			logoView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(localData.getStartLogo(),
					logoView);
		} else {
			logoView.setVisibility(View.GONE);
		}

		// Runs 3000 ms after initialize whether or not the logo was shown; the view is set GONE
		// right after the 600 ms fade starts.
		logoView.postDelayed(new Runnable() {
			@Override
			public void run() {
				AlphaAnimation mAlphaAnimation = new AlphaAnimation(1, 0);
				mAlphaAnimation.setDuration(600);
				logoView.startAnimation(mAlphaAnimation);
				logoView.setVisibility(View.GONE);

			}
		}, 3000);

		// The outcome of the connection comes back later as a SocketConnectionEvent, handled by
		// socketState.
		if (chatServer.isDisconnected()) {
			chatServer.connect();
		}
	}

	@Subscribe
	public void socketState(final SocketConnectionEvent event) {
		// Only state 1 starts chat login, and any other state is ignored; a user must be in
		// UserSession, as set at login.
		if (event.getState() == 1) {
			Log.e("connected", "begin login..");
			chatServer.login(appRunData.getUser().getGuid(),
					appRunData.getPushToken());
		}
	}

	@Subscribe
	public void loginState(final ChatLoginSuccessEvent event) {
		// Pending messages are requested only after the chat login reports state 1.
		if (event.getState() == 1) {
			chatServer.requestPending(appRunData.getUser().getGuid());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("newintent", "newintent");
		bus.post("EVENT_REFRESH_INDEX");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bus.unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.xiaomi.mipush.sdk.MiPushClient.clearNotification(this);
		// Each return to the screen clears push notifications and, if the socket is up, fetches
		// pending messages again.
		if (!chatServer.isDisconnected()) {
			chatServer.requestPending(appRunData.getUser().getGuid());
		}
	}

	void selectTab(final MainTab mainTab) {
		// The manager is fetched on the first selectTab call, which comes from initTabs.
		if (fragmentManager == null) {
			fragmentManager = getSupportFragmentManager();
		}

		boolean needUseStatusBarLightMode = false;

		// Every tab is cleared before the chosen one is marked, so exactly one tab shows as
		// selected.
		for (int i = 0; i < bottomLayout.getChildCount(); i++) {
			bottomLayout.getChildAt(i).setSelected(false);
		}

		mainTab.getView().setSelected(true);

		// Each case shows one fragment and hides the other three in one transaction; only MESSAGE
		// leaves status bar light mode off, and it also calls refreshLayout on the message
		// fragment.
		switch (mainTab) {
		// 首页
		case INDEX:
			fragmentManager.beginTransaction().hide(msgFragment)
					.hide(contactFragment).hide(personalFragment)
					.show(indexFragment).commit();
			needUseStatusBarLightMode = true;
			break;

		// 消息
		case MESSAGE:
			fragmentManager.beginTransaction().show(msgFragment)
					.hide(contactFragment).hide(personalFragment)
					.hide(indexFragment).commit();
			msgFragment.refreshLayout();
			break;
		// 通讯录
		case CONTACT:
			fragmentManager.beginTransaction().show(contactFragment)
					.hide(msgFragment).hide(personalFragment)
					.hide(indexFragment).commit();
			needUseStatusBarLightMode = true;
			break;

		// 我的
		case PERSONAL:
			fragmentManager.beginTransaction().hide(contactFragment)
					.hide(msgFragment).show(personalFragment)
					.hide(indexFragment).commit();
			needUseStatusBarLightMode = true;
			break;
		default:
			needUseStatusBarLightMode = true;
			break;
		}

		// Applies the light-mode choice made above for the selected tab.
		crossoverone.statuslib.StatusUtil.setSystemStatus(this, true, needUseStatusBarLightMode);
	}

	void initTabs() {
		// The array order sets both the left-to-right tab order and each tab's drawable; setResId
		// and setView store values on these MainTab constants, and selectTab later reads them
		// through getView.
		final MainTab[] tabList = { MainTab.INDEX, MainTab.MESSAGE,
				MainTab.CONTACT, MainTab.PERSONAL };

		tabList[0].setResId(R.drawable.btn_tab_index);
		tabList[1].setResId(R.drawable.btn_tab_msg);
		tabList[2].setResId(R.drawable.btn_tab_contact);
		tabList[3].setResId(R.drawable.btn_tab_personal);

		for (final MainTab mainTab : tabList) {
			TextView mTextView = new TextView(this);
			mTextView.setTextColor(getResources().getColor(
					R.color.tab_textcolor));
			mTextView.setGravity(Gravity.CENTER);
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			mTextView.setText(mainTab.getDesc());
			mTextView.setCompoundDrawables(null, CommonUtil.getDrawable(this,
					mainTab.getResId()), null, null);
			// Zero width with weight 1 splits bottomLayout evenly, so each of the four tabs takes
			// a quarter.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1f;
			mTextView.setLayoutParams(params);
			bottomLayout.addView(mTextView);
			mainTab.setView(mTextView);
			mTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectTab(mainTab);
				}
			});

		}

		// The activity opens on the index tab, and this call is where the fragment manager is
		// first fetched.
		selectTab(tabList[0]);

	}

	@Subscribe(tag = "EVENT_CLOSE_MAIN_ACTIVITY")
	public void close() {
		finish();
	}

	@Override
	public void finish() {
		super.finish();

	}

}
