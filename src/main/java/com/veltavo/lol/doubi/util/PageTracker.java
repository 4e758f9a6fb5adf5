/*
 * Each call writes a single debug line under the tag PageTracker: "page start" or "page end"
 * followed by the page name.
 */
package com.veltavo.lol.doubi.util;

import android.app.Activity;
import android.util.Log;

/**
 * Page-view analytics: a page is shown (start) or left (end). The events are only logged; the
 * callers' other names for the two operations lead to the same bodies.
 */
public class PageTracker {

	private static final String TAG = "PageTracker";

	/**
	 * Every alias ends in this method or onPageEnd. Changing these two bodies changes what all the
	 * other names do.
	 */
	public static void onPageStart(String page) {
		Log.d(TAG, "page start " + page);
	}

	public static void onPageEnd(String page) {
		Log.d(TAG, "page end " + page);
	}

	/**
	 * The Activity argument is ignored; only the page string is logged.
	 */
	public static void onPageStart(Activity activity, String page) {
		onPageStart(page);
	}

	public static void onPageEnd(Activity activity, String page) {
		onPageEnd(page);
	}

	public static void onPageResume(String page) {
		onPageStart(page);
	}

	public static void onPagePause(String page) {
		onPageEnd(page);
	}

	/**
	 * Without a page string, the activity's simple class name serves as the page name, e.g. "page
	 * start MainActivity".
	 */
	public static void onPageResume(Activity activity) {
		onPageStart(activity.getClass().getSimpleName());
	}

	public static void onPagePause(Activity activity) {
		onPageEnd(activity.getClass().getSimpleName());
	}

	public static void onPageResume(Activity activity, String page) {
		onPageStart(page);
	}

	public static void onPagePause(Activity activity, String page) {
		onPageEnd(page);
	}

	public static void onResume(Activity activity, String page) {
		onPageStart(page);
	}

	public static void onPause(Activity activity, String page) {
		onPageEnd(page);
	}

	public static void pageStart(String page) {
		onPageStart(page);
	}

	public static void pageEnd(String page) {
		onPageEnd(page);
	}

	public static void start(Activity activity) {
		onPageStart(activity.getClass().getSimpleName());
	}

	public static void stop(Activity activity) {
		onPageEnd(activity.getClass().getSimpleName());
	}
}
