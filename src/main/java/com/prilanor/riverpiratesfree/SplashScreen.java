/*
 * Shows full-screen slides, advancing on each touch release and fading slide 0 out over slide 1. A
 * release sets fade to 1, which decays by 2 per second to 0, so draw's tinted copy of frames[0]
 * over slide 1 gives a half-second cross-fade. Releasing on the last slide or hitting exit
 * switches to the menu.
 */
package com.prilanor.riverpiratesfree;

import com.prilanor.engine.Animation;
import com.prilanor.engine.AssetLoader;
import com.prilanor.engine.Color;
import com.prilanor.engine.Font;
import com.prilanor.engine.Screen;
import com.prilanor.engine.Texture;
import com.prilanor.engine.Vector2;

public final class SplashScreen extends Screen {
	Texture[] frames;
	
	int slide;
	private int slideCount;
	AssetLoader assets;
	float fade;
	private Color fadeColor = new Color();

	private RiverPiratesFree game;
	private Font font;

	public SplashScreen(RiverPiratesFree game) {
		this.game = game;
		this.font = RiverPiratesFree.font;

		this.slideCount = 2;
		fade = 0F;
		slide = 0;
	}

	@Override
	public final void update(float deltaTime) {


		if(fade > 0) {
			fade -= deltaTime*2;
		}
		if(fade < 0) {
			fade = 0;
		}
		// A release is detected as down on the previous frame and up on the current one.
		if (game.previousTouch.isDown()) {
			if (!game.currentTouch.isDown()) {
				slide++;
				fade = 1F;

				if (slide > slideCount-1) {
					// slide is left at 1, the last index, so draw stays in range after the switch.
					slide = 1;
					fade = 0F;
					game.setGameMode(GameMode.GMODE_MENU);
				}
			}
		}
		if (game.isExitButtonHit() ) {
			fade = 0F;
			game.setGameMode(GameMode.GMODE_MENU);
		}
	}
	
	@Override
	public final void load(AssetLoader assetLoader) {
		this.assets = assetLoader;
		frames = new Texture[this.slideCount];
	}

	@Override
	public final void draw(Color tint) {
		font.begin();

		font.draw(frames[slide], Vector2.ZERO, tint);
		
		// fadeColor is derived from tint and fade, so the overlay vanishes as fade reaches 0.
		Animation.clampScale(tint,this.fadeColor,fade);
		if(slide == 1) {
			font.draw(frames[0], Vector2.ZERO, this.fadeColor);
		}
		font.end();
	}
}
