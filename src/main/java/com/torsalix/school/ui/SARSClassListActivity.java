/*
 * Shows the current user's classes for the health check. The list stays hidden until
 * loadEvaClasses answers, and that request runs again on every onResume. showClasses rebuilds one
 * inflated row per class with its name and student count, and adds a highlighted badge on the
 * class whose head teacher is the current user. Tapping a row opens SpeakSARSByClassResultActivity
 * for that class, passing its id and name.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.EvaClassInfo;
import com.torsalix.school.ui.fragment.TitleLightFragment;

import java.util.List;

import org.springframework.util.CollectionUtils;

@Controller(layoutId = R.layout.activity_sarsclasslist, idFormat = "ae_?")
public class SARSClassListActivity extends BaseActivity {

    @Override
    protected void addListener() {

    }

    @AutoInject
    TitleLightFragment titleFragment;
    @AutoInject
    SchoolApi requestMain;
    @AutoInject
    LinearLayout container;
    @AutoInject
    ScrollView scrollView;

    @AutoInject
    MyApplication app;
    @AutoInject
    UserSession appRunData;

    @Override
    protected void initialize() {
        setStatus(-1, true);
        titleFragment.setTitle("健康检查");
        titleFragment.getRightImageView().setVisibility(View.GONE);
        // The list stays hidden until the first response arrives, and onResume makes it visible.
        scrollView.setVisibility(View.GONE);
    }

    void showClasses(List<EvaClassInfo> data) {
        // The list is cleared first because onResume calls this again each time, so rows are not
        // added twice.
        container.removeAllViews();
        // A null or empty list leaves the container empty.
        if (!CollectionUtils.isEmpty(data)) {
            for (int i = 0; i < data.size(); i++) {
                final EvaClassInfo classInfo = data.get(i);
                View view = LayoutInflater.from(this).inflate(R.layout.sars_class_item, null);
                TextView classView = (TextView) view.findViewById(R.id.eci_classView);
                TextView stuCntView = (TextView) view.findViewById(R.id.eci_stuCntView);
                TextView headView = (TextView) view.findViewById(R.id.eci_isHeaderView);
                classView.setText(classInfo.getName());
                stuCntView.setText(String.format("%d个学生", classInfo.getCnt()));
                // mark the class whose head teacher is the current user
                if (classInfo.getClassid().equals(String.valueOf(appRunData.getUser().getHeadteacher()))) {
                    // The head-teacher id is turned into text with String.valueOf before the
                    // comparison, so a value of 12 matches only the class id "12". Other rows keep
                    // the badge as it was inflated.
                    headView.setVisibility(View.VISIBLE);
                    GradientDrawable gd = new GradientDrawable();
                    gd.setCornerRadius(app.density * 10);
                    gd.setColor(Color.parseColor("#fff2eb"));
                    gd.setStroke(2, Color.parseColor("#ff9052"));
                    headView.setBackground(gd);
                }
                container.addView(view);
                // The class id goes out under both "info" and "classid", together with the class
                // name.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent it = new Intent(SARSClassListActivity.this, SpeakSARSByClassResultActivity.class);
                        it.putExtra("info", classInfo.getClassid());
                        it.putExtra("classid", classInfo.getClassid());
                        it.putExtra("classname", classInfo.getName());
                        startActivity(it);
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes to the foreground, for example after returning from a
        // class result screen.
        requestMain.loadEvaClasses(this, new DialogLoadingHandler<BaseObjResult<List<EvaClassInfo>>>() {
            @Override
            public void postResult(ZWResult<BaseObjResult<List<EvaClassInfo>>> result) {
                scrollView.setVisibility(View.VISIBLE);
                showClasses(result.bodyObj.getData());
            }
        });
    }
}
