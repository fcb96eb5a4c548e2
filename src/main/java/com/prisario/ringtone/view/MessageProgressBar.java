package com.prisario.ringtone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinning or determinate progress wheel with a line of text beside it, shown while an audio
 * is being prepared.
 */
public class MessageProgressBar extends LinearLayout {
    private final ProgressBar progressBar;
    private final TextView messageView;

    public MessageProgressBar(Context context) {
        this(context, null);
    }

    public MessageProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        this.progressBar = new ProgressBar(context);
        this.progressBar.setIndeterminate(true);
        addView(this.progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.messageView = new TextView(context);
        this.messageView.setPadding(padding, 0, 0, 0);
        addView(this.messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Taps under the bar do not reach the screen while it is shown.
        setClickable(true);
    }

    public void setIndeterminate(boolean indeterminate) {
        this.progressBar.setIndeterminate(indeterminate);
    }

    /** Shows or hides the wheel; the message stays. */
    public void setLoading(boolean loading) {
        this.progressBar.setIndeterminate(true);
        this.progressBar.setVisibility(loading ? VISIBLE : GONE);
    }

    public void setMessage(String message) {
        this.messageView.setText(message);
        this.messageView.setVisibility(message == null || message.length() == 0 ? GONE : VISIBLE);
    }
}
