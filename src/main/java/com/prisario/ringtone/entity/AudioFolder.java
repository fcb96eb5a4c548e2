/*
 * Holds a folder's name, path and audio-file count and lets it pass between Android components as
 * a Parcelable. The parcel constructor and writeToParcel must handle the three fields in the same
 * order.
 */
package com.prisario.ringtone.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** A folder of the device holding audio files, with the number of them. */
public class AudioFolder implements Parcelable {
    private String name;
    private String path;
    private int count;

    public AudioFolder(String name, String path, int count) {
        this.name = name;
        this.path = path;
        this.count = count;
    }

    /**
     * Reads name, path and count in the order writeToParcel writes them; reordering either side
     * scrambles the fields.
     */
    protected AudioFolder(Parcel in) {
        name = in.readString();
        path = in.readString();
        count = in.readInt();
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getCount() {
        return count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeInt(count);
    }

    /**
     * Used by the platform to rebuild single instances and arrays when unparcelling.
     */
    public static final Creator<AudioFolder> CREATOR = new Creator<AudioFolder>() {
        @Override
        public AudioFolder createFromParcel(Parcel in) {
            return new AudioFolder(in);
        }

        @Override
        public AudioFolder[] newArray(int size) {
            return new AudioFolder[size];
        }
    };
}
