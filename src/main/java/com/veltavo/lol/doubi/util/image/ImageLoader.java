/*
 * Shows web images in ImageViews by checking a memory cache of decoded bitmaps on the calling
 * thread and, on a miss, running a LoadTask on a three-thread pool. The task reads the bytes from
 * a disk cache or downloads and stores them, decodes them near the requested size, optionally
 * rounds the corners, and posts the result back to the main thread. Each view's current cache key
 * lives in viewKeys, so a task whose view has since asked for another image drops its result. The
 * placeholder fields and the pause flag are shared by every call on an instance, so a placeholder
 * set just before a load applies to that load.
 */
package com.veltavo.lol.doubi.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.androidplus.net.HttpConnection;
import com.androidplus.net.HttpRequest;
import com.androidplus.util.Md5Util;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads web images into ImageViews off the UI thread, through a memory cache of decoded bitmaps
 * and a disk cache of the downloaded bytes. One instance serves the whole app, so the placeholder
 * and the pause state are shared: callers set the placeholder right before each load.
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";
	/**
	 * Byte limit passed to DiskLruCache.open, which evicts the least recently used entries beyond
	 * it.
	 */
	private static final int DISK_CACHE_SIZE = 20 * 1024 * 1024;

	private final Context context;
	/**
	 * Tied to the main looper so that results decoded on pool threads are applied to views on the
	 * UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> memoryCache;
	private final File diskCacheDir;
	/**
	 * Guards diskCache and every read, write, open and delete of it, because the pool threads and
	 * clearCache share one DiskLruCache.
	 */
	private final Object diskLock = new Object();
	private DiskLruCache diskCache;
	/**
	 * paused is only read and written under pauseLock, and LoadTask.run waits on this lock while
	 * paused is true.
	 */
	private final Object pauseLock = new Object();
	private boolean paused = false;
	/**
	 * Drawable resource ids, where 0 means no image: setResource then clears the view instead.
	 */
	private int loadingImage;
	private int failureImage;
	/** The key each view shows now; a reused view drops results of its older loads. */
	private final Map<ImageView, String> viewKeys = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Daemon threads so that queued or running loads never keep the process alive; at most three
	 * downloads or decodes run at once and the rest queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, TAG);
			thread.setDaemon(true);
			return thread;
		}
	});

	public ImageLoader(Context context) {
		this.context = context;
		this.diskCacheDir = new File(context.getCacheDir(), "images");
		// An eighth of the heap, counted in bytes.
		int memorySize = (int) (Runtime.getRuntime().maxMemory() / 8);
		this.memoryCache = new LruCache<String, Bitmap>(memorySize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	/** While paused (list flinging, page hidden), loads wait before they start. */
	public void setPauseWork(boolean pause) {
		synchronized (pauseLock) {
			paused = pause;
			// Only resuming wakes the tasks blocked in LoadTask.run; pausing just sets the flag,
			// and tasks already past the wait carry on.
			if (!paused) {
				pauseLock.notifyAll();
			}
		}
	}

	public void setPaused(boolean pause) {
		setPauseWork(pause);
	}

	public void setStopped(boolean stop) {
		setPauseWork(stop);
	}

	public void setPauseOnFling(boolean pause) {
		setPauseWork(pause);
	}

	/** Shown while loading and, unless setFailureImage follows, when loading fails. */
	public void setDefaultImage(int resId) {
		loadingImage = resId;
		// Resetting the failure image makes the loading image the fallback too, so setFailureImage
		// must be called after this to differ.
		failureImage = 0;
	}

	public void setLoadingImage(int resId) {
		setDefaultImage(resId);
	}

	public void setLoadingResource(int resId) {
		setDefaultImage(resId);
	}

	public void setFailureImage(int resId) {
		failureImage = resId;
	}

	/** Decoded to about width x height pixels. */
	public void load(String url, ImageView imageView, int width, int height) {
		display(url, imageView, width, height, 0);
	}

	public void loadImage(String url, ImageView imageView, int width, int height) {
		load(url, imageView, width, height);
	}

	public void displayImage(String url, ImageView imageView, int width, int height) {
		load(url, imageView, width, height);
	}

	/** As load, with corners rounded by radiusDp dp. */
	public void loadRounded(String url, ImageView imageView, int width, int height, int radiusDp) {
		display(url, imageView, width, height, radiusDp);
	}

	public void loadRoundImage(String url, ImageView imageView, int width, int height, int radiusDp) {
		loadRounded(url, imageView, width, height, radiusDp);
	}

	public void displayImage(String url, ImageView imageView, int width, int height, int radiusDp) {
		loadRounded(url, imageView, width, height, radiusDp);
	}

	/** Bytes held in memory and on disk. */
	public long getCacheSize() {
		// Because sizeOf counts bytes, LruCache.size() is the byte total of the cached bitmaps.
		long size = memoryCache.size();
		File[] files = diskCacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				// The journal files are DiskLruCache's own bookkeeping, not cached images, so they
				// are left out of the count.
				if (!file.getName().startsWith("journal")) {
					size += file.length();
				}
			}
		}
		return size;
	}

	/** Empties both caches; does disk work, so call it off the UI thread. */
	public void clearCache() {
		memoryCache.evictAll();
		synchronized (diskLock) {
			try {
				// DiskLruCache.delete closes the cache and removes its directory; clearing the
				// field lets the next openDiskCache create a fresh one.
				if (openDiskCache() != null) {
					diskCache.delete();
				}
			} catch (IOException e) {
				Log.e(TAG, "clearCache - " + e);
			}
			diskCache = null;
		}
	}

	private void display(String url, ImageView imageView, int width, int height, int radiusDp) {
		// The fallback is captured now, so a later change to the shared placeholders does not
		// affect this load.
		int fallback = failureImage != 0 ? failureImage : loadingImage;
		if (TextUtils.isEmpty(url)) {
			// Dropping the key makes any task still running for this view treat itself as stale
			// and discard its bitmap.
			viewKeys.remove(imageView);
			setResource(imageView, fallback);
			return;
		}
		// A size not known yet (view not laid out) decodes to the screen width.
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		if (width <= 0) {
			width = screenWidth;
		}
		if (height <= 0) {
			height = screenWidth;
		}
		// The key holds the size and radius, so one URL shown at 200x300 with radius 8 is cached
		// apart from the same URL at 100x100 with radius 0, because each is a different bitmap.
		String key = url + "#" + width + "x" + height + "#" + radiusDp;
		// Registered before the cache lookup, so even a memory hit supersedes a task still pending
		// for this view.
		viewKeys.put(imageView, key);
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		setResource(imageView, loadingImage);
		executor.execute(new LoadTask(url, key, imageView, width, height, radiusDp, fallback));
	}

	private static void setResource(ImageView imageView, int resId) {
		if (resId != 0) {
			imageView.setImageResource(resId);
		} else {
			imageView.setImageDrawable(null);
		}
	}

	/**
	 * Carries one request to a pool thread; it holds the view weakly so that a queued task does
	 * not keep a finished screen's views in memory.
	 */
	private class LoadTask implements Runnable {
		private final String url;
		private final String key;
		private final WeakReference<ImageView> viewRef;
		private final int width;
		private final int height;
		private final int radiusDp;
		private final int fallback;

		LoadTask(String url, String key, ImageView imageView, int width, int height, int radiusDp, int fallback) {
			this.url = url;
			this.key = key;
			this.viewRef = new WeakReference<ImageView>(imageView);
			this.width = width;
			this.height = height;
			this.radiusDp = radiusDp;
			this.fallback = fallback;
		}

		/**
		 * True while the view still exists and its latest request is this task's key; a recycled
		 * list row fails this once it is bound to another image.
		 */
		private boolean isCurrent() {
			ImageView imageView = viewRef.get();
			return imageView != null && key.equals(viewKeys.get(imageView));
		}

		@Override
		public void run() {
			synchronized (pauseLock) {
				while (paused) {
					try {
						pauseLock.wait();
					} catch (InterruptedException e) {
						// An interrupted wait ends the task without touching the view.
						return;
					}
				}
			}
			// Checked after the pause so that views rebound during a fling skip the download and
			// decode entirely.
			if (!isCurrent()) {
				return;
			}
			// Looked up again because another task with the same key may have filled the cache
			// while this one was queued.
			Bitmap bitmap = memoryCache.get(key);
			if (bitmap == null) {
				bitmap = decode(getBytes(url), width, height);
				if (bitmap != null && radiusDp > 0) {
					bitmap = BitmapUtils.toRounded(context, bitmap, radiusDp);
				}
				if (bitmap != null) {
					memoryCache.put(key, bitmap);
				}
			}
			final Bitmap result = bitmap;
			handler.post(new Runnable() {
				@Override
				public void run() {
					ImageView imageView = viewRef.get();
					// Checked again on the UI thread, because the view may have been rebound
					// during the download or decode.
					if (imageView == null || !key.equals(viewKeys.get(imageView))) {
						return;
					}
					if (result != null) {
						imageView.setImageBitmap(result);
					} else if (fallback != 0) {
						imageView.setImageResource(fallback);
					}
				}
			});
		}
	}

	/** From the disk cache, else downloaded and stored there. Null on failure. */
	private byte[] getBytes(String url) {
		// Hashed because DiskLruCache only accepts short keys of lowercase letters, digits, '-'
		// and '_', which a URL does not meet.
		String diskKey = Md5Util.md5(url);
		synchronized (diskLock) {
			DiskLruCache cache = openDiskCache();
			if (cache != null) {
				DiskLruCache.Snapshot snapshot = null;
				try {
					snapshot = cache.get(diskKey);
					if (snapshot != null) {
						return readAll(snapshot.getInputStream(0));
					}
				} catch (IOException e) {
					Log.e(TAG, "read cache - " + e);
				} finally {
					if (snapshot != null) {
						snapshot.close();
					}
				}
			}
		}
		// The lock is released during the download so that other tasks can read the disk cache
		// while this request waits on the network.
		byte[] data = new HttpConnection().getByteArray(HttpRequest.getRequest(context, url, (short) 0));
		if (data != null) {
			synchronized (diskLock) {
				DiskLruCache cache = openDiskCache();
				if (cache != null) {
					DiskLruCache.Editor editor = null;
					try {
						// edit returns null while another editor is open on the same key; then
						// nothing is written, but the downloaded bytes are still returned.
						editor = cache.edit(diskKey);
						if (editor != null) {
							OutputStream out = editor.newOutputStream(0);
							out.write(data);
							out.close();
							editor.commit();
						}
					} catch (IOException e) {
						Log.e(TAG, "write cache - " + e);
						if (editor != null) {
							// Aborting releases the entry's edit lock so a later download can
							// write it again.
							editor.abortUnlessCommitted();
						}
					}
				}
			}
		}
		return data;
	}

	/** Call with diskLock held. Null when the cache cannot be opened. */
	private DiskLruCache openDiskCache() {
		// Reopens after clearCache has deleted the cache, which closes it, and retries after a
		// failed open.
		if (diskCache == null || diskCache.isClosed()) {
			try {
				diskCache = DiskLruCache.open(diskCacheDir, 1, 1, DISK_CACHE_SIZE);
			} catch (IOException e) {
				Log.e(TAG, "open cache - " + e);
				diskCache = null;
			}
		}
		return diskCache;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Power-of-two subsampling that keeps the bitmap at least width x height. */
	private static Bitmap decode(byte[] data, int width, int height) {
		if (data == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sampleSize = 1;
		// Doubles the sample size while the next halving would still meet both targets. Example:
		// 1600x1200 toward 300x300 goes 1 to 2 (800x600) to 4 (400x300) and stops before 8
		// (200x150), decoding at 400x300.
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

}
