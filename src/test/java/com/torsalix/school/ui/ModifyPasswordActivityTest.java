/*
 * Drives the password change screen through `submit`, which logs in, fills the old, new and
 * confirm fields and presses OK. `storedPassword` reads the teacher's stored hash from the server
 * store on each call, so it always reflects the latest change. The tests check that a change
 * stores the MD5 of the new password and that only the new password logs in afterwards. They also
 * check that a wrong old password is refused with the hash unchanged, and that login with a wrong
 * password returns an error message.
 */
package com.torsalix.school.ui;

import android.widget.EditText;

import com.torsalix.publicschool.R;
import com.torsalix.school.AppTest;
import com.torsalix.school.util.MD5;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ModifyPasswordActivityTest extends AppTest {

	private ModifyPasswordActivity submit(String oldPwd, String newPwd, String confirm) {
		loginTeacher();
		ModifyPasswordActivity a = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
		((EditText) a.findViewById(R.id.amp_oldPwdEdit)).setText(oldPwd);
		((EditText) a.findViewById(R.id.amp_newPwdEdit)).setText(newPwd);
		((EditText) a.findViewById(R.id.amp_confirmPwdEdit)).setText(confirm);
		a.findViewById(R.id.amp_okBtn).performClick();
		return a;
	}

	/**
	 * The value is read fresh from the store on each call, so it shows the effect of the latest
	 * submit.
	 */
	private String storedPassword() {
		return server.store().find("users", "username", TEACHER).getString("password");
	}

	@Test
	public void changedPasswordIsTheOnlyOneThatLogsIn() {
		ModifyPasswordActivity a = submit(TEACHER_PASSWORD, "abc987", "abc987");
		waitFor(a::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The server stores the MD5 of the new password.
		assertEquals(MD5.getMD5String("abc987"), storedPassword());
		// `login` goes to the server directly, so the old password must now fail and only the new
		// one succeed.
		assertFalse(login(TEACHER, TEACHER_PASSWORD).isSuccess());
		assertTrue(login(TEACHER, "abc987").isSuccess());
	}

	@Test
	public void wrongOldPasswordIsRefused() {
		ModifyPasswordActivity a = submit("999999", "abc987", "abc987");
		assertEquals("原始密码不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// A refused change leaves the stored hash at the MD5 of the original password.
		assertEquals(MD5.getMD5String(TEACHER_PASSWORD), storedPassword());
	}

	@Test
	public void loginWithWrongPasswordFails() {
		assertEquals("用户名或密码错误", login(TEACHER, "654321").getMsg());
	}
}
