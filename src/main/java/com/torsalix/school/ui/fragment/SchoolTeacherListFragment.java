/*
 * Lists the school's teachers. onCreateView calls loadTeachers, which asks SchoolApi for the
 * teachers of the user's schoolid and rebuilds teacherLayout with one text row per teacher. A row
 * tap starts TeacherEditActivity for a result. onActivityResult calls loadTeachers again on
 * RESULT_OK, so changes show once that activity returns.
 */
package com.torsalix.school.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.UserInfo;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.ui.TeacherEditActivity;

import java.util.List;

/**
 * 学校教师列表: the school's teachers with their classes; a row opens TeacherEditActivity to manage
 * that teacher, and the list is loaded again when it comes back with RESULT_OK.
 */
@Controller(idFormat = "fst_?", layoutId = R.layout.fragment_schoolteacherlist)
public class SchoolTeacherListFragment extends BaseFragment {

    @AutoInject
    LinearLayout teacherLayout;
    @AutoInject
    SchoolApi requestMain;
    @AutoInject
    UserSession appRunData;

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        loadTeachers();
    }

    void loadTeachers() {
        requestMain.getSchoolTeachers(getActivity(), appRunData.getUser().getSchoolid(), new DialogLoadingHandler<BaseObjResult<List<UserInfo>>>() {
            @Override
            public void postResult(ZWResult<BaseObjResult<List<UserInfo>>> result) {
                // Clearing first keeps a reload from appending the teachers a second time.
                teacherLayout.removeAllViews();
                for (final UserInfo teacher : result.bodyObj.getData()) {
                    // The row is inflated without a parent, so it gets its layout params only when
                    // teacherLayout adds it.
                    TextView itemView = (TextView) View.inflate(getActivity(), R.layout.item_schoolteacher, null);
                    // Two lines: the name, then the teacher's class names as the server sends
                    // them.
                    itemView.setText(teacher.getName() + "\n" + teacher.getClassnames());
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), TeacherEditActivity.class);
                            // The id travels as an int, so getId must hold decimal digits;
                            // otherwise parseInt throws NumberFormatException.
                            intent.putExtra("id", Integer.parseInt(teacher.getId()));
                            intent.putExtra("name", teacher.getName());
                            intent.putExtra("manage", true);
                            startActivityForResult(intent, 1);
                        }
                    });
                    teacherLayout.addView(itemView);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any sub-activity returning RESULT_OK triggers a
        // reload, while a cancel leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            loadTeachers();
        }
    }
}
