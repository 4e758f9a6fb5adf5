/*
 * Shows upgrade download progress inside an AlertDialog, either as a spinner with a message or as
 * a horizontal bar with a count and a percentage. Setters called before onCreate only cache their
 * values in fields; onCreate inflates the layout chosen by style, then replays those cached values
 * onto the ProgressBar. Once the bar exists, setters go straight to it and, in horizontal style,
 * post a message to a Handler that redraws the count and percent texts. setProgress alone checks
 * started, which is true between onStart and onStop, instead of whether the bar exists.
 */
package com.veltavo.lol.doubi.module.upgrade;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltavo.lol.doubi.R;

import java.text.NumberFormat;

/**
 * 更新下载的进度对话框,适应不同style(默认进度条,以及大圆形进度条)
 */
public class UpgradeProgressDialog extends AlertDialog {

    /** 默认风格 */
    private static final int DEFAULT_STYLE = ProgressDialog.STYLE_SPINNER;
    /**
     * Renders the count text as progress over max, e.g. 30 of 100 gives "30/100".
     */
    private static final ProgressFormatter DEFAULT_FORMATTER = new ProgressFormatter() {
        @Override
        public String formatProgress(int progress, int max) {
            return String.format("%d/%d", progress, max);
        }
    };

    /** 进度表示格式 */
    public interface ProgressFormatter {
        String formatProgress(int progress, int max);
    }

    /**
     * Set to DEFAULT_FORMATTER by both constructors; the horizontal-style handler calls it on
     * every refresh.
     */
    private ProgressFormatter formatter;
    private ProgressBar progressBar;
    private TextView messageView;

    private Context context;
    private Handler handler;
    /**
     * numberView and percentView exist only in horizontal style, messageView only in spinner
     * style.
     */
    private TextView numberView;
    private TextView percentView;
    private NumberFormat percentFormat;

    /**
     * Read in onCreate to pick the layout, and in updateProgress and setMessage to route updates.
     */
    private int style = DEFAULT_STYLE;
    private int max;

    /**
     * These fields hold values set before the bar exists; the two increments accumulate, so
     * incrementProgressBy(5) then incrementProgressBy(10) is replayed as a single increment of 15.
     */
    private int progress;
    private int secondaryProgress;
    private int progressIncrement;
    private int secondaryIncrement;
    private Drawable progressDrawable;
    private Drawable indeterminateDrawable;
    private CharSequence pendingMessage;
    private boolean indeterminate;
    /**
     * True between onStart and onStop; setProgress forwards to the bar only while it is true.
     */
    private boolean started;

    public UpgradeProgressDialog(final Context context) {
        this(context, R.style.Theme_Dialog_Alert);
    }

    public UpgradeProgressDialog(final Context context, int theme) {
        super(context, theme);
        this.context = context;
        this.formatter = DEFAULT_FORMATTER;
    }

    /**
     * Only the horizontal layout has count and percent texts to refresh, so the spinner ignores
     * progress changes. The handler is created in onCreate, before any path that reaches here.
     */
    private void updateProgress() {
        if (style == ProgressDialog.STYLE_HORIZONTAL) {
            handler.sendEmptyMessage(0);
        }
    }

    public void setProgress(int value) {
        if (started) {
            progressBar.setProgress(value);
            updateProgress();
        } else {
            progress = value;
        }
    }

