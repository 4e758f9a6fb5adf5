// Stand-in for the Weibo SDK's auth info (obfuscated class "a" of package ...sdk.a, called as
// a_2): app key, redirect URL and scope of the app's Weibo sign-in.
package com.sina.weibo.sdk.a;

import android.content.Context;

public class a_2 {
	public final String appKey;
	public final String redirectUrl;
	public final String scope;

	public a_2(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}
}
