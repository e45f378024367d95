/*
 * Installed once as the process-wide default uncaught-exception handler; getInstance captures the
 * handler present before it, and uncaughtException logs the crash and then forwards it there so
 * the usual crash handling still happens.
 */
package cn.quanelia.base.exception;

import android.content.Context;

import cn.quanelia.base.util.ZWLogger;

/**
 * The default uncaught-exception handler: logs the crash, then hands it to the handler installed
 * before.
 */
public class ZWAppException implements Thread.UncaughtExceptionHandler {

	private static ZWAppException instance;

	private final Thread.UncaughtExceptionHandler previous;

	private ZWAppException(Thread.UncaughtExceptionHandler previous) {
		this.previous = previous;
	}

	public static synchronized ZWAppException getInstance(Context ctx) {
		if (instance == null) {
			instance = new ZWAppException(Thread.getDefaultUncaughtExceptionHandler());
			Thread.setDefaultUncaughtExceptionHandler(instance);
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ZWLogger.e(this, "线程" + thread.getName() + "异常退出", ex);
		// With no previous handler, only the log is written.
		if (previous != null)
			previous.uncaughtException(thread, ex);
	}
}
