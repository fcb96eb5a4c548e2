package observer;

/**
 * Told when a single gift changed.
 */
public interface GiftChangeListener {
    void onGiftChanged();
}
