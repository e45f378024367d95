/*
 * Links the signed-in user's account to WeChat. The bind button sends a WeChat authorization
 * request. The outcome is handled only in onWxLoginSuccess, which expects a WXLoginInfo posted on
 * the event bus; this screen registers on the bus in initialize and unregisters in onDestroy. That
 * handler asks the server whether the union id already belongs to a user, and binds it only if the
 * lookup fails. A successful bind and the skip link both mark binding as done and move on to the
 * main tab screen.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.annotation.Subscribe;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.app.LoginPrefs;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.ClassMessage;
import com.torsalix.school.entity.UserInfo;
import com.torsalix.school.entity.WXLoginInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * 绑定微信号
 */
@Controller(idFormat = "ab_?", layoutId = R.layout.activity_bindwx)
public class BindWxActivity extends BaseActivity {

    @AutoInject
    TextView nameView;
    @AutoInject
    TextView bindView;
    @AutoInject
    TextView jumpView;

    @AutoInject
    SchoolApi requestMain;
    @AutoInject
    UserSession appRunData;
    @AutoInject
    LoginPrefs localData;

    @AutoInject
    MyApplication app;

    @AutoInject
    ZWEventBus bus;

    @Override
    protected void initialize() {
        setStatus(Color.WHITE, true);

        bus.register(this);

        jumpView.setVisibility(View.VISIBLE);
        jumpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping writes the same done flag as a successful bind.
                localData.setBindWxDone("true");
                startActivity(new Intent(BindWxActivity.this, MainTabActivity.class));
                finish();
            }
        });

        nameView.setText(appRunData.getUser().getName());
        bindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWxAuth();
            }
        });
    }

    private void sendWxAuth() {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_testschool";
        app.getWxApi().sendReq(req);
    }

    @Override
    protected void addListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    @Subscribe
    public void onWxLoginSuccess(final WXLoginInfo loginInfo) {
        requestMain.getUserByUnionid(this, loginInfo.unionid, new DialogLoadingHandler<BaseObjResult<UserInfo>>() {
            @Override
            public void postResult(ZWResult<BaseObjResult<UserInfo>> result) {
                // A successful lookup means the union id already belongs to a user, so binding is
                // refused with a message; only a failed lookup leads to the bind call.
                if (!result.bodyObj.isSuccess()) {
                    requestMain.bindWx(BindWxActivity.this, loginInfo.unionid, new DialogLoadingHandler<BaseObjResult<ClassMessage>>() {
                        @Override
                        public void postResult(ZWResult<BaseObjResult<ClassMessage>> result) {
                            // If binding fails, nothing changes and no message is shown.
                            if (result.bodyObj.isSuccess()) {
                                localData.setBindWxDone("true");
                                // Also updates the in-memory user, so later screens in this
                                // session see the union id without reloading.
                                appRunData.getUser().setUnionid(loginInfo.unionid);
                                startActivity(new Intent(BindWxActivity.this, MainTabActivity.class));
                                finish();
                            }
                        }
                    });
                } else {
                    showTopMessage(BindWxActivity.this, "该微信号已被绑定了");
                }
            }
        });
    }
}
