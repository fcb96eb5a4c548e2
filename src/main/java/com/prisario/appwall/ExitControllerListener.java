/*
 * Forwards gift screen events to an InterstitialExitController. Being shown maps to onAdOpened,
 * and both a dismissal and a failure to show map to onAdClosed, so the controller gets a close for
 * either outcome.
 */
package com.prisario.appwall;

import ad.exit.InterstitialExitController;

import com.prisario.adv.listener.GalleVioListener;

/**
 * Lets an exit controller treat the gift screen like its interstitial.
 */
final class ExitControllerListener implements GalleVioListener {
    private final InterstitialExitController controller;

    ExitControllerListener(InterstitialExitController controller) {
        this.controller = controller;
    }

    @Override
    public void onDisplayed() {
        controller.onAdOpened();
    }

    @Override
    public void onDismissed() {
        controller.onAdClosed();
    }

    @Override
    public void onDisplayFailed(String reason) {
        controller.onAdClosed();
    }
}
