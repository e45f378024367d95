/*
 * Logs two push SDK events: a tapped notification, with its message id and skip content, and the
 * registration id delivered once registration completes.
 */
package com.torsalix.school.receiver;

import android.content.Context;
import android.util.Log;

import com.torsalix.school.util.DebugUtil;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushMessageReceiver extends OpenClientPushMessageReceiver {

    public static final String tag = VivoPushMessageReceiver.class.getSimpleName();

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        String customContentString = msg.getSkipContent();
        String customContentString1 = "通知点击 msgId " + msg.getMsgId() + " ;customContent=" + customContentString;
        DebugUtil.i(tag, customContentString1);
    }

    @Override
    public void onReceiveRegId(Context context, String s) {
        String logString = "onReceiveRegId regId = " + s;
        // The id goes to the platform logger instead of the app's debug utility, and this class
        // does not keep it.
        Log.d(tag, logString);
    }
}
