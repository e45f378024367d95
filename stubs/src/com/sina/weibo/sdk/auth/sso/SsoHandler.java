// Stand-in for the Weibo SDK v3 (com.sina.weibo.sdk, host service, not served):
// the sign-in. authorize hands the request to the Weibo app (package com.sina.weibo, absent here; a test sees it
// as an activity started for result with REQUEST_CODE_SSO_AUTH). Nothing answers by itself: an answer arrives only
// when a test returns a result for that request, which the activity passes to authorizeCallBack (RESULT_OK with
// the token extras uid/access_token/expires_in → onComplete(extras), with an "error" extra → onWeiboException,
// otherwise onCancel).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    public static final int REQUEST_CODE_SSO_AUTH = 32973;

    private final Activity activity;
    private final AuthInfo authInfo;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        // Always hands the request to the Weibo app; the SDK's authorize opens a web sign-in page
        // instead when that app is missing.
        activity.startActivityForResult(new Intent().setPackage("com.sina.weibo")
                .putExtra("appKey", authInfo.getAppKey()).putExtra("redirectUri", authInfo.getRedirectUrl())
                .putExtra("scope", authInfo.getScope()), REQUEST_CODE_SSO_AUTH);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) return;
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.getStringExtra("error") != null) {
            listener.onWeiboException(new WeiboException(data.getStringExtra("error")));
        } else {
            listener.onComplete(data.getExtras());
        }
    }
}
