/*
 * Static helpers shared by the screens: toasts and the soft keyboard, URL text coding, server time
 * parsing and formatting, rounded drawables, image loading, and shrinking pictures before upload.
 * Others edit URL queries, look up the app version and show download notifications. Most date
 * helpers return the input text instead of throwing, so server strings can go straight into a
 * view.
 */
package com.torsalix.school.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.quanelia.base.imageLoader.core.DisplayImageOptions;
import cn.quanelia.base.imageLoader.core.ImageLoader;

import com.torsalix.school.app.AppConfig;
import com.torsalix.school.custom.photoview.image.ImagePagerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Small helpers the screens share: toasts, keyboard, URL text coding, dates, drawables, images, version.
 */
public final class CommonUtil {

	/**
	 * The pattern server times use, and the default input pattern for formatDayForTime.
	 */
	private static final String SERVER_TIME = "yyyy-MM-dd HH:mm:ss";

	/** Shows nothing when the context is gone (a handler whose task is no longer valid passes null). */
	public static void showToast(Context ctx, String msg) {
		if (ctx == null)
			return;
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	/** URL-decodes (UTF-8) text the server sends coded; plain text that does not decode comes back as it is. */
	public static String decode(String s) {
		if (s == null)
			return null;
		try {
			// For example, "a%20b" becomes "a b". "100%" makes URLDecoder throw, so it comes back
			// unchanged.
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	public static String encode(String s) {
		if (s == null)
			return null;
		try {
			// Spaces become '+' and non-ASCII characters become UTF-8 percent escapes, so "a b"
			// becomes "a+b".
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	public static void hideKeyboard(Activity a) {
		// Without a focused view there is no window token to hide the keyboard from, so nothing is
		// done.
		View focus = a.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static void showKeyboard(Activity a, EditText e) {
		// Focusing first gives the input method a view to attach to. SHOW_IMPLICIT is a request
		// the system may decline.
		e.requestFocus();
		InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(e, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void displayImage(String url, ImageView v) {
		ImageLoader.getInstance().displayImage(url, v);
	}

	public static void displayImage(String url, ImageView v, DisplayImageOptions o) {
		ImageLoader.getInstance().displayImage(url, v, o);
	}

	public static Drawable createGradientDrawable(int color, float radius) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setCornerRadius(radius);
		return d;
	}

	public static Drawable createGradientDrawable(int color, int radius) {
		return createGradientDrawable(color, (float) radius);
	}

	/** Corners top-left, top-right, bottom-right, bottom-left. */
	public static Drawable createGradientDrawable(int color, float tl, float tr, float br, float bl) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		// GradientDrawable takes an x and a y radius for each corner, so each value is given twice
		// to make circular corners.
		d.setCornerRadii(new float[] { tl, tl, tr, tr, br, br, bl, bl });
		return d;
	}

	/** The drawable with its intrinsic bounds set, ready for setCompoundDrawables. */
	public static Drawable getDrawable(Context ctx, int resId) {
		Drawable d = ContextCompat.getDrawable(ctx, resId);
		// setCompoundDrawables draws a drawable within its bounds, and empty bounds would draw
		// nothing, so the intrinsic size is set here.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		return d;
	}

	/** Last path segment of a path, URL or file name. */
	public static String subFileName(String path) {
		if (path == null)
			return null;
		// With no '/', lastIndexOf gives -1 and the whole string is returned. For example,
		// "a/b/c.jpg" gives "c.jpg".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** A server time ("yyyy-MM-dd HH:mm:ss") in another pattern; the input if it does not parse. */
	public static String formatDayForTime(String time, String outPattern) {
		return formatDayForTimeToTime(time, SERVER_TIME, outPattern);
	}

	public static String formatDayForTimeToTime(String time, String inPattern, String outPattern) {
		try {
			// A null time, or one not in inPattern, ends in the catch and comes back unchanged, or
			// as "" for null.
			return new SimpleDateFormat(outPattern).format(new SimpleDateFormat(inPattern).parse(time));
		} catch (Exception e) {
			return time == null ? "" : time;
		}
	}

	/** A content URI (the app's FileProvider) another app can read, on N and later; else the file URI. */
	public static Uri getFileUri(Context context, File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return FileProvider.getUriForFile(context, "com.torsalix.school.provider", file);
		}
		return Uri.fromFile(file);
	}

	public static String getNowTime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** The day a time falls on: 今天, 昨天, else the date (yyyy-MM-dd). */
	public static String toTimeAgo(String time, String inPattern) {
		try {
			Calendar day = Calendar.getInstance();
			// A null time, or one that does not parse, falls to the catch and comes back as the
			// original text.
			day.setTime(new SimpleDateFormat(inPattern).parse(time));
			Calendar today = Calendar.getInstance();
			if (sameDay(day, today))
				return "今天";
			// Stepping today back one day lets Calendar handle month and year ends, for example
			// from January 1 to December 31 of the year before. sameDay then compares by year and
			// day of year.
			today.add(Calendar.DAY_OF_MONTH, -1);
			if (sameDay(day, today))
				return "昨天";
			return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		} catch (Exception e) {
			return time == null ? "" : time;
		}
	}

	/** Whether a comma-separated id list, such as "3001,3002", holds the id as a whole entry. */
	public static boolean containsId(String ids, String id) {
		// Wrapping both sides in commas makes only whole entries match. For "3001,3002" and "300"
		// it looks for ",300," and finds nothing.
		return ids != null && ("," + ids + ",").contains("," + id + ",");
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	public static String getAppVersionName(Context ctx) {
		PackageInfo info = packageInfo(ctx);
		return info == null ? "" : info.versionName;
	}

	public static int getAppVersion(Context ctx) {
		PackageInfo info = packageInfo(ctx);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo packageInfo(Context ctx) {
		try {
			// A lookup failure yields null, which the two version getters turn into "" and 0.
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Pictures larger than 1280 px on a side are scaled down (by a power of two) and saved as JPEG in the temp photo
	 * folder; smaller ones are used as they are. Returns the paths to upload, in the same order.
	 */
	public static List<String> decodeBigImage(List<String> paths) {
		List<String> result = new ArrayList<String>();
		for (String path : paths) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// For a 4000x3000 photo: 4000 > 1280 gives 2, 2000 > 1280 gives 4, and 1000 fits. The
			// sample size is 4 and the result is 1000x750.
			int sample = 1;
			while (Math.max(options.outWidth, options.outHeight) / sample > 1280)
				sample *= 2;
			// A picture already within 1280 px is used as the original file and not re-encoded.
			if (sample == 1) {
				result.add(path);
				continue;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			// Adding the list size to the name keeps apart two files written in the same
			// millisecond.
			File out = new File(AppConfig.getTempPhotoDir() + System.currentTimeMillis() + "_" + result.size() + ".jpg");
			try (FileOutputStream stream = new FileOutputStream(out)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
				result.add(out.getPath());
			} catch (IOException e) {
				// If the JPEG cannot be written, the original path is used, so the result stays
				// aligned with the input order.
				result.add(path);
			}
		}
		return result;
	}

	/** Deletes a file, or a folder with everything in it. */
	public static void deleteFile(File file) {
		// listFiles returns null for a plain file, so only folders recurse. Children go first
		// because a folder must be empty to be deleted.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteFile(child);
		file.delete();
	}

	/** The query parameters of a url, in order; the map may be changed. */
	public static Map<String, String> getUrlParam(String url) {
		Map<String, String> params = new LinkedHashMap<>();
		if (url == null || !url.contains("?"))
			return params;
		for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			// A pair without '=' becomes a key with an empty value. A repeated key keeps its first
			// position but takes its last value, so "u?a=1&b&a=2" gives a=2, b="". Values are not
			// decoded.
			params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
		}
		return params;
	}

	/** The url with its query made of the parameters (values as they are). */
	public static String addUrlParam(String url, Map<String, String> params) {
		// Any existing query is dropped and rebuilt from params, so pass the map from getUrlParam
		// to keep the old parameters. For example, "u?a=1" with a=1 and b=2 gives "u?a=1&b=2".
		StringBuilder b = new StringBuilder(url.contains("?") ? url.substring(0, url.indexOf('?')) : url);
		char sep = '?';
		for (Map.Entry<String, String> e : params.entrySet()) {
			b.append(sep).append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
			sep = '&';
		}
		return b.toString();
	}

	/** Shows the images, starting at position. */
	public static void imageBrower(Context ctx, int position, String[] urls) {
		Intent intent = new Intent(ctx, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		ctx.startActivity(intent);
	}

	/** Scripts, storage, wide pages with zoom, files and mixed content for the web viewer. */
	public static void initWebViewSettingFull(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setAllowFileAccess(true);
		settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
	}

	/** A time in epoch milliseconds (as text) in the pattern. */
	public static String convertTimeMillToFormat(String timeMill, String pattern) {
		// timeMill must be decimal digits; otherwise Long.parseLong throws NumberFormatException.
		return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(timeMill)));
	}

	/** The download's progress (percent) as notification id on the app's push channel. */
	public static void showNotification(Context ctx, NotificationManager manager, int progress, int id) {
		// API 26 and later need a channel id on the builder, and older releases use the
		// constructor without one.
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26
				? new Notification.Builder(ctx, "school_inch_push_channel_01") : new Notification.Builder(ctx);
		builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle("正在下载新版本")
				.setContentText(progress + "%").setProgress(100, progress, false).setOngoing(progress < 100);
		manager.notify(id, builder.build());
	}

	/** True when the app's process is not in the foreground (the chat then notifies). */
	public static boolean isBackground(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
			if (process.processName.equals(context.getPackageName())) {
				// Only the process whose name equals the package name is checked. If it is not in
				// the list, the method reports background.
				return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return true;
	}

	/** Whole days from start to end (both given at midnight); negative when end is the earlier. */
	public static int daysBetween(Date start, Date end) {
		// Rounding absorbs daylight-saving days of 23 or 25 hours: 23 h gives 0.96, which rounds
		// to 1.
		return (int) Math.round((end.getTime() - start.getTime()) / (24 * 3600 * 1000.0));
	}

	/** Calendar.DAY_OF_WEEK (1 = Sunday) as 星期日 … 星期六. */
	public static String getWeek(int dayOfWeek) {
		// dayOfWeek must be 1 to 7: 1 gives 星期日 and 7 gives 星期六, and other values make charAt
		// throw.
		return "星期" + "日一二三四五六".charAt(dayOfWeek - 1);
	}

	/** A time written in inPattern as "MM月dd日 星期x"; the text itself when it does not parse. */
	public static String formatTimeToDateWeek(String time, String inPattern) {
		try {
			java.util.Date date = new java.text.SimpleDateFormat(inPattern).parse(time);
			java.util.Calendar cal = java.util.Calendar.getInstance();
			cal.setTime(date);
			// The day name comes from the DAY_OF_WEEK of the parsed date, so a Monday gives
			// "MM月dd日 星期一".
			return new java.text.SimpleDateFormat("MM月dd日").format(date) + " " + getWeek(cal.get(java.util.Calendar.DAY_OF_WEEK));
		} catch (Exception e) {
			return time;
		}
	}
}
