/*
 * Decides where the app goes at launch. If UserSession already holds a user, it jumps straight to
 * MainTabActivity. Otherwise it asks for runtime permissions through PermissionHelper and
 * continues only once they are granted. After a grant it registers for push and, if LoginPrefs
 * holds both a username and a password, logs in again through SchoolApi.loadUserInfo; it then
 * opens MainTabActivity or LoginActivity depending on the reply, or LoginActivity when nothing is
 * stored. Each path finishes the splash after starting the next screen.
 */
package com.torsalix.school.ui;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.util.rest.ZWResult;
import cn.quanelia.base.util.thread.ZWThreadEnforcer;

import com.torsalix.publicschool.R;
import com.torsalix.school.app.LoginPrefs;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.UserInfo;
import com.torsalix.school.hw.agent.core.HuaweiAgent;
import com.torsalix.school.hw.agent.common.handler.AgentCallback;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.Rom;
import com.torsalix.school.util.permission.PermissionHelper;
import com.torsalix.school.util.permission.PermissionInterface;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import org.apache.commons.lang.StringUtils;

@Controller(layoutId = R.layout.splash)
public class SplashActivity extends BaseActivity implements PermissionInterface {

    @AutoInject
    LoginPrefs localData;
    @AutoInject
    UserSession appRunData;
    @AutoInject
    SchoolApi rest;

    @AutoInject
    ZWThreadEnforcer enforcer;

    @Override
    protected void initialize() {
        // Checked first so that a live session never sees the permission prompt or channel setup;
        // the return stops the rest of initialize.
        if (appRunData != null && appRunData.getUser() != null) {
            // 直接进入主页面
            startActivity(new Intent(this, MainTabActivity.class));
            finish();
            return;
        }
        setStatus();
        // This activity is passed both as the host and as the PermissionInterface, whose
        // permission list, request code and success/fail callbacks the helper works with.
        permissionHelper = new PermissionHelper(this, this);
        permissionHelper.requestPermissions();
        NotificationManager mNotifyManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; below that the manager is fetched but
        // unused. Creating a channel whose id already exists does not duplicate it, so this can
        // run on every launch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    "school_inch_push_channel_01", "校园推送", NotificationManager.IMPORTANCE_LOW);
            mChannel.setDescription("消息提醒及其他重要提醒");
            mNotifyManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    protected void addListener() {

    }

    /**
     * Assigned in initialize and dereferenced in onRequestPermissionsResult.
     */
    private PermissionHelper permissionHelper;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results the helper reports as handled stop here; anything else goes to the base class.
        if (permissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public int getPermissionsRequestCode() {
        // Handed to PermissionHelper through the interface; it must not clash with other request
        // codes this activity uses.
        return 1234;
    }

    @Override
    public String[] getPermissions() {
        // All seven are requested together, but requestPermissionsFail's toast mentions only file
        // read/write.
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    @Override
    public void requestPermissionsSuccess() {
        // Push registration is not awaited: HuaweiAgent's result code is ignored, and MiPushClient
        // registers only from the main process so another process of the app does not register
        // again.
        if (Rom.isEmui()) {
            //华为推送
            HuaweiAgent.connect(new AgentCallback() {
                @Override
                public void onResult(int rstCode) {
                }
            });
        } else {
            //小米推送
            if (isMainProcess()) {
                MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            }
        }
        // Auto-login needs both values; isNotEmpty treats null and "" alike as missing.
        if (StringUtils.isNotEmpty(localData.getUsername())
                && StringUtils.isNotEmpty(localData.getPassword())) {
            final UserInfo user = new UserInfo();
            user.setUsername(localData.getUsername());
            user.setPassword(localData.getPassword());
            // A provisional user holding only the credentials fills the session while loadUserInfo
            // runs; the server's UserInfo replaces it on success, and it is set to null on failure
            // or error.
            appRunData.setUser(user);
            // 自动登录
            rest.loadUserInfo(this, localData.getUsername(),
                    localData.getPassword(),
                    new DialogLoadingHandler<BaseObjResult<UserInfo>>() {

                        @Override
                        public void postResult(
                                ZWResult<BaseObjResult<UserInfo>> result) {
                            // On a failed login the session user and the stored credentials are
                            // cleared, so the next start goes to the login screen instead of retrying.
                            if (result.bodyObj.isSuccess()) {
                                // Later screens read fields such as schoolid and gradeid from this
                                // server record.
                                appRunData.setUser(result.bodyObj.getData());
                                // Keeps the splash visible for 2000 ms on the main thread before
                                // switching.
                                enforcer.enforceMainThreadDelay(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 直接进入主页面
                                        startActivity(new Intent(
                                                SplashActivity.this,
                                                MainTabActivity.class));
                                        finish();
                                    }
                                }, 2000);
                            } else {
                                appRunData.setUser(null);
                                localData.setUsername("");
                                localData.setPassword("");
                                localData.saveData();
                                enforcer.enforceMainThreadDelay(new Runnable() {
                                    @Override
                                    public void run() {
                                        startActivity(new Intent(
                                                SplashActivity.this,
                                                LoginActivity.class));
                                        finish();
                                    }
                                }, 2000);
                            }
                        }

                        @Override
                        public void postError(
                                ZWResult<BaseObjResult<UserInfo>> result, Exception e) {
                            // Unlike a failed reply, an error switches to LoginActivity at once,
                            // without the 2000 ms delay, and leaves LoginPrefs untouched, so the
                            // next launch tries auto-login again.
                            appRunData.setUser(null);
                            startActivity(new Intent(SplashActivity.this,
                                    LoginActivity.class));
                            finish();
                        }
                    });

        } else {
            // No stored credentials: the splash stays for 2000 ms and is then replaced by
            // LoginActivity.
            enforcer.enforceMainThreadDelay(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity.this,
                            LoginActivity.class));
                    finish();
                }
            }, 2000);

        }

    }


    @Override
    public void requestPermissionsFail() {
        // On refusal nothing navigates; the splash stays open.
        CommonUtil.showToast(this, "请打开文件读/写权限");
    }


    /**
     * Looks for this process's pid in the running list and returns true only when that entry is
     * named exactly like the package, which is the app's default process name; a process named
     * package + ":push" returns false.
     */
    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
