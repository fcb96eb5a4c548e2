package app.entity;

import java.util.List;
import model.MediaItem;

/** A folder of videos: its name and its videos. */
public class MediaEntry {
    private final String name;
    private final List<MediaItem> mediaList;

    public MediaEntry(String name, List<MediaItem> mediaList) {
        this.name = name;
        this.mediaList = mediaList;
    }

    public String getName() {
        return name;
    }

    public List<MediaItem> getMediaList() {
        return mediaList;
    }
}
