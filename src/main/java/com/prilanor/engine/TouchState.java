package com.prilanor.engine;

/**
 * The touch screen in one frame: whether it is touched, and where each pointer is in the game's
 * units. A position stays at its last value after the finger is lifted.
 */
public final class TouchState {
	static final int POINTERS = 4;

	private final Vector2[] positions = new Vector2[POINTERS];
	boolean down;

	TouchState() {
		for (int i = 0; i < POINTERS; i++) {
			positions[i] = new Vector2();
		}
	}

	public boolean isDown() {
		return down;
	}

	/**
	 * pointer runs from 0 to 3. The vector returned is this state's own, and set overwrites it.
	 */
	public Vector2 getTouch(int pointer) {
		return positions[pointer];
	}

	void set(TouchState other) {
		down = other.down;
		for (int i = 0; i < POINTERS; i++) {
			positions[i].x = other.positions[i].x;
			positions[i].y = other.positions[i].y;
		}
	}
}
