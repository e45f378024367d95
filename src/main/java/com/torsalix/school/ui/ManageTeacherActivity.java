/*
 * Teacher-management screen: it sets the status bar and the title, and the injected
 * SchoolTeacherListFragment supplies the list content.
 */
package com.torsalix.school.ui;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;

import com.torsalix.publicschool.R;
import com.torsalix.school.ui.fragment.SchoolTeacherListFragment;
import com.torsalix.school.ui.fragment.TitleLightFragment;

/**
 * 教师管理
 */
@Controller(layoutId = R.layout.activity_schoolteacherlist, idFormat = "as_?")
public class ManageTeacherActivity extends BaseActivity {
    @AutoInject
    TitleLightFragment titleFragment;
    @AutoInject
    SchoolTeacherListFragment schoolTeacherFragment;
    @Override
    protected void initialize() {
        setStatus(-1, true);
        titleFragment.setTitle("教师管理");
    }

    @Override
    protected void addListener() {

    }
}
