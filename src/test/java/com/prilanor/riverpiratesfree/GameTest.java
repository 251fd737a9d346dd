/*
 * Plays level 1 through GameRun and checks the game's state by reading its fields, private ones by
 * reflection. Each test waits out loading, opens a new game and drives it with taps in 800 x 480
 * game units, the back key and simulated looper time. restart() relaunches the activity within a
 * test, so what a save wrote before it is read back after.
 */
package com.prilanor.riverpiratesfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prilanor.engine.Vector2;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Playing a level: waves, lives and money, fast-forward, pause, game over, progress kept over a restart. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private static boolean gameOver(GameScreen screen) {
		return GameRun.field(screen, "gameOver");
	}

	/** True when the point lies on the route's segment that ends at point stage. */
	private static boolean onRoute(Ship ship) {
		Vector2 from = ship.route.pointAt(ship.stage - 1);
		Vector2 to = ship.route.pointAt(ship.stage);
		// The cross product is the segment's length times the ship's distance from its line, so
		// the 1.0 bound tightens on long segments: from (0,0) to (100,0), a ship at (50, 0.005)
		// gives 0.5 and passes, and one at (50, 0.02) gives 2 and fails.
		float cross = (to.x - from.x) * (ship.position.y - from.y) - (to.y - from.y) * (ship.position.x - from.x);
		// The cross test alone accepts any point on the endless line; this box, widened by 0.5 per
		// side, keeps the ship between the ends and still passes an axis-parallel segment whose
		// box has no width.
		boolean between = Math.min(from.x, to.x) - 0.5f <= ship.position.x && ship.position.x <= Math.max(from.x, to.x) + 0.5f
				&& Math.min(from.y, to.y) - 0.5f <= ship.position.y && ship.position.y <= Math.max(from.y, to.y) + 0.5f;
		return Math.abs(cross) < 1.0f && between;
	}

	@Test
	public void shipsSailTheLevelPathEscapesCostLivesAndKillsPay() {
		GameRun run = GameRun.startAtMenu();
		run.newGame();
		GameScreen screen = run.game.gameScreen;
		// These two taps build one tower, which the statistics test counts as 100 spent.
		run.tap(142, 256);
		run.tap(90, 199);
		Ship first = screen.enemies[0];
		int stages = 0;
		// The stages == 0 clause keeps looping before the first ship spawns; the loop ends once
		// that ship has passed a stage above zero and is no longer alive.
		while (first.alive || stages == 0) {
			run.waitSeconds(0.1);
			if (first.alive) {
				assertTrue("off its route at stage " + first.stage, onRoute(first));
				stages = Math.max(stages, first.stage);
			}
		}
		run.waitSeconds(25);
		int killed = GameRun.field(screen, "killedEnemies");
		int lost = GameRun.field(screen, "lostEnemies");
		assertTrue(killed > 0);
		assertTrue(lost > 0);
		// This is 300 less the tower's 100, plus 15 per kill: four kills give 260.
		assertEquals(200 + 15 * killed, GameRun.money(screen));
		assertEquals(10 - lost, screen.lives);
		assertEquals(lost, run.game.gameStatistics.failedEnemies);
		// Five spaces pad money and six pad lives and wave; the strings are compared exactly.
		assertEquals("     " + GameRun.money(screen), GameRun.field(screen, "moneyText"));
		assertEquals("      " + screen.lives, GameRun.field(screen, "livesText"));
		assertEquals("      " + screen.wave, GameRun.field(screen, "waveText"));
	}

	@Test
	public void theSpeedButtonTogglesFastForward() {
		GameRun run = GameRun.startAtMenu();
		run.newGame();
		GameScreen screen = run.game.gameScreen;
		run.tap(768, 57);
		assertTrue(GameRun.field(screen, "fastForward"));
		float countdown = GameRun.field(screen, "newWaveTimer");
		run.waitSeconds(1);
		// At fast-forward one simulated second takes about 2.0 off the countdown, with 0.1 of
		// slack for frame steps.
		assertEquals(countdown - 2.0f, (float) GameRun.field(screen, "newWaveTimer"), 0.1f);
		run.tap(768, 57);
		assertFalse(GameRun.field(screen, "fastForward"));
	}

	@Test
	public void theBackKeyAndButtonPauseContinueAndSaveAndExit() {
		GameRun run = GameRun.startAtMenu();
		run.newGame();
		GameScreen screen = run.game.gameScreen;
		run.back();
		assertTrue(screen.paused);
		run.back();
		assertFalse(screen.paused);
		run.tap(20, 70);
		assertTrue(screen.paused);
		run.tap(251, 370);
		run.waitSeconds(1);
		assertFalse(screen.paused);
		run.tap(20, 70);
		run.waitSeconds(2);
		// both buttons of the two-button pause menu fade in all the way
		MenuButtons pauseMenu = GameRun.field(screen, "pauseMenu");
		// Zero tolerance: the two seconds above must finish the fade.
		assertEquals(1.0f, pauseMenu.items[1].visibility, 0.0f);
		// Save & exit writes riverPirates1 and returns to the chooser.
		run.tap(544, 370);
		run.waitSeconds(1);
		assertEquals(GameMode.GMODE_LEVELCHOOSER, run.mode());
		assertTrue(new File(run.game.getFilesDir(), "riverPirates1").exists());
		assertTrue(run.game.levels[0].completed);
	}

	@Test
	public void gameOverShowsTheScoreAndKeepsTheHighScore() {
		GameRun run = GameRun.startAtMenu();
		run.newGame();
		GameScreen screen = run.game.gameScreen;
		run.tap(768, 57);
		while (!gameOver(screen)) {
			run.waitSeconds(1);
		}
		// ten ships missed in wave 1: -10 * 20 + 1 * 600
		assertEquals(400, (int) GameRun.field(screen, "score"));
		// 0 is the high score before this first game; the 400 is stored in levels[0] straight
		// away.
		assertEquals(0, (int) GameRun.field(screen, "previousHighscore"));
		assertEquals(400, run.game.levels[0].highScore);
		assertEquals(1, run.game.levels[0].waves);
		assertEquals(1, run.game.gameStatistics.levelLost);
		run.tap(400, 300);
		run.waitSeconds(1);
		LevelChooserScreen chooser = GameRun.field(run.game, "levelChooserScreen");
		assertEquals(GameMode.GMODE_LEVELCHOOSER, run.mode());
		assertEquals("400", GameRun.field(chooser, "highScoreText"));
		assertEquals("1", GameRun.field(chooser, "wavesText"));

		// the same score again is no record
		run.tap(340, 396);
		run.waitSeconds(1);
		run.tap(768, 57);
		while (!gameOver(screen)) {
			run.waitSeconds(1);
		}
		// -1 marks that the equal 400 set no new record.
		assertEquals(-1, (int) GameRun.field(screen, "previousHighscore"));
		run.back();
		assertEquals(GameMode.GMODE_LEVELCHOOSER, run.mode());
	}

	@Test
	public void progressIsSavedOnPauseAndRestoredOnTheNextStart() {
		GameRun run = GameRun.startAtMenu();
		run.newGame();
		run.tap(142, 256);
		run.tap(90, 199);
		run.waitSeconds(8);
		GameScreen screen = run.game.gameScreen;
		int money = GameRun.money(screen);
		int killed = run.game.gameStatistics.killedEnemies;
		int alive = GameRun.alive(screen);

		// Pause, stop and destroy save the game; the next start resumes it paused, as it was.
		run.restart();
		run.waitSeconds(6);
		screen = run.game.gameScreen;
		assertEquals(GameMode.GMODE_GAME, run.mode());
		assertTrue(screen.paused);
		assertEquals(money, GameRun.money(screen));
		assertEquals(alive, GameRun.alive(screen));
		assertTrue(GameRun.towers(screen)[0].placed);
		assertEquals(killed, run.game.gameStatistics.killedEnemies);
		assertEquals(1, run.game.levels[0].waves);

		// After Save & exit, the next start opens the chooser instead of resuming.
		run.tap(544, 370);
		run.waitSeconds(1.5);
		run.restart();
		run.waitSeconds(6);
		assertEquals(GameMode.GMODE_LEVELCHOOSER, run.mode());
		assertTrue(run.game.levels[0].completed);
	}
}
