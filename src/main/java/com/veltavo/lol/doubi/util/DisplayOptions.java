package com.veltavo.lol.doubi.util;

import android.content.Context;

/**
 * Screen width in pixels, which the list adapters lay their images out against.
 */
public class DisplayOptions {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int create(Context context) {
		return getScreenWidth(context);
	}

	public static int getOptions(Context context) {
		return getScreenWidth(context);
	}
}
