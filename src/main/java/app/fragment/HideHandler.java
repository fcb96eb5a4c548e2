/*
 * Message handler for AudioListFragment, run on the looper of the thread that creates it: what 1
 * hides the letter bar, what 2 hides the letter tip, and any other code does nothing.
 */
package app.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class HideHandler extends Handler {
    final AudioListFragment owner;

    HideHandler(AudioListFragment audioListFragment) {
        this.owner = audioListFragment;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == 1) {
            AudioListFragment.hideLetterBar(this.owner);
        } else if (message.what == 2) {
            this.owner.letterTip.setVisibility(View.GONE);
        }
    }
}
