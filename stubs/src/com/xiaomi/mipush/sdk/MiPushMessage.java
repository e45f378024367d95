// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, host service, not served):
// a pushed message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
