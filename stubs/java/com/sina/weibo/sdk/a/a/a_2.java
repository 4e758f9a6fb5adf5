// Stand-in for the Weibo SDK's SSO handler (obfuscated class "a" of package ...sdk.a.a, called
// as a_2): Weibo sign-in is not rebuilt. a() reports an installed client; a(listener) answers on
// the main thread with a uid made from the app key and package name, a fresh token and
// expires_in; a(int, int, Intent) has nothing to hand on.
package com.sina.weibo.sdk.a.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.androidplus.util.Md5Util;

import java.math.BigInteger;

public class a_2 {
	private final Activity activity;
	private final com.sina.weibo.sdk.a.a_2 authInfo;

	public a_2(Activity activity, com.sina.weibo.sdk.a.a_2 authInfo) {
		this.activity = activity;
		this.authInfo = authInfo;
	}

	public boolean a() {
		return true;
	}

	public void a(final com.sina.weibo.sdk.a.c listener) {
		String hex = Md5Util.md5("weibo:" + authInfo.appKey + ":" + activity.getPackageName());
		String uid = new BigInteger(hex, 16).toString().substring(0, 10);
		final Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("access_token", Md5Util.md5(uid + System.currentTimeMillis()));
		values.putString("expires_in", "7776000");
		Log.i("WeiboSso", "authorize appKey=" + authInfo.appKey + " scope=" + authInfo.scope
				+ " uid=" + uid);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.a(values);
			}
		});
	}

	public void a(int requestCode, int resultCode, Intent data) {
	}
}
