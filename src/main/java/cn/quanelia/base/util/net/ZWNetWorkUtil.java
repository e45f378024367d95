/*
 * Reads the active network from ConnectivityManager and reduces it to connected or not, and to
 * WIFI, MOBILE or NONE.
 */
package cn.quanelia.base.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ZWNetWorkUtil {

	public enum NetType {
		WIFI, MOBILE, NONE
	}

	private ZWNetWorkUtil() {
	}

	private static NetworkInfo activeInfo(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service is treated the same as no active network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context ctx) {
		NetworkInfo info = activeInfo(ctx);
		return info != null && info.isConnected();
	}

	public static NetType getAPNType(Context ctx) {
		NetworkInfo info = activeInfo(ctx);
		if (info == null || !info.isConnected())
			return NetType.NONE;
		// Any connected network that is not Wi-Fi, Ethernet included, reports as MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NetType.WIFI : NetType.MOBILE;
	}
}
