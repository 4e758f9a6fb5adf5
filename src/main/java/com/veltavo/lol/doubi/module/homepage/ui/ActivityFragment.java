/*
 * Shows the activity page in a pull-to-refresh web view as one of MainTabActivity's tabs.
 * onCreateView injects the annotated views. It sets the title, configures the web view and loads
 * the page only when the host activity is present and not finishing. Links the user follows are
 * not loaded in place: WebClient hands each non-empty URL to WebViewActivity. Pause and resume are
 * reported to PageTracker under a fixed name, on top of BaseFragment's image-loader pausing.
 */
package com.veltavo.lol.doubi.module.homepage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.veltavo.lol.doubi.R;
import com.veltavo.lol.doubi.common.ViewMapping;
import com.veltavo.lol.doubi.util.PageTracker;
import com.veltavo.lol.doubi.util.ViewInjector;

public class ActivityFragment extends BaseFragment {
	private Activity hostActivity;

	@ViewMapping(R.id.top_title)
	private TextView titleView;

	@ViewMapping(R.id.activitywebView)
	private PullToRefreshWebView webView;

	@SuppressLint("NewApi")
	private void configureWebView() {
		WebSettings settings = webView.i().getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// Pages are always fetched from the network rather than from the cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.i().setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// Set before loadUrl in onCreateView, so links on the first page are already routed
		// through WebClient.
		webView.i().setWebViewClient(new WebClient());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_activity, container,
				false);
		ViewInjector.inject(this, view);
		hostActivity = getActivity();
		// getActivity can be null when the fragment is not attached; the view is then returned
		// with no title, settings or page.
		if (hostActivity != null && !hostActivity.isFinishing()) {
			titleView.setText("活动");
			configureWebView();
			webView.i().loadUrl("http://activity.example/app/huodong.html");
		}
		return view;
	}
	
	  @Override
	    public void onPause() {
	        super.onPause();
	        PageTracker.onPagePause("ActivityFragment");
	    }

	    @Override
	    public void onResume() {
	        super.onResume();
	        PageTracker.onPageResume("ActivityFragment");
	    }

	private class WebClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		/**
		 * Any non-null, non-empty URL opens in a new WebViewActivity, and returning true stops
		 * this web view from navigating itself; hostActivity is the one captured in onCreateView.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null && !url.equals("")) {
				Intent intent = WebViewActivity.newIntent(hostActivity, url);
				hostActivity.startActivity(intent);
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
