/*
 * Backs the contact ringtone picker. After attach, parseExtras reads the contact from the launch
 * bundle and reports its name and ringtone label, and setAudioList passes the audio list to the
 * screen and records the newest saved output. setRingtone writes CUSTOM_RINGTONE on the contact's
 * row, or clears it when the picked audio is already the contact's ringtone. Results reach only an
 * attached callback, and setRingtone does nothing while detached.
 */
package presenter;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import app.editor.PlayerManager;
import com.prisario.ringtone.entity.Audio;
import data.AudioRepository2;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tool.music.ringtonemaker.R;

/**
 * Holds the contact being edited and the audio list of the ringtone picker, and writes the chosen
 * audio as the contact's ringtone.
 */
public class RingtonePresenter {
    private static final String TAG = "RingtonePresenter";

    private final Context context;
    private RingtoneCallback callback;
    /**
     * -1 means no contact, and setRingtone refuses to write while it stays negative.
     */
    private long contactId = -1;
    private String contactName;
    private String ringtoneUri;
    private String ringtoneName;
    /**
     * File path of the contact's present ringtone, compared with audio paths to spot a repeat
     * pick; null when there is none or it cannot be resolved.
     */
    private String currentRingtonePath;
    private String madeRingtonePath;

    public RingtonePresenter(Context context) {
        // Only the application context is kept, so the presenter holds no reference to the screen.
        this.context = context.getApplicationContext();
    }

    public void attach(RingtoneCallback callback) {
        this.callback = callback;
    }

    public void detach() {
        this.callback = null;
    }

    public void parseExtras(Bundle extras) {
        contactId = extras.getLong("key_contact_id", -1);
        contactName = extras.getString("key_contact_name");
        ringtoneUri = extras.getString("key_contact_ringtone");
        ringtoneName = extras.getString("key_contact_ringtone_name");
        // An empty URI means the contact rings with the default, so no path is looked up.
        currentRingtonePath = TextUtils.isEmpty(ringtoneUri) ? null : resolvePath(Uri.parse(ringtoneUri));
        if (callback != null) {
            // The label is the default ringtone text when there is no URI, otherwise the stored
            // name, or "" when that is missing.
            callback.setContactInfo(contactName, TextUtils.isEmpty(ringtoneUri)
                    ? context.getString(R.string.default_ringtone) : ringtoneName == null ? "" : ringtoneName);
        }
    }

    private String resolvePath(Uri uri) {
        // File URIs carry the path themselves; other URIs are queried for the DATA column, and any
        // failure is logged and gives null.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (Exception e) {
            Log.w(TAG, "ringtone " + uri + ": " + e);
        }
        return null;
    }

    public CharSequence getCurrentRingtonePath() {
        return currentRingtonePath;
    }

    /** The newest output the app saved, shown as the one just made when the contact has no ringtone. */
    public CharSequence getMadeRingtonePath() {
        return madeRingtonePath;
    }

    public void setAudioList(List list) {
        // The list is copied, so later changes to the caller's list do not reach the screen; null
        // becomes an empty list.
        ArrayList<Audio> audios = list == null ? new ArrayList<Audio>() : new ArrayList<Audio>(list);
        Audio made = AudioRepository2.getInstance().getNewestOutput();
        madeRingtonePath = made == null ? null : made.getPath();
        if (callback != null) {
            callback.updateList(audios);
        }
    }

    /**
     * Makes the audio the contact's ringtone and reports the result to the screen. Picking the
     * contact's current ringtone again clears it, so the contact rings with the default.
     */
    public void setRingtone(Audio audio) {
        // A callback is needed up front so every outcome, including restoreDefault's, can be
        // reported.
        if (callback == null || audio == null || contactId < 0) {
            return;
        }
        // Picking the current ringtone again works as a toggle back to the default.
        if (currentRingtonePath != null && currentRingtonePath.equals(audio.getPath())) {
            restoreDefault();
            return;
        }
        // A positive MediaStore id gives a content URI, for example id 42 becomes
        // …/audio/media/42; otherwise a file URI is built from the path.
        Uri uri = audio.getId() > 0
                ? ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audio.getId())
                : Uri.fromFile(new File(audio.getPath()));
        boolean ok = false;
        try {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
            // Success means at least one row was updated, so a contact that no longer exists
            // counts as an error.
            ok = context.getContentResolver().update(
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), values, null, null) > 0;
        } catch (Exception e) {
            Log.e(TAG, "set contact ringtone", e);
        }
        if (ok) {
            callback.setContactRingtoneResult(contactId, contactName, uri.toString());
        } else {
            callback.showSetError();
        }
    }

    private void restoreDefault() {
        boolean ok = false;
        try {
            ContentValues values = new ContentValues();
            // A null CUSTOM_RINGTONE makes the contact ring with the system default.
            values.putNull(ContactsContract.Contacts.CUSTOM_RINGTONE);
            ok = context.getContentResolver().update(
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), values, null, null) > 0;
        } catch (Exception e) {
            Log.e(TAG, "restore contact ringtone", e);
        }
        if (ok) {
            callback.setRestoreResult(contactId);
        } else {
            callback.showRestoreError();
        }
    }

    /** Leaving the picker stops the preview. */
    public void onExit() {
        PlayerManager.getInstance().stop();
    }
}
