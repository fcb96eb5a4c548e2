/*
 * Holds every field of one audio with plain getters and setters, plus a few derived values: a
 * display title and a file name with fallbacks, a favourites key, a URL and a playable Uri.
 * Identity follows the file path and falls back to the id only when neither side has a path;
 * hashCode follows the same rule. The whole object goes through a Parcel, and copy reuses that
 * round trip to make an independent duplicate.
 */
package com.prisario.ringtone.entity;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import java.io.File;

/**
 * One audio file: a song of the device (MediaStore), an output of the app (trim, merge, mix,
 * convert, record, video, download) or an online item of a category.
 */
public class Audio implements Parcelable {
    /**
     * Positive for a MediaStore row; createEmpty sets -1, and equality falls back to the id only
     * when both paths are null.
     */
    private int id;
    /**
     * Decides equals and hashCode whenever it is set.
     */
    private String path;
    private String name;
    private String title;
    private String displayName;
    private String artist;
    private String album;
    private String artPath;
    private String folder;
    private String folderPath;
    private String filePath;
    private String originalPath;
    /**
     * Preferred over path by getKey, and the fallback for getUrl.
     */
    private String onlinePath;
    /**
     * Null means not set, and getUrl then returns onlinePath.
     */
    private String url;
    private String format;
    private String extension;
    private String mimeType;
    private String sortKey;
    private String titleKey;
    private String description;
    private String license;
    private String licensePath;
    private int duration;
    private long size;
    private long dateAdded;
    private long dateModified;
    /**
     * Written by setType, setAudioType and setSourceType alike, so whichever of them is called
     * last wins.
     */
    private int type;
    /**
     * Together with a positive id, 0 here makes getUri use the MediaStore entry; any other value
     * makes it use the path.
     */
    private int mediaType;
    private int kind;
    private int category;
    private int checked;
    private int edited;
    private int favorite;
    private int order;
    private int parentId;
    private int playMode;
    private int playlistId;
    private int sampleRate;
    private int setType;
    private int sourceId;
    private int state;
    private int status;
    private int viewed;
    /**
     * Starts at 1.0 for both public constructors; the Parcel constructor overwrites it with the
     * written value.
     */
    private float volume = 1.0f;

    /**
     * Leaves every field at its default: 0, null, and a volume of 1.0.
     */
    public Audio() {
    }

