// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, host service, not served):
// an internal class reached by an inlined call; m(Context) clears the SDK's notifications, and this stand-in
// posts none.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class j {
    public static void m(Context context) {
    }
}
