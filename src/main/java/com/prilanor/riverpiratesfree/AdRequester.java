/*
 * When the game has an interstitial ad object, run builds a default ad request and starts loading
 * it into that object; otherwise it does nothing.
 */
package com.prilanor.riverpiratesfree;

import com.google.android.gms.ads.AdRequest;

/**
 * Fetches Interstitial
 */
final class AdRequester implements Runnable {

    private RiverPiratesFree game;

    AdRequester(RiverPiratesFree game) {
        super();
        this.game = game;
    }

    @Override
    public void run() {
        if (game.interstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            game.interstitialAd.loadAd(adRequest);
        }
    }
}
