/*
 * Captures camera video and microphone audio and pushes them as an RTSP stream, sharing the
 * MediaStream with a bound BackgroundCameraService so pushing can go on after the screen is left.
 * initialize requests camera and audio permissions and reads the server host and port. onResume,
 * or the permission result, wires the views, finds a supported resolution, then starts and binds
 * the service. Once the service is connected and the preview texture is available,
 * goonWithAvailableTexture reattaches the service's running stream or creates a new one. The
 * buttons toggle pushing and report the play URL to SchoolApi, and onPause either leaves the
 * stream to the service or releases it.
 */
package org.jalrinix.easypusher;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.ui.inject.Injector;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.jalrinix.push.InitCallback;
import org.jalrinix.push.MediaStream;
import org.jalrinix.util.Util;

@Controller(layoutId = R.layout.activity_stream)
public class StreamActivity extends BaseActivity implements TextureView.SurfaceTextureListener, View.OnClickListener {
    /**
     * Message code for status-text updates; the text itself travels in the message bundle under
     * the STATE key.
     */
    private static final int MSG_STATE = 1;

    static final String TAG = "InchPusher";
    private static final String STATE = "state";
    /**
     * Shared with BackgroundCameraService; null until goonWithAvailableTexture runs, and set back
     * to null when onPause releases a stream that is not pushing.
     */
    MediaStream mMediaStream;
    Button startBtn;
    Button exitBtn;
    TextView txtStatus;
    /**
     * Also acts as a guard: while non-null, the views are wired and the service is bound, so
     * goonWithPermissionGranted returns at once.
     */
    private ServiceConnection conn;
    private BackgroundCameraService mService;

    @AutoInject
    UserSession appRunData;
    SchoolApi requestMain;

    /**
     * Requested capture size, used unless goonWithPermissionGranted replaces it with the first
     * size the camera lists.
     */
    int width = 720, height = 1280;
    /**
     * Holds "WxH" strings from the cached list of supported preview sizes.
     */
    List<String> listResolution;

    String classid;
    private boolean mNeedGrantedPermission;
    /**
     * Random number in [0, 10000000), used both as the stream id given to startStream and as the
     * .sdp name in the play URL.
     */
    int id = new Random().nextInt(10000000);

