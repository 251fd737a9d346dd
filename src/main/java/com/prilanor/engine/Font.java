package com.prilanor.engine;

import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The shared drawing surface: draws textures and text onto the Canvas of the game's 800 x 480
 * frame. The Color of each call tints and fades what it draws.
 */
public final class Font {
	/**
	 * Canvas.rotate takes degrees: a rotation of PI/2 radians turns 90.
	 */
	private static final float DEGREES = (float) (180.0 / Math.PI);

	private final Canvas canvas;
	/**
	 * One paint serves all texture draws. tint and setBlendMode reset it before each draw.
	 */
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final PorterDuffXfermode additive = new PorterDuffXfermode(PorterDuff.Mode.ADD);
	private final Rect source = new Rect();
	private final RectF target = new RectF();
	/** The last tint that needed a colour filter, and its filter. */
	private final Color filterColor = new Color(0.0f, 0.0f, 0.0f, 0.0f);
	private ColorMatrixColorFilter filter;

	Font(Canvas canvas) {
		this.canvas = canvas;
	}

	public void begin() {
		setBlendMode(BlendMode.Normal);
	}

	public void begin(BlendMode mode) {
		setBlendMode(mode);
	}

	public void end() {
		setBlendMode(BlendMode.Normal);
	}

	/** Ends a run of drawing in another blend mode: what follows is drawn normally. */
	public void flush() {
		setBlendMode(BlendMode.Normal);
	}

	public void setBlendMode(BlendMode mode) {
		// A null transfer mode draws normally over what is there.
		paint.setXfermode(mode == BlendMode.Additive ? additive : null);
	}

	/** Draws the texture with its top-left corner at the position. */
	public void draw(Texture texture, Vector2 position, Color color) {
		if (tint(color)) {
			target.set(position.x, position.y, position.x + texture.width, position.y + texture.height);
			drawBitmap(texture, null);
		}
	}

	/** Stretches the texture into the rectangle. */
	public void draw(Texture texture, Rectangle rect, Color color) {
		if (tint(color)) {
			target.set(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);
			drawBitmap(texture, null);
		}
	}

	/**
	 * Draws the part src of the texture (all of it when null) at the rectangle's size, turned by
	 * rotation radians about origin, with the origin at the rectangle's x, y.
	 */
	public void draw(Texture texture, Rectangle rect, Rectangle src, Color color, float rotation, Vector2 origin, int effects) {
		if (tint(color)) {
			canvas.save();
			canvas.translate(rect.x, rect.y);
			canvas.rotate(rotation * DEGREES);
			// Setting the target at minus the origin puts the origin on the rectangle's corner.
			// With origin 16, 16 and a 32 x 32 rectangle, it turns about its centre.
			target.set(-origin.x, -origin.y, rect.width - origin.x, rect.height - origin.y);
			drawBitmap(texture, src);
			canvas.restore();
		}
	}

	/**
	 * Draws the part src of the texture (all of it when null) enlarged by scale and turned by
	 * rotation radians about origin, with the origin at the position.
	 */
	public void draw(Texture texture, Vector2 position, Rectangle src, Color color, float rotation, Vector2 origin, float scale, int effects) {
		if (tint(color)) {
			canvas.save();
			canvas.translate(position.x, position.y);
			canvas.rotate(rotation * DEGREES);
			canvas.scale(scale, scale);
			// The unscaled size comes from the part drawn, and the canvas scale enlarges it.
			int width = src == null ? texture.width : src.width;
			int height = src == null ? texture.height : src.height;
			target.set(-origin.x, -origin.y, width - origin.x, height - origin.y);
			drawBitmap(texture, src);
			canvas.restore();
		}
	}

	/** Writes the text with the top-left corner of its first line at the position. */
	public void drawText(BitmapFont font, String text, Vector2 position, Color color) {
		drawString(font, text, position, color, 0.0f, Vector2.ZERO, 1.0f, 0);
	}

	public void drawString(BitmapFont font, String text, Vector2 position, Color color, float rotation, Vector2 origin, float scale, int effects) {
		if (!tint(color)) {
			return;
		}
		Paint textPaint = font.paint;
		// The font keeps its own paint, so the tint and blend mode are copied over from the shared
		// one.
		textPaint.setColorFilter(paint.getColorFilter());
		textPaint.setAlpha(paint.getAlpha());
		textPaint.setXfermode(paint.getXfermode());
		canvas.save();
		canvas.translate(position.x, position.y);
		canvas.rotate(rotation * DEGREES);
		canvas.scale(scale, scale);
		// ascent is negative, so subtracting it moves the baseline down until the top of the text
		// sits at the position.
		canvas.drawText(text, -origin.x, -origin.y - textPaint.ascent(), textPaint);
		canvas.restore();
	}

	private void drawBitmap(Texture texture, Rectangle src) {
		if (texture.bitmap == null) {
			return; // released: nothing to draw until it is reloaded
		}
		if (src == null) {
			canvas.drawBitmap(texture.bitmap, null, target, paint);
		} else {
			source.set(src.x, src.y, src.x + src.width, src.y + src.height);
			canvas.drawBitmap(texture.bitmap, source, target, paint);
		}
	}

	/**
	 * Sets the paint to multiply by the (premultiplied) colour; false when it is fully transparent.
	 */
	private boolean tint(Color color) {
		if (color.alpha <= 0.0f) {
			return false;
		}
		float a = color.alpha;
		if (color.red == a && color.green == a && color.blue == a) {
			// a plain fade: only the alpha changes
			paint.setColorFilter(null);
			// Alpha above 1 is capped: 0.5 gives 128, and 1.5 gives 255.
			paint.setAlpha(Math.round(Math.min(a, 1.0f) * 255));
			return true;
		}
		// The filter carries the alpha, so the paint's own alpha stays full.
		paint.setAlpha(255);
		// The filter is rebuilt only when the tint differs from the last one that needed a filter.
		if (color.red != filterColor.red || color.green != filterColor.green || color.blue != filterColor.blue || a != filterColor.alpha) {
			filterColor.red = color.red;
			filterColor.green = color.green;
			filterColor.blue = color.blue;
			filterColor.alpha = a;
			// RGB is divided by alpha to undo the premultiplying. The tint 0.25, 0, 0, 0.5 scales
			// red by 0.5 and alpha by 0.5.
			filter = new ColorMatrixColorFilter(new ColorMatrix(new float[] {
					color.red / a, 0, 0, 0, 0,
					0, color.green / a, 0, 0, 0,
					0, 0, color.blue / a, 0, 0,
					0, 0, 0, Math.min(a, 1.0f), 0 }));
		}
		paint.setColorFilter(filter);
		return true;
	}
}
