// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, host service, not served):
// the app's receiver base. The SDK's own service calls these callbacks (onReceivePassThroughMessage,
// onNotificationMessageArrived, onNotificationMessageClicked, onCommandResult, onReceiveRegisterResult).
// onReceive dispatches the SDK's broadcasts to them:
// RECEIVE_MESSAGE with extra "key_message" (a MiPushMessage) and "message_type" (0 pass-through, 1 arrived,
// 2 clicked), or with extra "key_command" (a MiPushCommandMessage; "register" also goes to the register result).
// With no push server, only a test sends them.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    /**
     * Callbacks run synchronously inside onReceive here; the SDK hands the intent to its own
     * service, which calls them later.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra("key_command");
        if (command != null) {
            onCommandResult(context, command);
            if ("register".equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
            return;
        }
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("key_message");
        int type = intent.getIntExtra("message_type", 0);
        if (type == 0) {
            onReceivePassThroughMessage(context, message);
        } else if (type == 1) {
            onNotificationMessageArrived(context, message);
        } else {
            onNotificationMessageClicked(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
