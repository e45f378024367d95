/*
 * Logs a user in from the username and password fields and, on success, moves on to
 * MainTabActivity. login trims and checks both fields, puts a provisional UserInfo holding the MD5
 * of the password into UserSession, then calls loadUserInfo. The callback either replaces that
 * user with the server's copy, saves the username and hashed password to LoginPrefs and finishes,
 * or clears the session user and shows the server message. initialize only sizes the input rows
 * and sets entry animations, and TokenInfo posts on the bus are shown as toasts.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.annotation.Subscribe;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.LoginPrefs;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.TokenInfo;
import com.torsalix.school.entity.UserInfo;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.MD5;

import org.apache.commons.lang.StringUtils;

@Controller(layoutId = R.layout.activity_login, idFormat = "al_?")
public class LoginActivity extends BaseActivity {

	/**
	 * One listener is bound through clickSelector to the button and the layouts; only the login
	 * button acts, and taps on the layouts do nothing.
	 */
	View.OnClickListener OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == loginBtn) {
				login();
			}
		}
	};
	@AutoInject(clickSelector = "OnClick")
	LinearLayout loginLayout, contentLayout, usernameLayout, editLayout,
			passwordLayout;
	@AutoInject(clickSelector = "OnClick")
	Button loginBtn;

	@AutoInject
	LoginPrefs localData;

	@AutoInject
	EditText usernameEdit, passwordEdit;
	@AutoInject
	UserSession appRunData;

	@AutoInject
	SchoolApi rest;

	@AutoInject
	ZWEventBus bus;

	@AutoInject
	MyApplication app;

	@Override
	protected void addListener() {

	}

	@Override
	protected void initialize() {
		bus.register(this);
		
		// Each input row gets five sevenths of the screen width with integer division, for example
		// 1080 * 5 / 7 = 771 px.
		usernameLayout.getLayoutParams().width = app.screenWidth*5/7;
		passwordLayout.getLayoutParams().width = app.screenWidth*5/7;

		Animation anim = AnimationUtils.loadAnimation(this,R.anim.push_right_in); 
//		动画持续时间
		anim.setDuration(500);
		LayoutAnimationController lac = new LayoutAnimationController(anim);
		// Each child of editLayout starts 0.4 of the 500 ms duration after the one before, so the
		// children begin 200 ms apart in layout order.
		lac.setDelay(0.4f);
		lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
		editLayout.setLayoutAnimation(lac);
		
		// Scales each child from zero to full size about its own centre.
		ScaleAnimation animScale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				 ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				 ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
//		动画持续时间
		animScale.setDuration(400);
		LayoutAnimationController scaleAC = new LayoutAnimationController(animScale);
		scaleAC.setDelay(0.4f);
		scaleAC.setOrder(LayoutAnimationController.ORDER_NORMAL);
		loginLayout.setLayoutAnimation(scaleAC);
	}

	private void login() {
		final String username = usernameEdit.getText().toString().trim();
		final String password = passwordEdit.getText().toString().trim();
		 
		if (StringUtils.isEmpty(username)) {
			CommonUtil.showToast(this, "用户名不能为空");
			return;
		}
		if (StringUtils.isEmpty(password)) {
			CommonUtil.showToast(this, "密码不能为空");
			return;
		}

		UserInfo userInfo = new UserInfo();
		userInfo.setUsername(username);
		userInfo.setPassword(MD5.getMD5String(password));
		// The session holds the typed username and hashed password while the request runs; the
		// callback later replaces this user with the server's or sets it to null.
		appRunData.setUser(userInfo);

		rest.loadUserInfo(this, username, MD5.getMD5String(password),
				new DialogLoadingHandler<BaseObjResult<UserInfo>>() {

					@Override
					public void postResult(ZWResult<BaseObjResult<UserInfo>> t) {
						if (t.bodyObj.isSuccess()) {
							UserInfo user = t.bodyObj.getData();
							appRunData.setUser(user);
							localData.setUsername(username);
							// LoginPrefs stores the hash, not the typed password, and saveData
							// runs only after both values are set.
							localData.setPassword(MD5.getMD5String(password));
							localData.saveData();
							startActivity(new Intent(LoginActivity.this,
									MainTabActivity.class));
							finish();
						} else {
							appRunData.setUser(null);
							CommonUtil.showToast(LoginActivity.this, t.bodyObj
									.getMsg());
						}
					}

					@Override
					public void postError(
							ZWResult<BaseObjResult<UserInfo>> t, Exception e) {
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bus.unregister(this);
	}

	/**
	 * Receives TokenInfo posts on the bus; trimToEmpty turns a null msg into an empty toast.
	 */
	@Subscribe
	public void onTokenError(TokenInfo info) {
		CommonUtil.showToast(this, StringUtils.trimToEmpty(info.msg));
	}

	public void hideKeyboard(View v) {
		CommonUtil.hideKeyboard(this);
	}

}
