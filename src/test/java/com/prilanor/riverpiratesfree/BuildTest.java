/*
 * Plays level 1 through taps on the frame and reads GameScreen's private fields by reflection,
 * checking the build menu's prices and icons, what a purchase costs and occupies, the stop sign on
 * walls and the river, and the upgrade and sell menu.
 */
package com.prilanor.riverpiratesfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prilanor.engine.Texture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Building towers on free tiles, then selecting, upgrading and selling them. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {
	// tile (2, 4) of level 1, and the build menu's buttons around it
	static final float TILE_X = 142;
	static final float TILE_Y = 256;

	private static TowerType type(GameScreen screen, String name) {
		return GameRun.field(screen, name);
	}

	@Test
	public void aFreeTileOpensTheBuildMenuAndATapBuys() {
		GameRun run = GameRun.startAtMenu();
		run.newGame();
		GameScreen screen = run.game.gameScreen;
		ButtonBar buildMenu = GameRun.field(screen, "buildMenu");
		run.tap(TILE_X, TILE_Y);
		assertTrue(buildMenu.visible);
		// Prices in the same order as the icons: revolver, shotgun, rocket, electro, slow.
		assertArrayEquals(new String[] { "100", "300", "600", "350", "180" }, buildMenu.labels);
		// 300 to spend: the rocket and electro towers show their other icon
		assertSame(type(screen, "revolverTowerType").icon, buildMenu.icons[0]);
		assertSame(type(screen, "shotgunTowerType").icon, buildMenu.icons[1]);
		assertSame(type(screen, "rocketTowerType").unaffordableIcon, buildMenu.icons[2]);
		assertSame(type(screen, "electroTowerType").unaffordableIcon, buildMenu.icons[3]);
		assertSame(type(screen, "slowTowerType").icon, buildMenu.icons[4]);

		// Buys the revolver for 100, leaving 300 - 100 = 200.
		run.tap(90, 199);
		Tower tower = GameRun.towers(screen)[0];
		assertTrue(tower.placed);
		assertSame(type(screen, "revolverTowerType"), tower.type);
		// The tower stands at the tile's top-left corner (114, 228); TILE_X and TILE_Y lie 28
		// further in each way.
		assertEquals(114, tower.position.x, 0);
		assertEquals(228, tower.position.y, 0);
		// The tile's cell reads 2 while a tower stands and goes back to 0 once it is sold.
		assertEquals(2, screen.occupancyGrid[2][4]);
		assertEquals(200, GameRun.money(screen));
		assertFalse(buildMenu.visible);

		// the rocket tower is too dear: the menu closes and nothing is built
		run.tap(256, 313);
		// The rocket at 600 is beyond the 200 left, so the second tower slot stays unplaced and
		// the money is unchanged.
		run.tap(318, 256);
		assertEquals(200, GameRun.money(screen));
		assertFalse(GameRun.towers(screen)[1].placed);
	}

	@Test
	public void aWallOrTheRiverFlashesTheStopSign() {
		GameRun run = GameRun.startAtMenu();
		run.newGame();
		GameScreen screen = run.game.gameScreen;
		run.tap(256, 142); // a wall at (4, 2)
		// The flash starts above 0.8 and, after one second, has run down to exactly 0 rather than
		// below it.
		assertTrue((float) GameRun.field(screen, "stopFlashTime") > 0.8f);
		Texture stop = GameRun.field(screen, "stopTexture");
		// The sign is centred on the middle of the tile's column, 228 + 28.5, within half a unit.
		assertEquals(228 + 28.5f - stop.width / 2, ((com.prilanor.engine.Vector2) GameRun.field(screen, "stopPosition")).x, 0.5f);
		run.waitSeconds(1);
		assertEquals(0, (float) GameRun.field(screen, "stopFlashTime"), 0);
		run.tap(199, 313); // the river at (3, 5)
		assertTrue((float) GameRun.field(screen, "stopFlashTime") > 0.8f);
		assertFalse(((ButtonBar) GameRun.field(screen, "buildMenu")).visible);
	}

	@Test
	public void aPlacedTowerShowsItsRangeAndUpgradesAndSells() {
		GameRun run = GameRun.startAtMenu();
		run.newGame();
		GameScreen screen = run.game.gameScreen;
		ButtonBar upgradeMenu = GameRun.field(screen, "upgradeMenu");
		run.tap(TILE_X, TILE_Y);
		run.tap(90, 199);
		Tower tower = GameRun.towers(screen)[0];

		run.tap(TILE_X, TILE_Y);
		assertTrue(tower.selected);
		assertTrue(upgradeMenu.visible);
		// Sell value first, then upgrade cost; each sell value is four fifths of what was paid:
		// 100 gives 80, 300 gives 240 and 635 gives 508.
		assertArrayEquals(new String[] { "80", "200" }, upgradeMenu.labels);
		assertSame(GameRun.field(screen, "upgradeIcon"), upgradeMenu.icons[1]);

		run.tap(204, 256); // upgrade for 200
		assertEquals(2, tower.level);
		assertEquals(0, GameRun.money(screen));
		run.tap(TILE_X, TILE_Y);
		assertArrayEquals(new String[] { "240", "335" }, upgradeMenu.labels);
		assertSame(GameRun.field(screen, "noUpgradeIcon"), upgradeMenu.icons[1]);
		run.tap(204, 256); // too dear: nothing happens
		assertEquals(2, tower.level);

		// 400 - 335 leaves the 65 checked after the upgrade.
		ReflectionHelpers.setField(screen, "money", 400);
		run.tap(TILE_X, TILE_Y);
		run.tap(TILE_X, TILE_Y);
		run.tap(204, 256);
		assertEquals(3, tower.level);
		assertEquals(65, GameRun.money(screen));
		run.tap(TILE_X, TILE_Y);
		// At level 3 the upgrade button shows the max icon with no price.
		assertSame(GameRun.field(screen, "maxUpgradeIcon"), upgradeMenu.icons[1]);
		assertNull(upgradeMenu.labels[1]);
		assertEquals("508", upgradeMenu.labels[0]);

		run.tap(90, 256); // sell for 508
		assertEquals(65 + 508, GameRun.money(screen));
		assertFalse(tower.placed);
		assertEquals(0, screen.occupancyGrid[2][4]);
	}
}
