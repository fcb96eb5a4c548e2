package app.wall.loader;

/**
 * Tells the data source on the main thread that a load began.
 */
final class SetLoadingTask implements Runnable {
    final GiftLoadHelper helper;
    final int which;

    SetLoadingTask(GiftLoadHelper helper, int which) {
        this.helper = helper;
        this.which = which;
    }

    @Override
    public final void run() {
        helper.listener.onGiftLoadBegin(which);
    }
}
