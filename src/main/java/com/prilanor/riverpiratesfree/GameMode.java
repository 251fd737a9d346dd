/*
 * States the game switches between, one at a time, through setGameMode.
 */
package com.prilanor.riverpiratesfree;

public enum GameMode {

	//Game state
	GMODE_START,
	GMODE_GAME,
	GMODE_LEVELCHOOSER,
	GMODE_STATISTICS,
	GMODE_COMERCIAL,
	GMODE_MENU,
	GMODE_GAMEOVER,
	GMODE_HOWTOPLAY,
	GMODE_SPLASHSCREEN,
	GMODE_END
	
}
