package app.wall.loader;

import model.GiftLoadResult;

/**
 * Hands a finished load to the data source on the main thread.
 */
final class DeliverResultTask implements Runnable {
    final GiftLoadHelper helper;
    final int which;
    final GiftLoadResult result;

    DeliverResultTask(GiftLoadHelper helper, int which, GiftLoadResult result) {
        this.helper = helper;
        this.which = which;
        this.result = result;
    }

    @Override
    public final void run() {
        helper.listener.onGiftLoadEnd(which, result);
    }
}
