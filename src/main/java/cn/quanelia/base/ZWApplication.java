/*
 * Application entry point: onCreate sets up the Injector with this application and then installs
 * the crash-logging handler, and each application instance owns one activity manager.
 */
package cn.quanelia.base;

import android.app.Application;

import cn.quanelia.base.exception.ZWAppException;
import cn.quanelia.base.ui.inject.Injector;

public class ZWApplication extends Application {

	/**
	 * Activities keep their rest tasks (addTask/removeTask) when true.
	 */
	public static boolean isLoadRestRequest = true;

	/**
	 * A task equal to one an activity already runs is rejected when true.
	 */
	public static boolean isInterceptSameRequest = false;

	public ZWActivityManager mActivityManager = new ZWActivityManager();

	@Override
	public void onCreate() {
		super.onCreate();
		Injector.instance().init(this);
		ZWAppException.getInstance(this);
	}
}
