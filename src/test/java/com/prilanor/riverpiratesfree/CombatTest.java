/*
 * Builds towers on level 1 and steps the game in short waits, checking that a tower turns to and
 * fires on a ship in range, switches to a tapped ship, and that shotgun, electro, slow and rocket
 * towers each show their own effect.
 */
package com.prilanor.riverpiratesfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prilanor.engine.Vector2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Towers aiming and firing, the five kinds of shot, and a tapped ship as the first target. */
@RunWith(RobolectricTestRunner.class)
public class CombatTest {
	private static float distance(Vector2 a, Vector2 b) {
		return (float) Math.hypot(a.x - b.x, a.y - b.y);
	}

	/**
	 * A ship's position is its top-left corner, so its centre adds halfSize.
	 */
	private static Vector2 centre(Ship ship) {
		return new Vector2(ship.position.x + ship.halfSize.x, ship.position.y + ship.halfSize.y);
	}

	@Test
	public void aTowerTurnsToAShipInRangeFiresAndPrefersTheTappedShip() {
		GameRun run = GameRun.startAtMenu();
		run.newGame();
		GameScreen screen = run.game.gameScreen;
		run.tap(142, 256);
		run.tap(90, 199);
		Tower tower = GameRun.towers(screen)[0];
		while (tower.target == null) {
			run.waitSeconds(0.02);
		}
		// the sprite faces right at rotation 0 and is drawn turned by -rotation, towards the ship
		Vector2 toShip = centre(tower.target);
		toShip.subtract(tower.aimPoint);
		double turn = -tower.rotation;
		// Zero sine of the angle between the aim and the ship, within 0.15, allows about 8.6
		// degrees of error.
		assertEquals(0, Math.sin(Math.atan2(toShip.y, toShip.x) - turn), 0.15);
		ShipNavigator shot = tower.shots[0];
		assertTrue(shot.active);
		assertSame(tower.target, shot.lockedShip);

		Ship second = screen.enemies[1];
		// Waits for the second ship to be alive and at least 10 units in, so its centre can be
		// tapped.
		while (!second.alive || second.position.x < 10) {
			run.waitSeconds(0.02);
		}
		Vector2 tap = centre(second);
		run.tap(tap.x, tap.y);
		assertSame(second, screen.selectedEnemy);
		// Compares squared distances with rangeSquared widened by 1.25; then one more frame lets
		// the tower pick the selected ship.
		while (second.alive && distance(centre(second), tower.aimPoint) * distance(centre(second), tower.aimPoint) > tower.rangeSquared * 1.25f) {
			run.waitSeconds(0.02);
		}
		run.waitSeconds(0.02);
		assertSame(second, tower.target);
	}

	@Test
	public void theFiveKindsOfShotHitAsTheirTowersDo() {
		GameRun run = GameRun.startAtMenu();
		run.newGame();
		GameScreen screen = run.game.gameScreen;
		// 5000 covers the four towers, 300 + 350 + 180 + 600 = 1430.
		ReflectionHelpers.setField(screen, "money", 5000);
		run.tap(142, 256);
		run.tap(147, 199); // shotgun on (2, 4)
		run.tap(85, 256);
		run.tap(33, 256); // electro on (1, 4)
		run.tap(256, 313);
		run.tap(318, 313); // slow on (4, 5)
		run.tap(256, 199);
		run.tap(318, 142); // rocket on (4, 3)
		Tower shotgun = GameRun.towers(screen)[0];
		Tower rocket = GameRun.towers(screen)[3];
		assertSame(GameRun.field(screen, "shotgunTowerType"), shotgun.type);
		assertSame(GameRun.field(screen, "electroTowerType"), GameRun.towers(screen)[1].type);
		assertSame(GameRun.field(screen, "rocketTowerType"), rocket.type);
		assertSame(GameRun.field(screen, "slowTowerType"), GameRun.towers(screen)[2].type);

		boolean homing = false, smoke = false, burst = false, overTime = false, slowed = false, explosion = false;
		boolean[] flying = new boolean[5];
		PulseEffect[] particles = GameRun.field(screen, "particles");
		// At most 1500 frames of 16 ms, about 24 s, ending early once all six effects have been
		// seen.
		for (int frame = 0; frame < 1500 && !(homing && smoke && burst && overTime && slowed && explosion); frame++) {
			run.waitSeconds(0.016);
			for (int i = 0; i < 5; i++) {
				ShipNavigator shell = shotgun.shots[i];
				// Flying in the last frame and inactive now means the shell has just burst, so its
				// position is where it stopped.
				if (flying[i] && !shell.active) {
					// a shotgun shell bursts where it was aimed
					assertTrue(distance(shell.position, shell.anchor) < 57);
					burst = true;
				}
				// A shell counts as flying only while active and at x above 0.
				flying[i] = shell.active && shell.position.x > 0;
				homing |= rocket.shots[i].active && rocket.shots[i].homing && rocket.shots[i].lockedShip != null;
				for (PulseEffect puff : rocket.puffs[i]) {
					smoke |= puff.active;
				}
			}
			for (Ship ship : screen.enemies) {
				// only electro shots deal damage scaled by the frame time
				overTime |= ship.alive && ship.health != Math.floor(ship.health);
				// A slowed ship has time left on its slow timer and a speed factor below its
				// profile's speed.
				slowed |= ship.alive && ship.slowTimer > 0 && ship.speedFactor < ship.profile.speed;
			}
			for (PulseEffect particle : particles) {
				explosion |= particle.active;
			}
		}
		assertTrue("rocket homes", homing);
		assertTrue("rocket smoke", smoke);
		assertTrue("shotgun burst", burst);
		assertTrue("electro damage over time", overTime);
		assertTrue("slowed ship", slowed);
		assertTrue("explosion", explosion);
	}
}
