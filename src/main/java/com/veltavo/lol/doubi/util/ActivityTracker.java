package com.veltavo.lol.doubi.util;

import android.app.Activity;
import android.util.Log;

/**
 * Session hooks of an activity for analytics; the events are only logged.
 */
public class ActivityTracker {

	private static final String TAG = "ActivityTracker";

	public static void onResume(Activity activity) {
		Log.d(TAG, "resume " + activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity) {
		Log.d(TAG, "pause " + activity.getClass().getSimpleName());
	}
}
