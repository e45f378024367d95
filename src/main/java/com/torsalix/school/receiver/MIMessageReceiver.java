/*
 * Handles MiPush callbacks: a successful registration stores the registration id in the
 * UserSession as the push token, a clicked notification posts EVENT_REFRESH_MSG on the event bus,
 * and command results update instance fields. Those fields hold the first argument of the latest
 * successful command of each kind, or the first two for accept-time. Pass-through messages are
 * only logged, and an arrived notification does nothing; only a click triggers the refresh.
 */
package com.torsalix.school.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.ui.inject.Injector;

import com.torsalix.school.app.UserSession;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MIMessageReceiver extends PushMessageReceiver {

    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;

    // Logs the content of a received message.
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.e("PassThrough", "PassThrough");
        Log.e("content", message.getContent());
    }

    // Asks the app to refresh its messages.
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        ZWEventBus eventBus = Injector.instance().getDefaultInstance(ZWEventBus.class);
        eventBus.post("EVENT_REFRESH_MSG");
    }

    // Remembers the arguments of each successful command.
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing arguments become null: cmdArg1 needs at least one entry and cmdArg2 at least
        // two.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // A result code of 0 counts as success; for any other code, or a command not listed here,
        // no field changes.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            // Unsetting also stores the argument, so mAlias holds the alias just removed instead
            // of being cleared; the account and topic branches behave the same way.
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                // accept-time is the only command here that reads two arguments, taken as start
                // and end.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }

        // Runs for every command result; an unset id prints as "null" through string
        // concatenation.
        Log.e("mRegId", mRegId + "");
    }

    // Stores the registration id once registration succeeds.
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                // Failed registrations leave both mRegId and the session token unchanged.
                mRegId = cmdArg1;
                UserSession userSession = Injector.instance().getDefaultInstance(UserSession.class);
                userSession.setPushToken(mRegId);
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private static String formatNow(){
        // hh is 12-hour time with no AM/PM marker, so 01:05:09 and 13:05:09 both appear as
        // 01:05:09.
        return new SimpleDateFormat("MM-dd hh:mm:ss").format(new Date());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

}
