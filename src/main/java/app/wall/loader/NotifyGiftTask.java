package app.wall.loader;

import com.prisario.appwall.GiftEntity;

/**
 * Repeats GiftChangeDispatcher.notifyGiftChanged on the main thread.
 */
final class NotifyGiftTask implements Runnable {
    final GiftChangeDispatcher dispatcher;
    final GiftEntity gift;

    NotifyGiftTask(GiftChangeDispatcher dispatcher, GiftEntity gift) {
        this.dispatcher = dispatcher;
        this.gift = gift;
    }

    @Override
    public final void run() {
        dispatcher.notifyGiftChanged(gift);
    }
}
