package com.veltavo.lol.doubi.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.androidplus.util.LayoutUtil;

/**
 * Rounded corners for avatars, and the opaque copy the WeChat thumbnail needs.
 */
public class BitmapUtils {

	/** Rounds the corners with a radius given in dp. */
	public static Bitmap toRounded(Context context, Bitmap bitmap, int radiusDp) {
		return toRoundCorner(bitmap, LayoutUtil.GetPixelByDIP(context, radiusDp));
	}

	public static Bitmap toRoundBitmap(Context context, Bitmap bitmap, int radiusDp) {
		return toRounded(context, bitmap, radiusDp);
	}

	/** Rounds the corners with a radius given in pixels. */
	public static Bitmap toRoundCorner(Bitmap bitmap, int radiusPx) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radiusPx, radiusPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static Bitmap roundCorners(Bitmap bitmap, int radiusPx) {
		return toRoundCorner(bitmap, radiusPx);
	}

	/** An opaque copy on white, so transparent parts do not turn black in the JPEG thumbnail. */
	public static Bitmap convertBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(output);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(bitmap, 0, 0, null);
		return output;
	}
}
