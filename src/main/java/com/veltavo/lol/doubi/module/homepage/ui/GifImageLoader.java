/*
 * Loads GIFs into GifImageViews through a process-wide singleton backed by a memory and disk
 * cache. display shows a placeholder and uses a memory hit at once. Otherwise it starts a
 * background task that tries the disk cache, then downloads over HTTP and fills both caches. The
 * finished drawable is applied only if the view is still tagged with the same URL.
 */
package com.veltavo.lol.doubi.module.homepage.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.veltavo.lol.doubi.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifImageLoader {
	private List<String> pendingUrls = new ArrayList<String>();
	private GifCache cache = null;
	private static GifImageLoader instance;

	/**
	 * Lazy singleton without locking, so it must be first called from one thread; the cache is
	 * built and initialised once here.
	 */
	public static GifImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new GifImageLoader(context);
		}
		return instance;
	}

	private GifImageLoader(Context context) {
		cache = new GifCache(context);
		cache.initDefault();
	}

	/**
	 * A disk hit is promoted into memory so the next display call for this URL skips the
	 * background task.
	 */
	private GifDrawable loadFromCache(String url) {
		GifDrawable gifDrawable = cache.getFromDiskCache(url);
		if (gifDrawable != null) {
			cache.addToMemoryCache(url, gifDrawable);
		}
		return gifDrawable;
	}

	/**
	 * Views can be reused for another URL while a load runs, so the drawable is set only when the
	 * view's R.id.url tag still equals this URL. The caller must have set that tag, because a null
	 * tag throws here.
	 */
	private void applyDrawable(GifImageView imageView, GifDrawable gifDrawable,
			String url) {
		Object viewUrl = imageView.getTag(R.id.url);
		if (viewUrl.equals(url)) {
			imageView.setImageDrawable(gifDrawable);
		}
	}

	private class GifLoadTask extends AsyncTask<Void, Void, GifDrawable> {
		private String url;
		private GifImageView view;

		public GifLoadTask(String url, GifImageView view) {
			super();
			this.url = url;
			this.view = view;
		}

		@Override
		protected GifDrawable doInBackground(Void... params) {
			// Runs off the main thread; a null result from both the disk cache and the download
			// leaves the placeholder in place.
			GifDrawable gifDrawable = loadFromCache(url);
			if (gifDrawable == null) {
				gifDrawable = downloadGif(url);
			}
			return gifDrawable;
		}

		@Override
		protected void onPostExecute(GifDrawable result) {
			super.onPostExecute(result);
			if (result != null)
				applyDrawable(view, result, url);
		}

	}

	/**
	 * Reads the whole response into memory and builds the drawable from those bytes. The same
	 * bytes are written to disk and the drawable is put into memory. Any malformed URL or IO
	 * failure, including a decode failure, is logged and yields null.
	 */
	private GifDrawable downloadGif(String url) {
		GifDrawable result = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			URL myFileUrl = new URL(url);

			conn = (HttpURLConnection) myFileUrl
					.openConnection();
			int size = conn.getContentLength();
			System.out.println("size:" + size);
			is = conn.getInputStream();
			// 服务器未给出长度时使用固定大小的缓冲区
			byte[] buffer = new byte[size > 0 ? size : 8192];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while (true) {
				int count = is.read(buffer);
				if (count == -1) {
					break;
				}
				bos.write(buffer, 0, count);
			}

			result = new GifDrawable(bos.toByteArray());
			cache.addGifToDiskCache(url, bos.toByteArray());
			cache.addToMemoryCache(url, result);
		
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;

	}

	public void clearCache() {
		cache.closeDiskCache();
	}


	public void display(GifImageView imageView, String url, int placeHolderImageId) {
		imageView.setImageResource(placeHolderImageId);
		GifDrawable gifDrawable = cache.getFromMemoryCache(url);
		if (gifDrawable != null) {
			applyDrawable(imageView, gifDrawable, url);
			return;
		}
		// A URL listed as pending starts no second task for this view.
		if (pendingUrls.contains(url)) {
			return;
		}
		GifLoadTask task = new GifLoadTask(url, imageView);
		task.execute();
	}

}
