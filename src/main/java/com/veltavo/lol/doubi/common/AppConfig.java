package com.veltavo.lol.doubi.common;

import android.content.Context;

import com.veltavo.lol.doubi.module.homepage.ui.GifImageLoader;
import com.veltavo.lol.doubi.util.image.ImageLoader;

/**
 * Process-wide image loaders, and the login/session state shared by all screens. MyApplication
 * hands over the application context before any loader is asked for; the session is set on login
 * and restored from the saved account at start.
 */
public class AppConfig {
	public static String uid;
	public static String token;
	public static int publishCount;
	public static int collectCount;

	private static Context context;
	private static ImageLoader imageLoader;

	public static void init(Context appContext) {
		context = appContext.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	public static synchronized ImageLoader getImageLoader() {
		if (imageLoader == null) {
			imageLoader = new ImageLoader(context);
		}
		return imageLoader;
	}

	public static GifImageLoader getGifImageLoader() {
		return GifImageLoader.getInstance(context);
	}

	/**
	 * Drops the bitmap loader; the next getImageLoader builds a new one.
	 */
	public static synchronized void release() {
		imageLoader = null;
	}

	public static boolean hasText(String str) {
		return str != null && !str.equals("");
	}
}
