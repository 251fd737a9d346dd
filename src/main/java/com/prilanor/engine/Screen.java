package com.prilanor.engine;

/**
 * One screen of the game: RiverPiratesFree loads it once, then updates and draws it every frame
 * while it is shown.
 */
public abstract class Screen {
	public abstract void update(float deltaTime);

	/**
	 * tint is a premultiplied Color, as Font's calls take it.
	 */
	public abstract void draw(Color tint);

	public abstract void load(AssetLoader assets);
}
