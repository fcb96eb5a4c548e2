/*
 * Runnable capturing a context, duration and text, so a later ToastUtil.show call with them can be
 * posted and run elsewhere.
 */
package app.util;

import android.content.Context;

final class ShowToastTask implements Runnable {
    final Context context;
    final int duration;
    final CharSequence text;

    ShowToastTask(Context context, int duration, String text) {
        this.context = context;
        this.duration = duration;
        this.text = text;
    }

    @Override
    public final void run() {
        ToastUtil.show(this.context, this.duration, this.text);
    }
}
