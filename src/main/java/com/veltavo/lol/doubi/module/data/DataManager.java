package com.veltavo.lol.doubi.module.data;

import android.content.Context;
import android.widget.ImageView;

import com.veltavo.lol.doubi.module.homepage.ui.GifCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GIF loader of the lists and detail screens: downloads the bytes over HTTP and keeps them in a
 * GifCache.
 */
public class DataManager extends ImageLoader {

	public DataManager(Context context) {
		super(context);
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
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(String.valueOf(key)).openConnection();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
