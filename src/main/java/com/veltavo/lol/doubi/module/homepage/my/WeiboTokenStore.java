package com.veltavo.lol.doubi.module.homepage.my;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Weibo access token (uid, token, expiry time) in the "weibo" preferences file.
 */
public class WeiboTokenStore {

	public static void saveAuthInfo(Context context, com.sina.weibo.sdk.a.b token) {
		SharedPreferences.Editor edit = context.getSharedPreferences("weibo", Context.MODE_PRIVATE).edit();
		edit.putString("uid", token.b());
		edit.putString("access_token", token.getToken());
		edit.putLong("expires_time", token.getExpiresTime());
		edit.commit();
	}

	/**
	 * With nothing saved the token is empty and not valid.
	 */
	public static com.sina.weibo.sdk.a.b getAuthInfo(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("weibo", Context.MODE_PRIVATE);
		return new com.sina.weibo.sdk.a.b(prefs.getString("uid", ""), prefs.getString("access_token", ""),
				prefs.getLong("expires_time", 0));
	}

	public static void clearAuthInfo(Context context) {
		SharedPreferences.Editor edit = context.getSharedPreferences("weibo", Context.MODE_PRIVATE).edit();
		edit.clear();
		edit.commit();
	}
}
