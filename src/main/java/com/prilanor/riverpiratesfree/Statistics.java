/*
 * Keeps the player's running totals and draws them as six label and value rows over the
 * background; update returns to the menu on the back key or when a touch ends.
 */
package com.prilanor.riverpiratesfree;

import android.content.Context;

import com.prilanor.engine.Color;
import com.prilanor.engine.Font;
import com.prilanor.engine.Game;
import com.prilanor.engine.Vector2;

/**
 * The player's figures over all games, saved by RiverPiratesFree in fileName, and the screen that
 * shows them (GMODE_STATISTICS).
 */
public final class Statistics {
	Context context;
	String fileName;

	int wavesCompleted;
	int failedEnemies;
	int killedEnemies;
	double gameTime;
	int levelLost;
	int spentMoney;

	private RiverPiratesFree game;

	public Statistics(String fileName, RiverPiratesFree game) {
		this.fileName = fileName;
		this.context = game;
		this.game = game;
	}

	public final void addSpentMoney(int money) {
		spentMoney += money;
	}

	/** The back key or a tap returns to the menu. */
	public final void update() {
		// A tap counts on the frame the finger lifts: down in the last frame, up in this one.
		if (game.isExitButtonHit() || (game.previousTouch.isDown() && !game.currentTouch.isDown())) {
			game.setGameMode(GameMode.GMODE_MENU);
		}
	}

	public final void draw(Color tint) {
		Font font = Game.font;
		font.begin();
		font.draw(game.standardBackImage, Vector2.ZERO, tint);
		// gameTime is read as seconds and truncated; for example 125.7 becomes 125, shown as "2
		// min 5 sec".
		int seconds = (int) gameTime;
		String[] labels = { "Waves completed:", "Enemies killed:", "Enemies missed:", "Time played:", "Levels lost:", "Money spent:" };
		String[] values = { Integer.toString(wavesCompleted), Integer.toString(killedEnemies), Integer.toString(failedEnemies),
				seconds / 60 + " min " + seconds % 60 + " sec", Integer.toString(levelLost), Integer.toString(spentMoney) };
		for (int i = 0; i < labels.length; i++) {
			// Rows start at y 110 and sit 50 apart, with labels at x 150 and values at x 450, so
			// the sixth row is at y 360.
			font.drawText(game.normalFont, labels[i], new Vector2(150.0f, 110.0f + 50.0f * i), tint);
			font.drawText(game.normalFont, values[i], new Vector2(450.0f, 110.0f + 50.0f * i), tint);
		}
		font.end();
	}
}
