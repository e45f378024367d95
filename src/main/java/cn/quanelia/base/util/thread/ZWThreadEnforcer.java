/*
 * Posts runnables to the main looper's queue from any thread; the delay is in milliseconds.
 */
package cn.quanelia.base.util.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class ZWThreadEnforcer {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public void enforceMainThreadDelay(Runnable runnable, long delayMillis) {
		handler.postDelayed(runnable, delayMillis);
	}
}
