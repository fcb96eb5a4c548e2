/*
 * Maps placement names to AdmobIdGroups, built lazily and cached. getIdGroup derives the ad type
 * from the name with typeOf, wraps the one unit id of that type in a new group and keeps it in a
 * shared map, so later calls for the same name return the same object. getAdIdCount is the size of
 * that group's list, or 0 when the name has no group.
 */
package com.prisario.adv.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Placement registry. A placement's type follows its name (ADMOB_BANNER, ADMOB_INTERSTITIAL_*,
 * ADMOB_NATIVE*, ADMOB_VIDEO_REWARD, ADMOB_APP_OPEN, ...); its id is Google's published sample
 * ad unit for that format.
 */
public final class RequestBuilder {
    /** The type of the exit interstitial placements. */
    public static final int type = 2;

    /**
     * Shared by every caller and touched only inside the synchronized getIdGroup.
     */
    private static final Map<String, AdmobIdGroup> groups = new HashMap<>();

    private RequestBuilder() {
    }

    public static synchronized AdmobIdGroup getIdGroup(String name) {
        if (name == null) {
            return null;
        }
        AdmobIdGroup group = groups.get(name);
        if (group == null) {
            int adType = typeOf(name);
            // Names that yield no type are not cached, so each later call for them repeats the
            // check and returns null again.
            if (adType == 0) {
                return null;
            }
            ArrayList list = new ArrayList();
            list.add(sampleId(adType));
            group = new AdmobIdGroup(adType, list);
            groups.put(name, group);
        }
        return group;
    }

    public static int getAdIdCount(String name) {
        AdmobIdGroup group = getIdGroup(name);
        return group == null ? 0 : group.getItems().size();
    }

    /**
     * The checks use contains, so their order decides the type. ADMOB_REWARDED_INTERSTITIAL gives
     * 7 before the plain REWARD (5) or INTERSTITIAL (2) checks can claim it. ADMOB_NATIVE_BANNER
     * gives 4, since NATIVE is tested before BANNER. A name without the ADMOB_ prefix gives 0.
     */
    static int typeOf(String name) {
        if (!name.startsWith("ADMOB_")) {
            return 0;
        }
        if (name.contains("APP_OPEN")) {
            return 6;
        }
        if (name.contains("REWARD_INTERSTITIAL") || name.contains("REWARDED_INTERSTITIAL")) {
            return 7;
        }
        if (name.contains("REWARD")) {
            return 5;
        }
        if (name.contains("INTERSTITIAL")) {
            return 2;
        }
        if (name.contains("NATIVE")) {
            return 4;
        }
        if (name.contains("INLINE")) {
            return 3;
        }
        if (name.contains("BANNER")) {
            return 1;
        }
        return 0;
    }

    /**
     * Types 1 and 3 share one unit id, and type 4, with any type not listed, falls to the default.
     */
    private static String sampleId(int adType) {
        switch (adType) {
            case 1:
            case 3:
                return "ca-app-pub-3940256099942544/9214589741";
            case 2:
                return "ca-app-pub-3940256099942544/1033173712";
            case 5:
                return "ca-app-pub-3940256099942544/5224354917";
            case 6:
                return "ca-app-pub-3940256099942544/9257395921";
            case 7:
                return "ca-app-pub-3940256099942544/5354046379";
            default:
                return "ca-app-pub-3940256099942544/2247696110";
        }
    }
}
