package com.prilanor.engine;

import android.graphics.Bitmap;

/**
 * An image from the assets; AssetLoader can release its pixels and load them again.
 */
public final class Texture {
	public final int width;
	public final int height;
	final String path;
	Bitmap bitmap;

	Texture(String path, Bitmap bitmap) {
		this.path = path;
		this.bitmap = bitmap;
		// The size is read once and kept while AssetLoader has the pixels released.
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
	}
}
