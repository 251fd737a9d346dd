/*
 * Checks rules below the screens on a level-1 game by calling GameScreen, Ship and the shot object
 * directly. It covers wave make-up and ship health by wave number, halved damage from a resisted
 * shot, and a save and load round trip. Private members are reached through Robolectric's
 * ReflectionHelpers, and ship types are the LevelData fields that GameScreen holds.
 */
package com.prilanor.riverpiratesfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.prilanor.engine.Animation;
import com.prilanor.engine.Rectangle;
import com.prilanor.engine.Vector2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The rules the jobs rest on: the make-up of waves, ship health, shielding, and the save file. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private static void startWave(GameScreen screen, int wave) {
		// ClassParameter keeps the primitive int so that the private startWave(int) is found.
		ReflectionHelpers.callInstanceMethod(screen, "startWave", ClassParameter.from(int.class, wave));
	}

	private static LevelData type(GameScreen screen, String name) {
		return GameRun.field(screen, name);
	}

	/**
	 * Only the first types.length slots are checked, by identity.
	 */
	private static void assertQueue(GameScreen screen, String... types) {
		LevelData[] queue = GameRun.field(screen, "spawnQueue");
		for (int i = 0; i < types.length; i++) {
			assertSame("wave " + screen.wave + " slot " + i, type(screen, types[i]), queue[i]);
		}
	}

	private static GameScreen level1() {
		GameRun run = GameRun.startAtMenu();
		run.newGame();
		return run.game.gameScreen;
	}

	@Test
	public void wavesAreMadeUpByTheirNumberAndShipsGrowToughWithIt() {
		GameScreen screen = level1();
		String s = "smallPirateType", f = "fastPirateType", t = "tankPirateType", c = "scoutPirateType", b = "bigPirateType", a = "armoredPirateType";
		// Waves run out of order, so each queue must follow from its number alone.
		startWave(screen, 2);
		assertQueue(screen, s, s, s, s, s, s, s, s, s, s);
		startWave(screen, 15);
		assertQueue(screen, s, s, s, f, f, f, c, c, c, c);
		startWave(screen, 6);
		assertQueue(screen, s, f, f, t, t, c, b, b, a, a);
		startWave(screen, 20);
		assertQueue(screen, s, s, s, s, s, t, t, t, t, "bossType1");
		startWave(screen, 30);
		assertQueue(screen, s, s, s, s, s, t, t, t, t, "bossType2");

		startWave(screen, 3);
		screen.enemies[0].spawn(type(screen, s), 0);
		assertEquals(75 + 68, screen.enemies[0].maxHealth);
		// Pairs of wave and healthMultiplier, with 50 and 51 on either side of the first step.
		float[][] multipliers = { { 50, 1.0f }, { 51, 1.2f }, { 101, 1.5f }, { 151, 1.8f }, { 400, 2.4f }, { 600, 3.1f } };
		for (float[] m : multipliers) {
			startWave(screen, (int) m[0]);
			assertEquals(m[1], screen.healthMultiplier, 0.001f);
		}
		startWave(screen, 51);
		screen.enemies[0].spawn(type(screen, s), 0);
		// At wave 51, (75 + 1706) x 1.2 = 2137.2, which the cast cuts to 2137.
		assertEquals((int) ((75 + 1706) * 1.2f), screen.enemies[0].maxHealth);
	}

	@Test
	public void shipsShieldedAgainstAShotTakeHalfItsDamage() {
		GameScreen screen = level1();
		LevelData boss2 = type(screen, "bossType2");
		Waypoint rocketShot = boss2.resistedShots[0];
		Waypoint otherShot = ((TowerType) GameRun.field(screen, "revolverTowerType")).shotTypes[0];
		// Exact compares. On bossType2 another tower's 100 leaves 1400 and the resisted shot
		// leaves 1450, so the shield halves it to 50.
		assertEquals(1450, hit(screen, boss2, rocketShot), 0);
		assertEquals(1400, hit(screen, boss2, otherShot), 0);
		assertEquals(1400, hit(screen, type(screen, "bossType1"), rocketShot), 0);
	}

	/** A straight shot of 100 damage hits a fresh ship of that type; returns its health after. */
	private static float hit(GameScreen screen, LevelData type, Waypoint shotKind) {
		startWave(screen, 1);
		Ship ship = screen.enemies[0];
		// startWave(1) above refills the queue, and spawn puts a fresh ship of the type in slot 0.
		ship.spawn(type, 0);
		ShipNavigator shot = new ShipNavigator(GameRun.field(screen, "game"));
		shot.active = true;
		shot.sprite = new Animation(GameRun.field(screen, "game"));
		// Set at position plus halfSize with zero velocity, so it rests over the ship; one 16 ms
		// update must land the hit.
		shot.position = new Vector2(ship.position.x + ship.halfSize.x, ship.position.y + ship.halfSize.y);
		shot.anchor = new Vector2(shot.position.x, shot.position.y);
		shot.velocity = new Vector2();
		shot.bounds = new Rectangle();
		shot.hitDamage = 100;
		shot.shotType = shotKind;
		shot.update(0.016f);
		return ship.health;
	}

	@Test
	public void aSavedGameLoadsBackAsItWas() {
		GameRun run = GameRun.startAtMenu();
		run.newGame();
		GameScreen screen = run.game.gameScreen;
		run.tap(142, 256);
		run.tap(90, 199);
		run.tap(142, 256);
		run.tap(204, 256);
		run.waitSeconds(8);
		List<String> saved = state(screen);
		screen.saveGame("roundTrip");
		screen.resetGame();
		// resetGame restores the 300 start money, so equal state after loadGame comes from the
		// file.
		assertEquals(300, (int) GameRun.field(screen, "money"));
		screen.loadGame("roundTrip");
		// Floats compare as printed strings, so positions, health and gameTime must come back to
		// the same text.
		assertEquals(saved, state(screen));
	}

	private static List<String> state(GameScreen screen) {
		List<String> state = new ArrayList<>();
		for (String name : new String[] { "money", "spentMoney", "lives", "wave", "killedEnemies", "lostEnemies", "moneyBonus", "gameTime", "spawnIndex" }) {
			state.add(name + "=" + GameRun.field(screen, name));
		}
		// Array order is kept, so the list also checks that towers and ships return to their
		// slots.
		for (Tower tower : (Tower[]) GameRun.field(screen, "towers")) {
			if (tower.placed) {
				state.add("tower " + tower.type.baseDamage + " level " + tower.level + " at " + tower.tilePos.x + "," + tower.tilePos.y);
			}
		}
		for (Ship ship : screen.enemies) {
			if (ship.alive) {
				state.add("ship " + ship.index + " " + ship.health + " stage " + ship.stage + " at " + ship.position.x + "," + ship.position.y);
			}
		}
		return state;
	}
}
