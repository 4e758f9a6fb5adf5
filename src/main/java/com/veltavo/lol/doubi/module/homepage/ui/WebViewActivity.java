/*
 * Shows one URL, passed in the url extra, in a pull-to-refresh web view. newIntent builds the
 * starting intent. onCreate injects the annotated views, sets up a title bar whose return button
 * finishes the activity, applies the same web settings as ActivityFragment and loads the URL.
 * Pause and resume are reported to PageTracker under a fixed name.
 */
package com.veltavo.lol.doubi.module.homepage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.veltavo.lol.doubi.R;
import com.veltavo.lol.doubi.common.ViewMapping;
import com.veltavo.lol.doubi.util.PageTracker;
import com.veltavo.lol.doubi.util.ViewInjector;

@ViewMapping(R.layout.activity_webview)
public class WebViewActivity extends Activity {
    private String url;
    @ViewMapping(R.id.top_return)
    private TextView returnButton;

    @ViewMapping(R.id.top_title)
    private TextView titleView;

    @ViewMapping(R.id.activitywebView)
    private PullToRefreshWebView webView;

    /**
     * The url extra is written here and read back under the same key by readUrlExtra.
     */
    public static Intent newIntent(Context context, String url) {
        Intent in = new Intent(context, WebViewActivity.class);
        in.putExtra("url", url);
        return in;
    }

    private void readUrlExtra() {
        // Null if the starting intent has no url extra.
        url = getIntent().getStringExtra("url");
    }

    private void setupTitleBar() {
        titleView.setText("活动详情");
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @SuppressLint("NewApi")
    private void configureWebView() {
        WebSettings settings = webView.i().getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.i().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view exists, so this comes before
        // injection. Injection in turn must come before setupTitleBar and configureWebView, which
        // read the annotated fields.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewInjector.inject(this, this);
        readUrlExtra();
        setupTitleBar();
        configureWebView();
        webView.i().loadUrl(url);
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.onPagePause("WebViewActivity");
    }

    @Override
    public void onResume() {
        super.onResume();
        PageTracker.onPageResume("WebViewActivity");
    }
}
