package com.torsalix.school.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.annotation.Subscribe;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.imageLoader.core.ImageLoader;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.adapter.MsgAdapter;
import com.torsalix.school.adapter.ViewPagerAdapter;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.custom.SignDialog;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.MenuInfo;
import com.torsalix.school.entity.SchoolNotice;
import com.torsalix.school.google.zxing.CaptureActivity;
import com.torsalix.school.ui.FixRegActivity;
import com.torsalix.school.ui.LeaveSchoolPreActivity;
import com.torsalix.school.ui.SafeListActivity;
import com.torsalix.school.ui.SchoolTreeActivity;
import com.torsalix.school.ui.SendLeaveActivity;
import com.torsalix.school.ui.WebActivity;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.custom.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

@Controller(idFormat = "mf_?", layoutId = R.layout.msg_fragment)
public class MsgFragment extends BaseFragment {

    @AutoInject
    SchoolApi requestMain;
    @AutoInject
    LinearLayout titleLayout;
    @AutoInject
    ListView listView;
    @AutoInject
    MyApplication app;
    @AutoInject
    LinearLayout topBgLayout;
    @AutoInject
    LinearLayout tipLayout;
    @AutoInject
    TextView titleView;
    @AutoInject
    ImageView topImageView;

    /**
     * Not injected: it is looked up in the inflated header, unlike the title-bar tipLayout it is
     * compared against while scrolling.
     */
    LinearLayout headerTipLayout;
    @AutoInject
    ViewPager viewPager;
    @AutoInject
    LinearLayout indicator;

    @AutoInject
    ZWEventBus bus;

    @AutoInject
    UserSession appRunData;

    /**
     * Created on the first successful sign and reused on later ones.
     */
    SignDialog bindDialog;

    View headerView;

    /**
     * One-based page number of the last notice page requested; loadNotices moves it before each
     * request and moves it back if a follow-on page fails.
     */
    int pageIndex = 1;

    /**
     * Holds notice rows only; the header view is not part of its data.
     */
    MsgAdapter msgAdapter;

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        bus.register(this);
        // The header is added before setAdapter so the list wraps the adapter with header support;
        // item positions then count the header as position 0.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.msg_top_header, null);
        listView.addHeaderView(headerView);
        msgAdapter = new MsgAdapter(getContext(), new ArrayList<>());
        listView.setAdapter(msgAdapter);

        // These fields are replaced by the views inside the header, because the pager, indicator
        // and top image live in msg_top_header rather than the fragment layout.
        topImageView = ((ImageView) headerView.findViewById(R.id.mf_topImageView));
        headerTipLayout = ((LinearLayout) headerView.findViewById(R.id.mf_tipLayout));
        topBgLayout = ((LinearLayout) headerView.findViewById(R.id.mf_topBgLayout));
        viewPager = ((ViewPager) headerView.findViewById(R.id.mf_viewPager));
        indicator = ((LinearLayout) headerView.findViewById(R.id.mf_indicator));

        // Alpha 0 makes the title bar and its text fully transparent at the top of the list;
        // onScroll raises the alpha as the header scrolls away.
        this.titleLayout.setBackgroundColor(Color.argb(0, 94, 87, 143));
        this.titleView.setTextColor(Color.argb(0, 255, 255, 255));
        this.tipLayout.setVisibility(View.GONE);

