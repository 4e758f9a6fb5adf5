package com.veltavo.lol.doubi.common.ui.anim;

import android.graphics.Bitmap;

/**
 * A frame-by-frame animation, made of bitmaps each shown for its own time.
 */
public class FrameAnimation {

	public static class AnimationFrame {
		public Bitmap bitmap;
		/** Milliseconds the frame stays on screen. */
		public int duration;
	}
}
