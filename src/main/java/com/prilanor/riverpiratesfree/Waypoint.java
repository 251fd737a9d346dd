package com.prilanor.riverpiratesfree;

import com.prilanor.engine.Animation;

/**
 * Holds a sprite with its rotation, scale, flip state and depth; halveIfShielded compares Waypoint
 * instances by reference.
 */
public final class Waypoint {
	public Animation image;
	public Animation anchorPoint;

	public float rotation;
	public float scale;
	public float depth;
	public boolean flipped;

	public Waypoint(Animation image,float rotation2,boolean flipped,float scale2,Animation anchor ,float depth) {
		this.rotation = rotation2;
		this.image = image;
		this.scale = scale2;
		this.anchorPoint = anchor;
		this.flipped = flipped;
		this.depth = depth;
	}
}
