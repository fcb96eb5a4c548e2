/*
 * Click listener that hands a view click to the given TrimTipsFragment by calling its goBack.
 */
package app.fragment;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    final TrimTipsFragment fragment;

    BackClickListener(TrimTipsFragment trimTipsFragment) {
        this.fragment = trimTipsFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.goBack();
    }
}
