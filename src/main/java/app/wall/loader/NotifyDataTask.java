package app.wall.loader;

/**
 * Repeats GiftChangeDispatcher.notifyDataChanged on the main thread.
 */
final class NotifyDataTask implements Runnable {
    final GiftChangeDispatcher dispatcher;

    NotifyDataTask(GiftChangeDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void run() {
        dispatcher.notifyDataChanged();
    }
}
