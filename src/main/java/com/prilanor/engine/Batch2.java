package com.prilanor.engine;

/**
 * An RGBA colour with channels from 0 to 1, used to tint and fade what is drawn. Colours are
 * premultiplied: a fade to half keeps all four channels at 0.5.
 */
public final class Batch2 {
	public static final Batch2 WHITE = new Batch2(1.0f, 1.0f, 1.0f, 1.0f);
	public static final Batch2 BLACK = new Batch2(0.0f, 0.0f, 0.0f, 1.0f);

	public float red;
	public float green;
	public float blue;
	public float alpha;

	public Batch2() {
		this(1.0f, 1.0f, 1.0f, 1.0f);
	}

	public Batch2(float red, float green, float blue, float alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}

	public Batch2(Batch2 color) {
		this(color.red, color.green, color.blue, color.alpha);
	}
}
