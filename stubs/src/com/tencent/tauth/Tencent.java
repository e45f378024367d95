// Stand-in for the QQ open SDK (com.tencent.tauth / com.tencent.connect, host service, not served):
// the app's link to QQ. login and shareToQQ hand the request to the QQ app (package com.tencent.mobileqq, absent
// here; a test sees it as an activity started for result with Constants.REQUEST_LOGIN / REQUEST_QQ_SHARE). Nothing
// answers by itself: an answer arrives only when a test returns a result for that request, which the activity
// passes to onActivityResultData (RESULT_OK with the JSON text in Constants.KEY_RESPONSE → onComplete(JSONObject),
// with Constants.KEY_ERROR_CODE non-zero → onError, otherwise onCancel).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        activity.startActivityForResult(new Intent().setPackage("com.tencent.mobileqq")
                .putExtra("client_id", token.getAppId()).putExtra("scope", scope), Constants.REQUEST_LOGIN);
        return 0;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        activity.startActivityForResult(new Intent().setPackage("com.tencent.mobileqq")
                .putExtra("appid", token.getAppId()).putExtras(params), Constants.REQUEST_QQ_SHARE);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != Constants.REQUEST_LOGIN && requestCode != Constants.REQUEST_QQ_SHARE) return false;
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.getIntExtra(Constants.KEY_ERROR_CODE, 0) != 0) {
            listener.onError(new UiError(data.getIntExtra(Constants.KEY_ERROR_CODE, 0),
                    data.getStringExtra(Constants.KEY_ERROR_MSG), null));
        } else {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra(Constants.KEY_RESPONSE)));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, e.getMessage(), null));
            }
        }
        return true;
    }
}
