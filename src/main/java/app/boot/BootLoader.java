package app.boot;

import android.content.Context;

import androidx.multidex.MultiDex;

/**
 * Prepares the class loader before the application starts: installs the secondary dex files.
 */
public final class BootLoader {
    private BootLoader() {
    }

    public static void install(Context context) {
        MultiDex.install(context);
    }
}
