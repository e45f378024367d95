// Stand-in for the HMS agent's connect (host service: Huawei Mobile Services, not on this machine). Connecting needs
// the HMS core app; without it the agent answers at once with the code for "HMS not available". The push token
// reaches the app through receiver.HuaweiPushRevicer.onToken, which the push SDK's stand-in calls.
package com.torsalix.school.hw.agent.core;

import com.torsalix.school.hw.agent.common.handler.AgentCallback;

/**
 * Final, with only static members, so it is used through the class and never subclassed.
 */
public final class HuaweiAgent {

    /** The agent's result code when HMS core is missing. */
    public static final int RESULT_HMS_UNAVAILABLE = -1005;

    /**
     * Reports once, before returning, so code after connect runs after the callback; a null
     * callback throws NullPointerException.
     */
    public static void connect(AgentCallback callback) {
        // Always passes RESULT_HMS_UNAVAILABLE and never 0.
        callback.onResult(RESULT_HMS_UNAVAILABLE);
    }
}
