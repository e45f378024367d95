/*
 * Searches dormitories by a typed key and returns the one the user taps to the caller. A tap on
 * queryView sends the trimmed text of searchEdit to searchDorm and shows the results in listView.
 * A row tap puts that dorm's guid and name on the launching intent as "dormid" and "dormname",
 * sets RESULT_OK and finishes.
 */
package com.torsalix.school.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.adapter.DormListAdapter;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.entity.DormInfo;
import com.torsalix.school.ui.fragment.TitleLightFragment;
import com.torsalix.school.util.CommonUtil;

import java.util.List;

@Controller(layoutId = R.layout.activity_dormsearch, idFormat = "ad_?")
public class DormSearchActivity extends BaseActivity {
    @AutoInject
    TitleLightFragment titleFragment;

    /** ----数据 */
    @AutoInject
    SchoolApi requestMain;

    @AutoInject
    LinearLayout queryLayout;

    @AutoInject
    TextView queryView;

    @AutoInject
    EditText searchEdit;

    @AutoInject
    ListView listView;

    @AutoInject
    MyApplication app;

    /** ----内部数据 */
    DormListAdapter adapter;

    @Override
    protected void initialize() {

        setStatus(-1, true);
        titleFragment.setTitle(String.format("%s的宿舍", getIntent().getStringExtra("title")));

        // 10 * app.density turns a 10 dp corner radius into pixels, e.g. 30 px at density 3.0.
        queryLayout.setBackground(
                CommonUtil.createGradientDrawable(Color.parseColor("#eeeeee"), 10 * app.density));

        queryView.setBackground(CommonUtil.createGradientDrawable(Color.parseColor("#4169E1"), 0,
                0, 10 * app.density, 10 * app.density));

        queryView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 进行查询
                String key = searchEdit.getText().toString().trim();

                requestMain.searchDorm(DormSearchActivity.this, key,
                        new DialogLoadingHandler<List<DormInfo>>() {

                            @Override
                            public void postResult(ZWResult<List<DormInfo>> result) {

                                // The adapter is created from the first response and reused after
                                // that, so later searches replace the rows through setData instead
                                // of setting a new adapter.
                                if (adapter == null) {
                                    adapter = new DormListAdapter(DormSearchActivity.this,
                                            result.bodyObj);

                                    listView.setAdapter(adapter);

                                } else {
                                    adapter.setData(result.bodyObj);
                                }

                            }
                        });

            }
        });

    }

    @Override
    protected void addListener() {

        // adapter is only assigned once a search returns, and the list has no rows before that, so
        // item clicks cannot arrive earlier.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                DormInfo info = (DormInfo) adapter.getItem(position);

                // Writing onto getIntent and passing it to setResult returns the caller's own
                // extras together with the chosen dorm.
                getIntent().putExtra("dormid", info.getGuid());
                getIntent().putExtra("dormname", info.getName());
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });

    }

    @Override
    public void finish() {
        // Hides the soft keyboard left open by searchEdit on every close, whether from a row tap
        // or any other finish call.
        CommonUtil.hideKeyboard(this);
        super.finish();
    }
}
