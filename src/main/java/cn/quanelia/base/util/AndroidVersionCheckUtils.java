/*
 * Static check for whether the device runs Honeycomb or newer.
 */
package cn.quanelia.base.util;

import android.os.Build;

public final class AndroidVersionCheckUtils {

	private AndroidVersionCheckUtils() {
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
