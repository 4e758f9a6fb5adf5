// Stand-in for the androidplus library's image downloader BitmapCache: the process-wide bitmap
// LruCache (an eighth of the heap, sized in bytes); releaseLruCache() empties it.
package com.androidplus.util.imgdownloader;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {
	private static final LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static void releaseLruCache() {
		lruCache.evictAll();
	}
}
