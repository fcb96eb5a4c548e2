/*
 * Parses the app wall's version JSON in one pass into fields that have no setters, using a default
 * for each absent key. Text that is not a JSON object yields null. tagLimits is filled from the
 * optional "limits" object, and its getter returns the live map.
 */
package model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The app wall's version answer: the list version, reload intervals and the show settings.
 */
public final class GiftVersionInfo {
    private String version;
    private long interval;
    private long subInterval;
    private int giftVersion;
    private int showMode;
    private long appOpenMinInterval;
    private int intervalCount;
    private final HashMap<String, Integer> tagLimits = new HashMap<>();

    /** Null when the text is not the expected JSON object. */
    public static GiftVersionInfo parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            GiftVersionInfo info = new GiftVersionInfo();
            // The null fallback leaves version null when the key is missing.
            info.version = json.optString("version", null);
            // The fallbacks for both intervals apply when the key is absent or its value cannot be
            // read as a number.
            info.interval = json.optLong("interval", 518400000L);
            info.subInterval = json.optLong("subInterval", 36000000L);
            info.giftVersion = json.optInt("giftVersion", 0);
            info.showMode = json.optInt("showMode", 0);
            info.appOpenMinInterval = json.optLong("appOpenMinInterval", 0L);
            // -1 is used when the key is missing.
            info.intervalCount = json.optInt("intervalCount", -1);
            JSONObject limits = json.optJSONObject("limits");
            if (limits != null) {
                for (Iterator<String> it = limits.keys(); it.hasNext(); ) {
                    String key = it.next();
                    // optInt with no fallback gives 0 for a value that is not a number, so such a
                    // limit is stored as 0 rather than skipped.
                    info.tagLimits.put(key, limits.optInt(key));
                }
            }
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    public String getVersion() {
        return version;
    }

    public long getInterval() {
        return interval;
    }

    public long getSubInterval() {
        return subInterval;
    }

    public int getGiftVersion() {
        return giftVersion;
    }

    public int getShowMode() {
        return showMode;
    }

    public long getAppOpenMinInterval() {
        return appOpenMinInterval;
    }

    public int getIntervalCount() {
        return intervalCount;
    }

    public HashMap<String, Integer> getTagLimits() {
        return tagLimits;
    }

    @Override
    public String toString() {
        // The text leaves out appOpenMinInterval, intervalCount and the tag limits.
        return "GiftVersionInfo{version='" + version + "', interval=" + interval + ", subInterval=" + subInterval
                + ", giftVersion=" + giftVersion + ", showMode=" + showMode + "}";
    }
}
