package com.prisario.ringtone.view;

import app.ringtone.util.KeyboardVisibilityListener;

/**
 * When the keyboard closes, the time field that had focus is checked and applied.
 */
final class SelectorListener implements KeyboardVisibilityListener {
    final AudioEditTimeView view;

    SelectorListener(AudioEditTimeView view) {
        this.view = view;
    }

    @Override
    public void onKeyboardShown(int height) {
    }

    @Override
    public void onKeyboardHidden() {
        AudioEditTimeView view = this.view;
        if (view.startFocused) {
            view.commitInput(view.startEdit);
        } else if (view.endFocused) {
            view.commitInput(view.endEdit);
        }
    }
}
