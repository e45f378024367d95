// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, host service, not served):
// the app's receiver base. The SDK's own service calls these callbacks (obfuscated names):
// a(ctx, MiPushMessage) = onReceivePassThroughMessage, b(ctx, MiPushMessage) = onNotificationMessageClicked,
// c(ctx, MiPushMessage) = onNotificationMessageArrived, a(ctx, MiPushCommandMessage) = onCommandResult,
// b(ctx, MiPushCommandMessage) = onReceiveRegisterResult. With no push server, only a test calls them.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void a(Context context, MiPushMessage message) {
    }

    public void b(Context context, MiPushMessage message) {
    }

    public void c(Context context, MiPushMessage message) {
    }

    public void a(Context context, MiPushCommandMessage message) {
    }

    public void b(Context context, MiPushCommandMessage message) {
    }
}
