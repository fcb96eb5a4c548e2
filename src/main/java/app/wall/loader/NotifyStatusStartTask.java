package app.wall.loader;

/**
 * Repeats GiftChangeDispatcher.notifyStatusStart on the main thread.
 */
final class NotifyStatusStartTask implements Runnable {
    final GiftChangeDispatcher dispatcher;

    NotifyStatusStartTask(GiftChangeDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void run() {
        dispatcher.notifyStatusStart();
    }
}
