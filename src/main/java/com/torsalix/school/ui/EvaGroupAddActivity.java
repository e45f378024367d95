/*
 * Adds a new evaluation group or renames an existing one, depending on whether the intent carries
 * an "info" extra. The title's done button sends the trimmed name to addEvaGroup with the intent's
 * classid, or to renameEvaGroup with the group's guid. On success it posts a refresh event on the
 * bus and closes; the server message is shown as a toast in either case.
 */
package com.torsalix.school.ui;

import android.view.View;
import android.widget.EditText;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.EvaGroupInfo;
import com.torsalix.school.ui.fragment.TitleLightFragment;
import com.torsalix.school.util.CommonUtil;

import org.apache.commons.lang.StringUtils;

@Controller(idFormat = "aea_?", layoutId = R.layout.activity_evagroup_add)
public class EvaGroupAddActivity extends BaseActivity {
    @AutoInject
    EvaGroupInfo evaGroupInfo;
    @AutoInject
    EditText editView;
    @AutoInject
    TitleLightFragment titleFragment;
    @AutoInject
    SchoolApi requestMain;
    @AutoInject
    ZWEventBus bus;

    @Override
    protected void initialize() {
        setStatus(-1, true);
        // The intent extra replaces the injected value, and null means add mode.
        evaGroupInfo = (EvaGroupInfo) getIntent().getSerializableExtra("info");
        if (evaGroupInfo != null) {
            editView.setText(CommonUtil.decode(evaGroupInfo.getGroupname()));
        }
        titleFragment.setTitle("小组名称");
        titleFragment.getOkView().setVisibility(View.VISIBLE);
        titleFragment.getOkView().setText("完成");
        titleFragment.getOkView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String value = editView.getText().toString().trim();
                // A blank or whitespace-only name sends no request and shows no toast.
                if (StringUtils.isNotEmpty(value)) {
                    if (evaGroupInfo == null) {
                        requestMain.addEvaGroup(EvaGroupAddActivity.this, value, getIntent().getStringExtra("classid"), new DialogLoadingHandler<BaseObjResult<String>>() {
                            @Override
                            public void postResult(ZWResult<BaseObjResult<String>> netResult) {
                                if (netResult.bodyObj.isSuccess()) {
                                    bus.post("EVENT_REFRESH_EVAGROUP");
                                    finish();
                                }
                                // The toast appears even after finish, and a null server message
                                // becomes an empty string.
                                CommonUtil.showToast(EvaGroupAddActivity.this, StringUtils.trimToEmpty(netResult.bodyObj.getMsg()));
                            }
                        });
                    } else {
                        requestMain.renameEvaGroup(EvaGroupAddActivity.this, value, evaGroupInfo.getGuid(), new DialogLoadingHandler<BaseObjResult<String>>() {
                            @Override
                            public void postResult(ZWResult<BaseObjResult<String>> netResult) {
                                if (netResult.bodyObj.isSuccess()) {
                                    bus.post("EVENT_REFRESH_EVAGROUP");
                                    // The name is updated locally before the object is posted, so
                                    // listeners receive the new name after the refresh event.
                                    evaGroupInfo.setGroupname(value);
                                    bus.post(evaGroupInfo);
                                    finish();
                                }
                                CommonUtil.showToast(EvaGroupAddActivity.this, StringUtils.trimToEmpty(netResult.bodyObj.getMsg()));
                            }
                        });
                    }

                }
            }
        });
    }

    @Override
    protected void addListener() {

    }
}
