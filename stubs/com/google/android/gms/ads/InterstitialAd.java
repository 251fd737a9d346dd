package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad network's full-screen interstitial (no ad server here): a load succeeds at
 * once, and a show only records that it happened.
 */
public final class InterstitialAd {
	/** How often an ad was shown. */
	public int shownCount;

	private String adUnitId;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/** Loads an ad for the request. */
	public void loadAd(AdRequest request) {
		// Loads at once and ignores the request; the SDK loads asynchronously.
		loaded = true;
	}

	/** Whether an ad is loaded and not shown yet. */
	public boolean isLoaded() {
		return loaded;
	}

	/** Shows the loaded ad. */
	public void show() {
		Log.i("InterstitialAd", "interstitial shown for " + adUnitId);
		shownCount++;
		loaded = false;
	}
}
