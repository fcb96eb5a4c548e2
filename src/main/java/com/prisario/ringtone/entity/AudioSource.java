/*
 * Describes one audio input for an edit and carries it between components as a Parcelable. The
 * constructors fill the path, the range and the volume, and only the ranged constructor derives
 * duration and length. The parcel round trip keeps all ten fields in a fixed order.
 */
package com.prisario.ringtone.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One input of a merge, mix or convert: the file, the part of it to use (start/end in ms, end -1
 * for the whole file), its duration and volume.
 */
public class AudioSource implements Parcelable {
    public int audioId = -1;
    public String uri;
    public String path;
    public int start;
    public int startPosition;
    /**
     * -1 keeps the whole file; the Uri constructor never changes it.
     */
    public int end = -1;
    public int duration;
    public int length;
    public long renderDuration;
    public float volume = 1.0f;

    public AudioSource(String path, float volume) {
        this.path = path;
        this.volume = volume;
    }

    public AudioSource(String path, int start, int end, float volume) {
        this.path = path;
        this.start = start;
        this.startPosition = start;
        this.end = end;
        this.volume = volume;
        // An open or empty range (end -1, or end not above start) leaves duration and length at 0;
        // for example, start 2000 and end 5000 give 3000.
        if (end > start) {
            this.duration = end - start;
            this.length = this.duration;
        }
    }

    /**
     * The Uri is kept as its string form so it can be written to the parcel; end stays -1 and
     * duration stays 0.
     */
    public AudioSource(Uri uri, int start, String path, float volume) {
        this.uri = uri == null ? null : uri.toString();
        this.path = path;
        this.start = start;
        this.startPosition = start;
        this.volume = volume;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a renderDuration written as
     * 0 comes back as the duration instead.
     */
    protected AudioSource(Parcel in) {
        audioId = in.readInt();
        uri = in.readString();
        path = in.readString();
        start = in.readInt();
        startPosition = in.readInt();
        end = in.readInt();
        duration = in.readInt();
        length = in.readInt();
        renderDuration = in.readLong();
        volume = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(audioId);
        dest.writeString(uri);
        dest.writeString(path);
        dest.writeInt(start);
        dest.writeInt(startPosition);
        dest.writeInt(end);
        dest.writeInt(duration);
        dest.writeInt(length);
        // the length of the rendered part: what was set, else the source's duration
        dest.writeLong(renderDuration > 0 ? renderDuration : Math.max(duration, 0));
        dest.writeFloat(volume);
    }

    public static final Creator<AudioSource> CREATOR = new Creator<AudioSource>() {
        @Override
        public AudioSource createFromParcel(Parcel in) {
            return new AudioSource(in);
        }

        @Override
        public AudioSource[] newArray(int size) {
            return new AudioSource[size];
        }
    };
}
