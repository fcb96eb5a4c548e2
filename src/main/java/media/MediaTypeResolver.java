/*
 * Maps a path's extension through Android's MimeTypeMap to one of four type codes by MIME prefix.
 * A null path, a missing extension or an unknown extension ends as TYPE_OTHER.
 */
package media;

import android.webkit.MimeTypeMap;
import java.util.Locale;

/** The kind of a file from its extension: 1 audio, 2 video, 4 image, 0 other. */
public final class MediaTypeResolver {
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_IMAGE = 4;

    public final int type;

    private MediaTypeResolver(int type) {
        this.type = type;
    }

    public static MediaTypeResolver resolve(String path) {
        String mime = null;
        if (path != null) {
            int dot = path.lastIndexOf('.');
            // The dot must come after the last slash, so "/dir.v2/file" has no extension, while
            // "/music/a.MP3" yields "mp3" after lowercasing.
            if (dot >= 0 && dot > path.lastIndexOf('/')) {
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase(Locale.ROOT));
            }
        }
        int type = TYPE_OTHER;
        // A known MIME of another kind, such as text/plain, also stays TYPE_OTHER.
        if (mime != null) {
            if (mime.startsWith("audio/")) {
                type = TYPE_AUDIO;
            } else if (mime.startsWith("video/")) {
                type = TYPE_VIDEO;
            } else if (mime.startsWith("image/")) {
                type = TYPE_IMAGE;
            }
        }
        return new MediaTypeResolver(type);
    }
}
