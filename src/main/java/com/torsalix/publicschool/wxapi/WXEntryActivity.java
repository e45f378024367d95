/*
 * Completes a WeChat login. The WeChat SDK hands its authorization result to this activity, which
 * trades the returned code for an access token and openid, then uses those to fetch the user's
 * profile. The two requests are chained: the profile request starts only from the token request's
 * success callback. On success the profile is posted on the event bus as a WXLoginInfo and the
 * activity finishes. A non-zero error code or any request error finishes the activity without
 * posting anything.
 */
package com.torsalix.publicschool.wxapi;

import android.content.Intent;
import android.os.Bundle;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.util.rest.ZWResult;

import com.alibaba.fastjson.JSONObject;
import com.torsalix.school.MyApplication;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.entity.WXLoginInfo;
import com.torsalix.school.ui.BaseActivity;
import com.torsalix.school.util.DebugUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	@AutoInject
	MyApplication app;
	@AutoInject
	ZWEventBus bus;
	@AutoInject
	SchoolApi rest;

	private Bundle extras;

	@Override
	protected void initialize() {
		System.out.println("wxentryactivity init");
		// handleIntent reads the SDK's data from the launch intent and calls back onReq or onResp
		// on this handler.
		app.getWxApi().handleIntent(getIntent(), this);
	}

	@Override
	protected void addListener() {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent matters because onResp reads its extras through getIntent,
		// so it would otherwise parse the first launch's data.
		setIntent(intent);
		DebugUtil.e("aaa", "restart");
		app.getWxApi().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

		System.out.println();
	}

	@Override
	public void onResp(BaseResp iBaseResp) {

		extras = this.getIntent().getExtras();

		// An errCode of 0 is the SDK's success code, and only then is resp.code an authorization
		// code worth exchanging.
		SendAuth.Resp resp = new SendAuth.Resp(extras);
		if (resp.errCode == 0) {
			requestAccessToken(resp.code);
		} else {
			finish();
		}
	}

	// 1. 通过code获取access_token、openid
	// 2. 通过access_token、openid获取用户信息。
	private void requestAccessToken(String code) {
		// The JSON reply to this request carries the access_token and openid that postResult
		// passes on to requestUserInfo.
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token"
				+ "?appid=YOUR_WECHAT_APP_ID" + "&secret=YOUR_WECHAT_APP_SECRET" + "&code=" + code + "&grant_type=authorization_code";

		rest.fetchJson(WXEntryActivity.this, url, new DialogLoadingHandler<JSONObject>() {

			@Override
			public void postResult(ZWResult<JSONObject> rs) {
				DebugUtil.e("request", rs.bodyObj.toJSONString());

				rs.bodyObj.get("openid");
				WXEntryActivity.this.requestUserInfo(rs.bodyObj.getString("access_token"), rs.bodyObj.getString("openid"));
			}

			@Override
			public void postError(ZWResult<JSONObject> rs, Exception e) {
				// A failed token request ends the flow here, so no login event is ever posted.
				WXEntryActivity.this.finish();
			}
		});
	}

	private void requestUserInfo(String token, String openId) {
		final String url = "https://api.weixin.qq.com/sns/userinfo" + "?access_token=" + token + "&openid=" + openId;

		rest.fetchJson(WXEntryActivity.this, url, new DialogLoadingHandler<JSONObject>() {

			@Override
			public void postResult(ZWResult<JSONObject> rs) {
				DebugUtil.e("request2", rs.bodyObj.toJSONString());
				WXLoginInfo loginInfo = new WXLoginInfo();
				// fastjson's getIntValue yields 0 when "sex" is absent, whereas the getString
				// calls below yield null for missing keys.
				loginInfo.sex = rs.bodyObj.getIntValue("sex");
				loginInfo.nickname = rs.bodyObj.getString("nickname");
				loginInfo.unionid = rs.bodyObj.getString("unionid");
				loginInfo.headimgurl = rs.bodyObj.getString("headimgurl");
				loginInfo.openid = rs.bodyObj.getString("openid");
				// Subscribers get the profile before the activity finishes, so they must not
				// depend on this activity still being alive.
				bus.post(loginInfo);
				WXEntryActivity.this.finish();
			}

			@Override
			public void postError(ZWResult<JSONObject> rs, Exception e) {
				WXEntryActivity.this.finish();
			}
		});
	}

}
