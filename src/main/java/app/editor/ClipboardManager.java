package app.editor;

import android.os.Bundle;

import app.audio.AudioPiece;
import app.audio.AudioPlayInfo;
import app.dialog2.FadeRenderDialog;
import app.util.ToastUtil;
import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.entity.AudioSource;
import data.AudioRepository2;

import java.io.File;
import java.util.ArrayList;

import tool.music.ringtonemaker.R;

/**
 * The trim screen's clipboard: copy and cut keep the selection as pieces; paste, the mode-3
 * preview and save build new audio from them through RingtoneMaker, whose result comes back to
 * the screen through onAudioMenuAction (1 cut, 2 paste, 3 saved, 4 preview). Times are in ms.
 */
public final class ClipboardManager {
    private static volatile ClipboardManager instance;
    private final ArrayList<AudioPiece> pieces = new ArrayList<>();
    private Audio previewAudio;

    private ClipboardManager() {
    }

    public static ClipboardManager getInstance() {
        if (instance == null) {
            synchronized (ClipboardManager.class) {
                if (instance == null) {
                    instance = new ClipboardManager();
                }
            }
        }
        return instance;
    }

    public final synchronized boolean hasContent() {
        return !pieces.isEmpty();
    }

    public final synchronized void clear() {
        pieces.clear();
        previewAudio = null;
    }

    /**
     * The last mode-3 preview; null drops it because the selection changed.
     */
    public final synchronized void setPreviewAudio(Audio audio) {
        previewAudio = audio;
    }

    private synchronized void keep(AudioPlayInfo info, int start, int end) {
        pieces.clear();
        previewAudio = null;
        pieces.add(new AudioPiece(info, start, end - start));
    }

    private synchronized ArrayList<AudioPiece> copyPieces() {
        ArrayList<AudioPiece> copy = new ArrayList<>();
        for (AudioPiece piece : pieces) {
            AudioPiece item = new AudioPiece(piece.source, piece.start, piece.duration, piece.volume);
            copy.add(item);
        }
        return copy;
    }

    private static String nameOf(AudioPlayInfo info) {
        String name = new File(info.getPath()).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static boolean isValid(AudioTrimActivity activity, AudioPlayInfo info, int start, int end) {
        if (info == null || end <= start) {
            ToastUtil.show(activity, R.string.clip_failed);
            return false;
        }
        return true;
    }

    public final void copy(AudioTrimActivity activity, AudioPlayInfo info, int duration, int start, int end) {
        if (isValid(activity, info, start, end)) {
            keep(info, start, end);
        }
    }

    /**
     * Keeps the selection and loads the audio without it.
     */
    public final void cut(AudioTrimActivity activity, AudioPlayInfo info, int duration, int start, int end, int sampleRate) {
        if (!isValid(activity, info, start, end)) {
            return;
        }
        keep(info, start, end);
        CutRequest request = new CutRequest();
        request.source = info;
        request.start = start;
        request.end = end;
        request.name = nameOf(info);
        RingtoneMaker.getInstance().save(activity, request);
    }

    /**
     * Inserts the clipboard at position.
     */
    public final void paste(AudioTrimActivity activity, AudioPlayInfo info, int duration, int position, int sampleRate) {
        if (info == null || !hasContent()) {
            ToastUtil.show(activity, R.string.clipboard_null);
            return;
        }
        MergeRequest request = new MergeRequest();
        request.source = info;
        request.offset = position;
        request.records = copyPieces();
        request.name = nameOf(info);
        RingtoneMaker.getInstance().save(activity, request);
    }

    /**
     * Previews the audio with the clipboard inserted at the selection end; a preview made for the
     * same selection is shown again.
     */
    public final void play(AudioTrimActivity activity, AudioPlayInfo info, int duration, int start, int end, int sampleRate) {
        if (info == null || !hasContent()) {
            ToastUtil.show(activity, R.string.clipboard_null);
            return;
        }
        Audio preview;
        synchronized (this) {
            preview = previewAudio;
        }
        if (preview != null && new File(preview.getPath()).exists()) {
            activity.onAudioMenuAction(preview, 4);
            return;
        }
        ClipRequest request = new ClipRequest();
        request.source = info;
        request.start = start;
        request.end = end;
        request.records = copyPieces();
        request.name = nameOf(info);
        RingtoneMaker.getInstance().save(activity, request);
    }

    /**
     * Saves the edit as a new trimmed audio (type 1; the ringtone type picked in the save dialog
     * only names the file). Mode 1 keeps the selection, mode 2 removes it, mode 3 inserts the
     * clipboard at the selection end. Mode 1 with fades, a volume or a speed other than 1 is
     * rendered through FadeRenderDialog instead.
     */
    public final void save(AudioTrimActivity activity, float fadeIn, float fadeOut, float volume, float speed, int type,
                           AudioPlayInfo info, int duration, int start, int end, int mode, String name, boolean converted) {
        if (info == null) {
            ToastUtil.show(activity, R.string.clip_failed);
            return;
        }
        if (mode == 1 && (fadeIn > 0 || fadeOut > 0 || volume != 1.0f || speed != 1.0f)) {
            ArrayList<AudioSource> sources = new ArrayList<>();
            sources.add(new AudioSource(info.getPath(), start, end, volume));
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("sourceList", sources);
            bundle.putString("fileName", name);
            bundle.putFloat("fadeIn", fadeIn);
            bundle.putFloat("fadeOut", fadeOut);
            bundle.putFloat("volume", volume);
            bundle.putFloat("speed", speed);
            bundle.putInt("audioType", AudioRepository2.TYPE_TRIM);
            FadeRenderDialog dialog = new FadeRenderDialog();
            dialog.setArguments(bundle);
            dialog.show(activity.getSupportFragmentManager(), null);
            return;
        }
        if (mode == 3 && !hasContent()) {
            ToastUtil.show(activity, R.string.clipboard_null);
            return;
        }
        RecordRequest request = new RecordRequest();
        request.source = info;
        request.start = start;
        request.end = end;
        request.mode = mode;
        request.offset = AudioRepository2.TYPE_TRIM;
        request.name = name;
        request.records = copyPieces();
        RingtoneMaker.getInstance().save(activity, request);
    }
}
