/*
 * Drives the first tab of the home screen: a pull-to-refresh list of class messages that supports
 * swipe-to-delete and is merged with local chat sessions, plus a startup fetch of school info and
 * a version check. onCreateView wires three shortcut buttons, creates the adapter, sets up the
 * list and calls loadStartupData; an update downloads the package and installs it only when its
 * signatures match the running app's. Every refresh or load-more goes through loadIndexData, which
 * builds classIds from the school tree once, and then loadMessagePage, which pages messages by
 * pageIndex. Local chat sessions from the database become type "2300" rows that are upserted into
 * the same adapter and sorted by time.
 */
package com.torsalix.school.ui.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.annotation.Subscribe;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.AppConfig;
import com.torsalix.school.app.LoginPrefs;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.adapter.IndexAdapter;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.custom.MsgQueryDialog;
import com.torsalix.school.custom.UpdateDialog;
import com.torsalix.school.custom.footer.LoadMoreFooter;
import com.torsalix.school.custom.footer.RefreshHeader;
import com.torsalix.school.custom.swipelistview.SwipeMenuCreator;
import com.torsalix.school.custom.swipelistview.SwipeMenu;
import com.torsalix.school.custom.swipelistview.SwipeMenuItem;
import com.torsalix.school.custom.swipelistview.SwipeMenuListView;
import com.torsalix.school.custom.swipelistview.SwipeMenuListView.OnMenuItemClickListener;
import com.torsalix.school.entity.AppVersion;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.ClassMessage;
import com.torsalix.school.entity.IndexMsgResult;
import com.torsalix.school.entity.SchoolTreeInfo;
import com.torsalix.school.socket.orm.ChatMessage;
import com.torsalix.school.socket.orm.DBDaoCenter;
import com.torsalix.school.socket.orm.SessionRecord;
import com.torsalix.school.ui.EvaMainActivity;
import com.torsalix.school.ui.HomeNoticeActivity;
import com.torsalix.school.ui.LeaveActivity;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.PackageUtils;
import com.liaoinstan.springview.widget.SpringView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.springframework.util.CollectionUtils;

/**
 * Fields marked AutoInject must be filled before onCreateView runs, because it uses the views, the
 * bus and the api without null checks.
 */
@Controller(idFormat = "main_?", layoutId = R.layout.main)
public class IndexFragment extends BaseFragment {
    @AutoInject
    RelativeLayout btn1View, btn2View, btn3View;
    @AutoInject
    SwipeMenuListView listView;
    @AutoInject
    SpringView springView;
    @AutoInject
    ZWEventBus bus;
    @AutoInject
    DBDaoCenter dbDaoCenter;
    @AutoInject
    SchoolApi rest;
    @AutoInject
    MyApplication app;
    @AutoInject
    LoginPrefs localData;
    @AutoInject
    UserSession appRunData;
    @AutoInject
    TextView btn3Tv, queryView;

    /**
     * Created lazily in the first progress callback, so completed cancels notification id 1 only
     * if a progress notification could have been shown.
     */
    NotificationManager notificationManager;
    /**
     * Last whole percent seen by the download progress callback; it starts at 1, not 0.
     */
    int lastProgress = 1;
    TextView loadingView;
    /**
     * Comma-separated ids of the school tree's leaves (classes), with a comma after each id. It
     * stays null until the school tree has loaded once, and it is reused after that.
     */
    StringBuffer classIds;
    /**
     * Created in onCreateView; getSessions checks it for null only inside its loop.
     */
    IndexAdapter adapter;

