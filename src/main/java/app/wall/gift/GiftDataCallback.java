/*
 * Callback for changes to the gift list and for the end of a gift load.
 */
package app.wall.gift;

public interface GiftDataCallback {
    void onGiftsChanged();
    void onGiftLoadFinished();
}
