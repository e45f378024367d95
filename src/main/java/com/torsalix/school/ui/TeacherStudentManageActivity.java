/*
 * Shows a two-entry menu titled for teacher and student management, with a divider between the
 * entries. The first entry opens ManageTeacherActivity. The second opens SchoolTreeCommonActivity
 * for a result with request code 2. onActivityResult has an empty body, so that result is ignored,
 * and addListener registers nothing.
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

@Controller(idFormat="ab_?",layoutId=R.layout.activity_baseinfo)
public class TeacherStudentManageActivity extends BaseActivity {

	@AutoInject
	TitleLightFragment titleFragment;
	@AutoInject
	LinearLayout container;
	@AutoInject
	UserSession appRunData;

	@AutoInject
	MyApplication app;
	


	@Override
	protected void initialize() {
		setStatus(-1,true);

		titleFragment.setTitle("师生信息管理");

		
		addItem(container, "教师账号管理", 0, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TeacherStudentManageActivity.this,ManageTeacherActivity.class));	
			}
		});
		
		// The divider added here separates the teacher entry from the student entry; its third
		// argument is 20dp converted to pixels.
		addLine(container, Color.parseColor("#eeeeee"), 1,(int)(20 * app.density));
		
		addItem(container, "全校学生管理", 0, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TeacherStudentManageActivity.this,SchoolTreeCommonActivity.class);
				// Request code 2 matters to nothing here, because onActivityResult has an empty
				// body.
				startActivityForResult(intent, 2);
			}
		});
	}

	@Override
	protected void addListener() {
		
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	
}
