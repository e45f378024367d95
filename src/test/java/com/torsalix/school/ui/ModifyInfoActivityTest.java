/*
 * Drives the profile edit screen: `submit` logs in, checks that the mobile field is prefilled from
 * the session user, enters a mobile and a phone number and presses OK. One test waits for the
 * screen to finish and checks that both the server record and the session user hold the new
 * numbers. The other checks that a short mobile is refused with a toast, the screen stays open and
 * the stored mobile is unchanged.
 */
package com.torsalix.school.ui;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.torsalix.publicschool.R;
import com.torsalix.school.AppTest;
import com.torsalix.school.app.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ModifyInfoActivityTest extends AppTest {

	private ModifyInfoActivity submit(String mobile, String tel) {
		loginTeacher();
		ModifyInfoActivity a = Robolectric.buildActivity(ModifyInfoActivity.class).setup().get();
		EditText mobileEdit = a.findViewById(R.id.amp_mobileEdit);
		// The field must start with the session user's mobile before it is overwritten.
		assertEquals(get(UserSession.class).getUser().getMobile(), mobileEdit.getText().toString());
		mobileEdit.setText(mobile);
		((EditText) a.findViewById(R.id.amp_telEdit)).setText(tel);
		a.findViewById(R.id.amp_okBtn).performClick();
		return a;
	}

	@Test
	public void phonesAreStoredOnTheServer() {
		ModifyInfoActivity a = submit("13912345678", "010-66668888");
		waitFor(a::isFinishing);
		JSONObject user = server.store().find("users", "username", TEACHER);
		assertEquals("13912345678", user.getString("mobile"));
		assertEquals("010-66668888", user.getString("tel"));
		// The local session user is updated along with the server record.
		assertEquals("13912345678", get(UserSession.class).getUser().getMobile());
	}

	@Test
	public void shortMobileIsRefused() {
		// The stored mobile is read before submitting so that it can be compared afterwards.
		String before = server.store().find("users", "username", TEACHER).getString("mobile");
		ModifyInfoActivity a = submit("1391234", "");
		// A 7-digit mobile is rejected with a toast before anything is saved.
		assertEquals("手机号码要11位哦", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals(before, server.store().find("users", "username", TEACHER).getString("mobile"));
	}
}
