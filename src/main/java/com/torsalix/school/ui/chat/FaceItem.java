/*
 * Represents one chat face as a name, a resource id and the text that stands for it, and converts
 * chat strings between these forms. loadFaces builds the set from the raw "face" properties
 * resource, reading each item's text by name and its id by reflection through getResourceId.
 * replaceFaceTags turns <img src="id"> tags back into face text by id, replaceFacesWithImages
 * turns face text into image tags, and removeFaces deletes it. Each takes one or more item arrays
 * and scans them in order.
 */
package com.torsalix.school.ui.chat;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceItem {
	/**
	 * android app 的包名
	 */
	public static final String appPackage = "com.torsalix.school";
	/**
	 * 资源的类型
	 */
	public static final String mipmapType = "mipmap";
	/**
	 * 表情的ID
	 */
	private int resId = 0;
	/**
	 * 表情名
	 */
	private String name;
	/**
	 * 原来的表情文字
	 */
	private String text;
	/**
	 * 匹配图片标签的正则表达式
	 */
	private static String imgTagPattern = "<img src=\"\\d+\">";
	/**
	 * 匹配数字的正则表达式
	 */
	private static String digitsPattern = "\\d+";
	/**
	 * Matches from a "/" to the end of the text, unless a U+0010 character ends it sooner.
	 */
	private static String faceTextPattern = "/:?[^\u0010]+";
	/**
	 * 
	 * @param name
	 *            表情名
	 * @param resId
	 *            表情资源id
	 * @param map
	 *            匹配符
	 */
	public FaceItem(String name, int resId, Properties map) {
		this.name = name;
		this.resId = resId;
		// A null map makes the name the face text; a map without the name gives an empty text.
		if (map != null) {
			this.text = resolveText(map);
		} else {
			this.text = name;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public int getResId() {
		return resId;
	}

	private int loadMipmapId() {
		int resourceID = 0;
		try {
			Class<?> resourse = Class.forName(appPackage);
			Class<?> deep[] = resourse.getClasses();
			Class<?> drawable = null;
			for (Class<?> inner : deep) {
				if (inner.getSimpleName().equals(mipmapType)) {
					drawable = inner;
					break;
				}
			}
			try {
				resourceID = drawable.getField(name).getInt(drawable);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return resourceID;
	}

	/**
	 * 从properties中取出表情名对应的表情文字，没有则返回空字符串
	 * 
	 * @param properties
	 * @return
	 */
	private String resolveText(Properties properties) {
		return properties.getProperty(name, "");
	}

	/**
	 * 替换表情
	 * 
	 * @param context
	 * @param text
	 * @return
	 */
	public static String replaceFaceTags(Context context, String text,
			FaceItem[]... lists) {
		Pattern p = Pattern.compile(imgTagPattern);
		Pattern digitsP = Pattern.compile(digitsPattern);
		// The matcher walks the original text even as text is reassigned below, and each replace
		// swaps every copy of that tag. A digit run too long for int makes parseInt throw
		// NumberFormatException.
		Matcher m = p.matcher(text);
		while (m.find()) {
			String match = m.group();
			Matcher digitsM = digitsP.matcher(match);
			while (digitsM.find()) {
				int face_id = Integer.parseInt(digitsM.group());
				boolean found_face = false;
				for (FaceItem[] list : lists) {
					for (FaceItem face : list) {
						// The first item across the arrays with this id wins; a tag with no
						// matching id stays as it is.
						if (face.getResId() == face_id) {
							text = text.replace(match, face.text);
							found_face = true;
							break;
						}
					}
					if (found_face)
						break;
				}
			}
		}
		return text;
	}

	/**
	 * 加载表情
	 * 
	 * @param context
	 * @return
	 */
	public static List<FaceItem> loadFaces(Context context) {

		Properties properties = new Properties();
		try {
			// A missing resource gives id 0, so openRawResource throws and the error is logged,
			// leaving the properties empty and every text empty.
			int resourceId = context.getResources().getIdentifier("face", "raw",
					context.getPackageName());
			properties.load(context.getResources().openRawResource(resourceId));
		} catch (Exception e) {
			Log.e("ChatActivity", "can not load Properties");
		}

		List<FaceItem> list = new ArrayList<FaceItem>();
		for (int i = 0; i <= 136; i++) {
			String faceName;
			// Names are zero-padded to three digits: 7 gives f007, 42 gives f042 and 136 gives
			// f136, so the loop builds 137 items.
			if (i < 10) {
				faceName = "f00" + i;
			} else if (i >= 10 && i < 100) {
				faceName = "f0" + i;
			} else {
				faceName = "f" + i;
			}
			FaceItem matcher = new FaceItem(faceName, FaceItem.getResourceId(
					FaceItem.mipmapType, faceName), properties);
			list.add(matcher);
		}
		return list;
	}
	
	/**
	 * 替换将表情文字转换为图片
	 * @param context
	 * @param str
	 * @param lists
	 * @return
	 */
	public static String replaceFacesWithImages(Context context,String str,FaceItem[]... lists) {
		if (str == null) return "";
    	Pattern p = Pattern.compile(faceTextPattern);
    	Matcher m = p.matcher(str);
    	while (m.find()) {
    		String match = m.group();
    		for (FaceItem[] matchers : lists) {
    			for (FaceItem item : matchers) {
    				// The check is against the match, but replace changes every copy across the
    				// whole string, and later items see text already replaced.
    				if (match.contains(item.text)) {
    					str = str.replace(item.text, "<img src='"+item.getResId()+"'/>");
    				}
    			}
			}
    	}
    	return str;
    }
	
	/**
	 * 移除聊天内容中的表情
	 * @param context
	 * @param str
	 * @param lists
	 * @return
	 */
	public static String removeFaces(Context context,String str,FaceItem[]...lists) {
		if (str == null) return "";
    	Pattern p = Pattern.compile(faceTextPattern);
    	Matcher m = p.matcher(str);
    	while (m.find()) {
    		String match = m.group();
    		for (FaceItem[] matchers : lists) {
    			for (FaceItem item : matchers) {
    				if (match.contains(item.text)) {
    					str = str.replace(item.text, "");
    				}
    			}
			}
    	}
    	return str;
    }

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * 获取rid
	 * 
	 * @param className
	 *            资源类型
	 * @param name
	 *            资源的名字
	 * @return
	 */
	public static int getResourceId(String className, String name) {
		int resourceID = 0;
		try {
			Class<?> resourse = Class
					.forName("com.torsalix.publicschool.R");
			Class<?> deep[] = resourse.getClasses();
			Class<?> drawable = null;
			for (Class<?> inner : deep) {
				if (inner.getSimpleName().equals(className)) {
					drawable = inner;
					break;
				}
			}
			try {
				// The field is static, so getInt ignores its argument; a missing R class or field
				// is logged and leaves 0.
				resourceID = drawable.getField(name).getInt(drawable);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return resourceID;
	}
}
