package com.prilanor.riverpiratesfree;

import com.prilanor.engine.Animation;

/**
 * A kind of shot: its sprite, speed, homing flag, spin rate, smoke trail and mode (see
 * ShipNavigator); halveIfShielded compares Waypoint instances by reference.
 */
public final class Waypoint {
	public Animation image;
	public Animation trail;

	public float speed;
	public float turnRate;
	public float mode;
	public boolean homing;

	public Waypoint(Animation image, float speed, boolean homing, float turnRate, Animation trail, float mode) {
		this.speed = speed;
		this.image = image;
		this.turnRate = turnRate;
		this.trail = trail;
		this.homing = homing;
		this.mode = mode;
	}
}
