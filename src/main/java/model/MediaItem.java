package model;

import java.io.File;
import java.io.Serializable;

/**
 * A video of the device, and the part of it cut out for conversion when it was trimmed. Two items
 * are the same video when their paths are.
 */
public class MediaItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String path;
    private final String name;
    private String title;
    private final int duration;
    private String cutPath;
    private long cutDuration;

    public MediaItem(String path, String title, int duration, long size, long dateModified) {
        this.path = path;
        String fileName = new File(path).getName();
        int dot = fileName.lastIndexOf('.');
        this.name = dot > 0 ? fileName.substring(0, dot) : fileName;
        this.title = title;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    /** The file name without extension. */
    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    /** Whether the video carries a title of its own besides its file name. */
    public boolean isNamed() {
        return title != null && !title.isEmpty() && !title.equals(name);
    }

    public int getDuration() {
        return duration;
    }

    public boolean isCut() {
        return cutPath != null;
    }

    public String getCutPath() {
        return cutPath;
    }

    public long getCutDuration() {
        return cutDuration;
    }

    public boolean isTrimmed() {
        return isCut();
    }

    public long getTrimDuration() {
        return getCutDuration();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaItem && path.equals(((MediaItem) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
