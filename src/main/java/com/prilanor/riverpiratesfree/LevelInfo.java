package com.prilanor.riverpiratesfree;

import com.prilanor.engine.Texture;

/**
 * Level metadata; new levels start locked and not completed.
 */
public final class LevelInfo {
	public String title;
	public String subtitle;
	public int[][] tiles;				//Tile map
	public Path path;
	public Texture preview;
	public boolean locked;
	public boolean completed;
	
	public int waves;
	public int highScore;
	public String imagePath;
	public LevelInfo(Path path, int[][] tiles, String title, String description, String imagePath) {
		this.path = path;
		this.tiles = tiles;
		this.title = title;
		this.subtitle = description;
		this.locked = true;
		this.completed = false;
		this.imagePath = imagePath;
	}
}
