// Stand-in for the vivo push SDK (com.vivo.push, host service, not served):
// a clicked notification.
package com.vivo.push.model;

public class UPSNotificationMessage {
    private long msgId;
    private String skipContent;

    public long getMsgId() {
        return msgId;
    }

    public String getSkipContent() {
        return skipContent;
    }
}
