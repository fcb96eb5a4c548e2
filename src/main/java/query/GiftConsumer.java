package query;

import java.util.List;

/**
 * Picks from the cached gift list; accept gets the list and returns what was picked.
 */
public abstract class GiftConsumer {
    public abstract Object accept(List gifts);
}
