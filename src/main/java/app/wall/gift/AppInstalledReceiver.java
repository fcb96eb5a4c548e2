package app.wall.gift;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.gift.AppWallManager;

/**
 * Updates the gifts' installed flags when a package is added or removed.
 */
public final class AppInstalledReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        String packageName = data.getSchemeSpecificPart();
        boolean installed = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction());
        AppWallManager.getInstance().getGifts().onGiftInstallStateChanged(packageName, installed);
    }
}
