/*
 * Main-looper handler for WelcomeActivity messages, each carrying the activity in a WeakReference
 * so a pending message does not keep it alive. Message 0 removes pending message-1 posts and calls
 * WelcomeActivity.route; any other what shows the skip view.
 */
package com.prisario.ringtone.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

final class WelcomeHandler extends Handler {
    WelcomeHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what != 0) {
            WeakReference weakReference = (WeakReference) message.obj;
            // A cleared reference means the activity is gone, so the message is dropped.
            if (weakReference == null || weakReference.get() == null) {
                return;
            }
            ((WelcomeActivity) weakReference.get()).skipView.setVisibility(View.VISIBLE);
            return;
        }
        removeMessages(1);
        WeakReference weakReference2 = (WeakReference) message.obj;
        if (weakReference2 == null || weakReference2.get() == null) {
            return;
        }
        WelcomeActivity.route((WelcomeActivity) weakReference2.get());
    }
}
