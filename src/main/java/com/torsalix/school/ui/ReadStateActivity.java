/*
 * Shows who has read an item, whose guid comes from the "guid" extra. initialize sets the header
 * labels, then addListener requests the reader states and builds the list adapter when they
 * arrive.
 */
package com.torsalix.school.ui;

import android.widget.ListView;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.adapter.ReaderListAdapter;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.entity.BaseStrObjResult;
import com.torsalix.school.entity.ReaderState;

import java.util.List;

@Controller(idFormat = "ars_?", layoutId = R.layout.activity_read_state)
public class ReadStateActivity extends BaseActivity {

    @AutoInject(idFormat = "ri_?")
    TextView nameView;
    @AutoInject(idFormat = "ri_?")
    TextView stateView;
    @AutoInject
    ListView listView;
    @AutoInject
    SchoolApi requestMain;

    ReaderListAdapter adapter;

    @Override
    protected void initialize() {
        setStatus(-1, true);

        nameView.setText("姓名");
        stateView.setText("状态");
    }

    @Override
    protected void addListener() {
        // The request starts in addListener, so it runs after initialize has set the header
        // labels.
        requestMain.loadReaderStates(this, getIntent().getStringExtra("guid"), new DialogLoadingHandler<BaseStrObjResult<List<ReaderState>>>() {
            @Override
            public void postResult(ZWResult<BaseStrObjResult<List<ReaderState>>> result) {
                // The adapter exists only once the response arrives. Until then the list has no
                // adapter and shows nothing.
                adapter = new ReaderListAdapter(ReadStateActivity.this, result.bodyObj.getData());
                listView.setAdapter(adapter);
            }
        });
    }

}
