/*
 * Receives push SDK callbacks for command, app and data messages. Each message goes to the base
 * service first, and the contents of app and data messages are then written to the debug log.
 */
package com.torsalix.school.receiver;

import android.content.Context;

import com.heytap.mcssdk.PushService;
import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;
import com.torsalix.school.util.DebugUtil;

public class OppoPushMessageService extends PushService {
    @Override
    public void processMessage(Context context, CommandMessage commandMessage) {
        super.processMessage(context, commandMessage);
    }

    @Override
    public void processMessage(Context context, AppMessage appMessage) {
        super.processMessage(context, appMessage);
        String content = appMessage.getContent();
        DebugUtil.i(OppoPushMessageService.class.getSimpleName(), "Receive AppMessage:" + content);
    }

    @Override
    public void processMessage(Context context, SptDataMessage sptDataMessage) {
        // Unlike the other handlers, this one passes the application context to the base class
        // instead of the context it received.
        super.processMessage(context.getApplicationContext(), sptDataMessage);
        String content = sptDataMessage.getContent();
        DebugUtil.i(OppoPushMessageService.class.getSimpleName(), "Receive SptDataMessage:" + content);

    }
}
