/*
 * Sends a POST request carrying a caller-built entity through one shared HTTP client and turns the
 * JSON reply into a status string. post gets the client from getClient, which builds it in
 * createClient on first use and reuses it for every later call. The reply body is read line by
 * line and parsed, and its "result" object decides what is returned: "0" when its code is zero or
 * more, the server's "msg" when the code is negative, or a fixed error text when the body lacks
 * the expected JSON. Protocol and I/O failures are thrown to the caller rather than turned into a
 * string.
 */
package com.veltavo.lol.doubi.module.newarticle.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleHttpClient {
	private static String charset = "UTF-8";
	private static HttpClient client = null;


	public static String post(String url, HttpEntity entity, int type)
			throws ClientProtocolException, IOException {
		HttpClient client = getClient();
		HttpPost request = new HttpPost(url);
		request.setEntity(entity);
		HttpResponse response = client.execute(request);		
		
		StringBuilder builder = new StringBuilder();
		String result = "0";// 0,发布成功
		try {
			InputStream is = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line = reader.readLine();
			// Lines are joined with no separator, which JSON parsing tolerates because line breaks
			// there only sit between tokens.
			while (line != null) {
				builder.append(line);
				line = reader.readLine();
			}
			// Expects a body shaped like {"result":{"code":-1,"msg":"..."}}; a missing "result" or
			// "code" key raises JSONException and lands in the catch below.
			JSONObject header = new JSONObject(builder.toString()).getJSONObject("result");
			int statusCode = header.getInt("code");
			// Any code of 0 or above keeps the success value; for example code -2 with msg "x"
			// makes the method return "x".
			if (statusCode < 0) {
				result = header.getString("msg");
			}

		} catch (JSONException e) {
			result = "发布出现错误!";
			e.printStackTrace();
		}
		// Releases the response content so the pooled connection can serve the next request; this
		// also runs after a caught JSONException, but an IOException while reading skips it.
		response.getEntity().consumeContent();			
		return result;
	}


	public static HttpClient getClient() {
		if (client == null) {
			synchronized (HttpClient.class) {
				// createClient checks client again under the lock, so a thread that waited here
				// gets the instance the first thread built.
				client = createClient();
			}
		}
		return client;
	}
	


	private static HttpClient createClient() {
		if (client == null) {
			BasicHttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, charset);
			HttpProtocolParams.setUseExpectContinue(params, true);
			String userAgent = "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1";
			HttpProtocolParams.setUserAgent(params, userAgent);
			// Timeouts in milliseconds: 1 s to get a pooled connection, 2 s to connect, and 8 s of
			// socket silence while reading.
			ConnManagerParams.setTimeout(params, 1000L);
			HttpConnectionParams.setConnectionTimeout(params, 2000);
			HttpConnectionParams.setSoTimeout(params, 8000);
			HttpClientParams.setRedirecting(params, true);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			// The thread-safe manager lets concurrent post calls share this single client, with
			// http on port 80 and https on 443.
			ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
			DefaultHttpClient httpclient = new DefaultHttpClient(manager, params);
			client = httpclient;
			return client;
		}
		return client;
	}

}
