package com.prisario.file.dialog;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import app.fileops.FileTask;
import app.util.ObjectCache;

/**
 * Asks the system to let the app delete (permission type 1) or modify media files it does not
 * own (Android 11 and later), and gives the answer to the waiting file task.
 */
public class ActivityScopeAccredit extends Activity {
    private static final int REQUEST_SCOPE = 2;

    public static int launchCount;

    private int taskId;
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchCount++;
        this.taskId = getIntent().getIntExtra("key_task_id", 0);
        if (savedInstanceState != null) {
            return;
        }
        Object stored = ObjectCache.take("key_scope_delete_uris", true);
        List<Uri> uris = new ArrayList<>();
        if (stored instanceof List) {
            for (Object uri : (List) stored) {
                if (uri instanceof Uri) {
                    uris.add((Uri) uri);
                }
            }
        }
        if (Build.VERSION.SDK_INT < 30 || uris.isEmpty()) {
            // Before Android 11 the files are written directly; nothing to ask.
            answer(true);
            finish();
            return;
        }
        try {
            int type = getIntent().getIntExtra("key_permission_type", 1);
            PendingIntent request = type == 1
                    ? MediaStore.createDeleteRequest(getContentResolver(), uris)
                    : MediaStore.createWriteRequest(getContentResolver(), uris);
            startIntentSenderForResult(request.getIntentSender(), REQUEST_SCOPE, null, 0, 0, 0);
        } catch (Exception e) {
            answer(false);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCOPE) {
            answer(resultCode == RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // A rotation recreates this screen, and the new one receives the system's answer.
        if (!isChangingConfigurations()) {
            answer(false);
        }
        super.onDestroy();
    }

    private void answer(boolean granted) {
        if (this.answered) {
            return;
        }
        this.answered = true;
        FileTask task = FileTask.getTask(this.taskId);
        if (task != null) {
            task.setPermission(granted);
        }
    }
}
