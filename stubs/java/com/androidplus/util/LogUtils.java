// Stand-in for the androidplus library's LogUtils: android.util.Log (a null message is logged
// as "null").
package com.androidplus.util;

import android.util.Log;

public class LogUtils {

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
