package app.filter;

import com.prisario.appwall.GiftEntity;

import query.GiftConsumer;

import java.util.List;

/**
 * Finds the cached entry equal to the given gift (same package); null when it is not cached.
 */
public final class GiftKey extends GiftConsumer {
    private final GiftEntity gift;

    public GiftKey(GiftEntity gift) {
        this.gift = gift;
    }

    @Override
    public Object accept(List gifts) {
        int at = gifts.indexOf(gift);
        return at < 0 ? null : gifts.get(at);
    }
}
