/*
 * Runs a storage scan for audio files and passes the new ones to the platform media scanner,
 * publishing progress through static state that any screen can read or listen to. onStartCommand
 * starts an AudioScanner that reports back through the main-thread handler. handleMessage forwards
 * progress paths as state 1; when the found paths arrive, it waits for the media scanner to answer
 * each one before finishScan sets state 4 and stops the service. stopScan and onDestroy cancel the
 * scanner and drop any queued messages.
 */
package com.prisario.ringtone.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import app.editor.EventBus;
import app.rendavan.AudioScanner;
import app.scan.ScanManager;
import app.scan.ScanResult;
import app.wall.callback.ResultCallback;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Scans the storage for audio files the media store does not list yet and hands them to the media
 * scanner. State: 0 idle, 1 scanning (data = current path), 4 finished (data = ScanResult).
 * Listeners are called on the main thread.
 */
public final class MediaScanService extends Service implements Handler.Callback {
    /**
     * Static, so state and listeners outlive the service; addListener ignores duplicates.
     */
    private static final ArrayList<ResultCallback> listeners = new ArrayList<>();
    private static int state = 0;
    private static Object stateData;
    private static MediaScanService running;
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    private AudioScanner scanner;
    private boolean cancelled;

    public static void start(Context context) {
        try {
            context.startService(new Intent(context, MediaScanService.class));
        } catch (Exception e) {
            // Any failure to start the service is printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    /**
     * Cancels a running scan and returns to idle.
     */
    public static void stopScan(Context context) {
        if (running != null) {
            running.cancelScan();
        }
        // Idle is published even when no scan was running.
        setState(0, null);
        context.stopService(new Intent(context, MediaScanService.class));
    }

    public static void addListener(ResultCallback listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(ResultCallback listener) {
        listeners.remove(listener);
    }

    public static int getState() {
        return state;
    }

    public static Object getStateData() {
        return stateData;
    }

    public static boolean isScanning() {
        return state == 1;
    }

    static void setState(int newState, Object data) {
        state = newState;
        stateData = data;
        // Iterates over a copy so a listener may add or remove listeners from inside onResult.
        for (ResultCallback listener : new ArrayList<>(listeners)) {
            listener.onResult(newState, data);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = this;
        // A second start while scanning leaves the running scan alone; only the running reference
        // is updated.
        if (state != 1) {
            ArrayList<String> roots = new ArrayList<>();
            // Only the primary external storage directory is scanned.
            roots.add(Environment.getExternalStorageDirectory().getAbsolutePath());
            scanner = new AudioScanner(handler, roots);
            setState(1, roots.get(0));
            scanner.startScan();
        }
        // The system does not recreate the service on its own after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        cancelScan();
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    final void cancelScan() {
        // Read by the completion runnable, so a cancel that comes after the media scanner was
        // called still prevents finishScan.
        cancelled = true;
        if (scanner != null) {
            scanner.cancel();
            scanner = null;
        }
        // Drops queued progress and result messages so none reach handleMessage after cancelling.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * what 0: progress path; what 1: the new paths found. The new files go to the media scanner
     * and the scan finishes once each one has been answered.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Messages that arrive after a cancel, or after the result was handled, are ignored.
        if (scanner == null) {
            return true;
        }
        if (msg.what == 0) {
            setState(1, msg.obj);
        } else if (msg.what == 1) {
            // Cleared first so later messages are ignored; cancelScan then has no scanner to
            // cancel but still sets cancelled.
            scanner = null;
            final String[] paths = (String[]) msg.obj;
            if (paths.length == 0) {
                finishScan(0, 0);
                return true;
            }
            // The media scanner's callback may run off the main thread, so the counts use atomics
            // and the finish is posted back to the handler. With 3 paths of which 2 get a Uri,
            // finishScan(3, 2) runs after the third answer.
            final AtomicInteger answered = new AtomicInteger();
            final AtomicInteger added = new AtomicInteger();
            MediaScannerConnection.scanFile(getApplicationContext(), paths, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    if (uri != null) {
                        added.incrementAndGet();
                    }
                    if (answered.incrementAndGet() == paths.length) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!cancelled) {
                                    finishScan(paths.length, added.get());
                                }
                            }
                        });
                    }
                }
            });
        }
        return true;
    }

    final void finishScan(int scanned, int added) {
        ScanResult result = new ScanResult(scanned, added);
        ScanManager.getInstance().setScanResult(result);
        setState(4, result);
        // Media-change listeners are told only when at least one file was added.
        if (added > 0) {
            EventBus.getInstance().notifyMediaChanged();
        }
        stopSelf();
    }
}
