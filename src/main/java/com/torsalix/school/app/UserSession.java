/*
 * Holds the current user, token, last server reply, class list and push token in plain fields,
 * with no persistence and no locking, so all of it lasts only as long as the process.
 */
package com.torsalix.school.app;

import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.TokenInfo;
import com.torsalix.school.entity.UserInfo;

import java.util.List;

/**
 * The running login, one per process (registered in MyApplication). Before a login it holds a
 * user with only username and MD5 password: every request sends that identity (SchoolApiImpl.prepareConfig).
 */
public class UserSession {

	private UserInfo user;
	private TokenInfo token;
	private BaseObjResult<String> lastResult;
	private List<?> classList;
	/** the push service's registration token (sent by saveToken and the chat login) */
	private String pushToken;

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	/**
	 * Reads the same field as getUser; both names return the one user.
	 */
	public UserInfo getCurrentUser() {
		return user;
	}

	public TokenInfo getToken() {
		return token;
	}

	public void setToken(TokenInfo token) {
		this.token = token;
	}

	public BaseObjResult<String> getLastResult() {
		return lastResult;
	}

	public void setLastResult(BaseObjResult<String> lastResult) {
		this.lastResult = lastResult;
	}

	public List<?> getClassList() {
		return classList;
	}

	public String getPushToken() {
		return pushToken;
	}

	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}
}
