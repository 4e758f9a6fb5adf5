/*
 * Builds the stock pull-to-refresh header for RefreshListView. createHeader returns a
 * PullRefreshHeader that already has its layout. When the list attaches it, onHeaderViewAttached
 * finds the arrow, progress bar and tip text and builds two 200 ms arrow flips. The list's state
 * changes then call the four show methods, which swap the text, the arrow and the spinner.
 */
package com.veltavo.lol.doubi.common.ui;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltavo.lol.doubi.R;

/**
 * 提供一些默认的刷新的header
 *
 */
public class RefreshHeaderFactory {

    public static RefreshListView.RefreshHeader createHeader() {
        PullRefreshHeader pullRefreshHeader = new PullRefreshHeader();
        // The layout must be set before the header is passed to setHeader, because attaching
        // without one throws.
        pullRefreshHeader.setHeaderLayout(R.layout.refresh_listview_refresh_header);
        return pullRefreshHeader;
    }

    private static class PullRefreshHeader extends RefreshListView.RefreshHeader {
        private ImageView arrowImage;
        private ProgressBar progressBar;
        private TextView tipsText;

        @Override
        public void onHeaderViewAttached(View header) {
            arrowImage = (ImageView) header.findViewById(R.id.head_arrowImageView);
            progressBar = (ProgressBar) header
                    .findViewById(R.id.head_progressBar);
            tipsText = (TextView) header.findViewById(R.id.head_tipsTextView);

            // Turns the arrow half a turn about its centre; fill-after keeps it turned once the
            // animation ends.
            flipUpAnimation = new RotateAnimation(0, 180,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            flipUpAnimation.setInterpolator(new LinearInterpolator());
            flipUpAnimation.setDuration(200);
            flipUpAnimation.setFillAfter(true);

            // The reverse half-turn, which brings the arrow back to its starting angle.
            flipDownAnimation = new RotateAnimation(180, 0,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            flipDownAnimation.setInterpolator(new LinearInterpolator());
            flipDownAnimation.setDuration(200);
            flipDownAnimation.setFillAfter(true);
        }

        @Override
        public void showPullState(View header) {
            progressBar.setVisibility(View.GONE);
            tipsText.setVisibility(View.VISIBLE);
            // Clearing first drops any flip still held by fill-after, so the new flip begins from
            // its own start angle.
            arrowImage.clearAnimation();
            arrowImage.startAnimation(flipDownAnimation);
            tipsText.setText(R.string.pull_to_refresh_pull_label);
        }

        @Override
        public void showReleaseState(View header) {
            arrowImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            tipsText.setVisibility(View.VISIBLE);
            arrowImage.clearAnimation();
            arrowImage.startAnimation(flipUpAnimation);
            tipsText.setText(R.string.pull_to_refresh_release_label);
        }

        @Override
        public void showRefreshing(View header) {
            // While refreshing, the arrow is hidden and the spinner is shown; the tip text keeps
            // its current visibility.
            progressBar.setVisibility(View.VISIBLE);
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.GONE);
            tipsText.setText(R.string.pull_to_refresh_refreshing_label);
        }

        @Override
        public void showNormal(View header) {
            // At rest the arrow is shown unrotated and the spinner is hidden.
            progressBar.setVisibility(View.GONE);
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.VISIBLE);
            tipsText.setText(R.string.pull_to_refresh_pull_label);
        }

        private RotateAnimation flipUpAnimation;
        private RotateAnimation flipDownAnimation;
    }

}
