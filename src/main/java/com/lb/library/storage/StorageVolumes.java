/*
 * Lists the absolute root paths of mounted storage volumes. When none are found it falls back to
 * the primary external storage directory, so the returned list always has at least one entry.
 */
package com.lb.library.storage;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Root paths of the mounted storage volumes.
 */
public final class StorageVolumes {
    private StorageVolumes() {
    }

    public static List<String> getPaths(Context context) {
        List<String> paths = new ArrayList<>();
        StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // StorageVolume.getDirectory exists only from API 30, so older releases go straight to the
        // fallback.
        if (manager != null && android.os.Build.VERSION.SDK_INT >= 30) {
            for (StorageVolume volume : manager.getStorageVolumes()) {
                File dir = volume.getDirectory();
                // Volumes with no directory, or not in the mounted state, are skipped.
                if (dir != null && Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                    paths.add(dir.getAbsolutePath());
                }
            }
        }
        // Also reached when the storage service is missing or every volume was skipped.
        if (paths.isEmpty()) {
            paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return paths;
    }
}
