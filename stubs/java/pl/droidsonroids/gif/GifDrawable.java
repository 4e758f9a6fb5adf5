// Stand-in for android-gif-drawable's GifDrawable (its native decoder does not load here): the
// bytes are decoded with BitmapFactory and shown as a still picture (first frame of a GIF).
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

	public GifDrawable(byte[] bytes) throws IOException {
		super((Resources) null, decode(bytes));
	}

	/** Bytes held by the decoded picture. */
	public long getAllocationByteCount() {
		return getBitmap().getAllocationByteCount();
	}

	private static Bitmap decode(byte[] bytes) throws IOException {
		Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (bitmap == null) {
			throw new IOException("not an image");
		}
		return bitmap;
	}
}
