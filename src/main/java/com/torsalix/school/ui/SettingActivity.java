/*
 * Shows the signed-in user's name, avatar and app version, and routes taps to screens for editing
 * profile, password and face, to clearing the image cache, and to logging out. The avatar is
 * loaded from the session user's face URL in initialize and again on every resume, each time
 * swapped for a rounded copy once loaded. Logout, after confirmation, wipes stored credentials and
 * session state, opens LoginActivity and posts EVENT_CLOSE_MAIN_ACTIVITY on the bus. The bus is
 * registered in initialize and unregistered in onDestroy.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.imageLoader.core.ImageLoader;
import cn.quanelia.base.imageLoader.core.listener.SimpleImageLoadingListener;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.LoginPrefs;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.custom.ConfirmDialog;
import com.torsalix.school.entity.TokenInfo;
import com.torsalix.school.entity.UserInfo;
import com.torsalix.school.ui.fragment.TitleLightFragment;
import com.torsalix.school.util.CommonUtil;

@Controller(layoutId = R.layout.activity_setting, idFormat = "as_?")
public class SettingActivity extends BaseActivity {
	@AutoInject
	UserSession appRunData;
	@AutoInject
	ZWEventBus bus;
	@AutoInject
	LoginPrefs localData;
	@AutoInject
	TitleLightFragment titleFragment;
	@AutoInject(clickSelector = "OnClick")
	RelativeLayout modifyInfoLayout;
	@AutoInject(clickSelector = "OnClick")
	RelativeLayout modifyPwdLayout;
	@AutoInject(clickSelector = "OnClick")
	TextView loginoutLayout;
	@AutoInject(clickSelector = "OnClick")
	RelativeLayout clearCacheLayout;
	@AutoInject(clickSelector = "OnClick")
	LinearLayout faceLayout;
	@AutoInject
	ImageView iconView;
	@AutoInject
	TextView nameView;
	@AutoInject
	TextView versionView;
	/**
	 * Built on the first logout tap and reused afterwards.
	 */
	ConfirmDialog logoutDialog;

	@Override
	protected void initialize() {
		setStatus(-1, true);
		bus.register(this);
		versionView.setText("系统版本：" + CommonUtil.getAppVersionName(this));
		titleFragment.setTitle("个人设置");
		nameView.setText(appRunData.getUser().getName());
		String url = appRunData.getUser().getFace();
		// The listener swaps the loaded bitmap for a rounded drawable with a 10 px corner radius;
		// the display options name the placeholder resource.
		ImageLoader.getInstance().displayImage(url, iconView,
				MyApplication.createDisplayOptions(R.mipmap.icon_student_reg_head), new SimpleImageLoadingListener() {
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory
								.create(getResources(), loadedImage);
						roundedDrawable.setCornerRadius(10);
						roundedDrawable.setAntiAlias(true);
						iconView.setImageDrawable(roundedDrawable);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the load on each resume, so a face URL changed in the session while another
		// screen was on top is shown on return.
		String url = appRunData.getUser().getFace();
		ImageLoader.getInstance().displayImage(url, iconView,
				MyApplication.createDisplayOptions(R.mipmap.icon_student_reg_head), new SimpleImageLoadingListener() {
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory
								.create(getResources(), loadedImage);
						roundedDrawable.setCornerRadius(10);
						roundedDrawable.setAntiAlias(true);
						iconView.setImageDrawable(roundedDrawable);
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bus.unregister(this);
	}

	View.OnClickListener OnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches by view identity; the field name matches the clickSelector value on the
			// clickable views.
			if (v == modifyInfoLayout) {
				startActivity(new Intent(SettingActivity.this, ModifyInfoActivity.class));
			} else if (v == modifyPwdLayout) {
				startActivity(new Intent(SettingActivity.this, ModifyPasswordActivity.class));
			} else if (v == loginoutLayout) {
				if (logoutDialog == null) {
					logoutDialog = new ConfirmDialog(SettingActivity.this, "确认退出登录?",
							new ConfirmDialog.OnConfirmListener() {

								@Override
								public void onConfirm() {
									// Blank username and password are written before saveData
									// persists them.
									localData.setUsername("");
									localData.setPassword("");
									localData.saveData();
									// The session loses its user and token, and its class list is
									// emptied in place when one exists.
									appRunData.setUser((UserInfo) null);
									if (appRunData.getClassList() != null) {
										appRunData.getClassList().clear();
									}
									appRunData.setToken((TokenInfo) null);
									Intent i = new Intent(SettingActivity.this, LoginActivity.class);
									SettingActivity.this.overridePendingTransition(R.anim.tran_right_to_0, R.anim.tran_right_to_1);
									startActivity(i);
									// Posted for any bus subscriber to close the main screen
									// before this one finishes.
									bus.post("EVENT_CLOSE_MAIN_ACTIVITY");
									SettingActivity.this.finish();
								}
							});
				}
				logoutDialog.show();
			} else if (v == clearCacheLayout) {
				// Both the disk and memory caches of the image loader are emptied, then a toast
				// confirms.
				ImageLoader.getInstance().clearDiskCache();
				ImageLoader.getInstance().clearMemoryCache();
				CommonUtil.showToast(SettingActivity.this, "清除成功");
			} else if (v == faceLayout) {
				Intent i = new Intent(SettingActivity.this, TeacherFaceActivity.class);
				startActivity(i);
			}
		}
	};

	@Override
	protected void addListener() {
	}
}
