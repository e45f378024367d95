/*
 * Starts a face check. Tapping the face image asks for camera permission, and the camera screen
 * opens for a result only once permission is granted. A successful capture returns a list of face
 * matches, shown as rows with photo, name, class and a percentage score. Tapping a row opens the
 * result screen, and coming back from it clears the rows and shows the tips again. The title's
 * right-hand text opens the record list instead.
 */
package com.torsalix.school.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.imageLoader.core.ImageLoader;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.entity.CompareFaceInfo;
import com.torsalix.school.ui.fragment.TitleLightFragment;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.permission.PermissionHelper;
import com.torsalix.school.util.permission.PermissionInterface;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 疫情人脸识别
 */
@Controller(idFormat = "ac_?", layoutId = R.layout.activity_checksars)
public class CheckSARSPreActivity extends BaseActivity implements PermissionInterface {

    /**
     * The two request codes tell onActivityResult whether the camera screen or the result screen
     * returned.
     */
    private static final int requestCapture = 0x01;
    private static final int requestResult = 0x02;

    @AutoInject
    TitleLightFragment titleFragment;

    @AutoInject
    UserSession appRunData;

    @AutoInject
    ImageView faceDetectView;
    @AutoInject
    LinearLayout container;

    @AutoInject
    MyApplication app;

    PermissionHelper permissionHelper;

    @AutoInject
    TextView faceDetectTip;
    @AutoInject
    TextView faceDetectTip2;

    @Override
    protected void initialize() {
        setStatus(Color.WHITE, true);

        // The title bar hides the back button and the right-hand image, and turns the right-hand
        // text into an orange link to the records.
        titleFragment.getBackView().setVisibility(View.GONE);
        titleFragment.getOkView().setVisibility(View.VISIBLE);
        titleFragment.getOkView().setText("查看记录");
        titleFragment.getOkView().setTextColor(Color.parseColor("#FD8956"));
        titleFragment.getRightImageView().setVisibility(View.GONE);

        permissionHelper = new PermissionHelper(this, this);

        faceDetectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera screen is opened only from requestPermissionsSuccess; a refusal only
                // shows a toast.
                permissionHelper.requestPermissions();
            }
        });
        titleFragment.getOkView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CheckSARSPreActivity.this, SARSRecordActivity.class);
                intent.putExtra("ispic", "1");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void addListener() {

    }

    private void showCompareResults(List<CompareFaceInfo> values) {
        // Old rows are removed and the tips hidden before the new matches are added, so a repeated
        // capture replaces the list instead of appending to it.
        container.removeAllViews();
        setTipsVisible(false);
        // The percent pattern multiplies by 100 and keeps one decimal, so a score of 0.8734 shows
        // as 87.3%.
        DecimalFormat df = new DecimalFormat("0.0%");
        for (final CompareFaceInfo faceInfo : values) {
            View contentView = LayoutInflater.from(CheckSARSPreActivity.this).inflate(R.layout.compare_faceinfo_item, null);
            ImageView headView = (ImageView) contentView.findViewById(R.id.cfi_headView);
            TextView nameView = (TextView) contentView.findViewById(R.id.cfi_nameView);
            TextView percentView = (TextView) contentView.findViewById(R.id.cfi_percentView);
            TextView classView = (TextView) contentView.findViewById(R.id.cfi_classView);
            // The photo loads with the student head icon as its resource and a 10 dp value scaled
            // by the app's density.
            ImageLoader.getInstance().displayImage(faceInfo.getData().getImg(), headView, MyApplication.createRoundedDisplayOptions(R.mipmap.icon_student_reg_head, (int) (10 * app.density)));
            nameView.setText(faceInfo.getData().getName());
            classView.setText(faceInfo.getData().getClassname());
            percentView.setText(df.format(faceInfo.getScore()));
            container.addView(contentView);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CheckSARSPreActivity.this, SpeakSARSResultActivity.class);
                    // The chosen match and its class id and name are passed on; the return from
                    // that screen is caught under requestResult.
                    intent.putExtra("info", faceInfo);
                    intent.putExtra("classid", faceInfo.getData().getClassid());
                    intent.putExtra("classname", faceInfo.getData().getClassname());
                    startActivityForResult(intent, requestResult);
                }
            });
            // Every row creates its own SoundPool and loads the sound, so three matches mean three
            // pools and three loads. Playback waits for the load callback because loading is
            // asynchronous.
            SoundPool sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
            sp.load(this, R.raw.voice_success_msg, 1);
            sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundPool.play(1, 1, 1, 0, 0, 1);
                }
            });
        }
    }

    private void setTipsVisible(boolean show) {
        // Showing the tips also clears any result rows.
        if (show) {
            container.removeAllViews();
            faceDetectTip.setVisibility(View.VISIBLE);
            faceDetectTip2.setVisibility(View.VISIBLE);
        } else {
            faceDetectTip.setVisibility(View.GONE);
            faceDetectTip2.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper returns true when it has handled this request; otherwise the call goes on to
        // the base class.
        if (permissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            //权限请求结果，并已经处理了该回调
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public int getPermissionsRequestCode() {
        //设置权限requestCode
        return 2222;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{
                Manifest.permission.CAMERA,
        };
    }

    @Override
    public void requestPermissionsSuccess() {
        startActivityForResult(new Intent(CheckSARSPreActivity.this, MySelfCameraActivity.class), requestCapture);
        //权限请求获取成功
    }

    @Override
    public void requestPermissionsFail() {
        CommonUtil.showToast(this, "请开启相机权限");
        //权限请求获取失败
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are shown only for a successful capture, in which case data carries the match
        // list under "info".
        if (requestCode == requestCapture && resultCode == RESULT_OK) {
            List<CompareFaceInfo> feat = (List<CompareFaceInfo>) data.getSerializableExtra("info");
            showCompareResults(feat);
        } else if (requestCode == requestResult) {
            setTipsVisible(true);
        }
    }
}
