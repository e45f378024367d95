/*
 * Reads the three values from the private "login" preferences file once, when constructed, each
 * defaulting to an empty string; the getters read the fields, not the file. Call saveData after
 * the setters, or the changes die with the object. The WeChat binding flag is the exception: it is
 * written at once and never loaded here.
 */
package com.torsalix.school.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved login (username, MD5 password) and the start logo. Setters change memory only;
 * saveData() writes them.
 */
public class LoginPrefs {

	private final SharedPreferences prefs;
	private String username;
	private String password;
	private String startLogo;

	public LoginPrefs(Context context) {
		prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		username = prefs.getString("username", "");
		password = prefs.getString("password", "");
		startLogo = prefs.getString("startLogo", "");
	}

	public void saveData() {
		// commit blocks until the write finishes, so the values are stored by the time saveData
		// returns.
		prefs.edit().putString("username", username).putString("password", password)
				.putString("startLogo", startLogo).commit();
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getStartLogo() {
		return startLogo;
	}

	public void setStartLogo(String startLogo) {
		this.startLogo = startLogo;
	}

	/** Marks the WeChat binding step as done (or skipped); written at once, as BindWxActivity saves nothing else. */
	public void setBindWxDone(String done) {
		prefs.edit().putString("bindWxDone", done).commit();
	}
}
