package androidx.constraintlayout.widget;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.prisario.base.activity.BActivity;
import com.prisario.ringtone.entity.Audio;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import permission.PermissionRequest;
import skin.ThemeObservable;
import tool.music.ringtonemaker.R;

/**
 * Permission helpers (check, request, result dispatch to the activity's hooks), the list icon of
 * an audio, stack trace text and the installed-package check. An instance is the theme
 * observable kept by the theme manager.
 */
public final class ActivityHelpers extends ThemeObservable {

    /**
     * True when every permission is granted.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs a built permission request (rationale dialog first when the user refused before).
     */
    public static void runPermissionRequest(PermissionRequest request) {
        if (request != null) {
            request.execute();
        }
    }

    /**
     * Hands a permission answer to the activity: onPermissionsResult with the denied
     * permissions (empty when all were granted), or onPermissionsRefused when the request was
     * cancelled without an answer.
     */
    public static void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults, BActivity activity) {
        if (activity == null) {
            return;
        }
        if (permissions == null || grantResults == null || permissions.length == 0 || grantResults.length == 0) {
            activity.onPermissionsRefused();
            return;
        }
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        activity.onPermissionsResult(requestCode, denied);
    }

    /**
     * List icon of an audio by the job that produced it.
     */
    public static int audioIcon(Audio audio) {
        switch (audio == null ? 0 : audio.getType()) {
            case 1:
                return R.drawable.tile_cutter;
            case 2:
                return R.drawable.tile_merger;
            case 3:
                return R.drawable.tile_mixer;
            case 4:
                return R.drawable.tile_record;
            case 6:
                return R.drawable.tile_convert;
            default:
                return R.drawable.vector_music_icon;
        }
    }

    public static String stackTraceText(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        throwable.printStackTrace(printer);
        printer.flush();
        return writer.toString();
    }

    /**
     * True when the package is installed.
     */
    public static boolean isInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
