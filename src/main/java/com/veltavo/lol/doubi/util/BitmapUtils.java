package com.veltavo.lol.doubi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Decodes local image files downscaled, for preview and upload.
 */
public class BitmapUtils {

	/**
	 * JPEG bytes for upload: the image fitted into maxWidth x maxHeight. Null when the file cannot
	 * be decoded.
	 */
	public static byte[] compressToBytes(String path, int maxWidth, int maxHeight) {
		Bitmap bitmap = fit(loadScaled(path, maxWidth, maxHeight), maxWidth, maxHeight);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		bitmap.recycle();
		return out.toByteArray();
	}

	/** The image fitted into size x size pixels. */
	public static Bitmap loadThumbnail(String path, int size) {
		return fit(loadScaled(path, size, size), size, size);
	}

	/**
	 * Decodes with the largest power-of-two subsampling that keeps the image at least
	 * reqWidth x reqHeight (when the source is that large).
	 */
	public static Bitmap loadScaled(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= reqWidth
				&& options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static Bitmap fit(Bitmap bitmap, int maxWidth, int maxHeight) {
		if (bitmap == null || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
			return bitmap;
		}
		float scale = Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight());
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
