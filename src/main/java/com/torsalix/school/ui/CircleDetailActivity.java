/*
 * Shows the circle detail layout with an injected CircleFragment; the activity adds no setup or
 * listeners of its own.
 */
package com.torsalix.school.ui;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;

import com.torsalix.publicschool.R;
import com.torsalix.school.ui.fragment.CircleFragment;

@Controller(idFormat = "acd_?", layoutId = R.layout.activity_circle_detail)
public class CircleDetailActivity extends BaseActivity {
    @AutoInject
    CircleFragment circleFragment;

    @Override
    protected void initialize() {

    }

    @Override
    protected void addListener() {

    }
}
