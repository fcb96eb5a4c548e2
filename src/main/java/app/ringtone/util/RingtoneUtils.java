/*
 * Static helpers for an Android audio app that resolve audio from incoming view intents, launch
 * chooser intents to open or share a file, queue file operations, probe media files, and format
 * sizes, durations and auto-sized text. The class keeps no state of its own; it relies on shared
 * singletons instead: PlayerManager for playback, AudioRepository2 for audio records and
 * TaskScheduler for background file work. runBatchTask and renameAudio follow the same order: stop
 * the player if it holds an affected audio, wrap each audio in an AudioTask inside an operation,
 * put the operations in one FileTask with a listener and a callback, then schedule it.
 * getAudioFromIntent turns a URI into a filesystem path, falling back to queryPathByNameAndSize,
 * and then looks that path up in the repository.
 */
package app.ringtone.util;

import app.util.WindowUtils2;
import app.util.MediaUtils;
import app.util.FileUtils;
import app.util.ToastUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.view.f0_2;
import androidx.core.widget.TextViewCompat;

import com.prisario.ffmpegtrimlib.util.ObjectUtils;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;

import app.alertfactory.RingtoneHelper;
import app.dialog.TextDialog;
import app.dialog.TextDialogParams;
import app.editor.PlayerManager;
import app.fileops.DocumentOperation;
import app.fileops.FileTask;
import app.fileops.RenameOperation;

import task.AudioTask;
import task.TaskScheduler;

import data.AudioRepository2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import tool.music.ringtonemaker.R;

public final class RingtoneUtils {
    /**
     * Each Audio becomes its own DocumentOperation, but all of them share a single FileTask and
     * callback, so the callback sees the whole list at once; an empty list still schedules a
     * FileTask with no operations.
     */
    public static void runBatchTask(final BaseActivity context, final ArrayList<Audio> arrayList) {
        // Stop playback if the playing audio is in the list, then run one file task for all of them.
        PlayerManager playerManager = PlayerManager.getInstance();
        // contains relies on Audio equality with the currently playing audio; a null current audio
        // matches only if the list holds a null.
        if (arrayList.contains(playerManager.getCurrentAudio())) {
            playerManager.stop();
        }
        DeleteConfirmCallback callback = new DeleteConfirmCallback(context, arrayList);
        ArrayList operations = new ArrayList<>();
        for (Audio audio : arrayList) {
            AudioTask audioTask = new AudioTask(audio);
            operations.add(new DocumentOperation(audioTask));
        }
        FileTask fileTask = new FileTask(context, operations);
        fileTask.setListener(new com.airbnb.lottie.CommonHelpers());
        fileTask.setCallback(callback);
        TaskScheduler.getInstance().schedule(fileTask);
    }

