/*
 * Builds the administrator's basic-information menu: initialize sets the title and appends three
 * clickable rows to the injected container, with a divider before the last. The first row opens
 * StudentManageActivity. The other two open WebActivity on a school web page whose query string
 * carries the session's access token, school id and head-teacher value, read from UserSession at
 * click time.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.ui.fragment.TitleLightFragment;

/**
 * 管理员
 */
@Controller(idFormat = "ab_?", layoutId = R.layout.activity_baseinfo)
public class BaseInfoListActivity extends BaseActivity {
    @AutoInject
    TitleLightFragment titleFragment;
    @AutoInject
    LinearLayout container;
    @AutoInject
    MyApplication app;
    @AutoInject
    UserSession appRunData;

    @Override
    protected void initialize() {
        setStatus(-1, true);
        titleFragment.setTitle("基础信息管理");
        //学生名单及家长绑定
        addItem(container, "学生名单及家长绑定", 0, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BaseInfoListActivity.this,StudentManageActivity.class));
            }
        });
        //班级课表管理
        addItem(container, "班级课表管理", (int) (20 * app.density), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(BaseInfoListActivity.this, WebActivity.class);
                intent.putExtra("SHARE_ENABLE", false);
                intent.putExtra("title", "班级课表管理");
                // The head-teacher value is sent as classid, so the page works on the class this
                // user heads.
                intent.putExtra("url", "https://school.example:9207/Upload/html/admin_course.html?"+
                        "token="+appRunData.getToken().access_token+
                        "&schoolid="+appRunData.getUser().getSchoolid()+
                        "&classid="+appRunData.getUser().getHeadteacher());
                startActivity(intent);
            }
        });
        // This one-pixel light-grey divider falls between the timetable and motto rows.
        addLine(container, Color.parseColor("#eeeeee"), 1, (int) (20 * app.density));
        //班级格言管理
        addItem(container, "班级格言管理", 0, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(BaseInfoListActivity.this, WebActivity.class);
                intent.putExtra("SHARE_ENABLE", false);
                intent.putExtra("title", "班级格言管理");
                intent.putExtra("url", "https://school.example:9207/Upload/html/admin_grade.html?"+
                        "token="+appRunData.getToken().access_token+
                        "&schoolid="+appRunData.getUser().getSchoolid()+
                        "&classid="+appRunData.getUser().getHeadteacher());
                startActivity(intent);
            }
        });
    }

    /**
     * Nothing to register here, since each row's click listener is attached in initialize.
     */
    @Override
    protected void addListener() {

    }

}
