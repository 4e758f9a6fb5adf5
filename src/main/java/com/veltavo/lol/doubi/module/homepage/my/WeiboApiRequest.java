package com.veltavo.lol.doubi.module.homepage.my;

import android.content.Context;

import com.androidplus.os.PriorityAsyncTask;

import org.apache.http.client.utils.URLEncodedUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
		new PriorityAsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... args) {
				try {
					return send(url, URLEncodedUtils.format(params.getParams(), "UTF-8"), httpMethod);
				} catch (Exception e) {
					return new com.sina.weibo.sdk.b.c(e.getMessage());
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (result instanceof com.sina.weibo.sdk.b.c) {
					listener.a((com.sina.weibo.sdk.b.c) result);
				} else {
					listener.a((String) result);
				}
			}
		}.execute();
	}

	/**
	 * Writes the form-encoded params as the body. A status other than 200 is a failure carrying
	 * the reply text.
	 */
	private static String send(String url, String body, String httpMethod) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(httpMethod);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			InputStream in = status == 200 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					reply.write(buffer, 0, n);
				}
				in.close();
			}
			String text = reply.toString("UTF-8");
			if (status != 200) {
				throw new Exception(text);
			}
			return text;
		} finally {
			conn.disconnect();
		}
	}
}
