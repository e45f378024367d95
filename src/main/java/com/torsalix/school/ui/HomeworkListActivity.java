/*
 * Shows a paged homework list with pull-to-refresh and load-more, plus delete, detail and
 * assign-new actions. initialize sets up the title bar, the empty-state texts and an empty
 * HomeworkListAdapter, then calls loadData(true). addListener connects row taps to the detail
 * request and the SpringView gestures to loadData. pageIndex is shared between loadData calls and
 * is rolled back when a page fails. After each load or delete, updateEmptyState shows emptyLayout
 * in place of the list when the adapter holds no messages.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.adapter.ClassNoticeAdapter;
import com.torsalix.school.adapter.HomeworkListAdapter;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.custom.footer.LoadMoreFooter;
import com.torsalix.school.custom.footer.RefreshHeader;
import com.torsalix.school.custom.swipelistview.SwipeMenuListView;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.ClassMessage;
import com.torsalix.school.entity.EvaClassInfo;
import com.torsalix.school.ui.fragment.TitleLightFragment;
import com.torsalix.school.util.CommonUtil;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

@Controller(layoutId = R.layout.activity_homeworklist, idFormat = "am_?")
public class HomeworkListActivity extends BaseActivity {

    @AutoInject
    TitleLightFragment titleFragment;
    // 数据
    @AutoInject
    SchoolApi requestMain;
    // 内部数据
    HomeworkListAdapter adapter;

    @AutoInject
    MyApplication app;

    @AutoInject
    SwipeMenuListView listView;

    @AutoInject
    SpringView springView;
    /**
     * Pages are numbered from 1; pageIndex holds the page last requested, e.g. after one refresh
     * and two load-mores it is 3.
     */
    final int firstPage = 1;
    int pageIndex = firstPage;

    @AutoInject
    LinearLayout emptyLayout;

    @AutoInject
    TextView titleView1, titleView2, titleView3, titleView4, titleView5, sendView;

    @AutoInject
    UserSession appRunData;

    @Override
    protected void initialize() {

        setStatus(-1, true);
        titleFragment.getBackView().setVisibility(View.GONE);
        titleFragment.getOkView().getPaint().setFakeBoldText(true);
        titleFragment.getOkView().setText("布置");
        titleFragment.getTitleView().setText("作业");

        titleView1.setText("您还没有发布过回家作业");
        titleView2.setText("发送作业到家长手机");
        titleView3.setText("家长APP、微信将收到作业信息");
        titleView4.setText("批改学生作业");
        titleView5.setText("学生家长可提交作业，您可以在线批阅");

        sendView.setText("布置新作业");

        titleFragment.getOkView().setVisibility(View.VISIBLE);
        // Opens HomeNoticeActivity with request code 1; onActivityResult reloads from the first
        // page when that screen comes back with RESULT_OK.
        titleFragment.getOkView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent it = new Intent(HomeworkListActivity.this, HomeNoticeActivity.class);

                startActivityForResult(it, 1);

            }
        });
        sendView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The empty-state button reuses the title action's click path, so both open the
                // same screen with the same request code.
                titleFragment.getOkView().performClick();

            }
        });

        adapter = new HomeworkListAdapter(this, new ArrayList<ClassMessage>());
        listView.setAdapter(adapter);

        adapter.setDeleteListener(new ClassNoticeAdapter.OnItemDeleteListener() {

            @Override
            public void onItemDelete(int pos) {

                // Items reach the adapter only through loadData, which stamps each message with
                // type "1", so the flag passed below is true for every row deleted here.
                final ClassMessage msg = (ClassMessage) adapter.getItem(pos);

                requestMain.deleteHomeworkOrNotice(HomeworkListActivity.this, msg.getGuid(), !StringUtils.equals("2",
                        msg.getType()), new DialogLoadingHandler<BaseObjResult<String>>() {

                    @Override
                    public void postResult(ZWResult<BaseObjResult<String>> result) {

                        // On a failed response nothing is removed. On success the row is dropped
                        // locally without reloading the page, and the empty state is rechecked so
                        // deleting the last row shows emptyLayout.
                        if (result.bodyObj.isSuccess()) {
                            CommonUtil.showToast(HomeworkListActivity.this, result.bodyObj.getMsg());

                            adapter.removeMessage(msg);
                            updateEmptyState();

                        }

                    }
                });

            }
        });

        // Horizontal two-colour gradient whose 6 dp corners are converted to pixels with
        // app.density.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] {
                        Color.parseColor("#9190F8"), Color.parseColor("#7475EF")
                });

        gradientDrawable.setCornerRadius(6 * app.density);
        sendView.setBackground(gradientDrawable);

        loadData(true);

    }

    @Override
    protected void addListener() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 获取信息详情

                requestMain.getMessageDetail(HomeworkListActivity.this,
                        ((ClassMessage) adapter.getItem(position)).getGuid(),
                        new DialogLoadingHandler<BaseObjResult<ClassMessage>>() {

                            @Override
                            public void postResult(ZWResult<BaseObjResult<ClassMessage>> result) {

                                Intent it = new Intent(HomeworkListActivity.this,
                                        MsgDetailActivity.class);

                                // Joins the class names with commas, e.g. classes A and B give
                                // "A,B", and stores the result as classname on the detail before
                                // passing it on. Without a class list, classname is left as
                                // returned.
                                if (result.bodyObj.getData().getClassList() != null) {

                                    // 把班级名称拼接后填充

                                    StringBuffer namebuffer = new StringBuffer();

                                    for (EvaClassInfo clf : result.bodyObj.getData()
                                            .getClassList()) {

                                        if (namebuffer.length() > 0)
                                            namebuffer.append(",");
                                        namebuffer.append(clf.getName());

                                    }
                                    result.bodyObj.getData().setClassname(namebuffer.toString());
                                }

                                it.putExtra("info", result.bodyObj.getData());

                                startActivity(it);

                            }
                        });

            }
        });

        // Pull-down maps to loadData(true), which reloads page 1; pull-up maps to loadData(false),
        // which appends the next page.
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {

            @Override
            public void onRefresh() {
                loadData(true);
            }

            @Override
            public void onLoadmore() {
                loadData(false);

            }
        });

        springView.setHeader(new RefreshHeader(this));
        springView.setFooter(new LoadMoreFooter(this));

    }

    /**
     * Moves pageIndex first and then requests that page. A refresh resets it to 1 and replaces the
     * adapter data; a load-more advances it by one and appends.
     */
    private void loadData(final boolean refresh) {

        if (refresh) {
            pageIndex = firstPage;
        } else {
            pageIndex++;
        }

        requestMain.getHomeworkList(this, pageIndex,
                new DialogLoadingHandler<BaseObjResult<List<ClassMessage>>>() {

                    @Override
                    public void postResult(ZWResult<BaseObjResult<List<ClassMessage>>> result) {

                        // Called before any checks so the refresh or load-more indicator stops
                        // even when the response is rejected below.
                        springView.onFinishFreshAndLoad();

                        // A failed or empty-bodied page undoes a load-more step and leaves the
                        // list and empty state unchanged. For example, pageIndex goes from 3 to 4
                        // for the request and back to 3, so the next pull asks for page 4 again.
                        if (!result.bodyObj.isSuccess() || result.bodyObj.getData() == null) {
                            if (!refresh) {
                                pageIndex--;
                            }
                            return;
                        }

                        for (ClassMessage msg : result.bodyObj.getData()) {

                            // Every loaded message is marked type "1", which the delete call
                            // relies on.
                            msg.setType("1");

                        }

                        if (refresh) {
                            adapter.setData(result.bodyObj.getData());
                        } else {
                            adapter.addData(result.bodyObj.getData());
                        }

                        updateEmptyState();

                    }

                    @Override
                    public void postError(ZWResult<BaseObjResult<List<ClassMessage>>> result,
                            Exception e) {
                        // Errors get the same load-more rollback as a rejected page, and the
                        // indicator is stopped after the base handler runs.
                        super.postError(result, e);
                        if (!refresh) {
                            pageIndex--;
                        }
                        springView.onFinishFreshAndLoad();
                    }

                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 刷新列表
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Only request code 1, the assign screen, triggers a reload, and only when it reports
            // success.
            loadData(true);
        }
    }

    /**
     * Shows emptyLayout instead of springView when the adapter's data source is empty or null, and
     * the list otherwise.
     */
    private void updateEmptyState() {

        if (CollectionUtils.isEmpty(adapter.getDataSource())) {

            springView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

        } else {
            springView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

}
