/*
 * Static helpers for the chat screens, with no fields and so no shared state. They cover app
 * metadata and version lookups, network and permission checks, date formatting and time-zone
 * conversion, text measuring, URL parameter parsing, bitmap cropping and scaling, keyboard
 * control, and image display through the ImageLoader singleton. The four display methods share one
 * guard: an empty URL shows the options' fail image, and the view's tag stores the last URL
 * requested so that a repeat call for the same URL does nothing. Each date method builds its own
 * SimpleDateFormat, so no formatter is shared.
 */
package com.torsalix.school.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import cn.quanelia.base.imageLoader.core.DisplayImageOptions;
import cn.quanelia.base.imageLoader.core.ImageLoader;
import cn.quanelia.base.imageLoader.core.assist.FailReason;
import cn.quanelia.base.imageLoader.core.imageaware.ImageViewAware;
import cn.quanelia.base.imageLoader.core.listener.ImageLoadingListener;
import cn.quanelia.base.imageLoader.core.listener.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * 工具类
 */
public class ChatUtils {

	/**
	 * 获取程序的meta data
	 * 
	 * @param cx
	 *            {@link Context}
	 * @param name
	 *            meta data的名字
	 * @return String 如果没有发现，则返回null
	 */
	public static String getMetaData(Context cx, String name) {
		if (cx != null && name != null) {
			try {
				// GET_META_DATA is needed here; without it metaData is not filled in and every
				// lookup returns null.
				ApplicationInfo appInfo = cx.getPackageManager()
						.getApplicationInfo(cx.getPackageName(),
								PackageManager.GET_META_DATA);
				Bundle metaData = appInfo != null ? appInfo.metaData : null;
				if (metaData != null) {
					return metaData.getString(name);
				}
			} catch (PackageManager.NameNotFoundException e) {

			}
		}
		return null;
	}

	/**
	 * 设备id补0操作
	 * 
	 * @param deviceId
	 * @return
	 */
	public static String padDeviceId(String deviceId) {
		String deviceID = null;
		// Null, empty, or longer than eight characters gives null. Otherwise the id is left-padded
		// with zeros to eight characters behind a "D": "123" becomes "D00000123", and an
		// eight-character id gets only the "D".
		if (null != deviceId && !"".equals(deviceId)) {
			int len = deviceId.length();
			if (len <= 8) {
				int zeroLen = 8 - len;
				StringBuilder sb = new StringBuilder();
				sb.append("D");
				for (int i = 0; i < zeroLen; i++) {
					sb.append("0");
				}
				deviceID = sb.append(deviceId).toString();
			}
		}
		return deviceID;
	}

