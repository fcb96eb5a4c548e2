package com.prisario.file.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.fileops.FileTask;
import storage.saf.DocumentUriStore;

/**
 * Asks the user for access to a storage folder (the system folder picker) when a file operation
 * cannot write a file directly. The granted folder is kept for later operations; the waiting task
 * goes on either way.
 */
public class ActivityAccredit extends Activity {
    private static final int REQUEST_TREE = 1;

    public static int launchCount;

    private int taskId;
    private boolean completed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchCount++;
        this.taskId = getIntent().getIntExtra("key_task_id", 0);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            try {
                startActivityForResult(intent, REQUEST_TREE);
            } catch (Exception e) {
                complete();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TREE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri tree = data.getData();
            try {
                getContentResolver().takePersistableUriPermission(tree,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (SecurityException ignored) {
            }
            DocumentUriStore.getInstance().saveDocumentUri(tree.toString());
        }
        complete();
        finish();
    }

    @Override
    protected void onDestroy() {
        // The worker must never stay blocked, whatever way this screen goes away. A rotation
        // recreates it, and the new one receives the picked folder.
        if (!isChangingConfigurations()) {
            complete();
        }
        super.onDestroy();
    }

    private void complete() {
        if (this.completed) {
            return;
        }
        this.completed = true;
        FileTask task = FileTask.getTask(this.taskId);
        if (task != null) {
            task.completeAccredit();
        }
    }
}
