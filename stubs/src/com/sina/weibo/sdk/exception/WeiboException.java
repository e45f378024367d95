// Stand-in for the Weibo SDK v3 (com.sina.weibo.sdk, host service, not served):
// a failed sign-in.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
