/*
 * Keeps the live activities in the order they were pushed; both methods lock the instance, and
 * popping removes the first equal entry, doing nothing when the activity is absent.
 */
package cn.quanelia.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of the activities alive, pushed in onCreate and popped in onDestroy.
 */
public class ZWActivityManager {

	private final List<Activity> activities = new ArrayList<Activity>();

	public synchronized void pushActivity(Activity activity) {
		activities.add(activity);
	}

	public synchronized void popActivity(Activity activity) {
		activities.remove(activity);
	}
}
