/*
 * The selected tab lives in the tab field, and every path branches on it: onTab recolors the four
 * labels and reloads, load picks the request for that tab, and the publish button picks the
 * editor. Each load replaces adapter with a new one of the tab's kind, and delete casts adapter by
 * the type of the item it removes. addListener ends by tapping the notice label, which sets the
 * first tab and starts the first load. The bus registration in initialize is paired with
 * unregister in onDestroy.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.annotation.Subscribe;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.ui.ZWBaseAdapter;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.adapter.SchoolNoticeAdapter;
import com.torsalix.school.adapter.VideoAdapter;
import com.torsalix.school.adapter.WKVideoAdapter;
import com.torsalix.school.adapter.WelcomeAdapter;
import com.torsalix.school.custom.DeleteDialog;
import com.torsalix.school.custom.swipelistview.SwipeMenu;
import com.torsalix.school.custom.swipelistview.SwipeMenuCreator;
import com.torsalix.school.custom.swipelistview.SwipeMenuItem;
import com.torsalix.school.custom.swipelistview.SwipeMenuListView;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.SchoolNotice;
import com.torsalix.school.entity.VideoInfo;
import com.torsalix.school.entity.WKVideoInfo;
import com.torsalix.school.entity.Welcome;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.ui.fragment.TitleLightFragment;
import com.torsalix.school.util.CommonUtil;

import java.util.List;

/**
 * What the class displays show, as the server holds it: school notices, welcome words, videos and
 * micro-lesson videos, one kind per tab. The title's button opens the editor of the shown kind;
 * rows of the adapter's second view type swipe open to delete. The editors post
 * EVENT_REFRESH_CLASSMANAGE after a save, and the shown list reloads.
 */
@Controller(layoutId = R.layout.activity_display_manager, idFormat = "adm_?")
public class DisplayManagerActivity extends BaseActivity {
    @AutoInject
    TitleLightFragment titleFragment;
    /**
     * All four labels share the onTab listener named here; onTab casts the tapped view back to
     * TextView and stores it in tab.
     */
    @AutoInject(clickSelector = "onTab")
    TextView noticeView, welcomeView, videoView, wkVideoView;
    @AutoInject
    SwipeMenuListView listView;
    @AutoInject
    SchoolApi requestMain;
    @AutoInject
    ZWEventBus bus;

    /**
     * Null until addListener's last call picks noticeView. Every branch compares it by identity,
     * so while null all comparisons fail and the micro-lesson branch is taken.
     */
    TextView tab;
    /**
     * Replaced whole on every load; delete casts it to the adapter type matching the removed item,
     * since that item was read from this adapter.
     */
    ZWBaseAdapter adapter;

