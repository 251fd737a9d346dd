package com.prilanor.engine;

/**
 * A 2D vector of floats; the static forms write into an out vector so per-frame code makes no garbage.
 */
public final class Vector2 {
	/**
	 * Shared and mutable: writing to it changes every use as a zero position or origin.
	 */
	public static final Vector2 ZERO = new Vector2();

	public float x;
	public float y;

	public Vector2() {
	}

	public Vector2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * out may be a or b, since each component is read before it is written.
	 */
	public static void addInto(Vector2 a, Vector2 b, Vector2 out) {
		out.x = a.x + b.x;
		out.y = a.y + b.y;
	}

	public static void subtractInto(Vector2 a, Vector2 b, Vector2 out) {
		out.x = a.x - b.x;
		out.y = a.y - b.y;
	}

	public static void multiplyInto(Vector2 v, float factor, Vector2 out) {
		out.x = v.x * factor;
		out.y = v.y * factor;
	}

	public void add(Vector2 v) {
		x += v.x;
		y += v.y;
	}

	public void subtract(Vector2 v) {
		x -= v.x;
		y -= v.y;
	}

	public void scale(float factor) {
		x *= factor;
		y *= factor;
	}

	/** Makes the vector one unit long; a zero vector stays zero. */
	public void normalize() {
		float length = length();
		if (length != 0.0f) {
			x /= length;
			y /= length;
		}
	}

	public float length() {
		return (float) Math.sqrt(lengthSquared());
	}

	public float lengthSquared() {
		return x * x + y * y;
	}
}