	/**
	 * 判断网络是否连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		// Returns true if any network the service reports is CONNECTED, not only the active one; a
		// missing service counts as disconnected.
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn == null) {
			return false;
		}
		NetworkInfo[] infos = conn.getAllNetworkInfo();
		if (null != infos) {
			for (int i = 0; i < infos.length; i++) {
				if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 返回指定格式的当前日期，如 format = "yyyyMMdd"
	 * 
	 * @param format
	 * @return
	 */
	public static String formatCurrentDate(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date());
	}

	/**
	 * Returns the text before the first dot, so "photo.tar.gz" gives "photo"; null, text without a
	 * dot, or a leading dot gives an empty string.
	 */
	public static String beforeDot(String string) {
		String result = "";
		if (string != null) {
			if (string.indexOf(".") >= 0)
				return string.substring(0, string.indexOf("."));
		}
		return result;
	}

	/**
	 * 将图片变成圆形
	 * 
	 * @param bitmap
	 * @return
	 */
	public static Bitmap circleCrop(Bitmap bitmap) {
		// 获取原图片的宽 高，来进行剪切处理
		int originalWidth = bitmap.getWidth();
		int originalHeight = bitmap.getHeight();

		Bitmap output;
		float cx = 0f;
		float cy = 0f;
		Rect srcRect;
		RectF dstRectF;
		float roundPx = 0f;

		// 以较短的一边为边长，从中间剪切出正方形
		if (originalWidth <= originalHeight) {
			// Integer division runs before the float assignment, so an odd side loses half a
			// pixel: width 101 gives radius 50. For portrait or square images the source is the
			// top square, rows 0 to width.
			roundPx = originalWidth / 2;
			output = Bitmap.createBitmap(originalWidth, originalWidth,
					Bitmap.Config.ARGB_8888);
			cx = (float) originalWidth;
			cy = (float) originalWidth;
			srcRect = new Rect(0, 0, originalWidth, originalWidth);
			dstRectF = new RectF(0, 0, originalWidth, originalWidth);
		} else {
			roundPx = originalHeight / 2;
			output = Bitmap.createBitmap(originalHeight, originalHeight,
					Bitmap.Config.ARGB_8888);
			cx = (float) originalHeight;
			cy = (float) originalHeight;
			// Landscape images lose equal margins left and right: for 200x100, clip is 50 and
			// source columns 50 to 150 fill the 100x100 output with radius 50. An odd difference
			// rounds clip down, so 201x100 copies a 101-pixel-wide slice.
			float clip = (originalWidth - originalHeight) / 2;
			srcRect = new Rect((int) clip, 0, (int) (originalWidth - clip),
					originalHeight);
			dstRectF = new RectF(0, 0, originalHeight, originalHeight);
		}

		// 创建画笔并开启抗锯齿
		final Paint paint = new Paint();
		final Rect dst = new Rect(0, 0, (int) cx, (int) cy);
		paint.setAntiAlias(true);

		Canvas canvas = new Canvas(output);
		canvas.drawARGB(0, 0, 0, 0);

		// 在画布上画一个圆角矩形作为圆形遮罩
		paint.setColor(0xff424242);
		// A round rect whose corner radius is half the side is a circle; only its alpha matters,
		// because its opaque pixels form the mask.
		canvas.drawRoundRect(dstRectF, roundPx, roundPx, paint);

		// SRC_IN keeps bitmap pixels only where the mask is already opaque, which is why the mask
		// is drawn first; without this mode the whole square would be painted.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, srcRect, dst, paint);

		return output;
	}

	/**
	 * 获取一个字符串的字符个数(汉字按两个)
	 * 
	 * @param text
	 * @return
	 */
	public static int textWidth(String text) {
		int length = 0;
		String tempStr = "";
		// Characters from U+0391 to U+FFE5, which includes CJK and full-width forms, count as two
		// and all others as one, so "ab中" gives 4.
		for (int i = 0; i < text.length(); i++) {
			tempStr = text.substring(i, i + 1);
			if (tempStr.matches("[\u0391-\uffe5]")) {
				length += 2;
			} else {
				length += 1;
			}
		}
		return length;
	}

	/**
	 * Dp to Px
	 * 
	 * @param context
	 * @param dp
	 * @return
	 */
	public static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3dp at
		// density 1.5 is 4.5 + 0.5, giving 5.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Px to Dp，结果再减去15
	 * 
	 * @param context
	 * @param px
	 * @return
	 */
	public static int pxToDp(Context context, float px) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Example: 90px at density 2 is 45.5, truncated to 45, minus 15 gives 30; small inputs go
		// negative.
		return (int) (px / scale + 0.5f) - 15;
	}

	/**
	 * 将现有的日期转换为星期几，例如星期一~星期五 传入参数：dayNames- 例如
	 * {"Sunday","Monday","Tuesday","Wednesday","Thuresday","Friday",
	 * "Saturday"}
	 * 
	 * @param date
	 * @param dayNames
	 * @return
	 */
	public static String weekdayName(Date date, String[] dayNames) {
		if (dayNames == null) {
			dayNames = new String[] { "星期日", "星期一", "星期二", "星期三", "星期四",
					"星期五", "星期六" };
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the index is 0 to 6 and a
		// caller's dayNames needs seven entries in Sunday-first order.
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (dayOfWeek < 0) {
			dayOfWeek = 0;
		}
		return dayNames[dayOfWeek];
	}

	/**
	 * 原始数据说明：xx,xxxxxxx,xxx，一些列用“,”符号隔开的数据变成对象的列表
	 * 
	 * @param input
	 * @param list
	 */
	public static void splitInto(String input, ArrayList<String> list) {
		if (input == null) {
			return;
		} else if (input.indexOf(",") >= 0) {
			// String.split drops trailing empty pieces but keeps inner ones: "a,,b," adds "a", "",
			// "b", and a lone "," adds nothing. Items are appended to what the list already holds.
			String[] split = input.split(",");
			for (String str : split) {
				list.add(str);
			}
		} else if (input.length() > 0) {
			list.add(input);
		}
	}
	
	/**
     * 获取明天的日期，格式：yyyyMMdd
     * 
     * @return
     */
    public static String tomorrow() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1); // 明天
        return format.format(calendar.getTime());
    }
    
    public static String todayDate(String split) {
        // split is placed between the fields, so "-" gives yyyy-MM-dd; ASCII letters in split
        // would be read as pattern letters.
        SimpleDateFormat format = new SimpleDateFormat("yyyy"+split+"MM"+split+"dd");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 0);
        return format.format(calendar.getTime());
    }
    
    public static String yesterdayDate(String split) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy"+split+"MM"+split+"dd");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return format.format(calendar.getTime());
    }
	
    public static String formatDateTime(String datetime,String format) {
        // Input must begin with yyyy-MM-dd HH:mm:ss text; parse reads from the start and ignores
        // trailing text. Both formatters use the device zone, so the clock time carries over
        // unchanged, and a parse failure returns an empty string.
        SimpleDateFormat defaultFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            return sdf.format(defaultFormat.parse(datetime));
        }catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }
    
    public static String reformatDate(String datetime,String preFormat,String posFormat) {
    	try {
    		SimpleDateFormat sdf = new SimpleDateFormat(preFormat);
    		SimpleDateFormat sdf2 = new SimpleDateFormat(posFormat);
			return sdf2.format(sdf.parse(datetime));
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
    }
	
    /**
     * utc时间转换为当地时间
     * 
     * @param utcTime
     *            按preFormat格式的utc时间
     * @return 按同一格式表示的当地时间
     */
    public static String utcToLocal(String utcTime, String preFormat) {
        SimpleDateFormat utcFormat = new SimpleDateFormat(preFormat);
        // Parsing in UTC gives the real instant, and formatting it in the default zone shifts it,
        // so "08:00" with pattern HH:mm becomes "16:00" on a device at UTC+8.
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat format_fhhmm = null;
        try {
            Date gpsUTCDate = utcFormat.parse(utcTime);
            format_fhhmm = new SimpleDateFormat(preFormat);
            format_fhhmm.setTimeZone(TimeZone.getDefault());
            return format_fhhmm.format(gpsUTCDate.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }
    
    public static String urlDecode(String url) {
        String result = null;
        try {
            // UTF-8 is always supported, so the catch is not reached in practice; a malformed
            // percent escape makes decode throw IllegalArgumentException, which is not caught
            // here.
            result = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public static String urlEncode(String url) {
        String result = null;
        try {
            // Form encoding turns a space into "+" and escapes "/", "?" and "&", so a whole URL is
            // encoded as a single component.
            result = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
	
    public static void hideKeyboard(Activity activity) {
        // Hiding needs a window token, taken from the focused view; with nothing focused the call
        // does nothing. HIDE_NOT_ALWAYS leaves open a keyboard shown with SHOW_FORCED.
        if (activity.getCurrentFocus() != null) {  
            InputMethodManager inputManger = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
            inputManger.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),  
                    InputMethodManager.HIDE_NOT_ALWAYS);  
        }
    }
    
    public static void hideKeyboard(Context context,View view) {
        InputMethodManager inputManger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManger.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showKeyboard(Activity activity, View focusView) {
        if (activity.getCurrentFocus() != null) {  
            InputMethodManager inputManger = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
            inputManger.showSoftInput(focusView, 0);
        }
    }
    
    /**
     * 获取指定资源的drawable，会附加设置一个尺寸大小
     * @param context
     * @param rid
     * @return
     */
    public static Drawable getDrawable(Context context, int rid) {
        Drawable drawable = context.getResources().getDrawable(rid);
        // A new drawable has empty bounds; setting them to its minimum size lets it draw where the
        // caller sets no bounds, such as setCompoundDrawables or an ImageSpan.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }
    
    /**
     * 根据指定的新宽度和新高度调整图片大小
     * 
     * @param bm
     * @param newWidth
     * @param newHeight
     * @return
     */
    public static Bitmap scaleBitmap(Bitmap bm, double newWidth, double newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        // Width and height scale separately, so the aspect ratio follows the targets: 100x50 to
        // 200x200 scales by 2 and 4.
        float scaleWidth = (float) newWidth / (float) width;
        float scaleHeight = (float) newHeight / (float) height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

	public static float scaledHeight(Bitmap bm, float width) {
		float scale;
		float scaledHeight = 0;
		// All three branches compute height * width / bitmapWidth: 400x300 at width 200 divides by
		// scale 2 to 150, and 100x50 at width 200 multiplies by 2 to 100.
		if (bm.getWidth() > width) {
			scale = bm.getWidth() / width;
			scaledHeight = bm.getHeight() / scale;
		} else if (bm.getWidth() == width) {
			scaledHeight = bm.getHeight();
		} else {
			scale = width / bm.getWidth();
			scaledHeight = bm.getHeight() * scale;
		}
		return scaledHeight;
	}
	
	public static void displayImage(String url, final ImageView imageView,DisplayImageOptions options) {
	    final Drawable failDrawable = options.getImageOnFail(imageView.getResources());
	    if ("".equals(url)) {
	        imageView.setImageDrawable(failDrawable);
            return;
        }
	    // A repeat call with the same URL returns at once, even if the earlier load failed,
	    // because the tag is set before loading starts.
	    if (imageView.getTag() != null && imageView.getTag().toString().equals(url)) {
            return;
        }
	    imageView.setTag(url);
        ImageLoader.getInstance().displayImage(url, imageView, options, new SimpleImageLoadingListener() {
	        @Override
	        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	            // The fail drawable is looked up once before loading, so the empty-URL path and
	            // this callback show the same image.
	            imageView.setImageDrawable(failDrawable);
	        }
	    });
	}
	
	/**
	 * 指定固定宽度，从网络源获取图片并显示到layout中
	 * @param url
	 * @param imageView
	 * @param options
	 * @param width 固定宽度
	 * @param callbacks
	 */
	public static void displayImageFixedWidth(String url, final ImageView imageView,DisplayImageOptions options,final int width, final Runnable... callbacks) {
	    if (url == null || "".equals(url)) {
	        imageView.setImageDrawable(options.getImageOnFail(imageView.getResources()));
            return;
        }
	    if (imageView.getTag() != null && imageView.getTag().toString().equals(url)) {
            return;
        }
	    imageView.setTag(url);
	    // Params are created only when the view has none, so a view already in a layout keeps its
	    // own size and ignores width.
	    if (imageView.getLayoutParams() == null) {
	        imageView.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
	    ImageLoader.getInstance().displayImage(url, imageView, options, new SimpleImageLoadingListener() {
	        @Override
	        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	            // Only the first callback runs, and only on success, before the superclass
	            // handler; callers may pass none.
	            if (callbacks.length > 0) callbacks[0].run();
	            super.onLoadingComplete(imageUri, imageView, loadedImage);
	        }
	    });
	}
	
	public static void displayImageScaled(String url, final ImageView imageView, DisplayImageOptions options, final int width,final Runnable...callbacks) {
	    final Drawable failDrawable = options.getImageOnFail(imageView.getResources());
        if (url == null || "".equals(url)) {
            imageView.setImageDrawable(failDrawable);
            return;
        }
        if (imageView.getTag() != null && imageView.getTag().toString().equals(url)) {
            return;
        }
        imageView.setTag(url);
        if (imageView.getLayoutParams() == null) {
            imageView.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ImageViewAware imageAware = new ImageViewAware(imageView, false);
        ImageLoader.getInstance().displayImage(url, imageAware, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The view is forced to the given width and its height keeps the image's ratio:
                // width 300 with an 800x600 image gives 600/800 * 300 = 225. The cast to double
                // keeps the ratio from truncating to zero.
                imageView.getLayoutParams().width  = width;
                imageView.getLayoutParams().height = (int) (((double) loadedImage.getHeight()/loadedImage.getWidth())*imageView.getLayoutParams().width);// 宽高等比例缩放
                if (callbacks.length > 0) callbacks[0].run();
                super.onLoadingComplete(imageUri, imageView, loadedImage);
            }
            
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                imageView.setImageDrawable(failDrawable);
            }
        });
	}
	
	/**
	 * 从网络源获取图片并显示到layout中，采用listener回调，可以参考上面的几个方法，便于理解
	 * @param url
	 * @param imageView
	 * @param options
	 * @param listener 回调接口
	 */
	public static void displayImageWithListener(String url, final ImageView imageView,DisplayImageOptions options,ImageLoadingListener listener) {
	    // Same empty and repeat-URL guards as the other display methods, but every loading event
	    // goes to the caller's listener, with no fail drawable set here.
	    if (url == null || "".equals(url)) {
	        imageView.setImageDrawable(options.getImageOnFail(imageView.getResources()));
            return;
        }
        if (imageView.getTag() != null && imageView.getTag().toString().equals(url)) {
            return;
        }
        imageView.setTag(url);
	    ImageLoader.getInstance().displayImage(url, imageView, options, listener);
	}
	
	public static void setBackgroundCompat(View view, Drawable drawable) {
	    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
            
        } else {
            view.setBackgroundDrawable(drawable);
        }
	}
	
	/**
	 * 获取版本号
	 */
	public static int getVersionCode(Context context) {
		// Returns 0 when the package info cannot be read.
		int versionCode = 0;
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo != null) {
			versionCode = packageInfo.versionCode;
		}
		return versionCode;
	}
	
	/**
	 * 解析出url参数中的键值对
	 * 如 "index.jsp?Action=del&id=123"，解析出Action:del,id:123存入map中
	 * @param url  url地址
	 * @return  url请求参数部分
	 */
	public static Map<String, String> parseUrlParams(String url) {
		// Example: "web/index.jsp?Action=del&id=123" yields pageName "index.jsp", Action "del" and
		// id "123". Values are not URL-decoded, and a parameter named pageName replaces the page
		// entry because it is put later.
		Map<String, String> mapRequest = new HashMap<String, String>();
		if (url != null) {
			if (url.contains("?")) {
				String strUrlParams = url;
				// Only the first two pieces are used, so text after a second "?" is dropped; for
				// "page?" split drops the trailing empty piece.
				String[] arrSplit = strUrlParams.split("[?]");
				String pageName = arrSplit[0];
				if (pageName.length() > 0)
					mapRequest.put("pageName", pageName.substring(pageName.lastIndexOf("/")+1, pageName.length()));
				// "?"后面可能没有参数
				strUrlParams = arrSplit.length > 1 ? arrSplit[1] : "";
				if (strUrlParams.contains("&")) {
					arrSplit = strUrlParams.split("&"); // 每个键值为一组
					for (String strSplit : arrSplit) {
						if (strSplit.contains("=")) {
							String[] arrSplitEqual = null;
							arrSplitEqual = strSplit.split("=");
							// 解析出键值
							if (arrSplitEqual.length > 0) {
								// Trailing empty pieces are dropped, so "id=" stores an empty
								// value, "=v" stores the empty key, and "a=b=c" stores a with an
								// empty value. Pairs without "=" are skipped, and a later
								// duplicate key wins.
								if(arrSplitEqual.length==2) {
									mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
								} else {
									mapRequest.put(arrSplitEqual[0], "");
								}
							}
						}
					}
				} else if (strUrlParams.contains("=")) {
					String[] arrSplitEqual = null;
					arrSplitEqual = strUrlParams.split("=");
					// 解析出键值
					if(arrSplitEqual.length==2) {
						mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
					} else {
						mapRequest.put(arrSplitEqual[0], "");
					}
				}
			} else {
				if (url.length() > 0)
					mapRequest.put("pageName", url.substring(url.lastIndexOf("/")+1, url.length()));
			}
		}
		return mapRequest;
	}
	
	public static boolean hasLocationPermission(Context context) {
		PackageManager pm = context.getPackageManager();
		boolean permission = (PackageManager.PERMISSION_GRANTED ==pm.checkPermission("android.permission.ACCESS_FINE_LOCATION",context.getPackageName()));
		boolean permission_coarse = (PackageManager.PERMISSION_GRANTED ==pm.checkPermission("android.permission.ACCESS_COARSE_LOCATION",context.getPackageName()));
		System.out.println(permission);
		System.out.println(permission_coarse);
		// Both checks are printed, but the result depends only on the coarse permission.
		return permission_coarse ? true :false;
	}
	
	/**
	 * 判断聊天消息的发送时间和接受时间的时间差的分钟部分是否达到3分钟
	 * @param chazhi 未使用
	 * @param serverTime 接收到的消息时间
	 * @param receiptTime 发送的消息完成时间
	 * @return
	 */
	public static boolean isTimeGapExceeded(int chazhi,String serverTime,String receiptTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		boolean is_timegap_exceeded = false;
		try {
			Date date1 = sdf.parse(serverTime);
			Date date2 = sdf.parse(receiptTime);
			long l=date1.getTime()-date2.getTime();
			long day  = l/(24*60*60*1000);
			long hour = (l/(60*60*1000)-day*24);
			// Only the minute part of the gap, left after whole days and hours are removed, is
			// compared: 65 minutes gives min 5 and true, while 60 minutes gives min 0 and false.
			// Division truncates toward zero, so a negative gap gives negative parts, which the -3
			// bound covers. A parse failure leaves false.
			long min = ((l/(60*1000))-day*24*60-hour*60);
			long s = (l/1000-day*24*60*60-hour*60*60-min*60);
			if (min>=3 || min<=-3) {
				is_timegap_exceeded = true;
			} 
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return is_timegap_exceeded;
	}
}
