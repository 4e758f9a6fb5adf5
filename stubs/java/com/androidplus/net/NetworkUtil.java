// Stand-in for the androidplus library's NetworkUtil: network state from ConnectivityManager and
// a process-wide wake lock from PowerManager. getInstance wraps the given context each time, so
// nothing holds on to an old one.
package com.androidplus.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

public class NetworkUtil {
	private static PowerManager.WakeLock wakeLock;

	private final Context context;

	private NetworkUtil(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext()
				: context;
	}

	public static NetworkUtil getInstance(Context context) {
		return new NetworkUtil(context);
	}

	private NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** ConnectivityManager.TYPE_* of the connected active network, or -1 when there is none. */
	public int getNetworkType() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected() ? info.getType() : -1;
	}

	public boolean isNetworkOK() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	/** keepScreenOn: dim screen lock instead of a partial (CPU only) one. */
	public void acquireWakeLock(boolean keepScreenOn) {
		synchronized (NetworkUtil.class) {
			if (wakeLock != null && wakeLock.isHeld()) {
				return;
			}
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(keepScreenOn ? PowerManager.SCREEN_DIM_WAKE_LOCK
					: PowerManager.PARTIAL_WAKE_LOCK, "NetworkUtil");
			wakeLock.setReferenceCounted(false);
			wakeLock.acquire();
		}
	}

	public void releaseWakeLock() {
		synchronized (NetworkUtil.class) {
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
			wakeLock = null;
		}
	}
}
