package entry;

import android.net.Uri;

/** A file to be renamed, moved or deleted: its path and, for a rename or move, the new path. */
public class MoveEntry {
    protected String path;
    protected String targetPath;

    public MoveEntry(String path, String targetPath) {
        this.path = path;
        this.targetPath = targetPath;
    }

    public String getPath() {
        return path;
    }

    public String getTargetPath() {
        return targetPath;
    }

    /**
     * The file's MediaStore entry in the collection of the given kind (1 its media type, 2 files),
     * or null when the entry does not know it and callers look the path up.
     */
    public Uri getMediaUri(int type) {
        return null;
    }
}
