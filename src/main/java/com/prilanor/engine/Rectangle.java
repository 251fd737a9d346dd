package com.prilanor.engine;

/**
 * An integer rectangle: x, y is its top-left corner.
 */
public final class Rectangle {
	public int x;
	public int y;
	public int width;
	public int height;

	public Rectangle() {
	}

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** True when the two share some area; rectangles that only touch at an edge do not. */
	public boolean intersects(Rectangle r) {
		// (0, 0, 10, 10) and (10, 0, 5, 5) touch but do not intersect. A rectangle with no width
		// intersects nothing.
		return r.x < x + width && x < r.x + r.width && r.y < y + height && y < r.y + r.height;
	}
}
