/*
 * Subclass of the push SDK's app push service that adds only a public log tag constant.
 */
package com.torsalix.school.receiver;

import com.heytap.mcssdk.AppPushService;

public class OppoAppPushMessageReceiver extends AppPushService {
    public static final String tag = "OppoAppPushMessageReceiver";

}
