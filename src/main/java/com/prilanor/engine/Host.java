package com.prilanor.engine;

/**
 * What a game built on Game provides; Game's frame loop and onCreate call it.
 */
public interface Host {
	/** Advances the game by deltaTime seconds. */
	void update(float deltaTime);

	/** Draws the current frame through Game.font. */
	void drawFrame();

	/**
	 * Called once from Game.onCreate, after buildRateDialog.
	 */
	void loadAssets(AssetLoader assets);

	void buildRateDialog();

	void showRateDialog();

	void exitGame();

	/** True on the frame the back key (or the game's own back button) is pressed. */
	boolean isExitButtonHit();
}
