// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, host service, not served):
// the app's receiver base. The SDK's own service calls these callbacks (obfuscated names):
// a(ctx, MiPushMessage) = onReceivePassThroughMessage, b(ctx, MiPushMessage) = onNotificationMessageArrived,
// c(ctx, MiPushMessage) = onNotificationMessageClicked, a(ctx, MiPushCommandMessage) = onCommandResult,
// b(ctx, MiPushCommandMessage) = onReceiveRegisterResult. onReceive dispatches the SDK's broadcasts to them:
// RECEIVE_MESSAGE with extra "key_message" (a MiPushMessage) and "message_type" (0 pass-through, 1 arrived,
// 2 clicked), or with extra "key_command" (a MiPushCommandMessage; "register" also goes to the register result).
// With no push server, only a test sends them.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra("key_command");
        if (command != null) {
            a(context, command);
            if ("register".equals(command.getCommand())) {
                b(context, command);
            }
            return;
        }
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("key_message");
        int type = intent.getIntExtra("message_type", 0);
        if (type == 0) {
            a(context, message);
        } else if (type == 1) {
            b(context, message);
        } else {
            c(context, message);
        }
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
