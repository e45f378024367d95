// Stand-in for the OPPO push SDK (com.heytap.mcssdk, host service, not served):
// the app's notification service base; it does what PushService does.
package com.heytap.mcssdk;

public class AppPushService extends PushService {
}
