/*
 * Shows the paged list of notices with pull-to-refresh and load-more, and an empty-state layout
 * when there are none. The title's publish button opens HomeNoticeActivity with notice=true under
 * request code 1, and sendView just clicks that same button. A RESULT_OK return for code 1 reloads
 * from the first page. Tapping a row fetches the notice detail, shortens its class list into a
 * one-line summary and opens MsgDetailActivity with it. The adapter's delete callback removes the
 * notice on the server and then from the list. updateEmptyState runs after every load and delete.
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
public class NoticeListActivity extends BaseActivity {
    @AutoInject
    SwipeMenuListView listView;
    @AutoInject
    SchoolApi requestMain;
    ClassNoticeAdapter adapter;
    @AutoInject
    TitleLightFragment titleFragment;
    @AutoInject
    SpringView springView;
    @AutoInject
    UserSession appRunData;
    @AutoInject
    TextView sendView;
    @AutoInject
    MyApplication app;
    @AutoInject
    LinearLayout emptyLayout;

    final int firstPage = 1;
    /**
     * Page last requested; loadNotices resets it to firstPage, advances it for load-more and steps
     * it back when a load-more fails.
     */
    int pageIndex = firstPage;

    @Override
    protected void initialize() {
        setStatus(-1, true);
        titleFragment.getBackView().setVisibility(View.GONE);

        titleFragment.getTitleView().setText("通知");
        titleFragment.getOkView().getPaint().setFakeBoldText(true);
        titleFragment.getOkView().setText("发布");
        titleFragment.getOkView().setVisibility(View.VISIBLE);
        titleFragment.getOkView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NoticeListActivity.this, HomeNoticeActivity.class);
                intent.putExtra("notice", true);//发布通知
                // Request code 1 is the one onActivityResult checks before reloading.
                startActivityForResult(intent, 1);
            }
        });

        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the title button's click handler so both buttons open the publish screen
                // the same way.
                titleFragment.getOkView().performClick();
            }
        });

        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#9190F8"), Color.parseColor("#7475EF")});
        drawable.setCornerRadius(6 * app.density);
        sendView.setBackground(drawable);

        adapter = new ClassNoticeAdapter(this, new ArrayList<ClassMessage>());
        listView.setAdapter(adapter);
        adapter.setDeleteListener(new ClassNoticeAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDelete(int position) {
                final ClassMessage message = (ClassMessage) adapter.getItem(position);

                requestMain.deleteHomeworkOrNotice(NoticeListActivity.this, message.getGuid(), !StringUtils.equals("2", message.getType()), new DialogLoadingHandler<BaseObjResult<String>>() {
                    @Override
                    public void postResult(ZWResult<BaseObjResult<String>> response) {
                        if (response.bodyObj.isSuccess()) {
                            CommonUtil.showToast(NoticeListActivity.this, response.bodyObj.getMsg());
                            adapter.removeMessage(message);
                            // Re-checks emptiness after removal, so deleting the last notice swaps
                            // in the empty layout.
                            updateEmptyState();
                        }
                    }
                });
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClassMessage message = (ClassMessage) adapter.getItem(position);
                requestMain.getNoticeDetail(NoticeListActivity.this, message.getGuid(), new DialogLoadingHandler<BaseObjResult<ClassMessage>>() {
                    @Override
                    public void postResult(ZWResult<BaseObjResult<ClassMessage>> response) {
                        Intent intent = new Intent(NoticeListActivity.this, MsgDetailActivity.class);
                        // Builds a short class summary, e.g. classes A, B, C, D give "A，B...
                        // 共4个班级", two give "A，B" and one gives "A"; once the buffer holds a comma,
                        // the next class triggers the total and stops.
                        if (null != response.bodyObj.getData().getClassList()) {
                            StringBuffer classesBuffer = new StringBuffer();
                            for (EvaClassInfo evaClassInfo : response.bodyObj.getData().getClassList()) {
                                if (classesBuffer.toString().contains("，")){
                                    classesBuffer.append(String.format("... 共%d个班级", response.bodyObj.getData().getClassList().size()));
                                    break;
                                }
                                if (classesBuffer.length() > 0)
                                    classesBuffer.append("，");
                                classesBuffer.append(evaClassInfo.getName());
                            }
                            response.bodyObj.getData().setClassname(classesBuffer.toString());
                        }

                        // Passes the detail with the shortened class name.
                        intent.putExtra("info", response.bodyObj.getData());
                        startActivity(intent);
                    }
                });
            }
        });

        loadNotices(true);
    }

    @Override
    protected void addListener() {
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                loadNotices(true);
            }

            @Override
            public void onLoadmore() {
                loadNotices(false);
            }
        });
        springView.setHeader(new RefreshHeader(this));
        springView.setFooter(new LoadMoreFooter(this));
    }

    private void loadNotices(final boolean refresh) {
        if (refresh) {
            pageIndex = firstPage;
        } else {
            pageIndex++;
        }

        requestMain.getNoticeList(this, pageIndex, new DialogLoadingHandler<BaseObjResult<List<ClassMessage>>>() {
            @Override
            public void postResult(ZWResult<BaseObjResult<List<ClassMessage>>> response) {
                springView.onFinishFreshAndLoad();
                // Refresh replaces the list and load-more appends to it; either way
                // updateEmptyState then decides between the list and the empty layout.
                if (refresh) {
                    adapter.setData(response.bodyObj.getData());
                } else {
                    adapter.addData(response.bodyObj.getData());
                }
                updateEmptyState();
            }

            @Override
            public void postError(ZWResult<BaseObjResult<List<ClassMessage>>> response, Exception e) {
                super.postError(response, e);
                springView.onFinishFreshAndLoad();
                if (!refresh) {
                    // Undoes the increment so a retried load-more requests the same page.
                    pageIndex--;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads from the first page only when the publish screen for code 1 returned RESULT_OK.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadNotices(true);
        }
    }

    private void updateEmptyState() {
        // A null or empty data source hides the SpringView and shows emptyLayout; any data
        // reverses that.
        if (CollectionUtils.isEmpty(adapter.getDataSource())) {
            springView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            springView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }
}
