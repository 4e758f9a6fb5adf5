/*
 * Animates an ImageView through a sequence of bitmap frames by posting itself back to the view
 * after each frame's duration. The caller fills the view and frames fields and posts the runnable
 * to start it. stop only cancels the pending post, while release also recycles every live bitmap
 * and drops both references.
 */
package com.veltavo.lol.doubi.module.homepage.ui;

import android.widget.ImageView;

import com.veltavo.lol.doubi.common.ui.anim.FrameAnimation.AnimationFrame;

public class BitmapFrameAnimator implements Runnable {
	    int frameIndex;
	    ImageView imageView;
	    AnimationFrame[] frames;

	    public void stop()
	    {
	        if (imageView != null)
	            imageView.removeCallbacks(this);
	    }

	    public void release()
	    {
	        if (imageView != null)
	            imageView.removeCallbacks(this);
	        imageView = null;

	        if (frames != null)
	        {
	            for (AnimationFrame frame : frames)
	            {
	                if (frame.bitmap == null || frame.bitmap.isRecycled())
	                    continue;
	                frame.bitmap.recycle();
	                frame.bitmap = null;
	            }
	            frames = null;
	        }
	    }

	    @Override
	    public  void run()
	    {
	        // Shows the current frame and schedules the next run after that frame's duration, then
	        // wraps the index: with 3 frames, index 2 posts frame 2's delay and becomes 3 % 3 = 0.
	        synchronized (frames)
	        {
	            // A missing or recycled frame is not drawn, but its duration still counts.
	            if (frames[frameIndex].bitmap != null && !frames[frameIndex].bitmap.isRecycled())
	                imageView.setImageBitmap(frames[frameIndex].bitmap);
	            imageView.postDelayed(this, frames[frameIndex++].duration);
	            frameIndex %= frames.length;
	        }
	    }
}
