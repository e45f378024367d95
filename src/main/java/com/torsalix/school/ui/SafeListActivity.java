/*
 * Shows a paged list of school notices under a header image, with a title bar that fades in as the
 * header scrolls away. loadNotices does the paging. A refresh resets pageIndex to 1 and replaces
 * the adapter's data; otherwise it advances the page and appends. pageIndex and the loading flag
 * are shared by the scroll listener, the swipe-to-refresh listener and the response callbacks.
 * Tapping a row opens WebActivity for that notice, and startSum opens ReadSumActivity.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.adapter.SafeNoticeAdapter;
import com.torsalix.school.entity.BaseStrObjResult;
import com.torsalix.school.entity.SchoolNotice;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;

import java.util.ArrayList;
import java.util.List;

@Controller(layoutId = R.layout.activity_safe_edu, idFormat = "ase_?")
public class SafeListActivity extends BaseActivity {
    @AutoInject
    View barHeightView;

    @AutoInject
    SchoolApi requestMain;

    @AutoInject
    ListView listView;

    @AutoInject
    SwipeRefreshLayout refreshLayout;

    @AutoInject
    TextView titleView;
    @AutoInject
    LinearLayout titleLayout;
    @AutoInject
    LinearLayout tipLayout;

    View headerView;
    ImageView topImageView;
    LinearLayout headerTipLayout;

    SafeNoticeAdapter adapter;

    /**
     * The last page requested. It is incremented before an append request and decremented again if
     * that request fails.
     */
    int pageIndex = 1;
    /**
     * Set to true only by the scroll listener before a load-more, and cleared by both response
     * callbacks.
     */
    boolean loading = false;

    @Override
    protected void initialize() {
        setStatus(true);
        barHeightView.getLayoutParams().height = getBarHeight();
        headerView = getLayoutInflater().inflate(R.layout.safe_edu_header, null);
        // The header is added before setAdapter, as older ListView versions require.
        listView.addHeaderView(headerView);
        adapter = new SafeNoticeAdapter(this, new ArrayList<SchoolNotice>());
        listView.setAdapter(adapter);
        headerTipLayout = (LinearLayout) headerView.findViewById(R.id.ase_tipLayout);
        topImageView = (ImageView) headerView.findViewById(R.id.ase_topImageView);
        // An alpha of 000 is plain zero, so the title bar and its text start fully transparent;
        // onScroll raises the alpha as the header moves up.
        titleLayout.setBackgroundColor(Color.argb(000, 94, 87, 143));
        titleView.setTextColor(Color.argb(000, 255, 255, 255));
        tipLayout.setVisibility(View.GONE);

        // Loads page 1 and replaces the empty adapter data.
        loadNotices(true);
    }

    @Override
    protected void addListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header row. parent.getAdapter() is the header-wrapping
                // adapter, so getItem(position) maps the other positions to the right notice.
                if (position != 0) {
                    Intent intent = new Intent(SafeListActivity.this, WebActivity.class);
                    SchoolNotice item = (SchoolNotice) parent.getAdapter().getItem(position);
                    intent.putExtra("title", item.getTitle());
                    // The detail page address carries the notice's guid as its id query parameter.
                    intent.putExtra("url", "https://notices.example:9207/safework/getSafeWork.shtml?id=" + item.getGuid());
                    startActivity(intent);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is requested only when scrolling stops on
                // the last row. The loading flag blocks a second request until the current one
                // ends.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // getCount includes the header, so count - 1 is the last notice row, or the
                    // header itself when no notices are loaded.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (!loading) {
                            loading = true;
                            loadNotices(false);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Before the first layout there are no child views to measure, so nothing is
                // updated.
                if (listView.getChildAt(0) == null) return;
                // topMax is the image height; cTop is how far the header has scrolled up, clamped
                // to at most topMax.
                int topMax = topImageView.getMeasuredHeight();
                int cTop = Math.abs(headerView.getTop());
                headerTipLayout.getTop();
                if (cTop > topMax) {
                    cTop = topMax;
                } else if (cTop < 0) {
                    cTop = 0;
                }
                // The tip bar appears once the image's bottom edge reaches the title bar's bottom.
                // Example: a 400 px image and a 100 px title bar show it at 300 px of scroll.
                if (Math.abs(headerView.getTop()) >= topMax - titleLayout.getMeasuredHeight()) {
                    tipLayout.setVisibility(View.VISIBLE);
                } else {
                    tipLayout.setVisibility(View.GONE);
                }
                // Alpha grows linearly with scroll. Example: cTop 200 of 400 gives a background
                // alpha of 127 and a text alpha of 102; the text alpha peaks at 204 because of the
                // 0.8 factor.
                titleLayout.setBackgroundColor(Color.argb(((int) ((float) cTop / (float) topMax * 255)), 94, 87, 143));
                titleView.setTextColor(Color.argb(((int) ((float) cTop / (float) topMax * 255 * 0.8)), 255, 255, 255));
            }
        });

        // Pull-to-refresh reloads page 1 and replaces the data. Either callback stops the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNotices(true);
            }
        });
    }

    /**
     * No guid extra is passed, so ReadSumActivity takes its school-wide summary branch.
     */
    public void startSum(View view){
        startActivity(new Intent(this,ReadSumActivity.class));
    }

    void loadNotices(final boolean refresh) {
        if (refresh) {
            pageIndex = 1;
        } else {
            pageIndex++;
        }
        requestMain.loadSafeWorks(this, pageIndex, new DialogLoadingHandler<BaseStrObjResult<List<SchoolNotice>>>() {
            @Override
            public void postResult(ZWResult<BaseStrObjResult<List<SchoolNotice>>> result) {
                if (refresh) {
                    // A refresh replaces the list; a load-more appends the new page after the rows
                    // already shown.
                    adapter.setData(result.bodyObj.getData());
                } else {
                    adapter.addData(result.bodyObj.getData());
                }
                refreshLayout.setRefreshing(false);
                loading = false;
            }

            @Override
            public void postError(ZWResult<BaseStrObjResult<List<SchoolNotice>>> result, Exception e) {
                if (!refresh) {
                    // A failed load-more gives back its page number, so the next load-more asks
                    // for the same page. Example: page 3 fails, pageIndex returns to 2, and the
                    // next attempt requests 3 again.
                    pageIndex--;
                }
                refreshLayout.setRefreshing(false);
                loading = false;
            }
        });
    }
}
