package com.prilanor.riverpiratesfree;

import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.e_2;

/**
 * Fetches Interstitial
 */
final class AdRequester implements Runnable {

    private RiverPiratesFree game;

    AdRequester(RiverPiratesFree game) {
        super();
        this.game = game;
    }

    /**
     * Builds a fresh request each run. With no interstitial ad present it does nothing.
     */
    @Override
    public void run() {
        if (game.interstitialAd != null) {
            d_2 adRequest = new e_2().a();
            game.interstitialAd.a(adRequest);
        }
    }
}
