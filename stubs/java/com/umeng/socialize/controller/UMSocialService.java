// Stand-in for the Umeng social SDK's UMSocialService: sharing is not rebuilt. directShare logs
// what it was asked to share and reports a completed authorisation to the listener on the main
// thread.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.androidplus.util.Md5Util;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.math.BigInteger;

public class UMSocialService {
	private final String descriptor;
	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private UMImage shareMedia;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMImage media) {
		shareMedia = media;
	}

	public void directShare(Activity activity, final SHARE_MEDIA platform,
			final SocializeListeners.DirectShareListener listener) {
		Log.i("UMSocialService", "directShare " + platform + ": " + shareContent
				+ (shareMedia != null ? " image=" + shareMedia.getUrl() : ""));
		// uid of the signed-in account: digits derived from the app's package name.
		String hex = Md5Util.md5("weibo:umeng:" + activity.getPackageName());
		final String uid = new BigInteger(hex, 16).toString().substring(0, 10);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onOauthComplete(uid, platform);
				listener.onAuthenticated(platform);
			}
		});
	}
}
