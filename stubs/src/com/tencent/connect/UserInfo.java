// Stand-in for the QQ open SDK (com.tencent.tauth / com.tencent.connect, host service, not served):
// the query of the signed-in user's profile; QQ's servers are not reachable here, so it never answers.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
    }
}
