// Stand-in for the Huawei push SDK 2.x (com.huawei.hms.support.api.push, host service, not served): the app's
// receiver base. Its onReceive turns the SDK's broadcasts into onToken (REGISTRATION, extra "device_token" bytes),
// onPushMsg (RECEIVE, extra "msg_data" bytes), onEvent (CLICK: notification opened) and onPushState (PUSH_STATE, extra
// "push_state"); with no push server, only a test sends them.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;

public abstract class PushReceiver extends BroadcastReceiver {

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        String action = String.valueOf(intent.getAction());
        if (action.endsWith(".REGISTRATION")) {
            onToken(context, new String(intent.getByteArrayExtra("device_token"), StandardCharsets.UTF_8), extras);
        } else if (action.endsWith(".RECEIVE")) {
            onPushMsg(context, intent.getByteArrayExtra("msg_data"), extras);
        } else if (action.endsWith(".CLICK")) {
            // Every click reports NOTIFICATION_OPENED; the SDK also reports NOTIFICATION_CLICK_BTN
            // for notification buttons, which never happens here.
            onEvent(context, Event.NOTIFICATION_OPENED, extras);
        } else if (action.endsWith(".PUSH_STATE")) {
            onPushState(context, intent.getBooleanExtra("push_state", false));
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
