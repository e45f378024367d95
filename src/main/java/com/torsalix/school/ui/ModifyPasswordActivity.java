/*
 * Lets the user change their password by checking it locally first and then sending the new hash
 * to the server. The old, new and confirmation fields are trimmed and checked in order: none
 * empty, new at least 6 characters, the MD5 of the old one equal to the hash kept in LoginPrefs,
 * then new equal to confirmation. Only then does sendPasswordChange run. On success the new hash
 * goes into the prefs and the session user, the session token is cleared, the prefs are saved and
 * the screen closes. On failure the server's message is shown.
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
import com.torsalix.school.entity.TokenInfo;
import com.torsalix.school.ui.fragment.TitleFragment;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.MD5;

import org.apache.commons.lang.StringUtils;

@Controller(layoutId = R.layout.activity_modify_password, idFormat = "amp_?")
public class ModifyPasswordActivity extends BaseActivity {

	@AutoInject
	UserSession appRunData;
	@AutoInject
	LoginPrefs localData;
	@AutoInject
	SchoolApi rest;
	
	@AutoInject
	TitleFragment titleFragment;
	@AutoInject
	EditText oldPwdEdit;
	@AutoInject
	EditText newPwdEdit;
	@AutoInject
	EditText confirmPwdEdit;
	@AutoInject(clickSelector = "OnClick")
	Button okBtn;
	@AutoInject(clickSelector = "OnClick")
	LinearLayout rootLayout;

	@Override
	protected void initialize() {
		setBar(0, this);
		titleFragment.addTitle("修改密码");
	}

	@Override
	protected void addListener() {
	}
	/**
	 * The field name matches the clickSelector value given on okBtn and rootLayout, which is how
	 * both views reach this listener.
	 */
	View.OnClickListener OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == okBtn) {
				submitNewPassword();
			}else if(view==rootLayout){
				// Tapping the background layout hides the soft keyboard.
				CommonUtil.hideKeyboard(ModifyPasswordActivity.this);
			}
		}
	};
	/**
	 * 提交新密码
	 */
	private void submitNewPassword() {
		String oldPwd = oldPwdEdit.getText().toString().trim();
		String newPwd = newPwdEdit.getText().toString().trim();
		String confirmPwd = confirmPwdEdit.getText().toString().trim();
		// Values are already trimmed, so a field holding only spaces counts as empty.
		if ("".equals(oldPwd) || "".equals(newPwd) || "".equals(confirmPwd)) {
			CommonUtil.showToast(this, "密码不能为空");
			return;
		} else {
			// Only the new password is length-checked: "abc12" (5 characters) is rejected here,
			// and a short confirmation is caught by the equality test below.
			if (newPwd.length() < 6) {
				CommonUtil.showToast(this, "密码长度至少6位");
				return;
			}else if(!StringUtils.equals(MD5.getMD5String(oldPwd), localData.getPassword())){
				CommonUtil.showToast(this, "原始密码不正确");
				return;
			} 
			// The confirmation is compared only after the old password has passed.
			if (newPwd.equals(confirmPwd)) {
				sendPasswordChange();
			} else {
				CommonUtil.showToast(this, "两次密码输入不一致");
				return;
			}
		}

	}

	/**
	 * 发送密码修改请求
	 */
	private void sendPasswordChange() {
		// 先发送请求
		rest.modifyPassword(this, MD5.getMD5String(newPwdEdit.getText().toString().trim()),
				new DialogLoadingHandler<BaseObjResult<String>>() {

					@Override
					public void postResult(ZWResult<BaseObjResult<String>> result) {
						BaseObjResult<String> responseBody = result.bodyObj;
						if (responseBody.isSuccess()) {
							// 存入新密码
							localData.setPassword(MD5.getMD5String(newPwdEdit.getText().toString().trim()));
							appRunData.getUser().setPassword(localData.getPassword());
							// After the change the session keeps no token.
							appRunData.setToken((TokenInfo) null);
							// Persists the new stored hash set just above.
							localData.saveData();
							CommonUtil.showToast(ModifyPasswordActivity.this, "修改成功");
							ModifyPasswordActivity.this.finish();
						} else {
							CommonUtil.showToast(ModifyPasswordActivity.this, responseBody.getMsg());
						}
					}

				});

	}

}
