/*
 * Runnable queued by AppWallManager.openGift that passes the gift, with its raised click count, to
 * GiftDatabase.update off the calling thread.
 */
package app.gift;

import app.giftstore.GiftDatabase;

import com.prisario.appwall.GiftEntity;

final class GiftTask implements Runnable {
    final GiftEntity gift;
    GiftTask(GiftEntity entity) {
        this.gift = entity;
    }
    @Override
    public final void run() {
        GiftDatabase database = GiftDatabase.getInstance();
        com.airbnb.lottie.CommonHelpers callback = new com.airbnb.lottie.CommonHelpers();
        database.update(this.gift, callback);
    }
}
