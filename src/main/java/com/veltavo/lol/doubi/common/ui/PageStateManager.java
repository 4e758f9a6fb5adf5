/*
 * Switches one page area among content, loading and retry views. attachTo must run first: it takes
 * the target's slot in its parent, hides the target as the content view and inserts the loading
 * and retry layouts beside it, so any show method called earlier hits null views. Each show method
 * that acts then leaves one of the three visible, and a click on the retry layout calls the
 * listener given to the constructor.
 */
package com.veltavo.lol.doubi.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidplus.util.StringUtil;
import com.veltavo.lol.doubi.R;
import com.veltavo.lol.doubi.common.net.Result;

/**
 * 管理Page的状态
 * 包含有三部分
 * 内容区域、loading、retry
 *
 */
public class PageStateManager {


    private RelativeLayout loadingLayout;

    private LinearLayout retryLayout;

    private View contentView;

    private String defaultTip = null;

    private View.OnClickListener retryListener;

    private TextView retryText;

    public PageStateManager(View.OnClickListener retryListener, String defaultTip) {
        this.retryListener = retryListener;
        this.defaultTip = defaultTip;
    }


    private void insertStateViews(LayoutInflater inflater, ViewGroup parent, int index) {
        contentView = parent.getChildAt(index);
        contentView.setVisibility(View.GONE);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        View loadingRoot = inflater.inflate(R.layout.common_loading_layout, null, false);
        loadingLayout = (RelativeLayout) loadingRoot.findViewById(R.id.common_loading_layout);
        // Both layouts are added at the same index, so retry ends up before loading and the
        // content view moves two slots later; content at index 1, for example, ends at 3.
        parent.addView(loadingRoot, index, layoutParams);

        View retryRoot = inflater.inflate(R.layout.common_retry_layout, null, false);
        retryLayout = (LinearLayout) retryRoot.findViewById(R.id.common_retry_layout);
        retryText = (TextView) retryLayout.findViewById(R.id.common_retry_tv);
        parent.addView(retryRoot, index, layoutParams);

        retryLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        retryLayout.setOnClickListener(retryListener);
    }

    public void showContent() {
        contentView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
    }

    public void showErrorTips(Context context, int errCode) {
        // Result.getErrorTips turns errCode into text and is also handed the default retry string;
        // the resulting text is shown through showRetry.
        String tips = Result.getErrorTips(context, errCode, context.getString(R.string.result_error_default_retry_tips));
        showRetry(tips);
    }


    public void attachTo(LayoutInflater inflater, View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        insertStateViews(inflater, parent, index);
    }

    public void showRetry(String retryTips) {
        // Null or empty tips keep whatever text the retry view showed last.
        if (!StringUtil.isNullOrEmpty(retryTips)) {
            retryText.setText(retryTips);
        }
        contentView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);
    }

    public void showLoading(boolean isRefresh) {
        // A refresh call changes nothing, so the content stays on screen.
        if (!isRefresh) {
            contentView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);
        }
    }

    public void showDefaultRetry() {
        // defaultTip may be null from the constructor; in that case the retry text is left
        // unchanged.
        if (!StringUtil.isNullOrEmpty(defaultTip)) {
            retryText.setText(defaultTip);
        }
        contentView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);
    }
}
