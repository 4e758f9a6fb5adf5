// Stand-in for the androidplus library's HttpRequest: the URL, method (0 = GET, 1 = POST),
// form parameters and timeouts of one request, sent by HttpConnection.
package com.androidplus.net;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;

public class HttpRequest {
	public static final short GET = 0;
	public static final short POST = 1;

	final String url;
	final short method;
	final List<? extends NameValuePair> params;
	int connectTimeOut = 20000;
	int readTimeOut = 20000;

	private HttpRequest(String url, short method, List<? extends NameValuePair> params) {
		this.url = url;
		this.method = method;
		this.params = params;
	}

	/** params may be null. */
	public static HttpRequest getRequest(Context context, String url, short method,
			List<? extends NameValuePair> params) {
		return new HttpRequest(url, method, params);
	}

	public static HttpRequest getRequest(Context context, String url, short method) {
		return new HttpRequest(url, method, null);
	}

	public void setConnectTimeOut(int millis) {
		connectTimeOut = millis;
	}

	public void setReadTimeOut(int millis) {
		readTimeOut = millis;
	}
}
