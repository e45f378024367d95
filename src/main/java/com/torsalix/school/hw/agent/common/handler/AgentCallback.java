/*
 * HuaweiAgent.connect calls onResult synchronously, on the caller's thread, before connect
 * returns.
 */
package com.torsalix.school.hw.agent.common.handler;

/**
 * Result of a call to the Huawei push agent; rstCode 0 is success.
 */
public interface AgentCallback {
    void onResult(int rstCode);
}
