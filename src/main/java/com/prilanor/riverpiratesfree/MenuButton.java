package com.prilanor.riverpiratesfree;

import com.prilanor.engine.Rectangle;
import com.prilanor.engine.Texture;

public final class MenuButton {
	public boolean disabled;
	public Texture[] frames;
	public int frameCount;

	public float visibility;
	public float span;
	public float animTime;

	/**
	 * animTime >= animLength means idle; picking is refused until then.
	 */
	public float animLength; // 0 < animTime < animLength : animating
	public float animSpeed;

	/**
	 * Width and height come from the first frame.
	 */
	public Rectangle bounds = new Rectangle(); // for screen space rendering
												// & touch picking
	public int frame; // current frame#
}
