package com.prisario.adv.listener;

/**
 * Hears what became of a gift screen: shown, closed, or not shown at all.
 */
public interface GalleVioListener {
    void onDisplayed();

    void onDismissed();

    void onDisplayFailed(String reason);
}
