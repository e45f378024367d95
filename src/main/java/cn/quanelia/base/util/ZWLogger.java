/*
 * Static logging wrapper: tag picks a tag from the first argument, printLog writes info lines only
 * while isDebug is on, and e always writes error lines.
 */
package cn.quanelia.base.util;

import android.util.Log;

/**
 * Logging through android.util.Log. The tag is a String as given, a Class's simple name, or the
 * simple name of an object's class.
 */
public final class ZWLogger {

	/**
	 * Public and mutable; switching it off silences printLog only.
	 */
	public static boolean isDebug = true;

	private ZWLogger() {
	}

	private static String tag(Object tagOrObj) {
		if (tagOrObj instanceof String)
			return (String) tagOrObj;
		if (tagOrObj instanceof Class)
			return ((Class<?>) tagOrObj).getSimpleName();
		// Anonymous classes give an empty simple name, and so an empty tag.
		return tagOrObj == null ? "ZWLogger" : tagOrObj.getClass().getSimpleName();
	}

	public static void printLog(Object tagOrObj, String msg) {
		if (isDebug)
			Log.i(tag(tagOrObj), String.valueOf(msg));
	}

	public static void e(Object tagOrObj, String msg) {
		Log.e(tag(tagOrObj), String.valueOf(msg));
	}

	public static void e(Object tagOrObj, String msg, Throwable t) {
		Log.e(tag(tagOrObj), String.valueOf(msg), t);
	}
}
