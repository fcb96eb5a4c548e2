package model;

/**
 * Paging of one gift page (e.g. "banner"): where the rotation starts, how many gifts a show holds,
 * and how often it may be shown.
 */
public final class GiftPageState {
    private int startIndex;
    private int showCount;
    private int showLimit;

    public GiftPageState(int startIndex, int showCount, int showLimit) {
        this.startIndex = startIndex;
        this.showCount = showCount;
        this.showLimit = showLimit;
    }

    /** The banner page shows 5 gifts, every other page 1. */
    public static int getDefaultShowCount(String pageName) {
        return "banner".equals(pageName) ? 5 : 1;
    }

    /** -1: no limit. */
    public static int getDefaultShowLimit(String pageName) {
        return -1;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public int getShowLimit() {
        return showLimit;
    }

    public void setShowLimit(int showLimit) {
        this.showLimit = showLimit;
    }

    @Override
    public String toString() {
        return "GiftPageState{startIndex=" + startIndex + ", showCount=" + showCount + ", showLimit=" + showLimit + "}";
    }
}
