/*
 * Shares a web page to WeChat as a chat message or a timeline post. shareWebpage posts a start
 * event, then on a background thread downloads the optional thumbnail, builds the message and
 * sends it. Outcomes come back as handler codes 1 (start), 2 (success) and 3 (error), so
 * SendCallback runs on the thread that created the sender. The error kind travels in pendingError
 * instead of in the message.
 */
package com.veltavo.lol.doubi.thirdPartyUtil.tencent;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.androidplus.net.HttpConnection;
import com.androidplus.net.HttpRequest;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.veltavo.lol.doubi.util.image.BitmapUtils;

public class WeixinSender {
	private IWXAPI api;
	private Activity activity;
	/**
	 * Static and shared with WeixinActivity; each new sender overwrites it.
	 */
	static String appId;
	private SendCallback callback;
	/**
	 * Written just before code 3 is posted and read only when the handler runs.
	 */
	private SendCallback.SendError pendingError;
	/**
	 * Created without a Looper, this handler binds to the creating thread, so a sender must be
	 * built on a thread that has one, such as the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				callback.onSendStart();
				break;
			case 2:
				callback.onSendSuccess();
				break;
			case 3:
				callback.onSendError(pendingError);
				break;
			}
		}
	};

	WeixinSender(Activity activity, String appId, SendCallback callback) {
		this.activity = activity;
		this.appId = appId;
		this.callback = callback;
		api = WXAPIFactory.createWXAPI(activity, appId, true);
		this.registerApp();
	}

	/**
	 * A timeline request on a client below the support level yields -1, and that value is put into
	 * the request's scene.
	 */
	private int toScene(boolean isTimeline) {
		if (isTimeline && !isApiSupported()) {
			return -1;
		}
		return isTimeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
	}

	/**
	 * A page URL "u" gives "u" followed by the current millisecond count, and null gives just the
	 * count.
	 */
	private String buildTransaction(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Code 2 means the SDK accepted the request, not that the user finished sharing.
	 */
	private void sendRequest(BaseReq req) {
		if (api.sendReq(req)) {
			handler.sendEmptyMessage(2);
		} else {
			postError(SendCallback.SendError.SEND_FAIL_ERROR);
		}
	}

	private void postError(SendCallback.SendError errorType) {
		this.pendingError = errorType;
		handler.sendEmptyMessage(3);
	}

	public void shareWebpage(final String url, final String title,
			final String description, final String imageUrl,
			final boolean isTimeline) {
		// Start is posted before the install check, so onSendStart fires even when an error
		// follows.
		handler.sendEmptyMessage(1);
		if (!isInstalled()) {
			postError(SendCallback.SendError.WEIXIN_APP_NOINSTALLED_ERROR);
		} else {
			new Thread(new Runnable() {
				public void run() {
					Log.d("Weixin", "Runnable get icon url:" + imageUrl);
					try {
						byte[] thumbData = null;
						// A null image URL skips the download, and the message goes out without a
						// thumbnail.
						if (imageUrl != null) {
							HttpRequest request = HttpRequest.getRequest(
									activity, imageUrl, (short) 0);
							request.setConnectTimeOut(5000);
							request.setReadTimeOut(5000);
							thumbData = new HttpConnection()
									.getByteArray(request);
						}
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = url;
						// An invalid page URL reports DATA_ERROR and nothing is sent.
						if (!webpage.checkArgs()) {
							postError(SendCallback.SendError.DATA_ERROR);
							return;
						}
						WXMediaMessage message = new WXMediaMessage();
						message.mediaObject = webpage;
						if (thumbData != null) {
							Bitmap bitmap = BitmapUtils.convertBitmap(BitmapFactory
									.decodeByteArray(thumbData, 0,
											thumbData.length));

							// Images over 150 by 150 pixels, for example 300 by 200 (60000), are
							// scaled to a 150 by 150 square, so aspect ratio is not kept.
							if (bitmap.getWidth() * bitmap.getHeight() > 22500) {
								int thumbSquareSize = 150;
								bitmap = Bitmap.createScaledBitmap(bitmap,
										thumbSquareSize, thumbSquareSize, true);
							}

							message.setThumbImage(bitmap);
						}

						message.title = title;
						message.description = description;
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction(url);
						req.message = message;
						req.scene = toScene(isTimeline);
						sendRequest(req);
					} catch (Exception e) {
						postError(SendCallback.SendError.SEND_FAIL_ERROR);
					}
				}
			}).start();
		}
	}

	public boolean registerApp() {
		return api.registerApp(appId);
	}

	public boolean isInstalled() {
		return api.isWXAppInstalled();
	}

	// 判断微信客户端是否支持分享到朋友圈
	public boolean isApiSupported() {
		// toScene also uses this check to reject timeline shares.
		return api.getWXAppSupportAPI() >= 553779201;
	}

	/**
	 * Each method is an empty default, so callers override only the events they need.
	 */
	public static abstract class SendCallback {

		public void onSendStart() {
		}

		public void onSendError(SendError errorType) {
		}

		public void onSendSuccess() {
		}

		public static enum SendError {
			SEND_FAIL_ERROR, WEIXIN_APP_NOINSTALLED_ERROR, DATA_ERROR;
		}
	}
}
