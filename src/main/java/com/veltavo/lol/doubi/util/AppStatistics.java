package com.veltavo.lol.doubi.util;

import android.util.Log;

/**
 * Start of the analytics session; the event is only logged.
 */
public class AppStatistics {

	public static void init() {
		Log.d("AppStatistics", "init");
	}
}
