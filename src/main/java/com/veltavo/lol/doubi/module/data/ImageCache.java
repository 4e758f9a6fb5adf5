package com.veltavo.lol.doubi.module.data;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Cache that ImageLoader consults and fills. The no-argument calls run off the main thread.
 */
public interface ImageCache {
	/** Opens the caches. */
	void open();

	/** Memory lookup, on the main thread. */
	GifDrawable findInMemory(String key);

	/** Disk lookup, off the main thread. */
	GifDrawable findOnDisk(String key);

	/** Stores a loaded GIF; data is null when it came from the disk. */
	void store(String key, GifDrawable drawable, byte[] data);

	/** Clears the memory cache. */
	void clearMemory();

	/** Flushes pending writes. */
	void flush();

	/** Closes the caches. */
	void close();
}
