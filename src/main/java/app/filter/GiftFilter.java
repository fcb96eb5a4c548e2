package app.filter;

import com.prisario.appwall.GiftEntity;

import query.GiftConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Picks one gift at random among those that are not installed or excluded; null when none is left.
 */
public final class GiftFilter extends GiftConsumer {
    private final Random random = new Random();

    public boolean accept(GiftEntity gift) {
        return gift != null && !gift.isInstalled() && !gift.isExcluded();
    }

    @Override
    public Object accept(List gifts) {
        ArrayList candidates = new ArrayList();
        for (Object item : gifts) {
            if (accept((GiftEntity) item)) {
                candidates.add(item);
            }
        }
        return candidates.isEmpty() ? null : candidates.get(random.nextInt(candidates.size()));
    }
}
