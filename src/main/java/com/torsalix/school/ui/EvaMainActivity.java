/*
 * Lists the teacher's evaluation classes with their total score and student count, and offers a
 * camera entry behind a camera permission request. Classes are fetched on every onResume and
 * passed to showClasses, which rebuilds the list, so scores changed on later screens show up on
 * return. Tapping a class opens EvaStudentListActivity with its classid and name. The camera tile
 * calls PermissionHelper, which reports back through the PermissionInterface callbacks: success
 * opens MySelfCameraActivity and failure shows a toast.
 */
package com.torsalix.school.ui;

import android.Manifest;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.EvaClassInfo;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.ui.fragment.TitleLightFragment;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.permission.PermissionHelper;
import com.torsalix.school.util.permission.PermissionInterface;

import java.util.List;

import org.springframework.util.CollectionUtils;

@Controller(layoutId = R.layout.activity_evamain, idFormat = "ae_?")
public class EvaMainActivity extends BaseActivity implements PermissionInterface {
    @Override
    protected void addListener() {

    }

    @AutoInject
    LinearLayout container;
    @AutoInject
    SchoolApi requestMain;
    @AutoInject
    TitleLightFragment titleFragment;
    @AutoInject
    MyApplication app;
    @AutoInject
    UserSession appRunData;
    @AutoInject
    RelativeLayout faceLayout;
    @AutoInject
    TextView faceTipView;

    @Override
    protected void initialize() {
        setStatus(-1, true);
        titleFragment.setTitle("德育点评");
        // Created here, before any tap can reach requestPermissions through the listener below.
        permissionHelper = new PermissionHelper(this, this);
        // Gives the camera tile a 4:3 box, e.g. a 1080 px wide screen gives an 810 px height.
        faceLayout.getLayoutParams().height = app.screenWidth * 3 / 4;
        faceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionHelper.requestPermissions();
            }
        });

        // Hides the camera entry when the last stored result has isvip equal to 1. A null result
        // keeps it visible.
        if (appRunData.getLastResult() != null &&appRunData.getLastResult().getIsvip() == 1) {
            faceTipView.setVisibility(View.GONE);
            faceLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Clears first so repeated onResume loads do not stack rows. A null or empty list leaves the
     * list empty.
     */
    void showClasses(List<EvaClassInfo> lst) {
        container.removeAllViews();
        if (CollectionUtils.isEmpty(lst))
            return;

        for (int i = 0; i < lst.size(); i++) {
            final EvaClassInfo classInfo = lst.get(i);
            View view = LayoutInflater.from(EvaMainActivity.this).inflate(R.layout.eva_class_item, null);

            TextView scoreView = (TextView) view.findViewById(R.id.eci_scoreView);
            TextView classView = (TextView) view.findViewById(R.id.eci_classView);
            TextView stuCntView = (TextView) view.findViewById(R.id.eci_stuCntView);

            View lineView = view.findViewById(R.id.eci_lineView);

            // Non-negative scores get a plus sign and lose a ".0", e.g. 3.0 becomes "+3" and 2.5
            // becomes "+2.5". Negative scores are printed with String.valueOf.
            scoreView.setText(classInfo.getScore() >= 0 ? String.format("+%.1f", classInfo.getScore()).replaceAll("\\.0", "") : String.valueOf(classInfo.getScore()));
            classView.setText(classInfo.getName());
            stuCntView.setText(String.format("%d个学生", classInfo.getCnt()));

            // The last row hides its divider. INVISIBLE keeps that row the same height as the
            // others.
            if (i == lst.size() - 1) {
                lineView.setVisibility(View.INVISIBLE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }

            container.addView(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(EvaMainActivity.this, EvaStudentListActivity.class);
                    intent.putExtra("classid", classInfo.getClassid());
                    intent.putExtra("classname", classInfo.getName());
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on each resume rather than once in initialize.
        requestMain.loadEvaClasses(this, new DialogLoadingHandler<BaseObjResult<List<EvaClassInfo>>>() {
            @Override
            public void postResult(ZWResult<BaseObjResult<List<EvaClassInfo>>> zwResult) {
                showClasses(zwResult.bodyObj.getData());
            }
        });
    }

    PermissionHelper permissionHelper;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper returns true when it handled this request code. Otherwise the result goes to
        // the superclass.
        if (permissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public int getPermissionsRequestCode() {
        // Request code the helper uses for its permission request and recognises in the result.
        return 2222;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.CAMERA};
    }

    @Override
    public void requestPermissionsSuccess() {
        startActivity(new Intent(EvaMainActivity.this, MySelfCameraActivity.class));
    }

    @Override
    public void requestPermissionsFail() {
        CommonUtil.showToast(this,"请开启相机权限");
    }
}
