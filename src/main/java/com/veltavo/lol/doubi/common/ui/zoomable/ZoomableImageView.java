/*
 * Pinch and drag both write into one shared matrix, and fitImage overwrites it. So a new drawable
 * or a size change discards any zoom and pan. Gestures then build on that fitted state: pinches
 * compound with postScale and drags with postTranslate. onTouchEvent gives every event to both
 * detectors.
 */
package com.veltavo.lol.doubi.common.ui.zoomable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image to the view, zooms on pinch and pans on drag. A single tap counts
 * as a click.
 */
public class ZoomableImageView extends ImageView {
	private final Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomableImageView(Context context) {
		this(context, null);
	}

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// The factor is the change since the previous scale event, so steps
						// compound: 1.1 then 1.1 gives 1.21, each time around the fingers' focus
						// point.
						float factor = detector.getScaleFactor();
						matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						setImageMatrix(matrix);
						return true;
					}
				});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dx and dy are the last position minus the new one, so they have the opposite
				// sign to the finger's motion; negating them makes the image follow the finger.
				matrix.postTranslate(-dx, -dy);
				setImageMatrix(matrix);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// This fires only once no double tap follows, so pinches and drags never count as
				// clicks.
				return performClick();
			}
		});
	}

	public void setImage(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * Scales the image to fit the view, centred.
	 */
	private void fitImage() {
		Drawable drawable = getDrawable();
		// Also reached from ImageView's constructor, before this class's fields are set.
		if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		// CENTER scales by the smaller ratio and centres the result; for example, a 400x200 image
		// in a 1080x1920 view scales by min(2.7, 9.6) = 2.7 to 1080x540, then shifts down
		// (1920-540)/2 = 690.
		matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// The view claims every event so it keeps receiving the rest of the gesture, and a pinch
		// can pan at the same time.
		return true;
	}
}
