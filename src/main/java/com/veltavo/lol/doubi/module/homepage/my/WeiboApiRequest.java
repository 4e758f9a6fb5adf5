package com.veltavo.lol.doubi.module.homepage.my;

import android.content.Context;

import com.androidplus.net.HttpConnection;
import com.androidplus.net.HttpRequest;
import com.androidplus.os.PriorityAsyncTask;

/**
 * Base of Weibo OpenAPI calls: sends the request with the saved access token off the UI thread and
 * hands the reply text, or the failure, to the listener on the UI thread.
 */
public class WeiboApiRequest {
	protected Context context;
	protected String appKey;
	protected com.sina.weibo.sdk.a.b token;

	public WeiboApiRequest(Context context, String appKey, com.sina.weibo.sdk.a.b token) {
		this.context = context;
		this.appKey = appKey;
		this.token = token;
	}

	protected void executeRequest(final String url, final com.sina.weibo.sdk.net.d params,
			final String httpMethod, final com.sina.weibo.sdk.net.c listener) {
		params.put("access_token", token.getToken());
		final HttpRequest request = HttpRequest.getRequest(context, url,
				(short) ("GET".equals(httpMethod) ? 0 : 1), params.getParams());
		new PriorityAsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... args) {
				return new HttpConnection().getContent(request);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result == null) {
					listener.a(new com.sina.weibo.sdk.b.c("request failed: " + url));
				} else {
					listener.a(result);
				}
			}
		}.execute();
	}
}
