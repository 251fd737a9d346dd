package com.prilanor.riverpiratesfree;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays the steps of the play.script property (see README), or with none starts the
 * game, waits through loading and checks that the main menu is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	@Test
	public void play() throws Exception {
		// A blank property counts as no script.
		String script = System.getProperty("play.script", "").trim();
		GameRun run = GameRun.start();
		if (script.isEmpty()) {
			run.waitSeconds(6);
			assertEquals(GameMode.GMODE_MENU, GameRun.field(run.game, "gameMode"));
			run.shot("menu");
		} else {
			// Steps are separated by semicolons and run in order; the first failing step ends the
			// run.
			for (String step : script.split(";")) {
				run.step(step);
			}
		}
	}
}
