/*
 * Base activity whose final onCreate runs a fixed startup order: exception handler, package name
 * cache, registration with the application's activity manager, task list, layout, injection, then
 * the subclass hooks initialize and addListener. Async tasks are tracked in taskList and cancelled
 * in onDestroy. When the Controller annotation asks for it, the network receiver is registered in
 * onResume and removed in onPause. As an Observer it relays ModelObservable changes to
 * notifyObserver.
 */
package cn.quanelia.base.ui;

import android.app.Application;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.quanelia.base.ModelObservable;
import cn.quanelia.base.ZWApplication;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.exception.ZWAppException;
import cn.quanelia.base.ui.inject.Injector;
import cn.quanelia.base.util.ZWLogger;
import cn.quanelia.base.util.net.ZWNetChangeObserver;
import cn.quanelia.base.util.net.ZWNetWorkUtil;
import cn.quanelia.base.util.net.ZWNetworkStateReceiver;
import cn.quanelia.base.util.rest.ZWAsyncTask;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

public abstract class ZWCompatActivity extends AppCompatActivity implements ZWNetChangeObserver, Observer {
    /**
     * Static, so the first activity created fills it and every later one reuses it.
     */
    private static String packageName = null;
    protected Controller mController;

    private String activityName;

    /**
     * Null unless ZWApplication.isLoadRestRequest is true at creation; a HashSet when same
     * requests are intercepted, otherwise a LinkedList.
     */
    private Collection<ZWAsyncTask<?>> taskList;

    protected abstract void initialize();

    protected abstract void addListener();

    public abstract void notifyObserver(Object data, Object o);

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZWAppException.getInstance(this);

        if (packageName == null)
            packageName = this.getPackageName();
        activityName = this.getClass().getSimpleName();

        Application application = getApplication();
        if (application instanceof ZWApplication) {
            ((ZWApplication) application).mActivityManager.pushActivity(this);
        }

        if (ZWApplication.isLoadRestRequest) {
            this.taskList = ZWApplication.isInterceptSameRequest ? new HashSet<ZWAsyncTask<?>>()
                    : new LinkedList<ZWAsyncTask<?>>();
        }

        // The layout is set before injection and the subclass hooks, so they run against the
        // content view.
        this.onBaseCreate(savedInstanceState);
        Injector.instance().injectValue(this, this);
        this.initialize();
        this.addListener();
    }

    protected void onBaseCreate(Bundle savedInstanceState) {
        mController = this.getClass().getAnnotation(Controller.class);
        try {
            // Integer.MIN_VALUE in layoutId means the annotation names no layout; otherwise, for
            // example, LoginActivity lower-cases to loginactivity and uses the layout login.
            if (mController != null && Integer.MIN_VALUE != mController.layoutId())
                setContentView(mController.layoutId());
            else
                // fall back to the layout named after the activity, without the "activity" part
                setContentView(getResources().getIdentifier(activityName.toLowerCase().replace("activity", ""), "layout", packageName));
        } catch (Exception e) {
            // A failure while setting the layout is logged with the activity name rather than
            // ending onCreate.
            ZWLogger.printLog(activityName, "Activity名称:" + activityName + "加载布局失败!");
            e.printStackTrace();
        }
    }

    private int getIdValueIntoR(String strName) {
        return getResources().getIdentifier(strName, "id", packageName);
    }

    /**
     * No-op network callbacks for subclasses to override.
     */
    @Override
    public void onConnect(ZWNetWorkUtil.NetType type) {

    }

    @Override
    public void onDisConnect() {

    }

    @Override
    public final void update(Observable observable, Object data) {
        if (observable instanceof ModelObservable) {
            ModelObservable modelObservable = (ModelObservable) observable;
            this.notifyObserver(modelObservable.getData(), data);
            modelObservable.setData(data);
        }
    }

    /**
     * With interception on, a task equal to one already held is refused with false; false is also
     * returned when rest requests are not loaded.
     */
    public boolean addTask(ZWAsyncTask<?> task) {
        if (!ZWApplication.isInterceptSameRequest) {
            this.taskList.add(task);
            return true;
        }

        if (ZWApplication.isLoadRestRequest) {
            boolean hasTask = false;
            // Duplicates are judged by ZWAsyncTask.equals through this linear scan.
            for (ZWAsyncTask<?> atask : taskList) {
                hasTask = atask.equals(task);
                if (hasTask)
                    break;
            }

            if (hasTask) {
                ZWLogger.printLog(this, "任务:" + task.getTaskGuid() + "已经存在了,不能再执行!");
                return false;
            }
            this.taskList.add(task);
            return true;
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so the receiver is registered only while the
        // activity is resumed.
        if (mController != null && mController.isMonitorNetwork())
            ZWNetworkStateReceiver.registerNetworkStateReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mController != null && mController.isMonitorNetwork())
            ZWNetworkStateReceiver.unRegisterNetworkStateReceiver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Application application = getApplication();
        if (application instanceof ZWApplication) {
            ((ZWApplication) application).mActivityManager.popActivity(this);
        }

        // Cancels tracked tasks so they do not keep running for a destroyed activity.
        clearTaskList();
    }

    public void clearTaskList() {
        // the task list only exists when rest requests are loaded
        if (taskList == null)
            return;
        // Null entries are skipped.
        for (ZWAsyncTask<?> task : taskList) {
            if (task != null)
                task.cancel(true);
        }
        this.taskList.clear();
    }

    public void removeTask(ZWAsyncTask<?> task) {
        // Guarded because taskList exists only when rest requests are loaded.
        if (ZWApplication.isLoadRestRequest) {
            this.taskList.remove(task);
        }
    }
}
