package model;

import com.prisario.appwall.GiftEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Gifts of one load with the paging state of each page. A result read from the server is a
 * success; reportFailure marks one that did not arrive.
 */
public final class GiftLoadResult {
    private final ArrayList gifts = new ArrayList();
    private final HashMap pageStates = new HashMap();
    private boolean success = true;

    /** Null when the text is not the expected JSON object. */
    public static GiftLoadResult parse(String text, int version) {
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            GiftLoadResult result = new GiftLoadResult();
            JSONArray list = json.optJSONArray("gifts");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item != null) {
                        result.gifts.add(GiftEntity.fromJson(item, i, version));
                    }
                }
            }
            JSONObject pages = json.optJSONObject("pages");
            if (pages != null) {
                for (Iterator<String> it = pages.keys(); it.hasNext(); ) {
                    String name = it.next();
                    JSONObject page = pages.optJSONObject(name);
                    if (page != null) {
                        result.pageStates.put(name, new GiftPageState(page.optInt("startIndex", 0),
                                page.optInt("showCount", GiftPageState.getDefaultShowCount(name)),
                                page.optInt("showLimit", GiftPageState.getDefaultShowLimit(name))));
                    }
                }
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public ArrayList getGifts() {
        return gifts;
    }

    public HashMap getPageStates() {
        return pageStates;
    }

    /** The new gifts: not seen on the wall yet, not installed and not excluded. */
    public int getCount() {
        int count = 0;
        for (Object item : gifts) {
            GiftEntity gift = (GiftEntity) item;
            if (!gift.isSeen() && !gift.isInstalled() && !gift.isExcluded()) {
                count++;
            }
        }
        return count;
    }

    public boolean isEmpty() {
        return gifts.isEmpty();
    }

    public void reportFailure() {
        success = false;
    }

    public void clear() {
        gifts.clear();
        pageStates.clear();
    }

    /** Takes over the other result's gifts and pages; its gifts replace equal ones. */
    public void mergeFrom(GiftLoadResult other) {
        if (other == null || other == this) {
            return;
        }
        for (Object gift : other.gifts) {
            int at = gifts.indexOf(gift);
            if (at >= 0) {
                gifts.set(at, gift);
            } else {
                gifts.add(gift);
            }
        }
        pageStates.putAll(other.pageStates);
        success = other.success;
    }

    /** True when a gift of that package changed its installed flag. */
    public boolean updateInstallState(String packageName, boolean installed) {
        boolean changed = false;
        for (Object item : gifts) {
            GiftEntity gift = (GiftEntity) item;
            if (packageName != null && packageName.equals(gift.getPackageName()) && gift.isInstalled() != installed) {
                gift.setInstalled(installed);
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public String toString() {
        return "GiftLoadResult{gifts=" + gifts.size() + ", pages=" + pageStates.keySet() + ", success=" + success + "}";
    }
}
