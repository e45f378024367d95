/*
 * Wraps Log.e and Log.i behind the static isDebug switch. String.valueOf turns a null message into
 * "null".
 */
package com.torsalix.school.util;

import android.util.Log;

/**
 * Log lines, written only while debugging is on.
 */
public class DebugUtil {

	public static boolean isDebug = true;

	public static void e(String tag, String msg) {
		if (isDebug)
			Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (isDebug)
			Log.i(tag, String.valueOf(msg));
	}
}
