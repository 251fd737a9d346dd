/*
 * Holds one level's map, path, preview and progress; locked and completed drive the lock overlay
 * and the New Game / Resume buttons in LevelChooserScreen.
 */
package com.prilanor.riverpiratesfree;

import com.prilanor.engine.Texture;

/**
 * Level metadata; new levels start locked and not completed.
 */
public final class LevelInfo {
	public String mapPath;
	public String thumbnailPath;
	public int[][] tiles;				//Tile map
	public Path path;
	public Texture preview;
	public boolean locked;
	public boolean completed;
	
	public int waves;
	public int highScore;
	/**
	 * Save name that resuming passes to GameScreen.loadGame.
	 */
	public String saveName;
	public LevelInfo(Path path, int[][] tiles, String mapPath, String thumbnailPath, String saveName) {
		this.path = path;
		this.tiles = tiles;
		this.mapPath = mapPath;
		this.thumbnailPath = thumbnailPath;
		this.locked = true;
		this.completed = false;
		this.saveName = saveName;
	}
}
