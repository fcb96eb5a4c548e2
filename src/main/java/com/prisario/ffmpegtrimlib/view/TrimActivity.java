/*
 * Activity base that lays a progress overlay over its own content for long-running work.
 * showMergePopWindow builds the overlay once and shows it at 0%. updateMergeProgress moves the
 * wave and the percentage text, and dismissMergePopWindow hides the overlay. While the overlay
 * shows, back opens a yes/no question. Yes hides everything, calls onCancelOperation so the
 * subclass can stop its work, and then finishes.
 */
package com.prisario.ffmpegtrimlib.view;

import android.app.AlertDialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import tool.music.ringtonemaker.R;

/**
 * Base of the video tools: while an operation runs, a full-screen overlay shows its progress with
 * a DynamicWave and a percentage; back asks before the operation is stopped.
 */
public class TrimActivity extends AppCompatActivity {
    private FrameLayout mMergeOverlay;
    private DynamicWave mDynamicWave;
    private TextView mProgressText;
    private AlertDialog mCancelDialog;

    protected final int dp(float value) {
        // Converts dp to pixels and truncates; dp(160) at density 2.75 gives 440.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Shows the progress overlay at 0%. */
    protected void showMergePopWindow() {
        // The overlay is built only on the first call and reused afterwards.
        if (mMergeOverlay == null) {
            mMergeOverlay = new FrameLayout(this);
            mMergeOverlay.setBackgroundColor(0x99000000);
            // Clickable so touches do not reach the screen beneath while the overlay shows.
            mMergeOverlay.setClickable(true);
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER_HORIZONTAL);
            mDynamicWave = new DynamicWave(this);
            column.addView(mDynamicWave, new LinearLayout.LayoutParams(dp(160), dp(160)));
            mProgressText = new TextView(this);
            mProgressText.setTextColor(Color.WHITE);
            mProgressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            mProgressText.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.topMargin = dp(16);
            column.addView(mProgressText, textParams);
            mMergeOverlay.addView(column, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // addContentView stacks the overlay above the views set with setContentView.
            addContentView(mMergeOverlay, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mMergeOverlay.setVisibility(View.VISIBLE);
        updateMergeProgress(0);
    }

    protected void updateMergeProgress(int progress) {
        // Before the overlay is first built there is nothing to update; the text and the wave are
        // created together, so checking one covers both.
        if (mProgressText != null) {
            mProgressText.setText(progress + "%");
            mDynamicWave.updateProgress(progress);
        }
    }

    public boolean isMergePopWindowShowing() {
        // A hidden (GONE) overlay counts as not showing, as does one never built.
        return mMergeOverlay != null && mMergeOverlay.getVisibility() == View.VISIBLE;
    }

    /** Hides the progress overlay and the stop question. */
    public void dismissMergePopWindow() {
        if (mMergeOverlay != null) {
            mMergeOverlay.setVisibility(View.GONE);
        }
        if (mCancelDialog != null && mCancelDialog.isShowing()) {
            mCancelDialog.dismiss();
        }
    }

    /** Called when the user confirms stopping the running operation. */
    protected void onCancelOperation() {
    }

    @Override
    public void onBackPressed() {
        if (isMergePopWindowShowing()) {
            // A new dialog is built on each back press while the overlay shows; the field keeps
            // the latest one so it can be dismissed later.
            mCancelDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.warn_text)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        dismissMergePopWindow();
                        // Runs before finish so the subclass can mark its work as stopped before
                        // the activity goes away.
                        onCancelOperation();
                        finish();
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a question that is still showing from outliving its activity
        // window.
        if (mCancelDialog != null && mCancelDialog.isShowing()) {
            mCancelDialog.dismiss();
        }
        super.onDestroy();
    }
}
