package com.prisario.file.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.fileops.FileTask;

/**
 * Shows how far a batch file operation has got ("3 / 10") with a cancel button. Each progress
 * update starts it again with the new numbers; it closes when the last item is done, or when the
 * task has ended.
 */
public class DialogProgress extends Activity {
    public static int launchCount;

    private ProgressBar progressBar;
    private TextView countText;
    private int taskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchCount++;
        setFinishOnTouchOutside(false);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        this.progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        root.addView(this.progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.countText = new TextView(this);
        this.countText.setGravity(Gravity.END);
        root.addView(this.countText);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            FileTask task = FileTask.getTask(this.taskId);
            if (task != null) {
                // Raises the cancel signal; the worker stops before its next item.
                task.resume();
            }
            finish();
        });
        root.addView(cancel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        update(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        update(intent);
    }

    private void update(Intent intent) {
        this.taskId = intent.getIntExtra("key_task_id", this.taskId);
        int progress = intent.getIntExtra("key_progress", 0);
        int total = intent.getIntExtra("key_total", 0);
        // A negative total means the task is waiting for something else (a permission request).
        if (total < 0 || (total > 0 && progress >= total) || FileTask.getTask(this.taskId) == null) {
            finish();
            return;
        }
        this.progressBar.setMax(Math.max(1, total));
        this.progressBar.setProgress(progress);
        this.countText.setText(progress + " / " + total);
    }
}
