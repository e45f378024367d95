/*
 * Shows reading statistics: a header with a read count, a should-read count and a percentage,
 * above a list of rows handed to ReadSumAdapter. initialize chooses one of two requests by whether
 * the launching intent has a "guid" extra. Without it, the server's school-wide totals are shown
 * as sent. With it, per-row counts are summed here. The scroll listener in addListener reads
 * header views that initialize looks up, to decide when the floating view appears.
 */
package com.torsalix.school.ui;

import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.adapter.ReadSumAdapter;
import com.torsalix.school.entity.BaseStrObjResult;
import com.torsalix.school.entity.ReadCountInfo;
import com.torsalix.school.entity.ReadSumResult;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

@Controller(layoutId = R.layout.activity_readsum, idFormat = "ar_?")
public class ReadSumActivity extends BaseActivity {

    @AutoInject
    LinearLayout floatingView;
    /**
     * initialize replaces this with a newly inflated read_sum_header view, and the scroll listener
     * measures that inflated instance.
     */
    @AutoInject
    View headerView;
    @AutoInject
    ListView listView;
    @AutoInject
    SchoolApi requestMain;

    /**
     * These four live inside the inflated header rather than the activity layout, so initialize
     * finds them by hand.
     */
    TextView shouldReadView;
    TextView hasReadView;
    TextView readPercentView;
    LinearLayout floatingBar;


    ReadSumAdapter adapter;


    @Override
    protected void initialize() {
        setStatus(-1, true);
        headerView = getLayoutInflater().inflate(R.layout.read_sum_header, null);
        shouldReadView = (TextView) headerView.findViewById(R.id.rsh_shouldReadView);
        hasReadView = (TextView) headerView.findViewById(R.id.rsh_hasReadView);
        readPercentView = (TextView) headerView.findViewById(R.id.rsh_readPercentView);
        floatingBar = (LinearLayout) headerView.findViewById(R.id.rsh_floatingBar);
        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        listView.addHeaderView(headerView);
        // The adapter starts empty and is filled only from the response callbacks below.
        adapter = new ReadSumAdapter(this, new ArrayList<ReadCountInfo>());
        listView.setAdapter(adapter);

        // A missing or empty guid selects the school-wide summary; otherwise the counts for that
        // guid are loaded.
        if (StringUtils.isEmpty(getIntent().getStringExtra("guid"))) {
            requestMain.loadReadSummary(this, new DialogLoadingHandler<ReadSumResult>() {
                @Override
                public void postResult(ZWResult<ReadSumResult> result) {
                    // Only a body reporting "success" updates anything, so any other outcome
                    // leaves the list empty and the header blank.
                    if ("success".equals(result.bodyObj.getSuccess())) {
                        if (!CollectionUtils.isEmpty(result.bodyObj.getClassdata())) {
                            adapter.setData(result.bodyObj.getClassdata());
                        }
                        if (result.bodyObj.getSchooldata() != null) {
                            // Both counts arrive as strings and are shown verbatim; they are
                            // parsed to floats only for the percentage.
                            hasReadView.setText(result.bodyObj.getSchooldata().hascnt);
                            shouldReadView.setText(result.bodyObj.getSchooldata().shoudreadcnt);
                            NumberFormat numberFormat = NumberFormat.getNumberInstance();
                            // 设置精确到小数点后2位
                            numberFormat.setMaximumFractionDigits(2);
                            // Example: hascnt "45" and shoudreadcnt "60" give 45 / 60 * 100 = 75,
                            // shown as "75%"; 2 of 3 gives 66.666..., shown as "66.67%".
                            // Separators follow the default locale.
                            String result2 = numberFormat.format((float) Float.valueOf(result.bodyObj.getSchooldata().hascnt) / (float) Float.valueOf(result.bodyObj.getSchooldata().shoudreadcnt) * 100);
                            readPercentView.setText(result2 + "%");
                        }
                    }
                }
            });
        } else {
            requestMain.loadReadCounts(this, getIntent().getStringExtra("guid"), new DialogLoadingHandler<BaseStrObjResult<List<ReadCountInfo>>>() {
                @Override
                public void postResult(ZWResult<BaseStrObjResult<List<ReadCountInfo>>> result) {
                    if ("success".equals(result.bodyObj.getSuccess())) {
                        if (!CollectionUtils.isEmpty(result.bodyObj.getData())) {
                            int hasCount = 0;
                            int shouldCount = 0;
                            for (ReadCountInfo info : result.bodyObj.getData()) {
                                // Each row's shoudreadcnt is set to its student count, and these
                                // changed objects are what setData receives below.
                                info.shoudreadcnt = info.stucnt;
                                // The counts are parsed as integers, so a non-numeric value throws
                                // NumberFormatException. Example: rows (stucnt 30, hascnt 12) and
                                // (40, 20) give shouldCount 70 and hasCount 32, shown as "45.71%".
                                shouldCount += Integer.valueOf(info.stucnt);
                                hasCount += Integer.valueOf(info.hascnt);
                            }
                            hasReadView.setText(String.valueOf(hasCount));
                            shouldReadView.setText(String.valueOf(shouldCount));
                            NumberFormat numberFormat = NumberFormat.getNumberInstance();
                            // 设置精确到小数点后2位
                            numberFormat.setMaximumFractionDigits(2);
                            String result2 = numberFormat.format((float) hasCount / (float) shouldCount * 100);
                            readPercentView.setText(result2 + "%");
                        }
                        // This call sits outside the emptiness check, so the adapter receives the
                        // data even when it is empty.
                        adapter.setData(result.bodyObj.getData());
                    }
                }
            });
        }
    }

    @Override
    protected void addListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int floatingTop = floatingBar.getTop();
                // floatingBar's top is its offset inside the header, so the bar has left the
                // screen once the header's negative top reaches that distance. Example: bar top
                // 200 px and header top -250 give 250 ≥ 200, so the floating view is shown.
                if (Math.abs(headerView.getTop()) >= floatingTop) {
                    floatingView.setVisibility(View.VISIBLE);
                } else {
                    floatingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Closes the screen without setting a result.
     */
    @Override
    public void back(View view) {
        finish();
    }
}
