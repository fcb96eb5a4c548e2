/*
 * Handler that forwards handleMessage to a wrapped Handler and discards any Exception thrown while
 * dispatching. It binds to the Looper of the thread that constructs it.
 */
package app.util;

import android.os.Handler;
import android.os.Message;

final class SafeHandler extends Handler {

    private Handler delegate;

    public SafeHandler(Handler handler) {
        this.delegate = handler;
    }

    @Override
    public final void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Exception unused) {
        }
    }

    @Override
    public final void handleMessage(Message message) {
        this.delegate.handleMessage(message);
    }
}
