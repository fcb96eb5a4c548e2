package task;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.ringtone.entity.Audio;

import entry.FileEntry;

/**
 * The file of an Audio for a file operation; with a target path it is a rename. The media store
 * entry comes from the audio's id.
 */
public final class AudioTask extends FileEntry {
    private final Audio audio;

    public AudioTask(Audio audio) {
        super(audio.getPath());
        this.audio = audio;
    }

    public AudioTask(Audio audio, String targetPath) {
        super(audio.getPath(), targetPath);
        this.audio = audio;
    }

    /**
     * type 1: the audio collection, 2: the files collection; null for an audio the media store
     * does not hold.
     */
    @Override
    public final Uri getMediaUri(int type) {
        if (audio.getId() <= 0) {
            return null;
        }
        if (type == 2) {
            return MediaStore.Files.getContentUri("external", audio.getId());
        }
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audio.getId());
    }
}
