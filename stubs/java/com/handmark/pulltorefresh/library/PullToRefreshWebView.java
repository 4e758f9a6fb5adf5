// Stand-in for the Android-PullToRefresh library's PullToRefreshWebView: a FrameLayout holding a
// WebView, which i() (the obfuscated getter the app calls) returns. No pull-to-refresh gesture.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class PullToRefreshWebView extends FrameLayout {
	private final WebView webView;

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new WebView(context);
		addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public WebView i() {
		return webView;
	}
}