    @Override
    protected void initialize() {

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

        // Set up before the permission check, so that it is also done when permissions are granted later
        requestMain = Injector.instance().getDefaultInstance(SchoolApi.class);

        // The saved address must be exactly "host:port"; for example "host:554" splits into ip
        // "host" and port "554". Any other number of colon-separated parts leaves ip and port
        // empty.
        if (appRunData.getLastResult() != null && !TextUtils.isEmpty(appRunData.getLastResult().getRtspurl())) {
            String[] urlsplit = appRunData.getLastResult().getRtspurl().split(":");
            if (urlsplit != null && urlsplit.length == 2) {
                ip = urlsplit[0];
                port = urlsplit[1];
            }

        }

        // A request is made if either permission is missing. The flag keeps onResume and onPause
        // away from the service until onRequestPermissionsResult clears it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CAMERA_PERMISSION);
            mNeedGrantedPermission = true;
        }
    }

    /**
     * Created on the main thread, so its messages are handled there and txtStatus can be updated
     * from stream callbacks.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MSG_STATE) {
                String state = msg.getData().getString(STATE);
                txtStatus.setText(state);

            }
        }
    };

    /**
     * Wraps the text in a MSG_STATE message instead of setting the TextView directly, so callers
     * on other threads can report status.
     */
    private void sendMessage(String state) {
        final Message msg = Message.obtain();
        msg.what = MSG_STATE;
        final Bundle extra = new Bundle();
        extra.putString(STATE, state);
        msg.setData(extra);
        handler.sendMessage(msg);

    }

    /**
     * Resolution and rotation are set before createCamera so the camera opens with them. The
     * status, button and server report change only when the stream is already pushing.
     */
    private void startCamera() {
        mMediaStream.updateResolution(width, height);
        mMediaStream.setDgree(getDgree());
        mMediaStream.createCamera();

        mMediaStream.startPreview();
        if (mMediaStream.isStreaming()) {
            sendMessage("推流中");
            startBtn.setText("停止");
            String rtspurl = String.format("rtsp://%s:%s/%s.sdp", ip, port, id);
            requestMain.setVideoPlay(this, true, rtspurl, classid, new DialogLoadingHandler<BaseObjResult<String>>() {

                @Override
                public void postResult(ZWResult<BaseObjResult<String>> result) {

                }
            });
        }

    }


    String ip = "";
    String port = "";

    /**
     * Returns a fixed 90 degrees as the orientation passed to the stream.
     */
    private int getDgree() {
        getWindowManager().getDefaultDisplay().getRotation();

        int degrees = 90;

        return degrees;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_startBtn:

                // The start button toggles: a running stream is stopped, otherwise a new push
                // begins.
                if (mMediaStream.isStreaming()) {
                    stopPlay(null);
                } else {
                    // Codes from the callback map to status texts: 0 means activation succeeded,
                    // the negative codes are licence errors, and 1 to 6 are connection states from
                    // connecting through disconnected. Any other code changes nothing.
                    mMediaStream.startStream(ip,
                            port, String.valueOf(id), new InitCallback() {

                                @Override
                                public void onCallback(int code) {
                                    switch (code) {
                                        case 0:
                                            sendMessage("激活成功");
                                            break;
                                        case -1:
                                            sendMessage("无效Key");
                                            break;
                                        case -3:
                                            sendMessage("进程名称长度不匹配");
                                            break;
                                        case -6:
                                            sendMessage("平台不匹配");
                                            break;
                                        case -7:
                                            sendMessage("断授权使用商不匹配");
                                            break;
                                        case 1:
                                            sendMessage("连接中");
                                            break;
                                        case 2:
                                            sendMessage("连接成功");
                                            break;
                                        case 3:
                                            sendMessage("连接失败");
                                            break;
                                        case 4:
                                            sendMessage("连接异常中断");
                                            break;
                                        case 5:
                                            sendMessage("推流中");
                                            break;
                                        case 6:
                                            sendMessage("断开连接");
                                            break;
                                        default:

                                            break;
                                    }
                                }
                            });
                    // The button switches to "stop" at once, without waiting for the callback to
                    // report a connection.
                    startBtn.setText("停止");

                    String rtspurl = String.format("rtsp://%s:%s/%s.sdp", ip, port,
                            id);
                    Log.e("rtspurl",rtspurl);
                    // Reports the play URL and class id to the server; the reply is ignored.
                    requestMain.setVideoPlay(this, true, rtspurl, classid, new DialogLoadingHandler<BaseObjResult<String>>() {
                        @Override
                        public void postResult(ZWResult<BaseObjResult<String>> result) {

                        }
                    });
                }
                break;
            case R.id.btn_exitBtn:

                // While pushing, the activity finishes only after the server has been told
                // playback ended. stopPlay runs the Runnable on both success and error, so exit
                // always closes the screen.
                if (mMediaStream != null && mMediaStream.isStreaming()) {
                    stopPlay(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                } else {
                    finish();
                }
                break;
            // Tapping the preview asks for autofocus; any exception is swallowed, for example when
            // no camera is open.
            case R.id.sv_surfaceview:
                try {
                    mMediaStream.getCamera().autoFocus(null);
                } catch (Exception e) {

                }
                break;
        }
    }

    /**
     * Stops the local stream and resets the button before the server call, so the UI does not
     * depend on the reply. The server gets false with a null URL, and the optional Runnable runs
     * after either outcome.
     */
    void stopPlay(final Runnable runnable) {
        mMediaStream.stopStream();
        startBtn.setText("开始推送");
        requestMain.setVideoPlay(StreamActivity.this, false, null, classid, new DialogLoadingHandler<BaseObjResult<String>>() {

            @Override
            public void postError(ZWResult<BaseObjResult<String>> result, Exception e) {
                if (runnable != null) {
                    runnable.run();
                }

            }

            @Override
            public void postResult(ZWResult<BaseObjResult<String>> result) {
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

        // Returning true tells the TextureView that the SurfaceTexture may be released.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued status messages so none reach txtStatus after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // If the service is not bound yet, onServiceConnected handles the texture instead, so
        // either order of arrival leads to goonWithAvailableTexture.
        if (mService != null) {
            goonWithAvailableTexture(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }



    /**
     * Static, so the values outlive this instance; they are written only when the media-projection
     * request returns RESULT_OK.
     */
    static int mResultCode;
    static Intent mResultIntent;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            if (resultCode == Activity.RESULT_OK) {
                Log.e(TAG, "get capture permission success!");
                mResultCode = resultCode;
                mResultIntent = data;
            }
        }
    }

    /**
     * request the screen capture permission .
     */
    public static final int REQUEST_MEDIA_PROJECTION = 1002;

    @Override
    public void onBackPressed() {
        // The notice appears only while pushing with background capture enabled (the default).
        // Pressing OK stores background_camera_alert, so later back presses skip the dialog.
        boolean alert = mMediaStream != null && mMediaStream.isStreaming();
        if (alert && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("key_enable_background_camera", true)) {
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("background_camera_alert", false)) {
                new AlertDialog.Builder(this)
                        .setTitle("提醒")
                        .setMessage("摄像头将会继续在后台采集并上传视频。记得推送结束后,再回来这里关闭推送。")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PreferenceManager.getDefaultSharedPreferences(StreamActivity.this).edit().putBoolean("background_camera_alert", true).apply();
                                StreamActivity.super.onBackPressed();
                            }
                        })
                        .show();
                return;
            }
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {

        // While permissions are pending, nothing was bound, so unbinding is skipped. Clearing conn
        // lets the next onResume bind again.
        if (!mNeedGrantedPermission) {
            unbindService(conn);
            conn = null;

            handler.removeCallbacksAndMessages(null);
        }

        // Read before stopPreview so the choice below uses the state before this pause.
        boolean streaming = mMediaStream != null && mMediaStream.isStreaming();

        if (mMediaStream != null) {
            mMediaStream.stopPreview();

            if (streaming) {
                // Hands preview to the service so capture continues while the activity is not
                // visible.
                mService.activePreview();
            } else {
                // Nothing is pushing, so the stream is released and the service stopped; the next
                // resume builds everything again.
                mMediaStream.stopStream();
                mMediaStream.release();
                mMediaStream = null;
                stopService(new Intent(this, BackgroundCameraService.class));
            }
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!mNeedGrantedPermission) {
            goonWithPermissionGranted();
        }
    }

    /**
     * Runs once per bind cycle. onResume calls it each time, and the conn check stops repeats
     * until onPause clears conn.
     */
    void goonWithPermissionGranted() {
        if (conn != null) {
            return;
        }
        txtStatus = (TextView) findViewById(R.id.txt_stream_status);

        startBtn = (Button) findViewById(R.id.btn_startBtn);
        startBtn.setOnClickListener(this);
        exitBtn = (Button) findViewById(R.id.btn_exitBtn);
        exitBtn.setOnClickListener(this);
        final TextureView surfaceView = (TextureView) findViewById(R.id.sv_surfaceview);
        surfaceView.setSurfaceTextureListener(this);

        surfaceView.setOnClickListener(this);

        UserSession session = Injector.instance().getDefaultInstance(UserSession.class);
        txtStatus.setText("推送："+session.getUser().getHeaderClassName());

        // Uses the head-teacher id when it is positive, otherwise an empty class id.
        classid = session.getUser().getHeadteacher() > 0 ? String.valueOf(session.getUser().getHeadteacher()) : "";


        // On the first run, opens camera 0 once and stores its preview sizes as "WxH;" entries, so
        // later runs read the cache without opening the camera.
        if (Util.getSupportResolution(this).size() == 0) {
            StringBuilder builder = new StringBuilder();
            Camera mCamera = Camera.open(0);
            for (Camera.Size s : mCamera.getParameters().getSupportedPreviewSizes()) {
                builder.append(s.width + "x" + s.height);
                builder.append(";");
            }
            Util.saveSupportResolution(this, builder.toString());
            mCamera.release();
        }
        listResolution = new ArrayList<>();
        listResolution = Util.getSupportResolution(this);

        // The check builds height before width, so the defaults look for "1280x720". If that entry
        // is missing, the first cached size is used, with its first number as width and its second
        // as height.
        if (!listResolution.contains(String.format("%dx%d", height, width))) {
            String[] re = listResolution.get(0).split("x");
            width = Integer.parseInt(re[0]);
            height = Integer.parseInt(re[1]);
        }

        Log.e("pixs",""+width+"x"+height);

        // Started before binding because bindService with flags 0 does not create the service;
        // being started also keeps it alive after onPause unbinds.
        startService(new Intent(StreamActivity.this, BackgroundCameraService.class));
        conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                mService = ((BackgroundCameraService.LocalBinder) service).getService();
                // The texture may already be available before the connection arrives, and
                // onSurfaceTextureAvailable skips it while mService is null.
                if (surfaceView.isAvailable()) {
                    goonWithAvailableTexture(surfaceView.getSurfaceTexture());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        bindService(new Intent(this, BackgroundCameraService.class), conn, 0);

    }

    /**
     * Needs mService to be set. Either reuses the service's stream, as on return to a screen that
     * was left while pushing, or builds a new one.
     */
    private void goonWithAvailableTexture(SurfaceTexture surface) {
        File sdcard = Environment.getExternalStorageDirectory();
        File easyPusher = new File(sdcard + "/EasyPusher");
        easyPusher.mkdir();

        // An existing stream is moved from the service's preview back to this activity's texture:
        // stop preview, deactivate the service preview, retarget, restart.
        MediaStream ms = mService.getMediaStream();
        if (ms != null) {
            ms.stopPreview();
            mService.inActivePreview();
            ms.setSurfaceTexture(surface);
            ms.startPreview();

            mMediaStream = ms;
            if (ms.isStreaming()) {
                String rtspurl = String.format("rtsp://%s:%s/%s.sdp", ip, port,
                        id);
                startBtn.setText("停止");
                sendMessage("推流中");
            }
        } else {
            // The "key-enable-video" preference (default true) is passed to the MediaStream
            // constructor.
            boolean vga = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("key-enable-video", true);
            ms = new MediaStream(getApplicationContext(), surface, vga);
            ms.setRecordPath(easyPusher.getPath());

            mMediaStream = ms;
            startCamera();
            // Registered with the service only after startCamera, so a later onPause can hand over
            // a working stream.
            mService.setMediaStream(ms);
        }
    }

    /**
     * request an available camera .
     */
    public static final int REQUEST_CAMERA_PERMISSION = 1003;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Both results must be granted, in the requested order of camera then audio; any
            // denial or shorter result closes the activity.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                mNeedGrantedPermission = false;
                goonWithPermissionGranted();
            } else {
                finish();
            }
        }

    }

    @Override
    protected void addListener() {

    }

    /**
     * Returns a fixed port and path suffix with no host part.
     */
    String getBaseUrl() {
        return ":9208/display-rest";
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
