/*
 * Callbacks fired by KeyboardVisibilityDetector. onKeyboardShown receives the measured height gap.
 */
package app.ringtone.util;

public interface KeyboardVisibilityListener {
    void onKeyboardShown(int height);
    void onKeyboardHidden();
}