    /**
     * Returns the system navigation bar height in pixels, or 0 when the device is judged to have
     * no on-screen bar.
     */
    public static int getNavigationBarHeight(BaseActivity context) {
        Resources resources = context.getResources();
        // The framework's own config flag gives the first answer; if the resource is absent, the
        // identifier is 0 and the flag stays false.
        int identifier = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean showNavigationBar = false;
        if (identifier > 0) {
            showNavigationBar = resources.getBoolean(identifier);
        }
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            // SystemProperties is hidden API, so it is reached through reflection; the emulator
            // property "qemu.hw.mainkeys" overrides the config flag, where "1" means hardware keys
            // (no bar) and "0" forces a bar.
            String mainKeys = (String) cls.getMethod("get", String.class).invoke(cls, "qemu.hw.mainkeys");
            if ("1".equals(mainKeys)) {
                showNavigationBar = false;
            } else if ("0".equals(mainKeys)) {
                showNavigationBar = true;
            }
        } catch (Exception unused) {
        }
        if (showNavigationBar) {
            Resources resources2 = context.getResources();
            return resources2.getDimensionPixelSize(resources2.getIdentifier("navigation_bar_height", "dimen", "android"));
        }
        return 0;
    }

    public static String formatFileSize(Context context, long size) {
        // Formats with the platform formatter, then swaps commas for dots and replaces localized
        // Chinese unit names with short Latin symbols; longer names are replaced first so that,
        // for example, the kilobyte name is not cut down by the plain byte replacement.
        return Formatter.formatFileSize(context, size).replaceAll(",", ".").replace("艾字节", "EB").replace("拍字节", "PB").replace("太字节", "TB").replace("千兆字节", "GB").replace("兆字节", "MB").replace("千字节", "KB").replace("字节", "B").replace("比特", "b");
    }

    /**
     * Returns the stored Audio for a VIEW intent's data URI, or null when the action is missing or
     * not VIEW, the data is null, the path cannot be resolved, or the repository has no entry for
     * the path.
     */
    public static Audio getAudioFromIntent(BaseActivity context, Intent intent) {
        Audio audio = null;
        if (intent.getAction() != null) {
            // 1048576 is FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY; an intent relaunched from recents is
            // ignored so the same file is not reopened.
            if ((intent.getFlags() & 1048576) != 0) {
                return null;
            }
            if (intent.getAction().equals("android.intent.action.VIEW") && intent.getData() != null) {
                Cursor cursor = null;
                String path = null;
                Uri data = intent.getData();
                try {
                    // A file: URI already carries the path; any other scheme is queried through
                    // the content resolver, and only the first row is read.
                    if ("file".equals(data.getScheme())) {
                        path = data.getPath();
                    } else {
                        cursor = context.getContentResolver().query(data, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            // The "_data" column gives a direct path when the provider exposes it;
                            // otherwise display name plus byte size are matched against MediaStore
                            // audio.
                            int columnIndex = cursor.getColumnIndex("_data");
                            if (columnIndex != -1) {
                                path = cursor.getString(columnIndex);
                            } else {
                                int columnIndex2 = cursor.getColumnIndex("_display_name");
                                int columnIndex3 = cursor.getColumnIndex("_size");
                                if (columnIndex2 != -1 && columnIndex3 != -1) {
                                    path = queryPathByNameAndSize(context, cursor.getString(columnIndex2), cursor.getLong(columnIndex3));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure during resolution is treated the same as "not found", so the
                    // user gets one failure toast.
                    path = null;
                } finally {
                    // The cursor is closed on every path, including the file: branch, where it is
                    // still null.
                    WindowUtils2.closeCursor(cursor);
                }
                if (path == null) {
                    ToastUtil.show(context, R.string.failed);
                } else {
                    audio = AudioRepository2.getInstance().findByPath(path);
                }
                return audio;
            }
        }
        return null;
    }

    /**
     * Silently does nothing for a null audio or a missing file; errors while building or starting
     * the intent show a failure toast.
     */
    public static void openAudio(Context context, Audio audio) {
        if (audio == null || !FileUtils.exists2(audio.getPath())) {
            return;
        }
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            // 67108864 is FLAG_ACTIVITY_CLEAR_TOP and 1 is FLAG_GRANT_READ_URI_PERMISSION, which
            // lets the receiving app read a content URI from the FileProvider.
            intent.addFlags(67108864);
            intent.addFlags(1);
            intent.putExtra("oneshot", 0);
            intent.putExtra("configchange", 0);
            Uri uri = null;
            int sdkInt = Build.VERSION.SDK_INT;
            // From API 24 on, handing a file: URI to another app throws FileUriExposedException,
            // so a FileProvider content URI is used there; older releases fall back to a plain
            // file URI.
            if (sdkInt >= 24) {
                uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_name), new File(audio.getPath()));
            }
            if (uri == null) {
                uri = Uri.fromFile(new File(audio.getPath()));
            }
            intent.setDataAndType(uri, "audio/*");
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.open_with)));
        } catch (Exception e) {
            ToastUtil.show(context, R.string.failed);
            e.printStackTrace();
        }
    }

    /**
     * Stops playback of the audio if it is current, records the new title and path in the
     * repository, then schedules the on-disk rename as a single-operation FileTask.
     */
    public static void renameAudio(BaseActivity context, Audio audio, String title) {
        if (!FileUtils.exists2(audio.getPath())) {
            ToastUtil.show(context, R.string.invalid_ringtone);
            return;
        }
        PlayerManager playerManager = PlayerManager.getInstance();
        if (Arrays.asList(audio).contains(playerManager.getCurrentAudio())) {
            playerManager.stop();
        }
        // The new name comes from the title and the old file's extension; the file stays in the
        // same parent directory.
        String fileName = androidx.activity.result.d_2.f(title, FileUtils.getFileExtension(audio.getPath(), true));
        String absolutePath = new File(new File(audio.getPath()).getParentFile(), fileName).getAbsolutePath();
        // A copy is changed so the original Audio object still describes the file before renaming;
        // both objects go to RenameCallback.
        Audio renamedAudio = audio.copy();
        renamedAudio.setTitle(title);
        renamedAudio.setPath(absolutePath);
        AudioRepository2.getInstance().update(renamedAudio, title, absolutePath);
        RenameCallback renameCallback = new RenameCallback(context, absolutePath, audio, renamedAudio, title);
        RenameOperation renameOperation = new RenameOperation(new AudioTask(audio, absolutePath));
        ArrayList operations = new ArrayList<>(1);
        operations.add(renameOperation);
        FileTask fileTask = new FileTask(context, operations);
        fileTask.setListener(new android.support.v4.media.session.AppHelpers());
        fileTask.setCallback(renameCallback);
        TaskScheduler.getInstance().schedule(fileTask);
    }

    /**
     * Same guard and URI choice as openAudio, but sends the file as EXTRA_STREAM with an audio
     * MIME type; failures show the share-failed toast.
     */
    public static void shareAudio(Context context, Audio audio) {
        if (audio == null || !FileUtils.exists2(audio.getPath())) {
            return;
        }
        try {
            Intent intent = new Intent("android.intent.action.SEND");
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_name), new File(audio.getPath()));
            }
            if (uri == null) {
                uri = Uri.fromFile(new File(audio.getPath()));
            }
            intent.putExtra("android.intent.extra.STREAM", uri);
            intent.setType("audio/*");
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
        } catch (Exception e) {
            ToastUtil.show(context, R.string.share_failed);
            e.printStackTrace();
        }
    }

    /**
     * Starts from the parameters returned by RingtoneHelper.createGiftConfig and overrides the
     * typeface, tag, texts and positive action; the negative button gets only a label here.
     */
    public static void showUpdateDialog(Activity activity) {
        TextDialogParams params = RingtoneHelper.createGiftConfig(activity);
        params.titleTypeface = Typeface.DEFAULT;
        params.tag = "UpdateVersion";
        params.title = activity.getString(R.string.update_for_resource);
        params.message = activity.getString(R.string.update_for_resource_msg);
        params.positiveButtonText = activity.getString(R.string.update_now);
        params.negativeButtonText = activity.getString(R.string.cancel);
        params.positiveListener = new PlayStoreClickListener(activity);
        TextDialog.showDialog(activity, params);
    }

    /**
     * Returns true as soon as any track's MIME type starts with "video/"; an empty path or an
     * IOException from the extractor gives false.
     */
    public static boolean hasVideoTrack(String path) {
        if (ObjectUtils.isEmpty(path)) {
            return false;
        }
        boolean hasVideo = false;
        MediaExtractor mediaExtractor = null;
        try {
            try {
                mediaExtractor = new MediaExtractor();
                mediaExtractor.setDataSource(path);
                int trackIndex = 0;
                while (true) {
                    if (trackIndex >= mediaExtractor.getTrackCount()) {
                        break;
                    } else if (mediaExtractor.getTrackFormat(trackIndex).getString("mime").startsWith("video/")) {
                        hasVideo = true;
                        break;
                    } else {
                        trackIndex++;
                    }
                }
            } catch (IOException e) {
                // An unreadable source counts as having no video track.
            }
            // The finally block still releases the extractor after this return, including the
            // early break out of the loop.
            return hasVideo;
        } finally {
            if (mediaExtractor != null) {
                try {
                    mediaExtractor.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Returns the duration in milliseconds, or 0 when the path is null or empty or the metadata
     * cannot be read.
     */
    public static long getAudioDuration(Audio audio) {
        String path = audio.getPath();
        if (path == null || audio.getPath().isEmpty()) {
            return 0L;
        }
        long duration = 0L;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            MediaUtils.setRetrieverSource(mediaMetadataRetriever, audio);
            // Key 9 is METADATA_KEY_DURATION; a null or non-numeric value makes parseLong throw,
            // which the catch turns into a result of 0.
            duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(9));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mediaMetadataRetriever != null) {
                try {
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    // A failure while releasing the retriever is rethrown unchecked rather than
                    // swallowed like extraction errors.
                    throw new RuntimeException(e);
                }
            }
        }
        return duration;
    }

    /** Tells the user that a download did not finish. */
    public static void showDownloadError(Context context) {
        ToastUtil.show(context, R.string.failed);
    }

    /**
     * Returns null only when the view belongs to a destroyed BaseActivity; any other context, even
     * a non-activity one, is returned as is.
     */
    public static Context getActivityContext(View view) {
        Context context = view.getContext();
        if ((context instanceof BaseActivity) && ((BaseActivity) context).isDestroyed()) {
            return null;
        }
        return context;
    }

    /**
     * Matches MediaStore external audio rows on exact display name and byte size, and returns the
     * "_data" path of the first match, or null when there is no match or the query fails.
     */
    private static String queryPathByNameAndSize(Context context, String displayName, long size) {
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, "_display_name=? and _size = ?", new String[]{displayName, String.valueOf(size)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            WindowUtils2.closeCursor(cursor);
        }
        return path;
    }

    /**
     * Lets the text wrap to at most two lines and shrink uniformly from its current maximum size;
     * for example, a max of 48 px and a step of 12 px give a range of 36 to 48 px in 6 px steps.
     */
    public static void setAutoSizeText(Context context, TextView textView) {
        if (textView == null) {
            return;
        }
        textView.setSingleLine(false);
        textView.setMaxLines(2);
        int maxSize = TextViewCompat.getAutoSizeMaxTextSize(textView);
        // When auto-size is not yet configured, the max reported is not positive, so the current
        // text size is used as the upper bound.
        if (maxSize <= 0) {
            maxSize = (int) textView.getTextSize();
        }
        int step = f0_2.o(context, 4.0f);
        try {
            // Auto-size is switched off first so the new uniform configuration replaces any
            // earlier one; errors, such as an invalid range when step exceeds maxSize, are
            // ignored.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, maxSize - step, maxSize, step / 2, android.util.TypedValue.COMPLEX_UNIT_PX);
            TextViewCompat.setLineHeight(textView, (int) textView.getTextSize());
        } catch (Exception ignored) {
        }
    }

    /**
     * Formats as mm:ss.t with tenths of a second; for example, 65432 ms gives 65 s, 1 min 5 s and
     * tenth 4, so "01:05.4". Minutes are not wrapped into hours, so 3,600,000 ms gives "60:00.0".
     */
    public static String formatDurationTenths(long millis) {
        if (millis <= 1) {
            return "00:00.0";
        }
        if (millis < 1000) {
            // Below one second only the tenth digit varies: 750 ms gives "00:00.7".
            return "00:00." + (millis / 100);
        }
        long totalSeconds = millis / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        StringBuilder sb = new StringBuilder();
        if (minutes < 10) {
            sb.append("0");
        }
        sb.append(minutes);
        sb.append(":");
        if (seconds < 10) {
            sb.append("0");
        }
        sb.append(seconds);
        sb.append("." + ((int) (millis % 1000 / 100)));
        return sb.toString();
    }

    /**
     * Despite the three fields, the last field is hundredths of a second, not seconds: 65432 ms
     * gives "01:05:43".
     */
    public static String formatDurationHms(long millis) {
        if (millis <= 1) {
            return "00:00:00";
        }
        if (millis < 1000) {
            // For 50 ms the hundredths value is 5, padded to "00:00:05".
            long hundredths = millis / 10;
            return "00:00:" + (hundredths < 10 ? "0" : "") + hundredths;
        }
        long totalSeconds = millis / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        StringBuilder sb = new StringBuilder();
        if (minutes < 10) {
            sb.append("0");
        }
        sb.append(minutes);
        sb.append(":");
        if (seconds < 10) {
            sb.append("0");
        }
        sb.append(seconds);
        int hundredths = (int) (millis % 1000 / 10);
        sb.append(":");
        if (hundredths < 10) {
            sb.append("0");
        }
        sb.append(hundredths);
        return sb.toString();
    }
}
