package app.wall.query;

import com.prisario.appwall.GiftEntity;

import query.GiftConsumer;

import java.util.List;

/**
 * Finds the gift to offer: the first one that is not installed or excluded, preferring one not
 * seen yet. With requireUnclicked, gifts the user already opened are skipped too.
 */
public final class GiftQuery extends GiftConsumer {
    private final boolean requireUnclicked;

    public GiftQuery() {
        this(false);
    }

    public GiftQuery(boolean requireUnclicked) {
        this.requireUnclicked = requireUnclicked;
    }

    @Override
    public Object accept(List gifts) {
        GiftEntity fallback = null;
        for (Object item : gifts) {
            GiftEntity gift = (GiftEntity) item;
            if (gift.isInstalled() || gift.isExcluded() || (requireUnclicked && gift.getClickCount() > 0)) {
                continue;
            }
            if (!gift.isSeen()) {
                return gift;
            }
            if (fallback == null) {
                fallback = gift;
            }
        }
        return fallback;
    }
}
