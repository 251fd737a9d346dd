package com.prilanor.engine;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Text in a font from the assets: "Font" is assets/Font.ttf.
 */
public final class BitmapFont {
	/** Height of the text in the game's 800 x 480 units. */
	private static final float SIZE = 22.0f;

	/**
	 * Font.drawString overwrites this paint's filter, alpha and blend mode on every call. White
	 * lets the tint show unchanged.
	 */
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private BitmapFont(Typeface typeface) {
		paint.setColor(Color.WHITE);
		paint.setTypeface(typeface);
		paint.setTextSize(SIZE);
	}

	public static BitmapFont load(Game game, AssetLoader assets, String name) {
		return new BitmapFont(Typeface.createFromAsset(assets.manager, name + ".ttf"));
	}
}
