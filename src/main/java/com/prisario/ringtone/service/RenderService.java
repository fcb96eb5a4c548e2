/*
 * Keeps a started service listening to the AudioEditor's render jobs so finished results can be
 * announced by notification. Only ACTION_COMPLETE_NOTIFICATION registers the listener. After that,
 * each completion posts a notification that opens AudioPreviewActivity, and each prepare,
 * completion or cancel stops the service once the editor is no longer busy. The static running
 * reference lets stopAll remove the notifications posted so far.
 */
package com.prisario.ringtone.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.prisario.ringtone.activity.AudioPreviewActivity;
import com.prisario.ringtone.entity.Audio;

import ringtone.audio.AudioEditor;
import ringtone.audio.AudioTaskListener;
import tool.music.ringtonemaker.R;

/**
 * Follows the render queue while its screen may be gone. With ACTION_COMPlETE_NOTIFICATION it
 * posts a notification for each finished job and stops once the queue is empty.
 */
public final class RenderService extends Service implements AudioTaskListener {
    public static final String ACTION_COMPLETE_NOTIFICATION = "ACTION_COMPlETE_NOTIFICATION";
    private static final String CHANNEL_ID = "render";
    /**
     * Notification ids run upward from this base, one per finished job, counted by
     * notificationCount.
     */
    private static final int NOTIFICATION_BASE = 0x5200;
    private static RenderService running;
    private int notificationCount;

    public static void startAction(Context context, String action, Object data) {
        Intent intent = new Intent(context, RenderService.class);
        intent.setAction(action);
        // Only an Audio is attached as an extra; any other data is dropped.
        if (data instanceof Audio) {
            intent.putExtra("audio", (Audio) data);
        }
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the notifications this service posted.
     */
    public static void stopAll() {
        // Only the running instance knows its ids; with no service running, nothing is cancelled.
        RenderService service = running;
        if (service != null) {
            NotificationManager manager = (NotificationManager) service.getSystemService(NOTIFICATION_SERVICE);
            for (int i = 0; i < service.notificationCount; i++) {
                manager.cancel(NOTIFICATION_BASE + i);
            }
            service.notificationCount = 0;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = this;
        // Other actions register nothing, so no notifications follow from them.
        if (intent != null && ACTION_COMPLETE_NOTIFICATION.equals(intent.getAction())) {
            AudioEditor.getInstance().addListener(this);
            // Stops at once when the editor reports it is not busy.
            stopWhenIdle();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistering here keeps the editor from calling a destroyed service.
        AudioEditor.getInstance().removeListener(this);
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    private void stopWhenIdle() {
        if (!AudioEditor.getInstance().isBusy()) {
            stopSelf();
        }
    }

    private void notifyDone(Audio audio) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel that already exists changes nothing, so it is done before every
            // notification.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.transform), NotificationManager.IMPORTANCE_LOW));
        }
        Intent open = new Intent(this, AudioPreviewActivity.class);
        open.putExtra("audio", audio);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the count as the request code gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not replace an earlier notification's audio.
        PendingIntent pending = PendingIntent.getActivity(this, notificationCount, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(audio.getName())
                .setContentText(getString(R.string.save_success))
                .setContentIntent(pending)
                .setAutoCancel(true);
        // The id matches the request code above; the count then advances for the next job and for
        // stopAll.
        manager.notify(NOTIFICATION_BASE + notificationCount, builder.build());
        notificationCount++;
    }

    @Override
    public void onPrepare(Audio audio) {
        stopWhenIdle();
    }

    @Override
    public void onProgress(Audio audio, int progress) {
    }

    @Override
    public void onComplete(Audio audio) {
        // Notifies before checking whether the editor is idle, so the last job's notification is
        // posted before the service stops.
        notifyDone(audio);
        stopWhenIdle();
    }

    @Override
    public void onCancelled(Audio audio) {
    }

    @Override
    public void onCancel() {
        stopWhenIdle();
    }
}
