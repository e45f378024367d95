// Stand-in for the WeChat SDK, old package (com.tencent.mm.sdk, host service, not served under this name):
// a request to WeChat; its bundle is what the app hands over.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
        bundle.putString("_wxapi_basereq_transaction", transaction);
    }
}
