package com.veltavo.lol.doubi.module.data;

import android.content.Context;
import android.widget.ImageView;

import com.androidplus.net.HttpConnection;
import com.androidplus.net.HttpRequest;
import com.veltavo.lol.doubi.module.homepage.ui.GifCache;

import java.io.File;

/**
 * GIF loader of the lists and detail screens: downloads the bytes over HTTP and keeps them in a
 * GifCache.
 */
public class DataManager extends ImageLoader {

	private final Context context;

	public DataManager(Context context) {
		super(context);
		this.context = context;
		attach(new GifCache(context) {
			// Own folder, as GifImageLoader's GifCache keeps its journal in "gif_cache".
			@Override
			public File getDiskCacheFile(Context context, String uniqueName) {
				return super.getDiskCacheFile(context, "gif_data");
			}
		});
	}

	public void setDefaultImage(int resId) {
		setPlaceholderResource(resId);
	}

	public void setLoadingImage(int resId) {
		setPlaceholderResource(resId);
	}

	public void loadImage(String url, ImageView view, int width, int height) {
		load(url, view, width, height);
	}

	/**
	 * The GIF is kept whole, so width and height are not used. Null on any failure.
	 */
	@Override
	protected byte[] fetchBytes(Object key, int width, int height) {
		return new HttpConnection().getByteArray(HttpRequest.getRequest(context, String.valueOf(key), (short) 0));
	}
}
