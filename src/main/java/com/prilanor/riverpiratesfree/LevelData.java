package com.prilanor.riverpiratesfree;

import com.prilanor.engine.Animation;
import com.prilanor.engine.Texture;
import com.prilanor.engine.Vector2;

/**
 * Enemy template: starting health, speed, the money a kill pays and the lives an escape costs.
 */
public final class LevelData {
	public Texture slowTexture;
	public Path path;
	public Waypoint[] resistedShots;
	
	public int health;						//Starting health (damage points)
	public float speed;
	public float difficulty;
	
	public int reward;	
	public Animation sprite;
	public int livesTaken;
	
	public LevelData (int livesTaken, int health, float difficulty, float speed, Animation sprite, Texture slowTexture, int reward, Waypoint[] resistedShots) {
		this.health = health;
		this.speed = speed;
		this.sprite = sprite;
		this.reward = reward;
		this.difficulty = difficulty;

		this.slowTexture = slowTexture;
		// The Vector2 built here is discarded; only sprite's non-null value matters for this line.
		new Vector2(sprite.currentFrame().width/2,sprite.currentFrame().height/2);
		this.resistedShots = resistedShots;
		
		this.livesTaken = livesTaken;
	}
}
