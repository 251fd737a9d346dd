package com.prilanor.riverpiratesfree;

/**
 * Calls from GUI thread to show Ad
 */
final class InterstitialShower implements Runnable {

    private RiverPiratesFree game;

    InterstitialShower(RiverPiratesFree game) {
        super();
        this.game = game;
    }

    @Override
    public void run() {
        // Only shows a loaded ad, and any exception from show() is swallowed.
        if (game.interstitialAd != null && game.interstitialAd.isLoaded()) {
            try {
                game.interstitialAd.show();
            } catch (Exception e) {
                // swallow
            }
        }
    }

}