    /**
     * Runs only when a user is logged in. It sets a default label first, then sends two
     * independent requests: one updates the label and the cached start logo, the other may open
     * the update dialog.
     */
    void loadStartupData() {
        btn3Tv.setText("德育/点评");
        if (appRunData.getUser() != null) {
            rest.loadSchoolBaseInfo(getActivity(), appRunData.getUser().getSchoolid(), new DialogLoadingHandler<BaseObjResult<String>>() {

                @Override
                public void postResult(ZWResult<BaseObjResult<String>> result) {
                    // The start logo is saved trimmed, so a null logo is stored as an empty
                    // string; the image is preloaded only when the logo is non-empty.
                    appRunData.setLastResult(result.bodyObj);
                    localData.setStartLogo(StringUtils.trimToEmpty(result.bodyObj.getStartlogo()));
                    if (StringUtils.isNotEmpty(result.bodyObj.getStartlogo())) {
                        cn.quanelia.base.imageLoader.core.ImageLoader.getInstance().loadImage(result.bodyObj.getStartlogo(), null);
                    }
                    // Replaces the default label with the server's title; a null title leaves the
                    // label empty.
                    btn3Tv.setText(StringUtils.trimToEmpty(result.bodyObj.getReviewtitle()));
                }
            });
            rest.checkAppVersion(getActivity(), appRunData.getUser().getSchoolid(), new DialogLoadingHandler<BaseObjResult<AppVersion>>() {

                @Override
                public void postResult(final ZWResult<BaseObjResult<AppVersion>> result) {
                    // Nothing happens when the request fails or returns no version data.
                    if (result.bodyObj.isSuccess()) {
                        if (result.bodyObj.getData() == null) {
                            return;
                        }
                        // NumberUtils.toInt turns a non-numeric version into 0, so such a version
                        // never prompts. With installed version 12, a server version of "13" opens
                        // the dialog, while "12" or "abc" does not.
                        if (CommonUtil.getAppVersion(getContext()) < NumberUtils.toInt(result.bodyObj.getData().getVersion())) {
                            final UpdateDialog dialog = new UpdateDialog(getActivity());
                            dialog.setVersion(result.bodyObj.getData().getVersion(), new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // Any earlier copy is removed so the download writes a fresh
                                    // file at the fixed path.
                                    final File file = new File(AppConfig.getDirectory("update"), "school.apk");
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    // downloadFile only builds the task; the start() call at the
                                    // end of this chain begins the download.
                                    downloadFile(result.bodyObj.getData().getUrl(), file.getPath(), new FileDownloadListener() {
                                        @Override
                                        protected void completed(BaseDownloadTask task) {
                                            // The package is installed only when its signatures
                                            // match the running app's; the notification is
                                            // cancelled either way.
                                            if (hasSameSigner(file.getPath())) {
                                                PackageUtils.install(getContext(), file.getPath());
                                            }
                                            if (notificationManager != null) {
                                                notificationManager.cancel(1);
                                            }
                                        }

                                        @Override
                                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                            // Percent as a float: 512 of 2048 bytes gives 25.0. A
                                            // zero totalBytes makes the float division yield
                                            // Infinity or NaN rather than throw.
                                            float progress = soFarBytes * 100.0f / totalBytes;
                                            if (notificationManager == null) {
                                                notificationManager =
                                                        (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                            }
                                            // A notification is posted only when the whole percent
                                            // changes and the previous percent is a multiple of 5.
                                            // Going from 25 to 26 posts 26; going from 24 to 25
                                            // posts nothing.
                                            if (lastProgress != (int) progress) {
                                                if (lastProgress % 5 == 0) {
                                                    CommonUtil.showNotification(getContext(), notificationManager, (int) progress, 1);
                                                }
                                            }
                                            lastProgress = (int) progress;
                                        }

                                        @Override
                                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                        }

                                        @Override
                                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                        }

                                        @Override
                                        protected void warn(BaseDownloadTask task) {
                                        }

                                        @Override
                                        protected void error(BaseDownloadTask task, Throwable e) {
                                        }
                                    }).start();
                                }
                            });
                            dialog.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns false when the archive cannot be parsed, carries no signatures, or the running
     * package is not found; otherwise it compares the two signature sets.
     */
    private boolean hasSameSigner(String apkPath) {
        Context context = getContext();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same count and order of signatures, and compares each pair
            // with Signature.equals.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns an unstarted task, so the caller must call start(). The false flag makes path the
     * target file rather than a directory, and a failed download is retried up to 30 times.
     */
    BaseDownloadTask downloadFile(String url, String path, FileDownloadListener listener) {
        return FileDownloader.getImpl().create(url).setPath(path, false).setAutoRetryTimes(30).setCallbackProgressTimes(300).setMinIntervalUpdateSpeed(400).setListener(listener);
    }

    /**
     * Each time the bus posts this tag, the leave screen is opened again.
     */
    @Subscribe(tag = "EVENT_CLOSE_LEAVE_ACTIVITY")
    public void leaveComplete() {
        startActivity(new Intent(getContext(), LeaveActivity.class));
    }

    /**
     * The bus event and onResume both reload the list from the first page.
     */
    @Subscribe(tag = "EVENT_REFRESH_INDEX")
    public void requestIndexData() {
        loadIndexData(true);
    }

    /**
     * Depth-first walk. A node with a non-null children list is never collected itself, only its
     * leaves. An empty children list adds nothing. Leaves 3 then 7 give "3,7,". classIds must be
     * non-null before calling.
     */
    void collectClassIds(List<SchoolTreeInfo> schoolTreeInfos) {
        for (SchoolTreeInfo schoolTreeInfo : schoolTreeInfos) {
            if (schoolTreeInfo.getChildren() != null) {
                collectClassIds(schoolTreeInfo.getChildren());
            } else {
                classIds.append(schoolTreeInfo.getId());
                classIds.append(",");
            }
        }
    }

    /**
     * The school tree is requested only while classIds is null. After that the cached ids, or the
     * ones set in onActivityResult, are used.
     */
    private void loadIndexData(final boolean refresh) {
        if (classIds == null) {
            rest.loadSchoolTree(getActivity(), new DialogLoadingHandler<List<SchoolTreeInfo>>() {
                @Override
                public void postResult(ZWResult<List<SchoolTreeInfo>> result) {
                    // The buffer is created before the walk because collectClassIds appends into
                    // it.
                    classIds = new StringBuffer();
                    collectClassIds(result.bodyObj);
                    // The message request waits until the tree has filled classIds, because
                    // loadMessagePage reads it.
                    loadMessagePage(refresh);
                }
            });
        } else {
            loadMessagePage(refresh);
        }

    }

    /**
     * pageIndex holds the page last requested. Refresh resets it to 1, load-more increments it
     * before the request, and a failed load-more rolls it back.
     */
    final int firstPage = 1;
    int pageIndex = firstPage;

    /**
     * Requires classIds to be non-null. A refresh also asks for the circle's unread count and
     * rebuilds the list, while load-more appends the next page.
     */
    void loadMessagePage(final boolean refresh) {
        if (refresh) {
            pageIndex = firstPage;
            rest.loadCircleMessageCount(getActivity(), appRunData.getUser().getGuid(), new DialogLoadingHandler<BaseObjResult<String>>() {
                @Override
                public void postResult(ZWResult<BaseObjResult<String>> result) {
                    if (result.bodyObj.getCnt() > 0) {
                        // Only positive counts are posted; IndexMainFragment's BaseObjResult
                        // subscriber uses them to show its badge.
                        bus.post(result.bodyObj);
                    }
                }
            });
        } else {
            pageIndex += 1;
        }
        rest.loadIndexMessages(getActivity(), classIds.toString(), pageIndex, new DialogLoadingHandler<IndexMsgResult<List<ClassMessage>,List<ClassMessage>>>() {
            @Override
            public void postResult(ZWResult<IndexMsgResult<List<ClassMessage>,List<ClassMessage>>> result) {
                // Stopping the spring animation before checking the data ends it even for an empty
                // page.
                springView.onFinishFreshAndLoad();
                // An empty page changes nothing, even on refresh, so the current list stays on
                // screen.
                if (!CollectionUtils.isEmpty(result.bodyObj.getData())) {
                    if (refresh) {
                        // Pinned messages are flagged istop and set first, and the regular page is
                        // appended after them; when there are no pinned messages the list is
                        // cleared first.
                        if (!CollectionUtils.isEmpty(result.bodyObj.getTopinfo())) {
                            for (ClassMessage message : result.bodyObj.getTopinfo()) {
                                message.setIstop(true);
                            }
                            adapter.setData(result.bodyObj.getTopinfo());
                        }else {
                            adapter.clearData();
                        }
                        adapter.addData(result.bodyObj.getData());
                        // Chat sessions are merged back in because the list was just rebuilt from
                        // server data.
                        getSessions(null);
                    } else {
                        adapter.addData(result.bodyObj.getData());
                    }
                }
            }

            @Override
            public void postError(ZWResult<IndexMsgResult<List<ClassMessage>,List<ClassMessage>>> result, Exception ex) {
                // Only load-more rolls back. If the request for page 3 fails, pageIndex returns to
                // 2, so the next load-more asks for page 3 again.
                if (!refresh) {
                    pageIndex -= 1;
                }
                springView.onFinishFreshAndLoad();
            }
        });
    }

    /**
     * Sets up the swipe menu, the query dialog, the delete handler and the refresh hooks;
     * onCreateView calls it after the adapter exists.
     */
    protected void setupViews() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu swipeMenu) {
                // The delete item is added only when getItemCount is positive; otherwise the
                // menu's items are cleared so no action shows.
                if (swipeMenu.getItemCount() > 0) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                    deleteItem.setId(2);
                    deleteItem.setTitle("删除");
                    deleteItem.setWidth(150);
                    deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.app_red)));
                    deleteItem.setTitleColor(Color.WHITE);
                    deleteItem.setTitleSize(15);
                    swipeMenu.addMenuItem(deleteItem);
                } else {
                    swipeMenu.getMenuItems().clear();
                }
            }
        };
        queryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MsgQueryDialog dialog = new MsgQueryDialog(getContext());
                // The dialog gets the adapter's current data, including pinned messages and
                // session rows.
                dialog.setMessages(adapter.getDataSource());
                dialog.show();
            }
        });
        listView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The message is captured before any request, so the callback removes that same
                // object even if positions shift in the meantime.
                final ClassMessage message = (ClassMessage) adapter.getItem(position);
                // Types 5, 6, 20 and 13 are deleted through deleteCenterMessage. Type 2300, a local chat
                // session built in getSessions, is deleted locally without a request. All other
                // types go through deleteHomeworkOrNotice.
                if (StringUtils.equals("5", message.getType()) || StringUtils.equals("6", message.getType()) || StringUtils.equals("20", message.getType()) || StringUtils.equals("13", message.getType())) {
                    rest.deleteCenterMessage(getActivity(), message.getGuid(), new DialogLoadingHandler<BaseObjResult<String>>() {
                        @Override
                        public void postResult(ZWResult<BaseObjResult<String>> result) {
                            if (result.bodyObj.isSuccess()) {
                                CommonUtil.showToast(getContext(), result.bodyObj.getMsg());
                                adapter.removeMessage(message);
                            }
                        }
                    });
                }else if (StringUtils.equals("2300", message.getType())){
                    dbDaoCenter.deleteSessionById(((ClassMessage) adapter.getItem(position)).getGuid());
                    adapter.removeMessage(message);
                }else {
                    // The third argument is true for every type except "2".
                    rest.deleteHomeworkOrNotice(getActivity(), message.getGuid(), !StringUtils.equals("2", message.getType()), new DialogLoadingHandler<BaseObjResult<String>>() {
                        @Override
                        public void postResult(ZWResult<BaseObjResult<String>> result) {
                            if (result.bodyObj.isSuccess()) {
                                CommonUtil.showToast(getContext(), result.bodyObj.getMsg());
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
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Both hooks go through loadIndexData, so the school tree is fetched first if
                // classIds is still null.
                loadIndexData(true);
            }

            @Override
            public void onLoadmore() {
                loadIndexData(false);
            }
        });
        springView.setHeader(new RefreshHeader(getContext()));
        springView.setFooter(new LoadMoreFooter(getContext()));
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Pairs with the register call in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    /**
     * Registers on the bus before anything else. The adapter is created before setupViews and
     * loadStartupData, whose listeners and callbacks read it.
     */
    @Override
    public void onCreateView(Bundle savedInstanceState) {
        bus.register(this);
        loadingView = new TextView(getContext());
        loadingView.setText("正在加载...");
        loadingView.setTextColor(getResources().getColor(R.color.main_timecolor));
        loadingView.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        loadingView.setLayoutParams(layoutParams);
        btn1View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), HomeNoticeActivity.class);

                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(intent, 1);
            }
        });
        btn3View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), EvaMainActivity.class);

                startActivity(intent);
            }
        });
        btn2View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LeaveActivity.class);
                startActivity(intent);
            }
        });
        adapter = new IndexAdapter(getContext(), new ArrayList<ClassMessage>());
        listView.setAdapter(adapter);
        setupViews();
        loadStartupData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the first page and merges sessions now; they are merged again when
        // the refresh result arrives.
        requestIndexData();
        getSessions(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Replaces the class ids with the "display" extra from HomeNoticeActivity. A null
        // classIds is created here first.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (classIds == null) {
                classIds = new StringBuffer();
            }
            classIds.delete(0, classIds.length());
            classIds.append(data.getStringExtra("display"));
            loadIndexData(true);
        }

    }

    @Subscribe(tag = "EVENT_CLOSE_MAIN_ACTIVITY")
    public void close() {
    }

    /**
     * True when the adapter holds at least one row of any kind: pinned, server or session.
     */
    public boolean hasData() {
        return !CollectionUtils.isEmpty(adapter.getDataSource());
    }

    /**
     * Subscribed without a tag, so every posted ChatMessage triggers it. The argument is ignored
     * and all session records of the current user are read again. Each record becomes a type
     * "2300" row keyed by the session id.
     */
    @Subscribe
    public void getSessions(ChatMessage chatMessage) {
        List<SessionRecord> sessionMessages = dbDaoCenter.getSessionMessage(appRunData.getUser().getGuid());
        if (!CollectionUtils.isEmpty(sessionMessages)) {
            for (SessionRecord sessionRecord : sessionMessages) {
                ClassMessage message = new ClassMessage();
                message.setType("2300");
                message.setGuid(sessionRecord.getId());
                message.setAddusername(sessionRecord.getSessionName());
                message.setNotice(sessionRecord.getMessage());
                message.setSelkey(sessionRecord.getId());
                message.setTeachpic(sessionRecord.getHeadPic());
                message.setAddtime(CommonUtil.convertTimeMillToFormat(sessionRecord.getReceiveTime(), "yyyy-MM-dd HH:mm:ss"));
                // receiveTime must be a numeric millisecond string; otherwise Long.parseLong
                // throws NumberFormatException.
                message.setTimeMill(Long.parseLong(sessionRecord.getReceiveTime()));
                message.setReadcnt(sessionRecord.getCnt());
                if (adapter != null)
                adapter.upsertMessage(message);
            }
            // The list is sorted only when at least one session record exists.
            adapter.sortByTime();
        }
    }
}
