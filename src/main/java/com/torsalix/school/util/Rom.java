/*
 * Reads the manufacturer string the platform reports; isEmui matches it against two maker names,
 * ignoring case.
 */
package com.torsalix.school.util;

import android.os.Build;

/**
 * Which phone maker's system the app runs on.
 */
public class Rom {

	public static boolean isEmui() {
		return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static String getPhoneFactory() {
		return Build.MANUFACTURER;
	}
}
