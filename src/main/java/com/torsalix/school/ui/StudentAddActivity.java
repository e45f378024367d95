/*
 * Adds students one at a time. The add button checks the name and remark, then sends the trimmed
 * name, code and remark through SchoolApi.saveStudent together with the session user's school,
 * head-teacher and grade values. Each successful save appends a row to the container, clears the
 * name field and sets RESULT_OK for the caller. The bus is registered in initialize and
 * unregistered in onDestroy.
 */
package com.torsalix.school.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.ui.fragment.TitleLightFragment;
import com.torsalix.school.util.CommonUtil;

@Controller(idFormat = "asa_?", layoutId = R.layout.activity_student_add)
public class StudentAddActivity extends BaseActivity {

    @AutoInject
    LinearLayout container, mainLayout;
    @AutoInject
    TextView addView;
    @AutoInject
    TitleLightFragment titleFragment;
    @AutoInject
    ZWEventBus bus;
    @AutoInject
    SchoolApi requestMain;
    @AutoInject
    EditText editView, stuCodeView, remarkView;
    @AutoInject
    UserSession appRunData;

    @Override
    protected void initialize() {
        setStatus(Color.WHITE, true);
        bus.register(this);
        titleFragment.setTitle("添加学生");
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run on trimmed text, the same values that are sent, so a name of spaces
                // counts as empty; 16 characters pass and 17 are rejected.
                if (editView.getText().toString().trim().length() == 0) {
                    CommonUtil.showToast(StudentAddActivity.this, "请先填写学生姓名");
                    return;
                }
                if (editView.getText().toString().trim().length() > 16) {
                    CommonUtil.showToast(StudentAddActivity.this, "学生名字长度过长");
                    return;
                }
                // The remark may be empty; only more than 30 trimmed characters is refused. The
                // student code is not checked.
                if (remarkView.getText().toString().trim().length() > 30) {
                    CommonUtil.showToast(StudentAddActivity.this, "备注长度过长");
                    return;
                }
                // Passes null where StudentDetailActivity passes the student's guid. It needs a
                // logged-in session user, since getUser() is dereferenced without a check.
                requestMain.saveStudent(StudentAddActivity.this, null, editView.getText().toString().trim(),
                        stuCodeView.getText().toString().trim(), remarkView.getText().toString().trim(),
                        appRunData.getUser().getSchoolid(), String.valueOf(appRunData.getUser().getHeadteacher()),
                        appRunData.getUser().getGradeid(), new DialogLoadingHandler<BaseObjResult<String>>() {

                            @Override
                            public void postResult(ZWResult<BaseObjResult<String>> result) {
                                // A failed reply changes nothing on screen, so the user can
                                // correct the input and press add again.
                                if (result.bodyObj.isSuccess()) {
                                    CommonUtil.showToast(StudentAddActivity.this, "添加成功");
                                    setResult(RESULT_OK);
                                    // The row is built from the name field before that field is
                                    // cleared; the code and remark fields keep their text.
                                    addStudentRow(editView.getText().toString().trim());
                                    editView.setText("");
                                }
                            }
                        });
            }
        });
    }

    @Override
    protected void addListener() {
        // Returning false lets the touch carry on to normal handling; the listener only hides the
        // keyboard.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtil.hideKeyboard(StudentAddActivity.this);
                return false;
            }
        });
    }

    public void addStudentRow(String name) {
        // Rows are only ever appended here, each inflated fresh with the student head icon.
        View itemLayout = LayoutInflater.from(this).inflate(R.layout.item_parent_list, null);
        TextView nameView = (TextView) itemLayout.findViewById(R.id.ip_nameView);
        ImageView iconView = (ImageView) itemLayout.findViewById(R.id.ip_iconView);
        iconView.setImageResource(R.mipmap.icon_student_reg_head);
        nameView.setText(name);
        container.addView(itemLayout);
    }

    @Override
    protected void onDestroy() {
        bus.unregister(this);
        super.onDestroy();
    }
}
