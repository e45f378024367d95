/*
 * Turns a time into a relative label. format(String) parses the server pattern and hands the Date
 * to format(Date), which sorts the elapsed milliseconds into bands. formatAgo and formatAgoNew
 * only forward to format(String).
 */
package com.torsalix.school.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A time as the distance from now: 刚刚, n分钟前, n小时前, n天前 (under a week), else the date.
 * Server times are "yyyy-MM-dd HH:mm:ss"; text that does not parse is returned as it is.
 */
public class DateFormatDaysAgo {

	private static final long MINUTE = 60 * 1000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

	public static String format(Date date) {
		long ago = System.currentTimeMillis() - date.getTime();
		// A future time has a negative age, so it reads 刚刚.
		if (ago < MINUTE)
			return "刚刚";
		if (ago < HOUR)
			return ago / MINUTE + "分钟前";
		// Integer division rounds down. For example, 90 minutes ago is 5,400,000 ms, below a day,
		// and 5,400,000 / 3,600,000 gives "1小时前".
		if (ago < DAY)
			return ago / HOUR + "小时前";
		if (ago < 7 * DAY)
			return ago / DAY + "天前";
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	public static String format(String time) {
		try {
			return format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));
		} catch (ParseException | NullPointerException e) {
			return time == null ? "" : time;
		}
	}

	public static String formatAgo(String time) {
		return format(time);
	}

	public static String formatAgoNew(String time) {
		return format(time);
	}
}
