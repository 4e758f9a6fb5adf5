// Stand-in for the Weibo SDK's access token (obfuscated class "b", as called): a(Bundle) reads
// uid / access_token / expires_in (seconds); a() = still valid; b() = uid.
package com.sina.weibo.sdk.a;

import android.os.Bundle;
import android.text.TextUtils;

public class b {
	private final String uid;
	private final String token;
	private final long expiresTime;

	/** expiresTime: when the token runs out, in System.currentTimeMillis() terms. */
	public b(String uid, String token, long expiresTime) {
		this.uid = uid;
		this.token = token;
		this.expiresTime = expiresTime;
	}

	public static b a(Bundle values) {
		if (values == null) {
			return null;
		}
		long expires = 0;
		String expiresIn = values.getString("expires_in");
		if (!TextUtils.isEmpty(expiresIn)) {
			try {
				expires = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
			} catch (NumberFormatException e) {
				expires = 0;
			}
		}
		return new b(values.getString("uid"), values.getString("access_token"), expires);
	}

	public boolean a() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}

	public String b() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}
