/*
 * Float helpers: clamp gives min below the range, max above it, and the value itself in between.
 */
package com.prilanor.engine;

public final class MathUtils {
	private MathUtils() {
	}

	public static float clamp(float value, float min, float max) {
		return value < min ? min : (value > max ? max : value);
	}

	public static float min(float a, float b) {
		return a < b ? a : b;
	}

	public static float max(float a, float b) {
		return a > b ? a : b;
	}
}
