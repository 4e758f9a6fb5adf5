package com.veltavo.lol.doubi.module.data;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Cache that ImageLoader consults and fills. The no-argument calls run off the main thread.
 */
public interface ImageCache {
	/** Opens the caches. */
	void a();

	/** Memory lookup, on the main thread. */
	GifDrawable a(String key);

	/** Disk lookup, off the main thread. */
	GifDrawable b(String key);

	/** Stores a loaded GIF; data is null when it came from the disk. */
	void a(String key, GifDrawable drawable, byte[] data);

	/** Clears the memory cache. */
	void b();

	/** Flushes pending writes. */
	void c();

	/** Closes the caches. */
	void d();
}
