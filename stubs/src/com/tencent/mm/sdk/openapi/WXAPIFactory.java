// Stand-in for the WeChat SDK, old package (com.tencent.mm.sdk, host service, not served under this name):
// creates the link. Nothing answers by itself: sendReq hands the request to the WeChat app (package com.tencent.mm,
// absent here; a test sees it as a started activity), and an answer arrives only when an intent with a response
// bundle (BaseResp.toBundle) reaches handleIntent, i.e. when a test starts WXEntryActivity with one.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            // Always true here, with no WeChat-installed check or request validation, unlike the
            // SDK's sendReq.
            @Override
            public boolean sendReq(BaseReq req) {
                Bundle bundle = new Bundle();
                req.toBundle(bundle);
                bundle.putString("_wxapi_appid", appId);
                app.startActivity(new Intent().setPackage("com.tencent.mm").putExtras(bundle)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // Only sign-in answers reach onResp here; share answers give false, unlike the
                // SDK, which delivers them too.
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || extras.getInt("_wxapi_command_type") != SendAuth.TYPE) return false;
                handler.onResp(new SendAuth.Resp(extras));
                return true;
            }
        };
    }
}
