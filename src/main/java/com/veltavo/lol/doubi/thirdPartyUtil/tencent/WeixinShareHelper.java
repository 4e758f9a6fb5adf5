/*
 * Process-wide singleton that shares web pages to WeChat. shareWebpage rebuilds the WeixinSender
 * whenever a different activity is passed, and that sender shows toasts on start and error. It
 * then checks that WeChat is installed, substitutes a placeholder for a null URL and delegates the
 * share.
 */
package com.veltavo.lol.doubi.thirdPartyUtil.tencent;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

public class WeixinShareHelper {

	private volatile static WeixinShareHelper instance;
	private FragmentActivity activity;
	private WeixinSender sender;

	private WeixinShareHelper() {
	}

	/**
	 * Double-checked locking on a volatile field creates the instance once even when several
	 * threads call this together.
	 */
	public static WeixinShareHelper getInstance() {
		if (instance == null) {
			synchronized (WeixinShareHelper.class) {
				if (instance == null)
					instance = new WeixinShareHelper();
			}
		}
		return instance;
	}

	private void initSender(FragmentActivity activity) {
		// The sender and its toasts stay tied to the last activity passed in until another one
		// arrives.
		if (sender == null || this.activity != activity) {
			this.activity = activity;
			sender = new WeixinSender(this.activity, "YOUR_WEIXIN_APP_ID",
					new WeixinSender.SendCallback() {

						@Override
						public void onSendStart() {
							CharSequence text = "开始发送到微信客户端";
							Toast.makeText(WeixinShareHelper.this.activity,
									text, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSendError(
								WeixinSender.SendCallback.SendError error) {
							CharSequence text = "发送到微信客户端失败:" + error;
							Toast.makeText(WeixinShareHelper.this.activity,
									text, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSendSuccess() {

						}
					});
		}
	}

	public void shareWebpage(FragmentActivity activity, String url,
			String title, String description, String icon, boolean isTimeline) {
		initSender(activity);
		// When WeChat is missing, only this toast appears and the sender's start and error
		// callbacks never run.
		if (!sender.isInstalled()) {
			Toast.makeText(this.activity, "未安装微信，请安装微信客户端", Toast.LENGTH_SHORT)
					.show();
		} else {
			if (url == null) {
				url = "www.share.example";
			}
			sender.shareWebpage(url, title, description, icon, isTimeline);
		}
	}

}
