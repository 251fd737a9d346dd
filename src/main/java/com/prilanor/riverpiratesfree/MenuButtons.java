/*
 * Keeps a fixed set of tappable buttons that fade in one after another and play a grow-and-fade
 * animation when pressed. Slots are filled with addItem or addToggleItem. Each frame, update picks
 * up a fresh tap, advances the button's frame and runs the animations, and draw renders the
 * buttons. A caller reads selectedIndex and settled to act on a pick once its animation has
 * finished.
 */
package com.prilanor.riverpiratesfree;

import com.prilanor.engine.Color;
import com.prilanor.engine.Game;
import com.prilanor.engine.MathUtils;
import com.prilanor.engine.Texture;
import com.prilanor.engine.Vector2;

public final class MenuButtons {
	public MenuButtons(Game engine, int numItems) {
		itemCount = numItems;
		this.engine = engine;
		items = new MenuButton[itemCount];

		for (int i = 0; i < itemCount; i++) {
			items[i] = new MenuButton();
			items[i].visibility = 0;
		}
		elapsed = 0;
		selectedIndex = -1;
	}

	/**
	 * Setting animTime equal to animLength leaves the item idle so it can be picked at once;
	 * bounds take the size of frames[0], which must exist.
	 */
	private void setupItem(int idx, Vector2 pos, int frame_count, Texture[] frames, float anim_length, float anim_span) {

		// init general stuff:
		items[idx].frames = frames;
		items[idx].frameCount = frame_count;
		items[idx].animTime = items[idx].animLength = anim_length;
		items[idx].disabled = false;
		items[idx].bounds.x = (int) pos.x; //position;
		items[idx].bounds.y = (int) pos.y;
		items[idx].bounds.width = items[idx].frames[0].width; //dimensions
		items[idx].bounds.height = items[idx].frames[0].height;

		// init anim related:
		items[idx].animSpeed = anim_length;
		items[idx].span = anim_span;
	}

	public final void reset() {
		pressed = false;
		elapsed = 0.0f;

		for (int i = 0; i < itemCount; ++i) {
			items[i].visibility = 0;
			// animTime back at animLength stops any press animation, and zero visibility with
			// elapsed at zero restarts the fade-in.
			items[i].animTime = items[i].animLength;
		}
		selectedIndex = -1;
	}

	public final void update(float tpf) {
		settled = true;

		// check for touch events

		if (engine.currentTouch.isDown() && !engine.previousTouch.isDown()) {
			int mx = (int) engine.currentTouch.getTouch(0).x;
			int my = (int) engine.currentTouch.getTouch(0).y;
			if (mx != -1) {
				if (selectedIndex == -1) {
					for (int i = 0; i < itemCount; ++i) {
						if (!items[i].disabled) {
							if ((mx >= items[i].bounds.x) && (my >= items[i].bounds.y) && (mx <= items[i].bounds.x + items[i].bounds.width) && (my <= items[i].bounds.y + items[i].bounds.height)) {
								// still animating? then it can't be picked
								if (items[i].animTime < items[i].animLength)
									continue;
								selectedIndex = i;
								// launch frame change, check if its last frame
								// and overflow
								items[i].frame = items[i].frame + 1;
								// Wraps the frame: a two-frame toggle goes 0, 1, 0, and a
								// one-frame button stays at 0.
								items[i].frame = (items[i].frame > items[i].frameCount - 1) ? 0 : items[i].frame;
								// Starting animTime at 1 begins the press animation, which runs up
								// to animLength; with 1.7 for both length and speed that takes
								// about 0.41 s.
								items[i].animTime = 1;
								break;
							}
						}
					}
				}
			}
		}

		for (int i = 0; i < itemCount; ++i) {
			if (!items[i].disabled) {
				// buttons fade in one after another
				if (items[i].visibility < 1) {
					// Item i starts to show once elapsed passes i * 0.1 and is fully visible at i
					// * 0.1 + 1; for item 3 that is 0.3 and 1.3.
					items[i].visibility = elapsed - (i * 0.1f);
				}

				// elapsed advances by tpf once for each enabled item, so per frame it moves by tpf
				// times the enabled count.
				elapsed = elapsed + (tpf) * (0.5f * 2);
				// Capped at itemCount, which is high enough for every button, the last lagging by
				// (itemCount - 1) * 0.1, to reach full visibility.
				elapsed = MathUtils.clamp(elapsed, 0, itemCount);
				items[i].visibility = MathUtils.clamp(items[i].visibility, 0, 1);

				if (items[i].animTime < items[i].animLength) {
					settled = false;
					items[i].animTime = items[i].animTime + items[i].animSpeed * tpf;
				}
			}
		}
	}

	public final void addItem(int idx, Vector2 pos, Texture tex, float anim_span) {
		Texture[] frames = {tex};

		// Plain buttons always get one frame, an anim length and speed of 1.7 and a span of 1,
		// whatever anim_span is passed.
		setupItem(idx, pos, 1, frames, 1.7f * 1 /* anim len */ /* anim speed, equals to the anim len */, 1); // anim
																											// span
	}

	public final void addToggleItem(int idx, Vector2 pos, int frameCount, Texture[] textures, float anim_span) {
		// Toggles always get two frames, so textures needs at least two entries whatever
		// frameCount says.
		setupItem(idx, pos, 2, textures, 1.7f * 1, 1); // anim span
	}

	public final void draw(Color tint) {
		
			for (int i = 0; i < itemCount; ++i) {
				if (!items[i].disabled) {
					Color color = new Color(tint.red, tint.green, tint.blue, tint.alpha);
					if (items[i].visibility > 0) {

						// fade in: every channel takes the faded alpha
						color.alpha *= items[i].visibility;
						color.blue = color.alpha;
						color.green = color.alpha;
						color.red = color.alpha;

						// draw main button
						Game.font.draw(items[i].frames[items[i].frame], items[i].bounds, color);
						if (items[i].animTime < items[i].animLength) {

							// previous frame fades out while growing
							color.alpha = 1.0f - color.alpha * (1.0f / (items[i].animLength - 1)) * (items[i].animTime - 1);

							color.blue = color.alpha;
							color.green = color.alpha;
							color.red = color.alpha;
							
							// last frame
							int last_frame = (items[i].frame - 1 < 0) ? items[i].frameCount - 1 : items[i].frame - 1;

							// Offsets keep the scaled old frame centred on the button: scale is
							// animTime + span - 1, so a 100-wide button at scale 1.5 gives xc 25.
							float xc = ((items[i].bounds.width * (items[i].animTime + items[i].span - 1)) - items[i].bounds.width) / 2;
							float yc = ((items[i].bounds.height * (items[i].animTime + items[i].span - 1)) - items[i].bounds.height) / 2;

							Game.font.draw(items[i].frames[last_frame], new Vector2(items[i].bounds.x - xc,
									items[i].bounds.y - yc), null,
									color, 0 * (items[i].visibility), Vector2.ZERO,
							items[i].animTime + items[i].span - 1, 0);
						}
					}
				}
			}
		
	}

	public boolean settled;
	public int selectedIndex;
	public MenuButton[] items;
	private Game engine;

	private boolean pressed;
	private float elapsed;
	private int itemCount;
}
