/*
 * ImageView that spins continuously while visible and stops when hidden. Attaching, resizing and
 * each visibility change all route into startRotation or stopRotation, and one lazily built
 * animation is reused for every restart.
 */
package com.veltavo.lol.doubi.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 加载动画
 *
 */
public class LoadingView extends ImageView {

    private RotateAnimation rotateAnimation;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void startRotation() {

        // Attaching a hidden view does not start the spin; a later switch to VISIBLE starts it
        // instead.
        if (this.getVisibility() != ImageView.VISIBLE) {
            return;
        }
        if (rotateAnimation == null) {
            // Rotates from 360 to 0 degrees about the centre, so the image turns counter-clockwise
            // at constant speed, one full turn every 2000 ms, repeating forever.
            rotateAnimation = new RotateAnimation(360.0f, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);

            rotateAnimation.setDuration(2000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setInterpolator(new LinearInterpolator());
        }
        this.startAnimation(rotateAnimation);
    }

    private void stopRotation() {
        this.clearAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startRotation();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A size change carries no visibility, so the current one is read here.
        if (getVisibility() == GONE || getVisibility() == INVISIBLE) {
            stopRotation();
        } else {
            startRotation();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == GONE || visibility == INVISIBLE) {
            stopRotation();
        } else {
            startRotation();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Setting the same visibility again is ignored, so a running spin is not restarted from
        // zero.
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);

            if (visibility == GONE || visibility == INVISIBLE) {
                stopRotation();
            } else {
                startRotation();
            }
        }
    }
}
