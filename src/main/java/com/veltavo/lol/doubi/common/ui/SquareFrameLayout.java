/*
 * FrameLayout that takes its height spec from its width spec, so the parent limits both dimensions
 * the same way.
 */
package com.veltavo.lol.doubi.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Dividing by 4 and multiplying back rounds the whole spec toward zero to a multiple of 4
        // before it is used as the height spec.
        int srquareWidth = widthMeasureSpec / 4 * 4;

        super.onMeasure(widthMeasureSpec, srquareWidth);
    }
}
