package com.prilanor.riverpiratesfree;

import com.prilanor.engine.Animation;
import com.prilanor.engine.Texture;
import com.prilanor.engine.Vector2;

/**
 * Enemy template: index is starting health, width the speed factor, lane the weapon type.
 */
public final class LevelData {
	public Texture region;
	public Path path;
	public Waypoint[] waypoints;
	
	public int index;						//Starting health (damage points)
	public float width;
	public float difficulty;
	
	public int lane;	
	public Animation sprite;
	public int layer;
	
	public LevelData (int layer, int index, float difficulty, float width, Animation sprite, Texture region, int lane, Waypoint[] waypoints) {
		this.index = index;
		this.width = width;
		this.sprite = sprite;
		this.lane = lane;
		this.difficulty = difficulty;

		this.region = region;
		// The Vector2 built here is discarded; only sprite's non-null value matters for this line.
		new Vector2(sprite.currentFrame().width/2,sprite.currentFrame().height/2);
		this.waypoints = waypoints;
		
		this.layer = layer;
	}
}
