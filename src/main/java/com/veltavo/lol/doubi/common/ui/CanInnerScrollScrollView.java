/*
 * Lets a vertical ScrollView hold a scrollable inner view: setInnerView names that view, and
 * touches that land within its on-screen bounds are left to it instead of being taken for the
 * outer scroll.
 */
package com.veltavo.lol.doubi.common.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CanInnerScrollScrollView extends ScrollView {

    private View innerView;

    public void setInnerView(View innerView) {
        this.innerView = innerView;
    }

    public CanInnerScrollScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanInnerScrollScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (innerView != null) {
            Rect rect = new Rect();
            innerView.getGlobalVisibleRect(rect);
            // Raw Y is relative to the screen, which matches the global rect; a point exactly on
            // the top or bottom edge still goes to the outer scroll.
            if (ev.getRawY() > rect.top && ev.getRawY() < rect.bottom) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

}
