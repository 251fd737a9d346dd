/*
 * Drives the game under Robolectric with a store whose purchases the test controls, checking that
 * an owned remove-ads disables the banner, interstitial and buy button, that an unfinished
 * purchase changes nothing, and when the banner and interstitial appear.
 */
package com.prilanor.riverpiratesfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.vending.billing.api.BillingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Remove-ads through the store's billing service, the banner and the interstitial. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndBillingTest {
	private static ViewGroup bannerSlot(GameRun run) {
		return run.game.findViewById(R.id.banner);
	}

	private static MenuButton buyButton(GameRun run) {
		return run.menuButtons().items[MenuItem.EMENUITEM_BUY.ordinal()];
	}

	@Test
	public void anOwnedRemoveAdsIsRestoredAndNoAdIsShown() {
		BillingStandIn store = new BillingStandIn();
		store.own("id_removead");
		GameRun run = GameRun.start(store);
		// Six seconds lets loading finish; the banner test finds no banner at 1 s and one by 6 s.
		run.waitSeconds(6);
		assertTrue(run.game.removeAdsPurchased);
		assertTrue(buyButton(run).disabled);
		assertEquals(0, bannerSlot(run).getChildCount());
		run.newGame();
		assertEquals(GameMode.GMODE_GAME, run.mode());
		assertNull(run.game.interstitialAd);
	}

	@Test
	public void anUnpaidBuyCompletesNothingAndTheAdsStay() {
		GameRun run = GameRun.startAtMenu();
		// The menu's buy button, which sends a request for "id_removead".
		run.tap(170, 242);
		run.waitSeconds(1);
		assertEquals("id_removead", run.store.lastBuyRequest);
		// Pausing and resuming the activity while the store never completes the purchase must
		// leave the ads on.
		run.controller.pause().resume();
		run.waitSeconds(1);
		assertFalse(run.game.removeAdsPurchased);
		assertFalse(buyButton(run).disabled);
		assertEquals(1, bannerSlot(run).getChildCount());
	}

	@Test
	public void theBannerShowsOnceLoadingEnds() {
		GameRun run = GameRun.start();
		run.waitSeconds(1);
		assertEquals(0, bannerSlot(run).getChildCount());
		run.waitSeconds(5);
		assertTrue(bannerSlot(run).getChildAt(0) instanceof AdView);
		// showAds sizes the banner as the top bar's share of the frame view: with a 960-pixel
		// view, 960 * 45 / 480 gives 90.
		assertTrue(bannerSlot(run).getChildAt(0).getHeight() > 0);
	}

	@Test
	public void theInterstitialLoadsIntoAGameAndShowsBackInTheChooser() {
		GameRun run = GameRun.startAtMenu();
		run.newGame();
		InterstitialAd ad = run.game.interstitialAd;
		assertTrue(ad.isLoaded());
		assertEquals(0, ad.shownCount);
		run.back();
		// From the pause menu, Save & exit leads to the level chooser, where the loaded
		// interstitial is shown once.
		run.tap(544, 370);
		run.waitSeconds(1.5);
		assertEquals(GameMode.GMODE_LEVELCHOOSER, run.mode());
		assertEquals(1, ad.shownCount);
	}
}
