/*
 * Puts GIF images into ImageView widgets by key, with one background LoadTask per view. load
 * answers from the cache's memory when it can. Otherwise it cancels any different load bound to
 * the view, installs a TaskDrawable that shows the placeholder and weakly links the view to a new
 * task, and starts that task with the key. The task waits while loading is suspended, tries the
 * cache's disk, then fetchBytes, decodes the bytes into a GifDrawable, stores it, and applies it
 * only if the view still points at that task. attach opens the cache, and CallbackTask later
 * flushes, clears or closes it.
 */
package com.veltavo.lol.doubi.module.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Loads keyed images as GIF drawables, one load per ImageView. Subclasses supply the bytes through
 * fetchBytes. An ImageCache, when set, is checked first and receives every result.
 */
public abstract class ImageLoader {
	/**
	 * placeholder stays null until setPlaceholderResource runs, and TaskDrawable is then built
	 * around a null bitmap.
	 */
	private Bitmap errorImage, placeholder;
	private boolean fadeEnabled = true;
	private boolean cancelled = false;
	private Context context;
	private ImageCache cache;

	/**
	 * Static, so it is shared by every ImageLoader; LoadTask adds a key when its load produced no
	 * drawable while the view was still bound to it.
	 */
	private static final HashSet<String> failedKeys = new HashSet<String>();

	protected Resources resources;
	/**
	 * Read by LoadTask inside the lock and changed through setSuspended, so waiting tasks re-check
	 * it after each notifyAll.
	 */
	protected boolean suspended = false;

	/**
	 * Suspends or resumes loading; resuming wakes the tasks waiting in LoadTask.
	 */
	protected void setSuspended(boolean suspended) {
		synchronized (lock) {
			this.suspended = suspended;
			lock.notifyAll();
		}
	}

	/**
	 * Resources come from the application context, so drawables built later do not depend on the
	 * given context's lifetime.
	 */
	protected ImageLoader(Context context) {
		this.resources = context.getApplicationContext().getResources();
		this.context = context;
	}

