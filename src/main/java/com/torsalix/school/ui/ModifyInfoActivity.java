/*
 * Lets the user edit the mobile and telephone numbers, prefilled from the session user, and sends
 * them with modifyPhone. On success the session user takes the same values and the screen closes;
 * otherwise a failure toast shows and nothing local changes.
 */
package com.torsalix.school.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.app.LoginPrefs;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.ui.fragment.TitleFragment;
import com.torsalix.school.util.CommonUtil;

/**
 * 
 * @Describe 修改用户信息
 */
@Controller(idFormat = "amp_?", layoutId = R.layout.activity_modify_info)
public class ModifyInfoActivity extends BaseActivity {
	@AutoInject(clickSelector = "OnClick")
	LinearLayout rootLayout;
	@AutoInject
	SchoolApi rest;
	@AutoInject
	LoginPrefs localData;


	/**
	 * Bound to okBtn and rootLayout through clickSelector: the button saves the numbers, and a tap
	 * on the background hides the keyboard.
	 */
	View.OnClickListener OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == okBtn) {
				saveInfo();
			} else if (v == rootLayout) {
				CommonUtil.hideKeyboard(ModifyInfoActivity.this);
			}
		}
	};
	@AutoInject(clickSelector = "OnClick")
	Button okBtn;
	@AutoInject
	UserSession appRunData;
	@AutoInject
	TitleFragment titleFragment;
	@AutoInject
	EditText mobileEdit, telEdit;

	@Override
	protected void addListener() {

	}

	@Override
	protected void initialize() {
		setBar(0, this);
		titleFragment.addTitle("修改资料");

		mobileEdit.setText(appRunData.getUser().getMobile());
		telEdit.setText(appRunData.getUser().getTel());
	}

	private void saveInfo() {
		String mobile = mobileEdit.getText().toString().trim();
		String tel = telEdit.getText().toString().trim();

		// A mobile number is required and must have at least 11 characters, so a 10-digit entry
		// stops with a toast; any longer entry goes through, and the telephone is sent as typed,
		// even when empty.
		if (!"".equals(mobile)) {
			if (mobile.length() < 11) {
				CommonUtil.showToast(ModifyInfoActivity.this, "手机号码要11位哦");
				return;
			}
			updateContact(mobile, tel);
		} else {
			CommonUtil.showToast(ModifyInfoActivity.this, "手机号码不能为空哦");
		}

	}

	private void updateContact(final String mobile, final String tel) {
		rest.modifyPhone(this, mobile, tel,
				new DialogLoadingHandler<BaseObjResult<String>>() {

					@Override
					public void postResult(ZWResult<BaseObjResult<String>> t) {
						// The session copy changes only after the server reports success, so it
						// matches what was sent.
						if (t.bodyObj.isSuccess()) {
							appRunData.getUser().setMobile(mobile);
							appRunData.getUser().setTel(tel);
							CommonUtil.showToast(ModifyInfoActivity.this, "修改成功");
							finish();
						} else {
							CommonUtil.showToast(ModifyInfoActivity.this, "修改失败");
						}
					}
				});
	}

}
