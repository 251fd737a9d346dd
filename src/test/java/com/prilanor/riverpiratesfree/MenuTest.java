package com.prilanor.riverpiratesfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The menu side: the main menu's buttons, how to play, statistics, sound and music, rate dialog, news. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * Counts the plays that Robolectric's SoundPool shadow records in its private playedSounds
	 * list.
	 */
	private static int soundsPlayed(GameRun run) {
		SoundPool pool = GameRun.field(run.game, "soundPool");
		List<?> played = GameRun.field(shadowOf(pool), "playedSounds");
		return played.size();
	}

	@Test
	public void menuButtonsOpenTheirScreensAndLinks() {
		GameRun run = GameRun.startAtMenu();
		run.tap(400, 180);
		run.waitSeconds(1);
		assertEquals(GameMode.GMODE_LEVELCHOOSER, run.mode());
		run.back();
		run.waitSeconds(1);
		run.tap(400, 299);
		run.waitSeconds(1);
		assertEquals(GameMode.GMODE_HOWTOPLAY, run.mode());
		run.back();
		run.waitSeconds(1);
		run.tap(400, 240);
		run.waitSeconds(1);
		assertEquals(GameMode.GMODE_STATISTICS, run.mode());
		run.back();
		run.waitSeconds(1);
		assertEquals(GameMode.GMODE_MENU, run.mode());

		run.tap(400, 358);
		run.waitSeconds(1);
		// getNextStartedActivity takes the intent off the shadow's queue, so each later call sees
		// only what the latest tap started.
		Intent more = shadowOf(run.game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("market://search?q=pub:ExampleGames", more.getDataString());

		run.tap(642, 72);
		run.waitSeconds(1);
		Intent share = shadowOf(run.game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		// the Play build buys remove-ads in the app; a store without billing opens the paid game
		run.tap(170, 242);
		run.waitSeconds(1);
		// BillingStandIn keeps the item and answers "user cancelled", so nothing is bought.
		assertEquals("id_removead", run.store.lastBuyRequest);
		run.game.billingDisabled = true;
		run.tap(170, 242);
		run.waitSeconds(1);
		assertEquals("market://details?id=com.example.riverpirates", shadowOf(run.game).getNextStartedActivity().getDataString());

		assertFalse(run.game.isFinishing());
		run.back();
		assertTrue(run.game.isFinishing());
	}

	@Test
	public void soundAndMusicSwitchesAreShownSavedAndRestored() {
		GameRun run = GameRun.startAtMenu();
		MediaPlayer music = GameRun.field(run.game, "music");
		assertTrue(music.isPlaying());
		// (760, 72) switches sound and (701, 72) switches music. Music off releases the player to
		// null, and each button shows frame 1.
		run.tap(760, 72);
		run.waitSeconds(1);
		run.tap(701, 72);
		run.waitSeconds(1);
		assertTrue(run.game.noSound);
		assertTrue(run.game.noMusic);
		assertNull(GameRun.field(run.game, "music"));
		assertEquals(1, run.menuButtons().items[MenuItem.EMENUITEM_NOSOUND.ordinal()].frame);
		assertEquals(1, run.menuButtons().items[MenuItem.EMENUITEM_NOMUSIC.ordinal()].frame);

		// Both switches come back on the next start, and no player is made.
		run.restart();
		run.waitSeconds(6);
		assertTrue(run.game.noSound);
		assertTrue(run.game.noMusic);
		assertNull(GameRun.field(run.game, "music"));
		assertEquals(1, run.menuButtons().items[MenuItem.EMENUITEM_NOSOUND.ordinal()].frame);

		run.tap(701, 72);
		run.waitSeconds(1);
		music = GameRun.field(run.game, "music");
		assertTrue(music.isPlaying());
		// Window focus pauses and resumes the music.
		run.controller.windowFocusChanged(false);
		assertFalse(music.isPlaying());
		run.controller.windowFocusChanged(true);
		assertTrue(music.isPlaying());
	}

	@Test
	public void howToPlayShowsTwoSlidesThenReturns() {
		GameRun run = GameRun.startAtMenu();
		run.tap(400, 299);
		run.waitSeconds(1);
		SplashScreen howToPlay = GameRun.field(run.game, "howToPlayScreen");
		assertEquals(0, howToPlay.slide);
		// tap() idles 0.1 s itself, and a tap on the last slide returns to the menu.
		run.tap(400, 240);
		assertEquals(1, howToPlay.slide);
		run.tap(400, 240);
		assertEquals(GameMode.GMODE_MENU, run.mode());
	}

	@Test
	public void statisticsGrowWithPlayAndSurviveARestart() {
		GameRun run = GameRun.startAtMenu();
		run.newGame();
		run.tap(142, 256);
		run.tap(90, 199);
		run.waitSeconds(20);
		Statistics stats = run.game.gameStatistics;
		assertTrue(stats.killedEnemies > 0);
		// After 20 simulated seconds this counter is above 10; spentMoney is the one tower's 100.
		assertTrue(stats.gameTime > 10);
		assertEquals(100, stats.spentMoney);
		int killed = stats.killedEnemies;

		run.restart();
		run.waitSeconds(6);
		assertEquals(killed, run.game.gameStatistics.killedEnemies);
		assertEquals(100, run.game.gameStatistics.spentMoney);
		// the game left open comes back paused; Save & exit, back to the menu, Statistics
		run.tap(544, 370);
		run.waitSeconds(1.5);
		// Back from the chooser to the menu, then Statistics, where a tap leads back.
		run.back();
		run.waitSeconds(1);
		run.tap(400, 240);
		run.waitSeconds(1);
		assertEquals(GameMode.GMODE_STATISTICS, run.mode());
		run.tap(400, 240);
		assertEquals(GameMode.GMODE_MENU, run.mode());
	}

	@Test
	public void towerShotsAndTheBossWavePlayTheirClipsUnlessSoundIsOff() {
		GameRun run = GameRun.startAtMenu();
		run.tap(760, 72);
		run.waitSeconds(1);
		run.newGame();
		run.tap(142, 256);
		run.tap(90, 199);
		run.waitSeconds(10);
		// Sound was switched off first, so ten seconds of tower fire record nothing.
		assertEquals(0, soundsPlayed(run));

		// Set directly, leaving the button as it is; the shots that follow play.
		run.game.noSound = false;
		run.waitSeconds(5);
		int shots = soundsPlayed(run);
		assertTrue(shots > 0);

		// the tower goes; the wave is over and wave 10, a boss wave, is next
		GameScreen screen = run.game.gameScreen;
		Tower[] towers = GameRun.field(screen, "towers");
		// With the tower gone no shot sounds follow. The three fields make the next frames start
		// wave 10, so the one new clip is the boss wave's.
		towers[0].reset();
		ReflectionHelpers.setField(screen, "remainingSpawns", 0);
		ReflectionHelpers.setField(screen, "waveCleared", true);
		ReflectionHelpers.setField(screen, "newWaveTimer", 0.0f);
		screen.wave = 9;
		run.waitSeconds(6);
		assertEquals(10, screen.wave);
		assertEquals(shots + 1, soundsPlayed(run));
	}

	@Test
	public void rateDialogRemembersRateAndClosesOnNoThanks() {
		GameRun run = GameRun.start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// No thanks writes no buyDialog file, so the dialog shows again on the next start.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		run.waitSeconds(0.1);
		assertFalse(dialog.isShowing());
		assertFalse(new File(run.game.getFilesDir(), "buyDialog").exists());

		run.restart();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The neutral button writes buyDialog and opens the free game's store page; that file
		// keeps the third start free of the dialog.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		run.waitSeconds(0.1);
		assertTrue(new File(run.game.getFilesDir(), "buyDialog").exists());
		Intent store = shadowOf(run.game).getNextStartedActivity();
		assertEquals("market://details?id=com.example.riverpiratesfree", store.getDataString());

		// Clearing the shadow's record lets the null below show that no dialog was built.
		ShadowAlertDialog.reset();
		run.restart();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newsAreFetchedOnceOnTheFirstStart() throws Exception {
		// Thread-safe, as the server's handler thread adds to it while the test thread reads.
		List<String> requests = new CopyOnWriteArrayList<>();
		// Port 0 takes any free loopback port. The proxy properties steer the JDK's plain-HTTP
		// connections here, and a proxied request carries the full URL, hence endsWith below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			// A length of -1 sends the 200 with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
		try {
			GameRun run = GameRun.start();
			// Polled in real time, up to 100 x 50 ms = 5 s, since simulated looper time does not
			// drive the server's thread.
			for (int i = 0; i < 100 && requests.isEmpty(); i++) {
				Thread.sleep(50);
			}
			assertEquals(1, requests.size());
			assertTrue(requests.get(0), requests.get(0).endsWith(
					"/client/news.php?platform=android&game=com.prilanor.riverpiratesfree&language=en&clientNewsId=0"));
			run.restart();
			Thread.sleep(500);
			assertEquals(1, requests.size());
		} finally {
			// The properties are JVM-wide, so they are cleared and the server stopped even when an
			// assert fails.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop(0);
		}
	}
}
