/*
 * WebView that reports each scroll change to at most one listener; setOnScrollChangedListener
 * replaces any earlier listener.
 */
package com.veltavo.lol.doubi.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ObservableWebView extends WebView {


    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public interface OnScrollChangedListener {
        public void onScrollChanged(int l, int t);
    }

    private OnScrollChangedListener scrollListener;

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.scrollListener = listener;
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) { // 获取滚动状态。
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Only the new left and top offsets are passed on and the old ones are dropped; the
            // platform's own handling runs first.
            scrollListener.onScrollChanged(l, t);
        }

    }


}
