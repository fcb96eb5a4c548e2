package app.editor;

import com.prisario.ringtone.entity.Audio;

import java.io.File;

/**
 * Place of the decoded copy of an audio that could not be read directly (the cache's Transcode
 * folder). The name follows the source path, size and date, so a changed file gets a new copy.
 */
public final class AudioCache {
    private AudioCache() {
    }

    public static String getConvertedPath(Audio audio) {
        String key = audio.getPath() + "|" + audio.getSize() + "|" + audio.getDateModified();
        File dir = new File(android.support.v4.media.session.AppHelpers.cacheFolder() + "Transcode/");
        dir.mkdirs();
        return new File(dir, Integer.toHexString(key.hashCode()) + ".wav").getAbsolutePath();
    }
}
