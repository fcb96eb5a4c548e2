package app.wall.loader;

/**
 * Repeats GiftChangeDispatcher.notifyStatusEnd on the main thread.
 */
final class NotifyStatusEndTask implements Runnable {
    final GiftChangeDispatcher dispatcher;

    NotifyStatusEndTask(GiftChangeDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void run() {
        dispatcher.notifyStatusEnd();
    }
}
