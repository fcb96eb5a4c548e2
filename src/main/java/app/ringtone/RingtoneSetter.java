/*
 * Marks a MediaStore audio entry with the chosen flags and makes it the system's default ringtone,
 * notification or alarm sound. setRingtone checks the input first. On M and later, when a type
 * other than music needs the missing write-settings grant, it parks the request in three static
 * fields and opens the grant screen. onRestart later takes the parked request once, clears it, and
 * runs apply only if the grant now exists. apply updates the media row, then the system defaults,
 * and picks one toast message.
 */
package app.ringtone;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;
import tool.music.ringtonemaker.R;

/**
 * Sets a MediaStore audio as the phone's ringtone (type 8), notification sound (4), alarm (2) or
 * marks it as music (1). Writing the system settings needs the "modify system settings" grant: when
 * it is missing the settings screen is opened and the set is finished in {@link #onRestart}.
 */
public final class RingtoneSetter {
    /**
     * Bit flags that can be ORed together: for example 8 | 4 = 12 sets both the ringtone and the
     * notification sound in one call.
     */
    public static final int TYPE_MUSIC = 1;
    public static final int TYPE_ALARM = 2;
    public static final int TYPE_NOTIFICATION = 4;
    public static final int TYPE_RINGTONE = 8;

    private static final String TAG = "RingtoneSetter";

    /**
     * At most one request waits for the grant at a time; -1 (any value <= 0) means none, and a new
     * waiting request overwrites an older one.
     */
    private static int pendingId = -1;
    private static int pendingType;
    private static boolean pendingToast;

    private RingtoneSetter() {
    }

    public static void setAs(int audioId, int type, Context context, boolean showToast) {
        setRingtone(audioId, type, context, showToast);
    }

    public static void setRingtone(int audioId, int type, Context context, boolean showToast) {
        if (context == null) {
            return;
        }
        if (audioId <= 0) {
            if (showToast) {
                Toast.makeText(context, R.string.set_error, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Any bit besides TYPE_MUSIC touches system settings and needs the grant; type 1 alone
        // only writes the media row, so it skips this check.
        if ((type & ~TYPE_MUSIC) != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !Settings.System.canWrite(context)) {
            pendingId = audioId;
            pendingType = type;
            pendingToast = showToast;
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "no settings screen", e);
                // With no screen to grant from, the parked request is dropped, so a later
                // onRestart does nothing.
                pendingId = -1;
            }
            return;
        }
        apply(context, audioId, type, showToast);
    }

    /** Back from the settings screen: finishes the set that waited for the grant. */
    public static void onRestart(Activity activity) {
        if (pendingId <= 0) {
            return;
        }
        int audioId = pendingId;
        // Cleared before the grant check, so a refused grant drops the request instead of asking
        // again on every restart.
        pendingId = -1;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(activity)) {
            apply(activity, audioId, pendingType, pendingToast);
        }
    }

    private static void apply(Context context, int audioId, int type, boolean showToast) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
        ContentValues values = new ContentValues();
        if ((type & TYPE_RINGTONE) != 0) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
        }
        if ((type & TYPE_NOTIFICATION) != 0) {
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, 1);
        }
        if ((type & TYPE_ALARM) != 0) {
            values.put(MediaStore.Audio.Media.IS_ALARM, 1);
        }
        if ((type & TYPE_MUSIC) != 0) {
            values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        }
        // The media flags and the system defaults are tried separately, so a failed row update
        // still lets the defaults be set.
        try {
            context.getContentResolver().update(uri, values, null, null);
        } catch (Exception e) {
            // Entries of other apps cannot be changed on newer systems; the settings below still work.
            Log.w(TAG, "media flags of " + uri + ": " + e);
        }
        // The last type set decides the message: for 8 | 2 = 10 the alarm message shows. Music
        // alone keeps save_success.
        int message = R.string.save_success;
        try {
            if ((type & TYPE_RINGTONE) != 0) {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                message = R.string.default_ringtone_success_message;
            }
            if ((type & TYPE_NOTIFICATION) != 0) {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
                message = R.string.default_notification_success_message;
            }
            if ((type & TYPE_ALARM) != 0) {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
                message = R.string.default_alarm_success_message;
            }
        } catch (Exception e) {
            Log.e(TAG, "set " + uri, e);
            // Any failure replaces the message, even when an earlier default in the same call was
            // already set.
            message = R.string.set_error;
        }
        if (showToast) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
