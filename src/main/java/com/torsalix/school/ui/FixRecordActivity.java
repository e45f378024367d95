/*
 * Shows the current user's repair-request history: initialize sets the title, calls loadFixRegs,
 * and binds the returned list to a FixRecordAdapter on the swipe list view.
 */
package com.torsalix.school.ui;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.adapter.FixRecordAdapter;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.custom.swipelistview.SwipeMenuListView;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.FixRegDto;
import com.torsalix.school.ui.fragment.TitleLightFragment;

import java.util.List;

@Controller(layoutId = R.layout.activity_fixrecord,idFormat = "af_?")
public class FixRecordActivity extends BaseActivity {
    @AutoInject
    SwipeMenuListView listView;
    @AutoInject
    SchoolApi requestMain;
    FixRecordAdapter adapter;
    @AutoInject
    TitleLightFragment titleFragment;

    @Override
    protected void initialize() {
        // Status bar is set up before the title and the request.
        setStatus(-1, true);
        titleFragment.setTitle("报修记录");
        requestMain.loadFixRegs(this, new DialogLoadingHandler<BaseObjResult<List<FixRegDto>>>() {
            @Override
            public void postResult(ZWResult<BaseObjResult<List<FixRegDto>>> result) {
                // The adapter is created only on the first result; if this callback ran again, the
                // list would keep showing the first data it was given.
                if(adapter == null){
                    adapter = new FixRecordAdapter(FixRecordActivity.this, result.bodyObj.getData());
                }
                listView.setAdapter(adapter);
            }
        });
    }

    @Override
    protected void addListener() {

    }


}
