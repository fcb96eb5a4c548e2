package app.editor;

/**
 * Repeats notifyListeners on the main thread. kind 0 is the save start.
 */
final class NotifyListenersTask implements Runnable {
    final RingtoneMaker maker;
    final int kind;

    NotifyListenersTask(RingtoneMaker maker, int kind) {
        this.maker = maker;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            maker.notifyListeners();
        }
    }
}
