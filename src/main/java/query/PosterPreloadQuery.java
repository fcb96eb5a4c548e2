package query;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The poster-style gifts that follow the given one in the list (the given one too when
 * containsSelf), skipping installed ones: these are shown next, so their posters are fetched now.
 */
public final class PosterPreloadQuery extends GiftConsumer {
    private static final int COUNT = 2;
    private final GiftEntity current;
    private final boolean containsSelf;

    public PosterPreloadQuery(GiftEntity current, boolean containsSelf) {
        this.current = current;
        this.containsSelf = containsSelf;
    }

    @Override
    public Object accept(List gifts) {
        ArrayList result = new ArrayList();
        int start = gifts.indexOf(current);
        if (start < 0) {
            return result;
        }
        if (!containsSelf) {
            start++;
        }
        for (int i = start; i < gifts.size() && result.size() < COUNT; i++) {
            GiftEntity gift = (GiftEntity) gifts.get(i);
            if (gift.isPosterStyle() && !gift.isInstalled() && gift.getPosterUrl() != null) {
                result.add(gift);
            }
        }
        return result;
    }
}
