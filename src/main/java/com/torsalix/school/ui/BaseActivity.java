/*
 * Abstract base activity that adds status-bar styling, a permission check and small view builders
 * on top of ZWCompatActivity. setBar makes the status bar translucent and fills the space behind
 * it with a coloured view of the same height. setStatus delegates to StatusUtil for either a solid
 * colour or an immersive bar. addItem and addLine build settings-style rows and dividers in code,
 * and showTopMessage shows a Toast styled as a coloured banner at the top of the screen.
 */
package com.torsalix.school.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.quanelia.base.ui.ZWCompatActivity;

import com.torsalix.publicschool.R;

import crossoverone.statuslib.StatusUtil;

public abstract class BaseActivity extends ZWCompatActivity {

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	protected void setBar(int color) {
		setBar(color, null);
	}

	protected void setTranslucentBar() {
		// The translucent flags exist only from API 19, so older devices keep their default bars.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	/**
	 * Must run after the content view is set, since it styles the first child of
	 * android.R.id.content. fitsSystemWindows pads that root below the status bar, and the
	 * coloured view added to the decor shows through the translucent bar.
	 */
	protected void setBar(int color, Activity activity) {
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			// 创建一个View，作为状态栏的占位View。
			View statusBarTintView = createStatusView(this, color);

			ViewGroup decor = (ViewGroup) getWindow().getDecorView();
			// 向DecorView中添加占位View
			decor.addView(statusBarTintView);

			ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
			// 设置属性
			ViewGroup rootView = (ViewGroup) contentView.getChildAt(0);
			rootView.setFitsSystemWindows(true);
			rootView.setClipToPadding(true);

		}
	}

	protected View createStatusView(Activity activity, int color) {
		// 获得状态栏高度
		int statusBarHeight = getBarHeight();

		// 绘制一个和状态栏一样高的矩形
		View statusView = new View(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
		statusView.setLayoutParams(params);
		statusView.setBackgroundColor(color);
		return statusView;
	}

	int getBarHeight() {
		// Looks up the platform's status_bar_height dimension by name and returns it in pixels.
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		return getResources().getDimensionPixelSize(id);
	}

	/**
	 * The single View parameter lets layouts bind this as an android:onClick handler.
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * Returns true only when the permission is already granted. Otherwise it starts the system
	 * request and returns false, and the answer comes back through onRequestPermissionsResult with
	 * requestCode.
	 */
	public boolean checkSelfPermission(String permission, int requestCode) {
		Log.i("BaseActivity", "checkSelfPermission " + permission + " " + requestCode);
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { permission }, requestCode);
			return false;
		}
		return true;
	}

	@Override
	public void notifyObserver(Object key, Object value) {

	}

	void addItem(ViewGroup parentView, String txt, int mar, boolean bottom, View.OnClickListener onClick) {
		// Converts 16 dp to pixels: at density 2.0 the padding is 32 px.
		int padding = (int) (getResources().getDisplayMetrics().density * 16);

		RelativeLayout layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.WHITE);
		layout.setPadding(padding, padding, padding, padding);
		TextView txtView = new TextView(this);
		txtView.setTextColor(Color.parseColor("#333333"));
		txtView.setTextSize(16);
		txtView.setText(txt);

		ImageView iv = new ImageView(this);
		iv.setImageResource(R.mipmap.icon_right_arrow);

		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		p1.addRule(RelativeLayout.CENTER_VERTICAL);
		p1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layout.addView(txtView, p1);

		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		p2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		p2.addRule(RelativeLayout.CENTER_VERTICAL);
		layout.addView(iv, p2);

		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// mar is applied in raw pixels, not converted from dp.
		p.topMargin = mar;
		layout.setLayoutParams(p);

		parentView.addView(layout);
		if (onClick != null) {
			layout.setOnClickListener(onClick);
		}
	}

	void addLine(ViewGroup parentView, int color, int width, int paddingLeft) {
		View view = new View(this);
		view.setBackgroundColor(color);
		// width is the divider's thickness in pixels, used as its height; paddingLeft indents it
		// as a left margin.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width);
		p.leftMargin = paddingLeft;
		view.setLayoutParams(p);
		parentView.addView(view);
	}

	protected void setStatus() {
		setStatus(true);
	}

	/**
	 * 设置状态栏背景状态
	 * 
	 * @param colorId
	 *            状态栏颜色值--int
	 * @param isFontColorDark
	 *            true 黑色字体 false 白色字体
	 */

	protected void setStatus(int colorId, boolean isFontColorDark) {
		StatusUtil.setUseStatusBarColor(this, colorId);
		StatusUtil.setSystemStatus(this, false, isFontColorDark);
	}

	/***
	 * 设置沉浸式状态栏
	 *
	 * @param isFontColorDark
	 *            true 黑色字体 false 白色字体
	 */
	protected void setStatus(boolean isFontColorDark) {
		// Unlike the coloured variant, this passes true to setSystemStatus for an immersive bar.
		StatusUtil.setUseStatusBarColor(this, 0, -1);
		StatusUtil.setSystemStatus(this, true, isFontColorDark);
	}

	/** A short message in a coloured band at the top of the screen. */
	public void showTopMessage(Activity activity, String msg) {
		showTopMessage(activity, msg, Color.parseColor("#f5a623"));
	}

	public void showTopMessage(Activity activity, String msg, int color) {
		TextView view = new TextView(activity);
		view.setText(msg);
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(color);
		view.setGravity(Gravity.CENTER);
		// Converts 12 dp to pixels: at density 3.0 the padding is 36 px.
		int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		Toast toast = new Toast(activity);
		toast.setView(view);
		// TOP with FILL_HORIZONTAL stretches the toast across the full width at the top of the
		// screen.
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
