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
        // Only calls b() when a() returns true, and any exception from b() is swallowed.
        if (game.interstitialAd != null && game.interstitialAd.a()) {
            try {
                game.interstitialAd.b();
            } catch (Exception e) {
                // swallow
            }
        }
    }

}
