package com.veltavo.lol.doubi.common;

import android.content.Context;

import com.veltavo.lol.doubi.module.homepage.ui.GifImageLoader;
import com.veltavo.lol.doubi.util.image.ImageLoader;

/**
 * Process-wide image loaders. MyApplication hands over the application context before any
 * loader is asked for.
 */
public class AppConfig {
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
}