        // On API 21 and above the header's background block is pushed down by 45 dp and the title
        // bar padded by 12 dp on each side, scaled by the app's density.
        if (Build.VERSION.SDK_INT >= 21) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.topBgLayout.getLayoutParams();
            params.topMargin = (int) (app.density * 45);
            this.topBgLayout.setLayoutParams(params);
            int padding = (int) (app.density * 12);
            setViewPadding(this.titleLayout, padding, padding, padding, padding);
        }

        bindListeners();

        loadMenus();

        refreshData();
    }

    /**
     * Guards against firing a second follow-on page request from repeated idle-at-bottom scroll
     * events; it is cleared in both the result and error callbacks.
     */
    boolean isLoading = false;

    /**
     * Also invoked by the event bus for the "EVENT_REFRESH_MSG" tag; it always restarts from page
     * 1 and replaces the adapter's data.
     */
    @Subscribe(tag = "EVENT_REFRESH_MSG")
    public void refreshData() {
        loadNotices(true);
    }

    /**
     * Menus are fetched for the logged-in user's school; an empty or missing list leaves the pager
     * empty and no indicators are built.
     */
    void loadMenus() {
        requestMain.loadMenus(getActivity(), appRunData.getUser().getSchoolid(), new DialogLoadingHandler<List<MenuInfo>>() {
            @Override
            public void postResult(ZWResult<List<MenuInfo>> zwResult) {
                if (!CollectionUtils.isEmpty(zwResult.bodyObj)) {
                    showMenus(zwResult.bodyObj);
                }
            }
        });
    }

    /**
     * refresh resets to page 1 and replaces the list, otherwise the next page is appended; an
     * empty page changes nothing in the adapter but keeps the advanced page number.
     */
    void loadNotices(final boolean refresh) {
        if (refresh) pageIndex = 1;
        else pageIndex++;

        requestMain.loadSchoolNews(getActivity(), pageIndex, new DialogLoadingHandler<BaseObjResult<List<SchoolNotice>>>() {
            @Override
            public void postResult(ZWResult<BaseObjResult<List<SchoolNotice>>> zwResult) {
                if (!CollectionUtils.isEmpty(zwResult.bodyObj.getData())) {
                    if (refresh) {
                        msgAdapter.setData(zwResult.bodyObj.getData());
                    } else {
                        msgAdapter.addData(zwResult.bodyObj.getData());
                    }
                }

                isLoading = false;
            }

            @Override
            public void postError(ZWResult<BaseObjResult<List<SchoolNotice>>> zwResult, Exception e) {
                // Only a follow-on page is rolled back, so a later scroll retries the same page
                // number instead of skipping it.
                if (!refresh) {
                    pageIndex--;
                }
                isLoading = false;
            }
        });
    }

    void bindListeners() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the header, so count - 1 is the last notice row; loading
                // starts only when scrolling stops with that row visible.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {//scroll stop
                    if (!isLoading) {
                        isLoading = true;
                        loadNotices(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // No child means the list has not been laid out yet, so header positions would be
                // meaningless.
                if (listView.getChildAt(0) == null) return;

                final int bgHeight = topImageView.getMeasuredHeight();
                // headerView.getTop() turns negative as the header scrolls up; its absolute value
                // is how far the header has moved.
                int llTop = Math.abs(headerView.getTop());
                int cLyTop = headerTipLayout.getTop();
                // Distance from the screen top to the header's tip row; once it is within the
                // title bar's height the pinned tipLayout is shown in its place.
                int tipTop = cLyTop - llTop;

                // Clamps the scrolled distance to the top image height so the alpha stays in
                // 0..255.
                if (llTop > bgHeight) {
                    llTop = bgHeight;
                } else if (llTop < 0) {
                    llTop = 0;
                }

                if (tipTop <= titleLayout.getMeasuredHeight()) {
                    tipLayout.setVisibility(View.VISIBLE);
                } else {
                    tipLayout.setVisibility(View.GONE);
                }

                // Example: bgHeight 400 and llTop 200 give alpha 127.5, so the bar background uses
                // alpha 127 and the title text (int)(127.5 * 0.8) = 102.
                float alpha = ((float) llTop / (float) bgHeight) * 255;
                titleLayout.setBackgroundColor(Color.argb((int) alpha, 94, 87, 143));
                titleView.setTextColor(Color.argb((int) (alpha * 0.8), 255, 255, 255));
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, which has no notice behind it.
                if (position != 0) {
                    // The list's adapter is the header-aware wrapper, so getItem(position) maps
                    // past the header to the right notice.
                    SchoolNotice msgInfo = (SchoolNotice) parent.getAdapter().getItem(position);

                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("title", StringUtils.trimToEmpty(msgInfo.getTitle()));
                    String url;
                    // Notices without their own url are shown through a fixed server page keyed by
                    // the notice guid.
                    if (StringUtils.isEmpty(msgInfo.getUrl())) {
                        url = "https://school.example:9207/schoolnews/getSchoolNews.do?id=" + msgInfo.getGuid();
                    } else {
                        url = StringUtils.trimToEmpty(msgInfo.getUrl());
                    }
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Splits the menus into pages of at most eight, builds one four-column GridLayout per page,
     * hands the pages to the ViewPager and builds one indicator dot per page.
     */
    void showMenus(final List<MenuInfo> menuInfos) {
        final int screenWidth = app.screenWidth;

        List<View> views = new ArrayList<>();

        //对数据进行分割
        List<List<MenuInfo>> modifiedMenus = new ArrayList<>();
        List<MenuInfo> singleMenus = new ArrayList<>();
        // A page is closed when it reaches eight items or at the last menu; for example 19 menus
        // give pages of 8, 8 and 3.
        for (int i = 0; i < menuInfos.size(); i++) {
            singleMenus.add(menuInfos.get(i));

            if (singleMenus.size() == 8 || i == menuInfos.size() - 1) {
                modifiedMenus.add(singleMenus);
                singleMenus = new ArrayList<>();
            }
        }

        for (List<MenuInfo> menus : modifiedMenus) {
            //每8个作为gridView
            final GridLayout gridLayout = new GridLayout(getContext());
            gridLayout.setColumnCount(4);
            views.add(gridLayout);

            for (int i = 0; i < menus.size(); i++) {
                final MenuInfo menu = menus.get(i);
                LinearLayout childLayout = new LinearLayout(getContext());
                childLayout.setOrientation(LinearLayout.VERTICAL);
                childLayout.setGravity(Gravity.CENTER);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridLayout.getLayoutParams();
                // Each cell is a quarter of the screen width, so four cells fill a row.
                params.width = screenWidth / 4;
                // Number of rows on this page, rounded up; for example 7 menus give (7 - 1) / 4 +
                // 1 = 2 rows.
                int rows = (menus.size() - 1) / 4 + 1;
                if (i < 4 * rows) {
                    // Cells before the last row get a 6 dp bottom margin; with 7 menus, cells 0 to
                    // 3 get it and cells 4 to 6 do not.
                    if (i <= 4 * (rows - 1) - 1) {
                        params.bottomMargin = (int) (app.density * 6);
                    }
                } else {
                    params.bottomMargin = (int) (app.density * 6);
                }
                childLayout.setLayoutParams(params);

                ImageView iconView = new ImageView(getContext());
                iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // The icon is a square seven twelfths of the cell width; for a 1080 px screen that
                // is 270 * 7 / 12 = 157 px.
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(params.width * 7 / 12, params.width * 7 / 12);
                iconView.setLayoutParams(p);

                TextView textView = new TextView(getContext());
                textView.setText(menu.getAppname());
                textView.setTextSize(13);
                // Two fixed lines keep every cell the same height whether the name wraps or not.
                textView.setLines(2);
                textView.setTextColor(Color.BLACK);
                textView.setPadding((int) (app.density * 5), 0, (int) (app.density * 5), 0);
                textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                p1.topMargin = (int) (app.density * 8);
                textView.setLayoutParams(p1);

                ImageLoader.getInstance().displayImage(menu.getLogo(), iconView);

                childLayout.addView(iconView);
                childLayout.addView(textView);

                childLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (StringUtils.isEmpty(menu.getUrl())) {
                            new ConfirmDialog(getContext(), "正在建设中...", null).show();
                        } else if ("action://schoolnotice".equals(menu.getUrl())) {
                            startActivity(new Intent(getContext(), SafeListActivity.class));
                        } else if ("action://scanqrcode".equals(menu.getUrl())) {
                            // Started for a result so onActivityResult can handle the scanned text
                            // under SCAN_REQUEST_CODE.
                            startActivityForResult(new Intent(getContext(), CaptureActivity.class), SCAN_REQUEST_CODE);
                        } else if ("action://leaveschool".equals(menu.getUrl())) {
                            startActivity(new Intent(getContext(), SendLeaveActivity.class));
                        } else if ("action://dropout".equals(menu.getUrl())) {
                            startActivity(new Intent(getContext(), LeaveSchoolPreActivity.class));
                        } else if ("action://maintaince".equals(menu.getUrl())) {
                            Intent intent = new Intent(getContext(), FixRegActivity.class);
                            intent.putExtra("title", menu.getAppname());
                            startActivity(intent);
                        } else if (menu.getUrl().contains("http")) {//网址
                            Map<String, String> params = CommonUtil.getUrlParam(menu.getUrl());
                            if ("#".equals(params.get("schoolid"))) {
                                params.put("schoolid", appRunData.getUser().getSchoolid());
                            }
                            if ("#".equals(params.get("username"))) {
                                params.put("username", appRunData.getUser().getUsername());
                            }
                            if ("#".equals(params.get("classid"))) {
                                params.put("classid", String.valueOf(appRunData.getUser().getHeadteacher()));
                            }
                            if ("#".equals(params.get("guid"))) {
                                params.put("guid", appRunData.getUser().getGuid());
                            }
                            if ("#".equals(params.get("name"))) {
                                params.put("name", appRunData.getUser().getName());
                            }
                            if ("#".equals(params.get("thirdid"))) {
                                params.put("thirdid", appRunData.getUser().getThirdid());
                            }
                            if ("#".equals(params.get("thirduname"))) {
                                params.put("thirduname", appRunData.getUser().getThirduname());
                            }
                            if ("#".equals(params.get("isprincipal"))) {
                                params.put("isprincipal", String.valueOf(appRunData.getUser().getIsPrincipal()));
                            }
                            if ("#".equals(params.get("token"))) {
                                params.put("token", appRunData.getToken().access_token);
                            }

                            Intent intent = new Intent(getContext(), WebActivity.class);
                            intent.putExtra("SHARE_ENABLE", false);//默认不支持分享
                            // After the parameters are written back, any "#" left in the url is
                            // stripped, so placeholders with no matching session field end up
                            // empty.
                            intent.putExtra("url", CommonUtil.addUrlParam(menu.getUrl(), params).replaceAll("#", ""));
                            intent.putExtra("title", menu.getAppname());
                            String inchShare = params.get("inchshare");
                            // Sharing in the web view is turned on only when the url carries
                            // inchshare=true; any other value keeps the default of no sharing.
                            if ("true".equals(inchShare)) {
                                intent.putExtra("SHARE_ENABLE", true);//支持分享
                            }
                            startActivity(intent);
                        }
                    }
                });

                gridLayout.addView(childLayout);
            }
        }

        // Each GridLayout page becomes one pager page, in the order the menus were split.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getActivity(), views);
        viewPager.setAdapter(adapter);

        createIndicators(views.size());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted dot in step with the visible page; page and dot indices
                // match because both were built from the same views list.
                updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // After 100 ms the list is nudged and the pager re-laid out, so the header picks up the
        // height of the grid pages added after the first layout.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollByOffset(0);
                viewPager.requestLayout();
                viewPager.invalidate();
            }
        }, 100);
    }

    /**
     * Clears old dots first, so calling showMenus again does not pile them up; dot 0 starts
     * highlighted to match the pager's first page.
     */
    void createIndicators(int nums) {
        indicator.removeAllViews();
        for (int i = 0; i < nums; i++) {
            ImageView imageView = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, not scaled by density like the other sizes here.
            params.leftMargin = 15;
            params.rightMargin = 15;
            imageView.setLayoutParams(params);
            if (i == 0) {
                imageView.setImageResource(R.mipmap.type_change1);
            } else {
                imageView.setImageResource(R.mipmap.type_change2);
            }

            indicator.addView(imageView);
        }
    }

    /**
     * Highlights only the dot at index and resets all others, so any earlier selection is cleared.
     */
    void updateIndicator(int index) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            ImageView imageView = (ImageView) indicator.getChildAt(i);
            if (i == index) {
                imageView.setImageResource(R.mipmap.type_change1);
            } else {
                imageView.setImageResource(R.mipmap.type_change2);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the bus registered in onCreateView, so refresh events stop reaching a
        // destroyed fragment.
        bus.unregister(this);
    }

    /**
     * Request codes that let onActivityResult tell the scanner result from the school-tree result.
     */
    static final int SCAN_REQUEST_CODE = 0x01;
    static final int SCHOOL_TREE_REQUEST_CODE = 0x02;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for both requests.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SCAN_REQUEST_CODE) {
                String result = data.getStringExtra("result");
                // A scanned text containing "inch_" names a device; the prefix is removed to get
                // the device id and the user picks a school-tree target for it.
                if (result.contains("inch_")) {
                    Intent intent = new Intent(getContext(), SchoolTreeActivity.class);
                    intent.putExtra("single", true);
                    intent.putExtra("deviceid", result.replace("inch_", ""));
                    startActivityForResult(intent, SCHOOL_TREE_REQUEST_CODE);
                } else {
                    // Any other scanned text is sent as a teacher sign; the dialog appears only
                    // when the server reports success.
                    requestMain.saveTeacherSign(getActivity(), result, new DialogLoadingHandler<BaseObjResult<String>>() {
                        @Override
                        public void postResult(ZWResult<BaseObjResult<String>> zwResult) {
                            if (zwResult.bodyObj.isSuccess()) {
                                if (bindDialog == null) {
                                    bindDialog = new SignDialog(getContext());
                                }
                                // The dialog is refreshed with the current user's name each time,
                                // since the same instance is reused.
                                bindDialog.setSignInfo(appRunData.getUser().getName());
                                bindDialog.show();
                            }
                        }
                    });
                }
            } else if (requestCode == SCHOOL_TREE_REQUEST_CODE) {
                String res = data.getStringExtra("display");
                // The school-tree result is a comma-separated string whose first three parts are
                // sent with the device id passed back by that activity.
                if (StringUtils.isNotEmpty(res) && res.contains(",")) {
                    String[] strs = res.split(",");
                    requestMain.registerScreen(getActivity(), data.getStringExtra("deviceid"), strs[0], strs[1], strs[2], new DialogLoadingHandler<BaseObjResult<String>>() {
                        @Override
                        public void postResult(ZWResult<BaseObjResult<String>> zwResult) {
                            CommonUtil.showToast(getContext(), zwResult.bodyObj.getMsg());
                        }
                    });
                }
            }
        }
    }

    /**
     * Re-lays out the pager after a 100 ms delay, the same step showMenus runs once its pages are
     * in place.
     */
    public void refreshLayout() {
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.invalidate();
                viewPager.requestLayout();
            }
        }, 100);
    }

}
