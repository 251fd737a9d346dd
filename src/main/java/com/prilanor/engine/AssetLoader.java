/*
 * Turns an asset path into a Texture by opening the path plus ".png" and decoding it, and lets a
 * texture drop its bitmap and later decode it again from the path it keeps.
 */
package com.prilanor.engine;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads textures from the app's assets: "gfx/level01" is the file assets/gfx/level01.png.
 */
public final class AssetLoader {
	final AssetManager manager;

	AssetLoader(AssetManager manager) {
		this.manager = manager;
	}

	public Texture loadTexture(String path) {
		return new Texture(path, decode(path));
	}

	/** Frees the pixels; the texture draws nothing until reloadTexture. */
	public void releaseTexture(Texture texture) {
		// The null check makes a second release do nothing instead of recycling the same bitmap
		// twice.
		if (texture.bitmap != null) {
			texture.bitmap.recycle();
			texture.bitmap = null;
		}
	}

	public void reloadTexture(Texture texture) {
		// Decodes only when the bitmap was released, so reloading a loaded texture keeps its
		// bitmap.
		if (texture.bitmap == null) {
			texture.bitmap = decode(texture.path);
		}
	}

	private Bitmap decode(String path) {
		try (InputStream in = manager.open(path + ".png")) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				throw new IllegalStateException("not an image: " + path);
			}
			return bitmap;
		} catch (IOException e) {
			throw new IllegalStateException("missing texture: " + path, e);
		}
	}
}
