/*
 * Holds one app wall entry. fromJson fills it from a gift list item plus its list position and
 * list version. clickCount, installed and seen start at zero or false and are set afterwards
 * through setters. It travels between components as a Parcelable, and equality and hash use only
 * the package name, so two entries for the same package match in collections.
 */
package com.prisario.appwall;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One app offered on the app wall. Two entities are equal when they name the same package.
 */
public class GiftEntity implements Parcelable {
    /**
     * Position of the entry in the list it was read from, as passed to fromJson.
     */
    private int index;
    private String packageName;
    private String title;
    private String description;
    private String details;
    private String iconUrl;
    private String posterUrl;
    private String path;
    /**
     * List version passed to fromJson, not read from the JSON item.
     */
    private int version;
    private int clickCount;
    private boolean posterStyle;
    private boolean excluded;
    /**
     * installed and seen never come from JSON. They change only through their setters or a parcel.
     */
    private boolean installed;
    private boolean seen;

    public GiftEntity() {
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them. Values in a parcel are
     * positional, so moving one read or write shifts every later field. Booleans arrive as ints,
     * and any nonzero value means true.
     */
    protected GiftEntity(Parcel in) {
        index = in.readInt();
        packageName = in.readString();
        title = in.readString();
        description = in.readString();
        details = in.readString();
        iconUrl = in.readString();
        posterUrl = in.readString();
        path = in.readString();
        version = in.readInt();
        clickCount = in.readInt();
        posterStyle = in.readInt() != 0;
        excluded = in.readInt() != 0;
        installed = in.readInt() != 0;
        seen = in.readInt() != 0;
    }

    /** Reads one entry of the wall's gift list. */
    public static GiftEntity fromJson(JSONObject json, int index, int version) {
        GiftEntity gift = new GiftEntity();
        gift.index = index;
        gift.version = version;
        // A missing key leaves the field null rather than empty, so getters may return null.
        gift.packageName = json.optString("package", null);
        gift.title = json.optString("title", null);
        gift.description = json.optString("description", null);
        gift.details = json.optString("details", null);
        gift.iconUrl = json.optString("icon", null);
        gift.posterUrl = json.optString("poster", null);
        gift.path = json.optString("url", null);
        // Missing flags default to false.
        gift.posterStyle = json.optBoolean("poster_style", false);
        gift.excluded = json.optBoolean("excluded", false);
        return gift;
    }

    public static final Creator<GiftEntity> CREATOR = new Creator<GiftEntity>() {
        @Override
        public GiftEntity createFromParcel(Parcel in) {
            return new GiftEntity(in);
        }

        @Override
        public GiftEntity[] newArray(int size) {
            return new GiftEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the contract with the Parcel constructor, so both sides must change
     * together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(packageName);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(details);
        dest.writeString(iconUrl);
        dest.writeString(posterUrl);
        dest.writeString(path);
        dest.writeInt(version);
        dest.writeInt(clickCount);
        dest.writeInt(posterStyle ? 1 : 0);
        dest.writeInt(excluded ? 1 : 0);
        dest.writeInt(installed ? 1 : 0);
        dest.writeInt(seen ? 1 : 0);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The app's name as shown in lists: its title. */
    public String getName() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The short detail line: the details text, else the description. */
    public String getDetail() {
        // An empty details text counts as absent. With details empty and description "Puzzle
        // game", this returns "Puzzle game". The description may itself be null.
        return details != null && !details.isEmpty() ? details : description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    /** The store link of the app. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public boolean isPosterStyle() {
        return posterStyle;
    }

    public void setPosterStyle(boolean posterStyle) {
        this.posterStyle = posterStyle;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GiftEntity)) {
            return false;
        }
        String other = ((GiftEntity) o).packageName;
        // Two null package names compare equal, so all entries without a package collapse to one
        // in sets and map keys.
        return packageName == null ? other == null : packageName.equals(other);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: same package gives the same hash, and a null package hashes to
        // 0.
        return packageName == null ? 0 : packageName.hashCode();
    }

    @Override
    public String toString() {
        return "GiftEntity{packageName='" + packageName + "', title='" + title + "', installed=" + installed + "}";
    }
}
