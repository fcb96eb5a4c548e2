/*
 * Runs a list of file operations on a worker thread and reports to the main thread through posted
 * notifier runnables. run registers the task under taskId, so screens that receive that id can
 * find it with getTask and release its latches through completeAccredit or setPermission. Under
 * scoped storage, a list starting with a DocumentOperation is handled as one batch behind a single
 * system permission screen. Other lists execute item by item, with pause, cancel and a one-time
 * accredit prompt. Each path posts the successful items and then leaves the registry.
 */
package app.fileops;

import app.util.ActivityTracker;
import app.util.BooleanFlag;
import app.util.ObjectCache;

import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.SparseArray;

import androidx.core.view.f0_2;

import media.MediaIdLookup;
import media.MediaTypeResolver;

import com.prisario.file.dialog.ActivityScopeAccredit;

import progress.ProgressListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FileTask implements Runnable {
    /**
     * Tasks currently inside run, keyed by taskId. Each access is synchronized on FileTask.class
     * because run and getTask are called from different threads.
     */
    private static final SparseArray runningTasks = new SparseArray(1);
    private final BooleanFlag cancelSignal;
    androidx.browser.customtabs.a_2 session;
    private final Handler handler;
    /**
     * Milliseconds since boot, cast to int. It is sent as key_task_id so that launched screens can
     * find the task with getTask.
     */
    final int taskId;
    androidx.privacysandbox.ads.adservices.topics.e_2 callback;
    private ProgressListener listener;
    /**
     * The latch the worker waits on while paused. It is replaced after a pause has been released,
     * and volatile makes the new instance visible to the releasing threads.
     */
    private volatile CountDownLatch pauseLatch;
    final AtomicBoolean paused;
    /**
     * One-shot gate for the accredit screen. While its count is 1, an item may answer 2 and
     * trigger the screen; after completeAccredit, no item can trigger it again.
     */
    private final CountDownLatch accreditLatch;
    private final List items;
    final Context context;
    /**
     * Created lazily in the batch branch and released by setPermission, which stores the user's
     * answer in permitted.
     */
    private CountDownLatch permissionLatch;
    private boolean permitted;

    /**
     * Null-safe cancel check that operations call between their steps. It first blocks while the
     * task is paused, so a paused task also halts here mid-operation. It returns false for a null
     * task.
     */
    public static boolean isCancelled(FileTask fileTask) {
        boolean cancelled = false;
        if (fileTask != null) {
            fileTask.waitWhilePaused();
            BooleanFlag flag = fileTask.cancelSignal;
            if (flag != null && flag.isSet()) cancelled = true;
        }
        return cancelled;
    }

    /**
     * Clears the pause flag, sets the cancel signal and opens the pause latch, so a waiting worker
     * wakes up and run stops before the next item.
     */
    public final void resume() {
        paused.set(false);
        cancelSignal.set();
        CountDownLatch cd = pauseLatch;
        if (cd != null) cd.countDown();
    }

    /**
     * Blocks the calling thread while paused is true. An interrupt is printed and ends the wait
     * early.
     */
    public final void waitWhilePaused() {
        if (paused.get()) {
            try {
                CountDownLatch cd;
                // A latch still at 1 belongs to the current pause and is shared. A latch at 0 was
                // used by an earlier pause, so a fresh one is created.
                if (pauseLatch.getCount() > 0L) {
                    cd = pauseLatch;
                } else {
                    cd = new CountDownLatch(1);
                    pauseLatch = cd;
                    // If releaseWait ran after the flag check, it counted down the old latch. This
                    // recheck keeps the worker from waiting on the new latch forever.
                    if (!paused.get()) cd.countDown();
                }
                cd.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends a pause without cancelling, so the worker continues with the current item.
     */
    public final void releaseWait() {
        paused.set(false);
        CountDownLatch cd = pauseLatch;
        if (cd != null) cd.countDown();
    }

    /**
     * Must not run on the main thread: it blocks on latches that screens and main-looper runnables
     * release.
     */
    @Override
    public final void run() {
        synchronized (FileTask.class) {
            runningTasks.put(taskId, this);
        }
        ArrayList successItems = new ArrayList();
        List list = items;
        int total = list.size();
        if (total <= 0) {
            postResult(successItems);
            synchronized (FileTask.class) {
                runningTasks.remove(taskId);
            }
            return;
        }
        boolean handledScopedStorage = false;
        // Under scoped storage, deletions are batched and confirmed through a single system request.
        if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageLegacy()
                && !Environment.isExternalStorageManager()) {
            // Only the first item decides the branch. A list led by another operation type falls
            // through to the per-item loop below.
            if (list.get(0) instanceof DocumentOperation) {
                handledScopedStorage = true;
                // Reset here. It becomes true when an item without a media URI is handled
                // directly, and setPermission may later overwrite it.
                permitted = false;
                ArrayList uris = new ArrayList();
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    FileOperationItem fileOperationItem = (FileOperationItem) it.next();
                    Uri uri = fileOperationItem.getFile().getMediaUri(1);
                    if (uri == null) {
                        Application app = ActivityTracker.getInstance().getApplication2();
                        String path = fileOperationItem.getPath2();
                        long id = MediaIdLookup.queryMediaId(app, path);
                        if (id != 0) {
                            int mediaType = MediaTypeResolver.resolve(path).type;
                            String volume = f0_2.n(app, path);
                            uri = ContentUris.withAppendedId(
                                    mediaType == 1 ? MediaStore.Audio.Media.getContentUri(volume) :
                                            mediaType == 2 ? MediaStore.Video.Media.getContentUri(volume) :
                                                    mediaType == 4 ? MediaStore.Images.Media.getContentUri(volume) :
                                                            MediaStore.Files.getContentUri(volume), id);
                        } else {
                            uri = null;
                        }
                        // An item that has no media URI is passed with this task to a direct call.
                        // If that call fails, the item is dropped from both the batch and the
                        // result.
                        if (uri == null) {
                            if (androidx.browser.customtabs.a_2.d(fileOperationItem.getPath2(), this)) {
                                permitted = true;
                            } else continue;
                        } else {
                            uris.add(uri);
                        }
                    } else {
                        uris.add(uri);
                    }
                    successItems.add(fileOperationItem);
                }
                // Started is reported for every item, including skipped ones, while finished is
                // reported only for items in successItems.
                if (listener != null) for (FileOperationItem fileOperationItem : (List<FileOperationItem>) items)
                    listener.onItemStarted();
                try {
                    // The URIs are handed over through ObjectCache, and the worker blocks until
                    // setPermission answers. With no URIs, no screen is shown and permitted keeps
                    // its earlier value.
                    if (!uris.isEmpty()) {
                        if (permissionLatch == null) permissionLatch = new CountDownLatch(1);
                        if (permissionLatch.getCount() > 0L) {
                            int launchCount = ActivityScopeAccredit.launchCount;
                            ObjectCache.store(uris, "key_scope_delete_uris");
                            Intent intent = new Intent(context, ActivityScopeAccredit.class);
                            intent.putExtra("key_task_id", taskId);
                            intent.putExtra("key_permission_type", 1);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            permissionLatch.await();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (listener != null) for (FileOperationItem fileOperationItem : (List<FileOperationItem>) successItems)
                    listener.onItemFinished(fileOperationItem, permitted);
                // The answer applies to the whole batch. Example: three items, two with URIs and
                // one handled directly, which sets permitted to true; setPermission(false) then
                // makes permitted false, and an empty list is posted.
                postResult(permitted ? successItems : new ArrayList());
            } else {
                list.get(0);
            }
        }
        if (handledScopedStorage) {
            synchronized (FileTask.class) {
                runningTasks.remove(taskId);
            }
            return;
        }
        // Progress reports the index of the item just finished. For three items without retries,
        // the sequence is 0, 0, 1, 2, 3.
        postProgress(0, total);
        for (int progressIndex = 0; progressIndex < total; progressIndex++) {
            FileOperationItem item = (FileOperationItem) list.get(progressIndex);
            // Cancel is checked only between items. After a break, final progress and the items
            // that succeeded so far are still posted.
            if (cancelSignal.isSet()) break;

            waitWhilePaused();
            if (listener != null) listener.onItemStarted();

            // True until completeAccredit is called. execute uses it to decide whether a failed
            // document rename returns 2 or 1.
            boolean hasAccreditLauncher = accreditLatch.getCount() > 0L;
            int result = item.execute(context, hasAccreditLauncher, this);
            postProgress(progressIndex, total);
            waitWhilePaused();

            // On the first 2, the accredit screen is launched, and after completeAccredit the item
            // is retried with false. Once the latch is open, a later 2 is not retried and counts
            // as a failure.
            if (2 == result) {
                CountDownLatch latch = accreditLatch;
                boolean needsPermission;
                try {
                    if (latch.getCount() > 0L) {
                        handler.post(new AccreditLauncher(this));
                        latch.await();
                        needsPermission = true;
                    } else needsPermission = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    needsPermission = false;
                }
                if (needsPermission) {
                    waitWhilePaused();
                    postProgress(progressIndex, total);
                    result = item.execute(context, false, this);
                }
            }

            boolean success = (result == 0);
            if (success) {
                successItems.add(item);
            }
            handler.post(new ItemNotifier(this, item, progressIndex, total));
            if (listener != null) listener.onItemFinished(item, success);
        }
        postProgress(total, total);
        postResult(successItems);
        synchronized (FileTask.class) {
            runningTasks.remove(taskId);
        }
    }

    /**
     * The list is kept by reference and read by run. Both latches start at count 1.
     */
    public FileTask(Context context, ArrayList arrayList) {
        this.context = context;
        this.items = arrayList;
        this.session = new androidx.browser.customtabs.a_2();
        this.handler = new Handler(Looper.getMainLooper());
        this.taskId = (int) SystemClock.elapsedRealtime();
        this.cancelSignal = new BooleanFlag();
        this.paused = new AtomicBoolean(false);
        this.accreditLatch = new CountDownLatch(1);
        this.pauseLatch = new CountDownLatch(1);
    }

    /**
     * Returns null when no task with this id is inside run.
     */
    public static FileTask getTask(int id) {
        synchronized (FileTask.class) {
            return (FileTask) runningTasks.get(id);
        }
    }

    final void postProgress(int progress, int total) {
        handler.post(new ProgressNotifier(this, progress, total));
    }

    /**
     * Only sets the flag. The worker stops at its next waitWhilePaused, which runs before and
     * after each item and inside isCancelled.
     */
    public final void pause() {
        paused.set(true);
    }

    public final void setListener(ProgressListener progressListener) {
        this.listener = progressListener;
    }

    public final void setCallback(androidx.privacysandbox.ads.adservices.topics.e_2 callback) {
        this.callback = callback;
    }

    public final void onFinished() {
    }

    /**
     * Opens the accredit gate for good. The latch is never recreated.
     */
    public final void completeAccredit() {
        CountDownLatch cd = accreditLatch;
        if (cd != null) cd.countDown();
    }

    /**
     * The answer is stored before the latch is released, so run reads it after await returns.
     */
    public final void setPermission(boolean granted) {
        permitted = granted;
        CountDownLatch cd = permissionLatch;
        if (cd != null) cd.countDown();
    }

    private void postResult(List list) {
        handler.post(new ResultNotifier(this, list));
    }
}
