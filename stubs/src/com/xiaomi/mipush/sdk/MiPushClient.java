// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, host service, not served):
// registration; there is no push server here, so it never answers (a test calls the receiver's callbacks).
// clearNotification clears the SDK's notifications, and this stand-in posts none.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void clearNotification(Context context) {
    }
}
