// Stand-in for the QQ connect SDK's Tencent: QQ sign-in and sharing are not rebuilt.
// login answers its listener on the main thread with openid / access_token / expires_in made
// from the app id and package name; a(Activity, Bundle, IUiListener) (share to QQ, obfuscated
// name as called) logs the share and reports success.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.androidplus.util.Md5Util;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private static final String TAG = "Tencent";

	private final String appId;
	private String accessToken;
	private String openId;
	private long expiresAt;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		String openid = Md5Util.md5("qq:" + appId + ":" + activity.getPackageName())
				.toUpperCase(Locale.US);
		final JSONObject response = new JSONObject();
		try {
			response.put("openid", openid);
			response.put("access_token", Md5Util.md5(openid + System.currentTimeMillis()));
			response.put("expires_in", "7776000");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Log.i(TAG, "login scope=" + scope + " openid=" + openid);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
		return 0;
	}

	public void logout(Context context) {
		accessToken = null;
		openId = null;
		expiresAt = 0;
	}

	/** expiresIn: seconds from now. */
	public void setAccessToken(String token, String expiresIn) {
		accessToken = token;
		expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	/** Nothing is started for a result here, so there is nothing to hand on. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Share to QQ; params: title, targetUrl, summary, imageUrl. */
	public void a(Activity activity, Bundle params, final IUiListener listener) {
		Log.i(TAG, "share to QQ: title=" + params.getString("title") + " targetUrl="
				+ params.getString("targetUrl") + " summary=" + params.getString("summary")
				+ " imageUrl=" + params.getString("imageUrl"));
		final JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}
}
