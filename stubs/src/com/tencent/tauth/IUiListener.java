// Stand-in for the QQ open SDK (com.tencent.tauth / com.tencent.connect, host service, not served):
// receives the answer of a QQ sign-in, share or query.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
