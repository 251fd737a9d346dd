package com.prilanor.engine;

/**
 * An RGBA colour with channels from 0 to 1, used to tint and fade what is drawn. Colours are
 * premultiplied: a fade to half keeps all four channels at 0.5.
 */
public final class Color {
	/**
	 * These are shared instances: writing to their channels changes every use.
	 */
	public static final Color WHITE = new Color(1.0f, 1.0f, 1.0f, 1.0f);
	public static final Color BLACK = new Color(0.0f, 0.0f, 0.0f, 1.0f);

	public float red;
	public float green;
	public float blue;
	public float alpha;

	/**
	 * Opaque white, which draws a texture unchanged.
	 */
	public Color() {
		this(1.0f, 1.0f, 1.0f, 1.0f);
	}

	public Color(float red, float green, float blue, float alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}

	public Color(Color color) {
		this(color.red, color.green, color.blue, color.alpha);
	}
}
