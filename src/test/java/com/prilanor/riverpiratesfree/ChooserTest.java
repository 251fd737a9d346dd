/*
 * Drives the level chooser with drags, taps and the back key, checking that it snaps to one level
 * per 385 units, that New Game and Resume open the centred level, and that saving enables Resume.
 */
package com.prilanor.riverpiratesfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The level chooser: dragging and snapping, level info, New Game, Resume, back. */
@RunWith(RobolectricTestRunner.class)
public class ChooserTest {
	/** Level frames are 355 wide with 30 between them. */
	private static final float LEVEL_STEP = 385;

	@Test
	public void dragsMoveBothWaysAndSnapToTheCentredLevel() {
		GameRun run = GameRun.startAtMenu();
		LevelChooserScreen chooser = run.openChooser();
		// A 500-unit drag to the left moves on by one level; the wait lets the snap settle.
		run.drag(600, 250, 100, 250);
		run.waitSeconds(2);
		run.drag(600, 250, 100, 250);
		run.waitSeconds(2);
		int level = run.game.currentLevel;
		assertEquals(2, level);
		// Snapped at level 2, the offset is -385 * 2 = -770, within 2.
		assertEquals(-LEVEL_STEP * level, chooser.scrollOffset, 2);
		// The label is one-based, so level 2 shows "3".
		assertEquals(Integer.toString(level + 1), GameRun.field(chooser, "mapText"));

		run.drag(100, 250, 600, 250);
		run.waitSeconds(2);
		assertEquals(level - 1, run.game.currentLevel);
		assertEquals(-LEVEL_STEP * (level - 1), chooser.scrollOffset, 2);

		run.back();
		assertEquals(GameMode.GMODE_MENU, run.mode());
	}

	@Test
	public void newGameStartsTheCentredLevelAndResumeLoadsItsSave() {
		GameRun run = GameRun.startAtMenu();
		LevelChooserScreen chooser = run.openChooser();
		run.drag(600, 250, 100, 250);
		run.waitSeconds(2);
		int level = run.game.currentLevel;
		assertTrue(level >= 1);
		assertTrue("no Resume without a save", chooser.buttonPanel.items[1].disabled);

		run.tap(340, 396);
		run.waitSeconds(7);
		GameScreen screen = run.game.gameScreen;
		assertEquals(GameMode.GMODE_GAME, run.mode());
		// The game uses the level's tile array itself as its occupancy grid, not a copy.
		assertSame(run.game.levels[level].tiles, screen.occupancyGrid);
		int alive = GameRun.alive(screen);
		assertTrue(alive > 0);

		// pause, Save & exit: the chooser now offers Resume, which brings the game back
		run.back();
		run.tap(544, 370);
		run.waitSeconds(1.5);
		assertEquals(GameMode.GMODE_LEVELCHOOSER, run.mode());
		// The save file is named by the one-based level, e.g. riverPirates3 for level 2.
		assertTrue(new File(run.game.getFilesDir(), "riverPirates" + (level + 1)).exists());
		assertFalse(chooser.buttonPanel.items[1].disabled);
		// Clearing the screen first means the ships found after Resume come from the save.
		screen.resetGame();
		run.tap(490, 396);
		run.waitSeconds(1);
		assertEquals(GameMode.GMODE_GAME, run.mode());
		// a new game would have no ship out before its 5 s countdown
		assertTrue(GameRun.alive(screen) >= alive);
	}
}
