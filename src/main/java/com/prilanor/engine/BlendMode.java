package com.prilanor.engine;

/** How a drawing is combined with what is already on the frame. */
public enum BlendMode {
	/** Over what is there, by the drawing's alpha. */
	Normal,
	/** Added to what is there: glowing explosions. */
	Additive
}
