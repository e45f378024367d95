/*
 * Lists the messages of one type, where the type and title come from a ClassMessage passed as the
 * "info" extra. Pages load through loadMessages, which a pull-down restarts from page 1 and a
 * pull-up extends by one page. Rows with a positive view type get a swipe delete item. That item
 * calls one of two delete requests depending on the message's type code and removes the row on
 * success. When the passed message's read count is 0, the screen also asks the server to mark it
 * read.
 */
package com.torsalix.school.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.adapter.MsgByTypeAdapter;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.custom.footer.LoadMoreFooter;
import com.torsalix.school.custom.footer.RefreshHeader;
import com.torsalix.school.custom.swipelistview.SwipeMenu;
import com.torsalix.school.custom.swipelistview.SwipeMenuCreator;
import com.torsalix.school.custom.swipelistview.SwipeMenuItem;
import com.torsalix.school.custom.swipelistview.SwipeMenuListView;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.ClassMessage;
import com.torsalix.school.ui.fragment.TitleLightFragment;
import com.torsalix.school.util.CommonUtil;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 消息类型子列表
 */
@Controller(layoutId = R.layout.activity_msgbytype, idFormat = "am_?")
public class MsgByTypeActivity extends BaseActivity {

    @AutoInject
    TitleLightFragment titleFragment;

    @AutoInject
    SwipeMenuListView listView;
    @AutoInject
    SpringView springView;

    MsgByTypeAdapter adapter;
    ClassMessage classMessage;

    @AutoInject
    SchoolApi requestMain;


    /**
     * Last page requested; loadMessages moves it before each request and steps it back if a
     * load-more fails.
     */
    int pageIndex = 1;

    @AutoInject
    UserSession appRunData;

    @Override
    protected void initialize() {
        setStatus(-1, true);

        classMessage = (ClassMessage) getIntent().getSerializableExtra("info");

        titleFragment.getTitleView().setText(classMessage.getTypeDesc());

        adapter = new MsgByTypeAdapter(this, new ArrayList<ClassMessage>());
        listView.setAdapter(adapter);

        // Runs before the read-marking request below; the two requests are independent.
        loadMessages(true);

        if (classMessage.getReadcnt() == 0) {
            // The result is ignored; the request only updates read state on the server.
            requestMain.markMessagesRead(this, classMessage.getGuid(), new DialogLoadingHandler<BaseObjResult<String>>() {
                @Override
                public void postResult(ZWResult<BaseObjResult<String>> response) {

                }
            });
        }
    }

    @Override
    protected void addListener() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Only rows whose view type is above 0 get the red delete item; for others the
                // menu is left empty so nothing can be swiped open.
                if (menu.getViewType() > 0) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(MsgByTypeActivity.this);
                    deleteItem.setDirection(2);
                    deleteItem.setTitle("删除");
                    deleteItem.setWidth(150);
                    deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.app_red)));
                    deleteItem.setTitleColor(Color.WHITE);
                    deleteItem.setTitleSize(15);
                    menu.addMenuItem(deleteItem);
                } else {
                    menu.getMenuItems().clear();
                }
            }
        };

        listView.setOnMenuItemClickListener(new SwipeMenuListView.MenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                final ClassMessage message = (ClassMessage) adapter.getItem(position);
                // Type codes "5", "6", "20" and "13" are deleted through deleteCenterMessage;
                // every other type uses deleteHomeworkOrNotice.
                if (StringUtils.equals("5", message.getType())
                        || StringUtils.equals("6", message.getType())
                        || StringUtils.equals("20", message.getType())
                        || StringUtils.equals("13", message.getType())) {
                    requestMain.deleteCenterMessage(MsgByTypeActivity.this, message.getGuid(), new DialogLoadingHandler<BaseObjResult<String>>() {
                        @Override
                        public void postResult(ZWResult<BaseObjResult<String>> response) {
                            if (response.bodyObj.isSuccess()) {
                                CommonUtil.showToast(MsgByTypeActivity.this, response.bodyObj.getMsg());
                                // The row leaves the list only after the server reports success; a
                                // failed delete leaves it in place.
                                adapter.removeMessage(message);
                            }
                        }
                    });
                } else {
                    // The boolean argument is false only for type "2" and true for all other types
                    // reaching this branch.
                    requestMain.deleteHomeworkOrNotice(MsgByTypeActivity.this, message.getGuid(), !StringUtils.equals("2", message.getType()), new DialogLoadingHandler<BaseObjResult<String>>() {
                        @Override
                        public void postResult(ZWResult<BaseObjResult<String>> response) {
                            if (response.bodyObj.isSuccess()) {
                                CommonUtil.showToast(MsgByTypeActivity.this, response.bodyObj.getMsg());
                                adapter.removeMessage(message);
                            }
                        }
                    });
                }

                return false;
            }
        });
        listView.setMenuCreator(creator);


        springView.setType(SpringView.Type.FOLLOW);
        // onRefresh() reloads from page 1; onLoadmore() requests the next page.
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                loadMessages(true);
            }

            @Override
            public void onLoadmore() {
                loadMessages(false);
            }
        });
        springView.setHeader(new RefreshHeader(this));
        springView.setFooter(new LoadMoreFooter(this));
    }

    /**
     * Moves the page counter before requesting: refresh resets it to 1, and load-more increments
     * it, e.g. from 2 to 3.
     */
    private void loadMessages(final boolean refresh) {
        if (refresh) {
            pageIndex = 1;
        } else {
            pageIndex++;
        }
        requestMain.getMessagesByType(this, appRunData.getCurrentUser().getGuid(), classMessage.getType(), pageIndex, new DialogLoadingHandler<BaseObjResult<List<ClassMessage>>>() {
            @Override
            public void postResult(ZWResult<BaseObjResult<List<ClassMessage>>> response) {
                springView.onFinishFreshAndLoad();
                if (refresh) {
                    // Refresh replaces the adapter contents and load-more appends the new page to
                    // them.
                    adapter.setData(response.bodyObj.getData());
                } else {
                    adapter.addData(response.bodyObj.getData());
                }
            }

            // Also calls springView.onFinishFreshAndLoad() on failure, as the success path does, so both paths end
            // the same way.
            @Override
            public void postError(ZWResult<BaseObjResult<List<ClassMessage>>> response, Exception exception) {
                super.postError(response, exception);
                if (!refresh) {
                    // Undoes the increment so the next load-more asks for the same page again,
                    // e.g. from 3 back to 2.
                    pageIndex--;
                }
                springView.onFinishFreshAndLoad();
            }
        });
    }
}
