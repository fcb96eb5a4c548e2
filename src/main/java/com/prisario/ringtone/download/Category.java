/*
 * Holds one category's fields and its list of audios, and derives names from them: getCover strips
 * folder and extension from the cover path, getDirectory makes the name usable as a folder, and
 * getNameKey gives the translation key. Several getters are aliases that return the same value.
 * The whole object, audios included, travels through a Parcel.
 */
package com.prisario.ringtone.download;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import com.prisario.ringtone.entity.Audio;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** An online category of ringtones, read from the category XML. */
public class Category implements Parcelable {
    private int id;
    private String name;
    private long totalSize;
    private String coverPath;
    private String multiLanguage;
    private boolean isNew;
    private ArrayList<Audio> audios = new ArrayList<>();

    public Category() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value.
     */
    protected Category(Parcel in) {
        id = in.readInt();
        name = in.readString();
        totalSize = in.readLong();
        coverPath = in.readString();
        multiLanguage = in.readString();
        isNew = in.readInt() != 0;
        audios = in.createTypedArrayList(Audio.CREATOR);
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    /** The cover's file name without folder and extension (the asset is cover/NAME.webp). */
    public String getCover() {
        // An empty cover path falls back to the name. Example: "covers/pop.webp" gives "pop", and
        // a name "Love Songs" with no cover path gives "Love Songs".
        String path = TextUtils.isEmpty(coverPath) ? name : coverPath;
        if (path == null) {
            return "";
        }
        String fileName = new File(path).getName();
        int dot = fileName.lastIndexOf('.');
        // A dot at index 0, as in ".pop", is kept, so a name that starts with a dot is not
        // emptied.
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    public String getCoverName() {
        return getCover();
    }

    public void setMultiLanguage(String multiLanguage) {
        this.multiLanguage = multiLanguage;
    }

    /** The name of the string resource that translates the category's name, or null. */
    public String getNameKey() {
        return TextUtils.isEmpty(multiLanguage) ? null : multiLanguage;
    }

    public String getTitleKey() {
        return getNameKey();
    }

    /** The folder name the category's files are downloaded to. */
    public String getDirectory() {
        // Each of \ / : * ? " < > | becomes an underscore, so "Rock/Pop: Hits" gives "Rock_Pop_
        // Hits". A null name gives an empty folder name.
        return name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    public String getKey() {
        return getDirectory();
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public ArrayList<Audio> getAudios() {
        // Returns the stored list itself, so changes made through it change the category.
        return audios;
    }

    public List<Audio> getAudioList() {
        return audios;
    }

    public void setAudios(ArrayList audios) {
        // A null list becomes an empty one, so getAudios and getAudioList do not return null after
        // this call.
        this.audios = audios == null ? new ArrayList<Audio>() : audios;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeLong(totalSize);
        dest.writeString(coverPath);
        dest.writeString(multiLanguage);
        dest.writeInt(isNew ? 1 : 0);
        dest.writeTypedList(audios);
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