    public void setProgressDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(d);
        } else {
            progressDrawable = d;
        }
    }

    public void setFormatter(ProgressFormatter formatter) {
        this.formatter = formatter;
    }

    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            this.indeterminate = indeterminate;
        }
    }

    public boolean isIndeterminate() {
        if (progressBar != null) {
            return progressBar.isIndeterminate();
        } else {
            return indeterminate;
        }
    }

    public void setSecondaryProgress(int secondaryProgress) {
        if (progressBar != null) {
            progressBar.setSecondaryProgress(secondaryProgress);
            updateProgress();
        } else {
            this.secondaryProgress = secondaryProgress;
        }
    }

    public void setIndeterminateDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(d);
        } else {
            this.indeterminateDrawable = d;
        }
    }

    /**
     * The total number of items in the progress dialog. This value is ignored
     * when the dialog is in a spinner style.
     *
     * @param max
     *            The upper range of this dialog.
     */
    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            updateProgress();
        } else {
            this.max = max;
        }
    }

    /**
     * Increments the progress bar by the specified value
     *
     * @param diff
     *            diff
     */
    public void incrementProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementProgressBy(diff);
            updateProgress();
        } else {
            progressIncrement += diff;
        }
    }

    public void incrementSecondaryProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementSecondaryProgressBy(diff);
            updateProgress();
        } else {
            secondaryIncrement += diff;
        }
    }

    /**
     * Change the style of this dialog to either spinner or horizontal.
     * This must be done before the progress dialog is shown.
     *
     * Default {@link #DEFAULT_STYLE}
     *
     * @see ProgressDialog#STYLE_SPINNER
     * @see ProgressDialog#STYLE_HORIZONTAL
     */
    public void setStyle(int style) {
        this.style = style;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (style == ProgressDialog.STYLE_HORIZONTAL) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Reads the values back from the bar, so the texts show what it actually holds
                    // after clamping or increments.
                    int progress = progressBar.getProgress();
                    int max = progressBar.getMax();
                    // A max of 0 is shown as 100 so the division has a nonzero divisor; progress
                    // 30 with max 0 shows "30/100" and 30%.
                    if (max == 0) {
                        max = 100;
                    }
                    double dProgress = (double) progress / max;
                    numberView.setText(formatter.formatProgress(progress, max));
                    // The percent format keeps no fraction digits, so 0.456 shows as 46%; the
                    // whole text is then set bold.
                    SpannableString tmp = new SpannableString(percentFormat.format(dProgress));
                    tmp.setSpan(
                            new StyleSpan(android.graphics.Typeface.BOLD), 0, tmp.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    percentView.setText(tmp);
                }
            };
            // Horizontal layout: bar plus count and percent texts, while the message is left to
            // AlertDialog's own message area.
            View view = inflater.inflate(R.layout.common_alert_dialog_progress, null);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            numberView = (TextView) view.findViewById(R.id.progress_number);
            percentView = (TextView) view.findViewById(R.id.progress_percent);
            percentFormat = NumberFormat.getPercentInstance();
            percentFormat.setMaximumFractionDigits(0);
            // Zero spacing around the custom view.
            setView(view, 0, 0, 0, 0);
        } else {
            View view = inflater.inflate(R.layout.common_progress_dialog, null);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            messageView = (TextView) view.findViewById(R.id.message);
            setView(view, 0, 0, 0, 0);
        }
        // Replays values cached before the bar existed; only positive numbers and non-null objects
        // are replayed, so a cached zero leaves the bar's own default.
        if (max > 0) {
            setMax(max);
        }
        if (progress > 0) {
            // Set on the bar directly: started is still false here, so setProgress would only
            // cache the value again.
            progressBar.setProgress(progress);
        }
        if (secondaryProgress > 0) {
            setSecondaryProgress(secondaryProgress);
        }
        if (progressIncrement > 0) {
            incrementProgressBy(progressIncrement);
        }
        if (secondaryIncrement > 0) {
            incrementSecondaryProgressBy(secondaryIncrement);
        }
        if (progressDrawable != null) {
            setProgressDrawable(progressDrawable);
        }
        if (indeterminateDrawable != null) {
            setIndeterminateDrawable(indeterminateDrawable);
        }
        if (pendingMessage != null) {
            setMessage(pendingMessage);
        }
        // Replayed unconditionally, since false is also a meaningful value here.
        setIndeterminate(indeterminate);
        updateProgress();
        // AlertDialog builds its content from the view set above, so setView has to come before
        // this call.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    public void setMessage(CharSequence message) {
        if (progressBar != null) {
            // The horizontal layout has no message text of its own, so the message goes to
            // AlertDialog's message area.
            if (style == ProgressDialog.STYLE_HORIZONTAL) {
                super.setMessage(message);
            } else {
                messageView.setText(message);
            }
        } else {
            pendingMessage = message;
        }
    }
}
