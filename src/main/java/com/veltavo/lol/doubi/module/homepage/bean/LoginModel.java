package com.veltavo.lol.doubi.module.homepage.bean;

import com.google.gson.annotations.Expose;

/**
 * Reply of login, register and bind: the account's uid and username, and the session token.
 */
public class LoginModel {

	@Expose
	private String uid;

	@Expose
	private String username;

	@Expose
	private String token;

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getToken() {
		return token;
	}
}
