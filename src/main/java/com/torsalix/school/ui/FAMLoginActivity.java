/*
 * Starts a third-party login through WeChat, QQ or Weibo. Each public xxxLogin method takes a
 * View, as a click handler does, and calls app.initPlatform with 1, 2 or 3 before using the
 * platform objects held on MyApplication. QQ and Weibo results come back through onActivityResult,
 * which forwards them to Tencent and to the stored SsoHandler. A completed QQ login goes to
 * handleQqLogin, which stores the token and openid and requests the user info. A completed Weibo
 * login parses the token and fetches the user profile through SchoolApi.fetchJson.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;

import com.alibaba.fastjson.JSONObject;
import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

@Controller(layoutId = R.layout.famlogin)
public class FAMLoginActivity extends BaseActivity
{

	@AutoInject
	MyApplication	app;
	@AutoInject
	SchoolApi		rest;

	@Override
	protected void addListener()
	{

	}

	/**
	 * Sends the auth request only; this class handles no WeChat response.
	 */
	public void wxLogin(View v)
	{
		Log.e("aa", "registerWX");
		app.initPlatform(1);
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		app.wxApi.sendReq(req);
	}

	public void qqLogin(View v)
	{
		Log.e("aa", "registerQQ");
		app.initPlatform(2);
		// The login screen opens only when there is no valid session; with a valid session a tap
		// does nothing more here.
		if (!app.tencent.isSessionValid())
		{
			app.tencent.login(this, "all", new QqLoginListener());
		}
	}

	public void sinaLogin(View v)
	{
		Log.e("aa", "registerSINA");
		app.initPlatform(3);
		// The handler is stored on app so that onActivityResult can hand the authorization result
		// back to it.
		app.ssoHandler = new SsoHandler(this, app.weiboAuthInfo);
		app.ssoHandler.authorize(new WeiboLoginListener());
	}

	@Override
	protected void initialize()
	{

	}

	protected void handleQqLogin(String result)
	{
		// Expects a JSON string holding access_token, expires_in and openid. The token and openid
		// are set first so that getQQToken gives UserInfo the credentials of this login.
		JSONObject object = JSONObject.parseObject(result);
		app.tencent.setAccessToken(object.getString("access_token"), object.getString("expires_in"));
		app.tencent.setOpenId(object.getString("openid"));

		UserInfo info = new UserInfo(this, app.tencent.getQQToken());
		info.getUserInfo(new IUiListener()
		{

			@Override
			public void onCancel()
			{

			}

			@Override
			public void onComplete(Object arg0)
			{
				Log.e("result", arg0.toString());
			}

			@Override
			public void onError(UiError arg0)
			{
				Log.e("result", "uiError");

			}
		});
	}

	public class WeiboLoginListener implements WeiboAuthListener
	{

		@Override
		public void onCancel()
		{

		}

		@Override
		public void onComplete(Bundle values)
		{
			// The token is kept on app; the profile is fetched only if the session it describes is
			// valid.
			app.weiboToken = Oauth2AccessToken.parseAccessToken(values);

			if (app.weiboToken.isSessionValid())
			{
				String uid = app.weiboToken.getUid();
				// The token and uid are put straight into the query string of the users/show
				// request.
				rest.fetchJson(FAMLoginActivity.this, "https://api.weibo.com/2/users/show.json?access_token=" + app.weiboToken.getToken() + "&uid=" + uid, new DialogLoadingHandler<JSONObject>()
				{

				});
			}
			else
			{
				Log.e("er", "error");
			}
		}

		@Override
		public void onWeiboException(WeiboException arg0)
		{

		}

	}

	public class QqLoginListener implements IUiListener
	{

		@Override
		public void onCancel()
		{

		}

		@Override
		public void onComplete(Object arg0)
		{
			handleQqLogin(arg0.toString());
		}

		@Override
		public void onError(UiError arg0)
		{

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Both forwards are null-guarded because either platform object may be absent, depending
		// on which login ran.
		if (app.tencent != null)
		{
			Tencent.onActivityResultData(requestCode, resultCode, data, new QqLoginListener());
		}
		if (app.ssoHandler != null)
		{
			app.ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}

}
