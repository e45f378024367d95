// Stand-in for the vivo push SDK (com.vivo.push, host service, not served):
// the app's receiver base. The SDK calls
// onReceiveRegId and onNotificationMessageClicked; with no push server, only a test does.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    /**
     * Ignores all broadcasts, unlike the SDK, which dispatches them to these callbacks.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }
}