    public Audio(int id) {
        this.id = id;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: the strings, then the long
     * fields mixed among the ints, then the float at the end. Any field that is added or moved
     * must change on both sides.
     */
    protected Audio(Parcel in) {
        id = in.readInt();
        path = in.readString();
        name = in.readString();
        title = in.readString();
        displayName = in.readString();
        artist = in.readString();
        album = in.readString();
        artPath = in.readString();
        folder = in.readString();
        folderPath = in.readString();
        filePath = in.readString();
        originalPath = in.readString();
        onlinePath = in.readString();
        url = in.readString();
        format = in.readString();
        extension = in.readString();
        mimeType = in.readString();
        sortKey = in.readString();
        titleKey = in.readString();
        description = in.readString();
        license = in.readString();
        licensePath = in.readString();
        duration = in.readInt();
        size = in.readLong();
        dateAdded = in.readLong();
        dateModified = in.readLong();
        type = in.readInt();
        mediaType = in.readInt();
        kind = in.readInt();
        category = in.readInt();
        checked = in.readInt();
        edited = in.readInt();
        favorite = in.readInt();
        order = in.readInt();
        parentId = in.readInt();
        playMode = in.readInt();
        playlistId = in.readInt();
        sampleRate = in.readInt();
        setType = in.readInt();
        sourceId = in.readInt();
        state = in.readInt();
        status = in.readInt();
        viewed = in.readInt();
        volume = in.readFloat();
    }

    /**
     * The placeholder equals any other audio whose path is also the empty string, and no audio
     * with a real path.
     */
    public static Audio createEmpty() {
        // While the id stays -1, getUri does not pick MediaStore. The empty title and name make
        // getDisplayTitle fall through to the path, which gives an empty file name.
        Audio audio = new Audio(-1);
        audio.setPath("");
        audio.setName("");
        audio.setTitle("");
        return audio;
    }

    public Audio copy() {
        // A Parcel round trip copies every written field into a new object. setDataPosition(0)
        // rewinds so the read starts where the write began, and recycle in finally returns the
        // parcel to the pool even if the read throws.
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            // The new object has its own fields; the only references it shares are strings, so
            // changing the copy never changes the original.
            return new Audio(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** The name shown in lists: the title, else the name, else the file name. */
    public String getDisplayTitle() {
        // Empty strings count as missing. Example: an empty title and name with the path
        // "/sdcard/Ringtones/beep.mp3" gives "beep.mp3".
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        // A null path gives an empty string rather than null, so the result can be shown directly.
        return path == null ? "" : new File(path).getName();
    }

    /** Key of an online audio in the favourites: its online path, else its local path. */
    public String getKey() {
        // An empty online path counts as missing, so a local audio is keyed by its path.
        return !TextUtils.isEmpty(onlinePath) ? onlinePath : path;
    }

    /** The MediaStore entry of a device audio, else the file itself. */
    public Uri getUri() {
        // Only a device audio (positive id, mediaType 0) gets a content Uri. Any other audio with
        // a path gets a file Uri, and one without a path gets null.
        if (id > 0 && mediaType == 0) {
            return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        }
        return path == null ? null : Uri.fromFile(new File(path));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The file name; an audio made by the app has none stored, then its path gives it. */
    public String getDisplayName() {
        // Whenever the path is null, the stored value is returned even if it is null or empty.
        if (TextUtils.isEmpty(displayName) && path != null) {
            return new File(path).getName();
        }
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtPath(String artPath) {
        this.artPath = artPath;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOnlinePath() {
        return onlinePath;
    }

    public void setOnlinePath(String onlinePath) {
        this.onlinePath = onlinePath;
    }

    /** The address of an online audio; until one is set, its online path. */
    public String getUrl() {
        // Only null falls back; an empty url is returned as it is.
        return url != null ? url : onlinePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setTitleKey(String titleKey) {
        this.titleKey = titleKey;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setLicensePath(String licensePath) {
        this.licensePath = licensePath;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The type under the name the fade render sets it by. */
    public void setAudioType(int audioType) {
        this.type = audioType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public void setEdited(int edited) {
        this.edited = edited;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getSetType() {
        return setType;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    /** The type under the name the video and download outputs set it by. */
    public void setSourceType(int sourceType) {
        this.type = sourceType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getViewed() {
        return viewed;
    }

    public void setViewed(int viewed) {
        this.viewed = viewed;
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Stored as given, with no clamping.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Any object that is not an Audio, null included, is unequal.
        if (!(o instanceof Audio)) {
            return false;
        }
        Audio other = (Audio) o;
        // The same file is the same audio, whatever id the list it came from gave it.
        if (path != null && other.path != null) {
            return path.equals(other.path);
        }
        // An audio with a path never equals one without, even with the same id; only two pathless
        // audios compare by id.
        return path == null && other.path == null && id == other.id;
    }

    @Override
    public int hashCode() {
        // Matches equals: audios that are equal by path share the path's hash, and pathless ones
        // hash to their id.
        return path != null ? path.hashCode() : id;
    }

    @Override
    public String toString() {
        return "Audio{id=" + id + ", path=" + path + ", type=" + type + "}";
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor field for field, because the reader has no
        // names or tags to resync on.
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(displayName);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(artPath);
        dest.writeString(folder);
        dest.writeString(folderPath);
        dest.writeString(filePath);
        dest.writeString(originalPath);
        dest.writeString(onlinePath);
        dest.writeString(url);
        dest.writeString(format);
        dest.writeString(extension);
        dest.writeString(mimeType);
        dest.writeString(sortKey);
        dest.writeString(titleKey);
        dest.writeString(description);
        dest.writeString(license);
        dest.writeString(licensePath);
        dest.writeInt(duration);
        dest.writeLong(size);
        dest.writeLong(dateAdded);
        dest.writeLong(dateModified);
        dest.writeInt(type);
        dest.writeInt(mediaType);
        dest.writeInt(kind);
        dest.writeInt(category);
        dest.writeInt(checked);
        dest.writeInt(edited);
        dest.writeInt(favorite);
        dest.writeInt(order);
        dest.writeInt(parentId);
        dest.writeInt(playMode);
        dest.writeInt(playlistId);
        dest.writeInt(sampleRate);
        dest.writeInt(setType);
        dest.writeInt(sourceId);
        dest.writeInt(state);
        dest.writeInt(status);
        dest.writeInt(viewed);
        dest.writeFloat(volume);
    }

    /**
     * Lets typed lists, such as the audios of a Category, be rebuilt from a Parcel.
     */
    public static final Creator<Audio> CREATOR = new Creator<Audio>() {
        @Override
        public Audio createFromParcel(Parcel in) {
            return new Audio(in);
        }

        @Override
        public Audio[] newArray(int size) {
            // Used when a Parcel reads arrays of audios; the slots start null.
            return new Audio[size];
        }
    };
}