	/**
	 * A null view is ignored, which matters because onPostExecute may pass a view that is no
	 * longer bound. With fading on, the image cross-fades from transparent to the bitmap over 200
	 * ms.
	 */
	private void applyBitmap(ImageView view, Bitmap bitmap) {
		if (view != null) {
			if (fadeEnabled) {
				final TransitionDrawable drawable = new TransitionDrawable(new Drawable[] {
						new ColorDrawable(android.R.color.transparent),
						new BitmapDrawable(resources, bitmap) });

				if (placeholder != null) {
					view.setImageDrawable(new BitmapDrawable(resources,
							placeholder));
				}

				view.setImageDrawable(drawable);
			
					drawable.startTransition(200);
			} else {
				view.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Does nothing if either the view or the drawable is null.
	 */
	private void applyGif(ImageView view, GifDrawable drawable) {
		if (view != null && drawable != null) {
			view.setImageDrawable(drawable);
		}
	}

	/**
	 * Runs one cache callback off the main thread, picked by the first argument: 0 prepared, 1
	 * started, 2 finished, 3 release.
	 */
	protected class CallbackTask extends BackgroundTask {
		private final static int ATTACH = 1;
		private final static int PREPARED = 0;
		private final static int FINISHED = 2;
		private final static int RELEASE = 3;

		@Override
		protected Object doInBackground(Object... args) {
			return dispatch(args);
		}

		/**
		 * args[0] must be a boxed int; codes outside 0 to 3 fall to default and do nothing, and
		 * the task always returns null.
		 */
		protected Void dispatch(Object... args) {
			switch ((int) args[0]) {
			case PREPARED:
				notifyPrepared();
				break;
			case ATTACH:
				notifyStarted();
				break;
			case FINISHED:
				notifyFinished();
				break;
			case RELEASE:
				release();
				break;
			default:
				break;
			}

			return null;
		}
	}

	/**
	 * Called from LoadTask.doInBackground with the key and the requested size; returning null
	 * makes the load fail, so the error image is shown if one is set.
	 */
	protected abstract byte[] fetchBytes(Object key, int width, int height);

	/**
	 * Returns false when the view's current task has an equal key, so load starts no duplicate; a
	 * task for another key is cancelled and true is returned. LoadTask.key is set only once
	 * doInBackground starts, so a repeat load for "a" before then cancels and restarts the pending
	 * task.
	 */
	public static boolean cancelPotentialLoad(Object key, ImageView view) {
		LoadTask loadTask = getLoadTask(view);
		if (loadTask != null) {
			if (loadTask.key != null && loadTask.key.equals(key)) {
				// The same work is already in progress
				return false;
			} else {
				// Cancel previous task
				loadTask.cancel(true);
			}
		}

		return true;
	}

	/**
	 * Only a TaskDrawable carries a task: once the GIF or error image replaces it, or the weak
	 * reference is cleared, this returns null.
	 */
	private static LoadTask getLoadTask(ImageView view) {
		if (view != null) {
			final Drawable drawable = view.getDrawable();
			if (drawable instanceof TaskDrawable) {
				final TaskDrawable taskDrawable = (TaskDrawable) drawable;
				return taskDrawable.getTask();
			}
		}

		return null;
	}

	/**
	 * The weak reference lets the view's drawable point at its task without keeping a finished
	 * task alive.
	 */
	private static class TaskDrawable extends BitmapDrawable {
		private final WeakReference<LoadTask> taskRef;

		public TaskDrawable(Resources resources, Bitmap bitmap, LoadTask task) {
			super(resources, bitmap);
			this.taskRef = new WeakReference<LoadTask>(task);
		}

		public LoadTask getTask() {
			return taskRef.get();
		}
	}

	protected void notifyStarted() {
		if (cache != null) {
			cache.open();
		}
	}

	public void setPlaceholderResource(int resId) {
		this.placeholder = BitmapFactory.decodeResource(resources, resId);
	}

	/**
	 * The cache field is set at once, so load can use it before the ATTACH task has run open().
	 */
	public void attach(ImageCache cache) {
		setCache(cache);
		new CallbackTask().execute(CallbackTask.ATTACH);
	}

	/**
	 * view must be non-null; a memory hit is applied at once with no task, and a miss goes through
	 * cancelPotentialLoad first.
	 */
	public void load(String key, ImageView view, int width, int height) {
		if (key == null) {
			return;
		}
		GifDrawable gifDrawable = null;
		if (cache != null) {
			gifDrawable = cache.findInMemory(String.valueOf(key));
		}
		if (gifDrawable != null) {
			view.setImageDrawable(gifDrawable);
		} else {
			if (cancelPotentialLoad(key, view)) {
				LoadTask t = new LoadTask(view, width, height);
				view.setImageDrawable(new TaskDrawable(resources, placeholder,
						t));
				t.executeOnExecutor(BackgroundTask.executor, key);
			}
		}
	}

	private class LoadTask extends BackgroundTask<String, Void, GifDrawable> {
		private final WeakReference<ImageView> viewRef;
		private int width;
		private int height;
		private byte[] data;
		private Object key;

		public LoadTask(ImageView view, int width, int height) {
			this.viewRef = new WeakReference<ImageView>(view);
			this.width = width;
			this.height = height;
		}

		/**
		 * Returns the view only while its drawable still references this task, so a view rebound
		 * to another key gets null.
		 */
		private ImageView getAttachedView() {
			ImageView imageView = viewRef.get();
			LoadTask loadTask = getLoadTask(imageView);
			return (this == loadTask) ? imageView : null;
		}

		@Override
		protected GifDrawable doInBackground(String... params) {
			key = params[0];
			final String keyString = String.valueOf(key);
			GifDrawable value = null;
			// Block while loading is suspended, unless this task gets cancelled
			synchronized (lock) {
				// setSuspended and onCancelled both call notifyAll on this lock, and the loop
				// re-checks afterwards; an interrupt is printed and the wait resumes.
				while (suspended && !isCancelled()) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			// Taken before the disk read so a view that was already rebound skips all work.
			final boolean hasBeenAttached = getAttachedView() != null;

			if (cache != null) {
				if (!isCancelled() && hasBeenAttached && !cancelled) {
					value = cache.findOnDisk(keyString);
				}
			}

			// Checked again after the disk read, since the view may have been rebound to another
			// key during it.
			final boolean isAttached = hasBeenAttached && getAttachedView() != null;
			if (value == null && !isCancelled() && isAttached && !cancelled) {
				// data is kept so store gets the raw bytes; null bytes or an IOException leave
				// value null.
				data = fetchBytes(params[0], width, height);
				try {
					value = data != null ? new GifDrawable(data) : value;
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}

			// Disk hits are stored too, and then data is still null because fetchBytes was never
			// called.
			if (value != null && cache != null) {
				
				cache.store(keyString, value,data);
			} else if (value == null && isAttached) {
				// The cast holds because key always comes from the String parameter.
				failedKeys.add((String) key);
			}

			return value;
		}

		@Override
		protected void onPostExecute(GifDrawable value) {
			// A cancelled task discards its result, so a late GIF never overwrites a newer load.
			if (isCancelled() || cancelled) {
				value = null;
			}

			ImageView imageView = getAttachedView();

			// When value or the view is null, the error image is tried; applyBitmap then ignores a
			// null view.
			if (value != null && imageView != null) {
				applyGif(imageView, value);
			} else if (errorImage != null) {
				applyBitmap(imageView, errorImage);
			}
		}

		@Override
		protected void onCancelled(GifDrawable aVoid) {
			super.onCancelled(aVoid);
			synchronized (lock) {
				lock.notifyAll();
			}
		}

	}

	/**
	 * Only swaps the reference without opening it; attach also opens it.
	 */
	public void setCache(ImageCache cache) {
		this.cache = cache;
	}

	protected void notifyFinished() {
		if (cache != null) {
			cache.flush();
		}
	}

	/**
	 * Drops the cache after close(), so later callbacks do nothing and a second call is a no-op.
	 */
	protected void release() {
		if (cache != null) {
			cache.close();
			cache = null;
		}
	}

	protected void notifyPrepared() {
		if (cache != null) {
			cache.clearMemory();
		}
	}

	/**
	 * Guards suspended and serves as the monitor for both wait and notifyAll.
	 */
	private final Object lock = new Object();

}
