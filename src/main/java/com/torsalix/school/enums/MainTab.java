/*
 * Lists the four tabs with fixed labels. resId and view are mutable fields on shared enum
 * constants, so whatever is set stays for the life of the process and every user of that constant
 * sees it.
 */
package com.torsalix.school.enums;

import android.widget.TextView;

/**
 * The tabs of the main screen; the icon and the tab's view are set when the tabs are built.
 */
public enum MainTab {
	INDEX("首页"), MESSAGE("消息"), CONTACT("通讯录"), PERSONAL("我的");

	private final String desc;
	/**
	 * 0 until setResId runs.
	 */
	private int resId;
	private TextView view;

	MainTab(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public TextView getView() {
		return view;
	}

	public void setView(TextView view) {
		this.view = view;
	}
}