    View.OnClickListener onTab = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tab = (TextView) v;
            // Highlights the tapped label in #4a85f0 and resets the other three to #333333;
            // comparison is by reference, so exactly one label is highlighted.
            for (TextView view : new TextView[]{noticeView, welcomeView, videoView, wkVideoView}) {
                view.setTextColor(view == tab ? Color.parseColor("#4a85f0") : Color.parseColor("#333333"));
            }
            // Runs after tab is set so load fetches the new tab's list; tapping the current tab
            // reloads it.
            load();
        }
    };

    @Override
    protected void initialize() {
        setStatus(-1, true);
        // Lets the bus call load on EVENT_REFRESH_CLASSMANAGE; onDestroy unregisters so events
        // stop reaching a destroyed screen.
        bus.register(this);
        titleFragment.setTitle("显示屏管理");
        // The title's ok button becomes the publish button, shown and labeled here.
        titleFragment.getOkView().setVisibility(View.VISIBLE);
        titleFragment.getOkView().setText("发布");
        titleFragment.getOkView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anything that is not the notice, welcome or video tab, a null tab included,
                // opens SendWKVideoActivity.
                Class<?> editor = tab == noticeView ? SendSchoolNoticeActivity.class
                        : tab == welcomeView ? SendWelcomeActivity.class
                        : tab == videoView ? SendVideoActivity.class : SendWKVideoActivity.class;
                startActivity(new Intent(DisplayManagerActivity.this, editor));
            }
        });
    }

    @Override
    protected void addListener() {
        listView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Only rows whose view type is above 0 get a delete item, so rows of type 0 show
                // no swipe menu.
                if (menu.getViewType() > 0) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(DisplayManagerActivity.this);
                    // The only menu item; the click listener reads neither index nor id, so any
                    // tap on the menu is treated as a delete.
                    deleteItem.setId(2);
                    deleteItem.setTitle("删除");
                    deleteItem.setWidth(150);
                    deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.app_red)));
                    deleteItem.setTitleColor(Color.WHITE);
                    deleteItem.setTitleSize(15);
                    menu.addMenuItem(deleteItem);
                }
            }
        });
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The item is captured when the menu is tapped, before the dialog shows, so the
                // dialog deletes that object.
                final Object item = adapter.getItem(position);
                DeleteDialog dialog = new DeleteDialog(DisplayManagerActivity.this);
                dialog.setListener(new DeleteDialog.DeleteListener() {
                    @Override
                    public void onDelete() {
                        delete(item);
                    }
                });
                // Nothing is deleted until the user confirms; onDelete then calls delete with the
                // captured item.
                dialog.show();
                return false;
            }
        });
        // Runs last, so the swipe menu and its listener are in place before any rows appear.
        onTab.onClick(noticeView);
    }

    @Override
    protected void onDestroy() {
        bus.unregister(this);
        super.onDestroy();
    }

    /**
     * Also run by the bus on EVENT_REFRESH_CLASSMANAGE, so an editor's save reloads whichever tab
     * is current.
     */
    @Subscribe(tag = "EVENT_REFRESH_CLASSMANAGE")
    public void load() {
        // One request per tab; each handler wraps r.bodyObj.getData() in a new adapter of that
        // tab's kind.
        if (tab == noticeView) {
            requestMain.loadSchoolNoticeList(this, new DialogLoadingHandler<BaseObjResult<List<SchoolNotice>>>() {
                @Override
                public void postResult(ZWResult<BaseObjResult<List<SchoolNotice>>> r) {
                    // The adapter is built in the response handler, so the old list stays on
                    // screen until the request answers.
                    show(new SchoolNoticeAdapter(DisplayManagerActivity.this, r.bodyObj.getData()));
                }
            });
        } else if (tab == welcomeView) {
            requestMain.loadWelcomes(this, new DialogLoadingHandler<BaseObjResult<List<Welcome>>>() {
                @Override
                public void postResult(ZWResult<BaseObjResult<List<Welcome>>> r) {
                    show(new WelcomeAdapter(DisplayManagerActivity.this, r.bodyObj.getData()));
                }
            });
        } else if (tab == videoView) {
            requestMain.loadVideos(this, new DialogLoadingHandler<BaseObjResult<List<VideoInfo>>>() {
                @Override
                public void postResult(ZWResult<BaseObjResult<List<VideoInfo>>> r) {
                    show(new VideoAdapter(DisplayManagerActivity.this, r.bodyObj.getData()));
                }
            });
        } else {
            requestMain.loadWkVideos(this, new DialogLoadingHandler<BaseObjResult<List<WKVideoInfo>>>() {
                @Override
                public void postResult(ZWResult<BaseObjResult<List<WKVideoInfo>>> r) {
                    show(new WKVideoAdapter(DisplayManagerActivity.this, r.bodyObj.getData()));
                }
            });
        }
    }

    void show(ZWBaseAdapter adapter) {
        // Stored before it is shown because delete later reads this field to drop a row.
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    /** The server deletes the entry (each kind has its call); then its adapter drops the row. */
    void delete(final Object item) {
        // One handler serves all four delete calls; when the server reports failure it shows the
        // server's message and the row stays.
        DialogLoadingHandler<BaseObjResult<String>> handler = new DialogLoadingHandler<BaseObjResult<String>>() {
            @Override
            public void postResult(ZWResult<BaseObjResult<String>> r) {
                if (!r.bodyObj.isSuccess()) {
                    CommonUtil.showToast(DisplayManagerActivity.this, r.bodyObj.getMsg());
                } else if (item instanceof SchoolNotice) {
                    ((SchoolNoticeAdapter) adapter).removeNotice((SchoolNotice) item);
                } else if (item instanceof Welcome) {
                    ((WelcomeAdapter) adapter).removeWelcome((Welcome) item);
                } else if (item instanceof VideoInfo) {
                    ((VideoAdapter) adapter).removeVideo((VideoInfo) item);
                } else {
                    ((WKVideoAdapter) adapter).removeVideo((WKVideoInfo) item);
                }
            }
        };
        // Chosen by the item's runtime type; anything not a notice, welcome or VideoInfo is cast
        // to WKVideoInfo. Deleting a Welcome, for example, calls deleteWelcome with its guid, and
        // on success the handler casts adapter to WelcomeAdapter and calls removeWelcome.
        if (item instanceof SchoolNotice) {
            requestMain.deleteSchoolNotice(this, ((SchoolNotice) item).getGuid(), handler);
        } else if (item instanceof Welcome) {
            requestMain.deleteWelcome(this, ((Welcome) item).getGuid(), handler);
        } else if (item instanceof VideoInfo) {
            requestMain.deleteVideo(this, ((VideoInfo) item).getGuid(), handler);
        } else {
            requestMain.deleteWkVideo(this, ((WKVideoInfo) item).getGuid(), handler);
        }
    }
}
