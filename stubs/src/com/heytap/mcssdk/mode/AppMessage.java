// Stand-in for the OPPO push SDK (com.heytap.mcssdk, host service, not served):
// a pushed message.
package com.heytap.mcssdk.mode;

public class AppMessage {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
