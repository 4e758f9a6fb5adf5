// Stand-in for the androidplus library's HttpConnection: sends an HttpRequest over
// HttpURLConnection (GET with the params in the query string, POST with them form-encoded in
// UTF-8) and returns the body, or null on any failure or non-2xx status.
package com.androidplus.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnection {
	private static final String TAG = "HttpConnection";

	public String getContent(HttpRequest request) {
		String[] charset = { "UTF-8" };
		byte[] body = fetch(request, charset);
		if (body == null) {
			return null;
		}
		try {
			return new String(body, Charset.forName(charset[0]));
		} catch (IllegalArgumentException e) {
			return new String(body, Charset.forName("UTF-8"));
		}
	}

	public JSONObject getJson(HttpRequest request) {
		String content = getContent(request);
		if (content == null) {
			return null;
		}
		try {
			return new JSONObject(content);
		} catch (JSONException e) {
			Log.w(TAG, "not JSON: " + request.url);
			return null;
		}
	}

	public byte[] getByteArray(HttpRequest request) {
		return fetch(request, new String[1]);
	}

	/** Puts the response charset (if the server names one) into charsetOut[0]. */
	private byte[] fetch(HttpRequest request, String[] charsetOut) {
		HttpURLConnection conn = null;
		try {
			String query = request.params == null || request.params.isEmpty() ? null
					: URLEncodedUtils.format(request.params, "UTF-8");
			String url = request.url;
			if (request.method == HttpRequest.GET && query != null) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + query;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(request.connectTimeOut);
			conn.setReadTimeout(request.readTimeOut);
			if (request.method == HttpRequest.POST) {
				byte[] form = (query == null ? "" : query).getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(form.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(form);
				} finally {
					out.close();
				}
			}
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				Log.w(TAG, "HTTP " + status + " for " + url);
				return null;
			}
			String type = conn.getContentType();
			if (type != null) {
				for (String part : type.split(";")) {
					part = part.trim();
					if (part.toLowerCase().startsWith("charset=")) {
						charsetOut[0] = part.substring(8).replace("\"", "");
					}
				}
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, len);
				}
				return bytes.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "request failed: " + request.url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
