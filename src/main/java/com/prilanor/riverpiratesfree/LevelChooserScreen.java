/*
 * Shows the levels as a horizontal strip of preview images that the player drags, and shows the
 * centred level's waves, high score and number with a New Game / Resume panel. Each update turns a
 * drag into scrollVelocity. After release the velocity coasts toward zero, then snapping pulls the
 * level whose hit rectangle contains centreProbe into line with menuCenter. scrollOffset stays
 * between maxScroll and 0, and every rectangle is rebuilt from its index plus scrollOffset each
 * frame. load must run before showLevelInfo, which reads the buttonPanel items 0 and 1 that load
 * adds.
 */
package com.prilanor.riverpiratesfree;

import com.prilanor.engine.AssetLoader;
import com.prilanor.engine.Color;
import com.prilanor.engine.Font;
import com.prilanor.engine.Rectangle;
import com.prilanor.engine.Screen;
import com.prilanor.engine.Texture;
import com.prilanor.engine.Vector2;

public final class LevelChooserScreen extends Screen {
	//Screen to choose level and provide information about the chosen one
	Texture frameTexture;
	Texture lockTexture;
	
	Vector2 levelFrameSize;
	
	/**
	 * Pixels added to scrollOffset per update; its sign gives the scroll direction.
	 */
	private float scrollVelocity;
	/**
	 * Horizontal shift of every level rectangle, kept between maxScroll and 0 by update.
	 */
	float scrollOffset;
	
	/**
	 * Set while the finger moves; the first still frame after that clears it without touching the
	 * velocity, so a brief pause keeps momentum.
	 */
	private boolean waitingRelease = true;
	
	/**
	 * Most negative scrollOffset, reached when the last level sits at menuCenter.
	 */
	private int maxScroll;
	/**
	 * Once set after release, the velocity follows the centred level's offset; only a new drag
	 * clears it.
	 */
	private boolean snapping;
	private Rectangle[] levelBounds;
	private Rectangle[] levelHitBounds;
	private Rectangle[] frameBounds;
	private Rectangle[] lockBounds;
	private Rectangle centreProbe;
	private Vector2 menuCenter;
	
	private Vector2 newGamePos;
	private Vector2 resumePos;
	
	Vector2 gap;

	private Vector2 highScoreLabelPos;
	private Vector2 wavesLabelPos;
	private Vector2 mapLabelPos;
	private String highScoreText;
	private String wavesText;
	private String mapText;
	
	MenuButtons buttonPanel;
	boolean buttonsActive;

	RiverPiratesFree game;
	private Font font;
	AssetLoader assets;
	
	public LevelChooserScreen(RiverPiratesFree game) {
		this.highScoreText = " ";
		this.wavesText = " ";
		this.mapText = " ";
		
		this.buttonsActive = false;
		this.game = game;
		this.font = RiverPiratesFree.font;
		
		this.levelBounds = new Rectangle[game.levelCount];
		this.levelHitBounds = new Rectangle[game.levelCount];
		this.frameBounds = new Rectangle[game.levelCount];
		this.lockBounds = new Rectangle[game.levelCount];
		
		this.menuCenter = new Vector2(249*game.scale.y, 150*game.scale.y);
		this.gap = new Vector2(30*game.scale.y, 0);
		
		this.highScoreLabelPos = new Vector2(300*game.scale.y, 75*game.scale.y);
		this.wavesLabelPos = new Vector2(300*game.scale.y, 45*game.scale.y );
		this.mapLabelPos = new Vector2(300*game.scale.y, 105*game.scale.y );
		int yPos = (int)menuCenter.y;
	
		// The frame size is picked by scale band and sets the step between levels, so it also
		// drives maxScroll and the hit rectangles.
		this.levelFrameSize = new Vector2(355, 213);
		if(game.scale.y > 1.5) {
			this.levelFrameSize.x = 800;
			this.levelFrameSize.y = 480;
		}
		else if(game.scale.y > 1.0F) {
			this.levelFrameSize.x = 533;
			this.levelFrameSize.y = 320;
		}
		
		int xPos;
		for(int i = 0; i < game.levelCount; i++) {
			// Levels sit left to right, one frame width plus gap apart, with the first at
			// menuCenter; update reuses this formula with scrollOffset added.
			xPos = (int)menuCenter.x + ((int)gap.x+(int)levelFrameSize.x)*i;
			
			levelBounds[i] = new Rectangle(xPos, yPos, 512, 256);
			levelHitBounds[i] = new Rectangle(xPos, yPos, (int)levelFrameSize.x, (int)levelFrameSize.y);
			lockBounds[i] = new Rectangle(xPos, yPos, 512, 256);
			if(game.scale.y > 1.5F) {
				lockBounds[i].width = 1024;
				lockBounds[i].height = 512;
			}else if(game.scale.y > 1.0F) {
				lockBounds[i].width = 1024;
				lockBounds[i].height = 512;
			}
			if(game.scale.y > 1.5F) {
				// The frame starts 16 scaled pixels up and left of the preview so that it
				// surrounds it.
				frameBounds[i] = new Rectangle(xPos -  (int) (16*game.scale.y), yPos -  (int) (16*game.scale.y), 1024, 1024);
			}else if(game.scale.y > 1.0F) {
				frameBounds[i] = new Rectangle(xPos -  (int) (16*game.scale.y), yPos -  (int) (16*game.scale.y), 1024, 512);
			}else{
				frameBounds[i] = new Rectangle(xPos -  (int) (16*game.scale.y), yPos -  (int) (16*game.scale.y), 512, 256);
			}
		}
		
		this.scrollVelocity = 0;
		this.snapping = false;
		// centreProbe is a 1x1 probe at the screen centre used to find the centred level.
		centreProbe = new Rectangle((int)(400* game.scale.y),(int)(240* game.scale.y) ,1,1);
		// At the higher scale bands the probe uses fixed coordinates instead of the scaled ones.
		if(game.scale.y > 1.5) {
			centreProbe.x = 960;
			centreProbe.y = 540;
		}
		else if(game.scale.y > 1.0F) {
			centreProbe.x = 512;
			centreProbe.y = 360;
		}
		this.buttonPanel = new MenuButtons(game,2);
		// At scale 1.0 the step is 355 + 30 = 385, so three levels give maxScroll -770; it is
		// negative because moving toward later levels shifts the strip left.
		this.maxScroll = ((int)levelFrameSize.x+(int)gap.x)*(game.levelCount-1);
		this.maxScroll = -this.maxScroll;
	}
	
	/**
	 * Returns how far the centred level is from menuCenter, or -99 when no hit rectangle contains
	 * the probe. As a side effect it shows that level's info and makes it game.currentLevel, and
	 * the first matching index wins. buttonsActive is cleared when no level is centred, set for an
	 * unlocked level and left unchanged for a locked one.
	 */
	private float centredLevelOffset() {
		float xOffset = -99;
		int selectedLevel = -1;
		for(int i = 0; i < game.levelCount; i++) {
			if(levelHitBounds[i].intersects(centreProbe)) {
				selectedLevel = i;
				break;
			}
		}
		if(selectedLevel != -1){
			// Example at scale 1.0: a level at x 300 with menuCenter.x 249 gives -51, which update
			// scales by 0.2 to a velocity of about -10.
			xOffset = (int) (menuCenter.x-levelBounds[selectedLevel].x);
			showLevelInfo(selectedLevel);
			game.currentLevel = selectedLevel;
			// The panel opens for levels that are not locked.
			if(!game.levels[selectedLevel].locked){
				buttonsActive = true;
			}
		}else{
			buttonsActive = false;
		}
		return xOffset;
	}
	
	
	@Override
	public final void update(float deltaTime) {
		// While the panel is open it is updated first; once an item is selected, scrolling and the
		// exit check are skipped until the panel settles and acts.
		if(buttonsActive) {
			buttonPanel.update(deltaTime);
			if(buttonPanel.selectedIndex != -1) {
				if(buttonPanel.settled) {
					switch (buttonPanel.selectedIndex) {
						case 0:
							//New Game Start
							this.game.gameScreen.resetGame();
							this.game.setGameMode(GameMode.GMODE_GAME);
							this.game.gameScreen.loadLevel(this.game.levels[this.game.currentLevel]);
							this.buttonPanel.reset();
							// Clearing buttonsActive keeps this branch from running again on the
							// next frame.
							buttonsActive = false;
						break;
						case 1:
							//Continue Level
							this.game.gameScreen.resetGame();
							// Resume loads the save named by the level's saveName instead of the
							// level's fresh layout.
							game.gameScreen.loadGame(game.levels[game.currentLevel].saveName);
							this.game.setGameMode(GameMode.GMODE_GAME);
							this.buttonPanel.reset();
							buttonsActive = false;
						break;
						default: break;
					}
				}
				return;
			}
		}
		
		if( game.isExitButtonHit() ) {
			this.game.setGameMode(GameMode.GMODE_MENU);
		}
		// Both touches down means a drag is in progress; anything else is treated as released.
		if( game.previousTouch.isDown() && game.currentTouch.isDown() ) {
			Vector2 movement = game.getTouchMovement();
			// Any horizontal movement hides the panel until the strip snaps again.
			if(movement.x != 0) {
				waitingRelease = true;
				buttonsActive = false;
			}
			// With waitingRelease clear, a still finger sets the velocity to zero; otherwise the
			// velocity is movement.x * 110 * deltaTime, so 12 pixels at 1/60 s gives 22 pixels per
			// frame.
			if(movement.x == 0 && waitingRelease) {
				waitingRelease = false;
			}else{
				scrollVelocity = movement.x*110*deltaTime;
			}
			snapping = false;
		} else {
			// After release a negative velocity coasts toward zero by 100 per second; at 60 frames
			// per second a velocity of -50 takes about 18 frames to reach -20.
			if(scrollVelocity < 0) {
				// Once the coast slows below 20 in magnitude, the coast switches to snapping
				// towards the centred level.
				if( scrollVelocity > -20) {
					snapping = true;
				}
				if(!snapping) {
					scrollVelocity += 100* deltaTime;
					if(scrollVelocity > 0) {
						scrollVelocity = 0;
					}
				}else{
					float xOffset = centredLevelOffset();
					if(xOffset != -99) {
						scrollVelocity = xOffset*0.2F;
					}else{
						// When no level is centred, the strip keeps drifting 15 pixels per frame
						// in the same direction until one is.
						scrollVelocity = -15F;
					}
				}
			} else if (scrollVelocity > 0) {
				if( scrollVelocity < 20) {
					snapping = true;
				}
				if(!snapping) {
					scrollVelocity -= 100* deltaTime;
					if(scrollVelocity < 0) {
						scrollVelocity = 0;
					}
				}else{
					//Get level who rectangle is in the center of the screen
					float xOffset = centredLevelOffset();
					if(xOffset != -99) {
						scrollVelocity = xOffset*0.2F;
					}else{
						scrollVelocity = 15F;
					}
				}
			} else if (!snapping) {
				scrollVelocity = -15F;
			}
		}
		scrollOffset += scrollVelocity;
		// Past either end the offset is clamped, and that end level is shown and made current.
		if(scrollOffset > 0) {
			//Snap to first level
			scrollOffset = 0;
			showLevelInfo(0);
			if(!game.levels[0].locked){
				buttonsActive = true;
			}
			game.currentLevel = 0;
		}
		else if(scrollOffset < maxScroll) {
			//Fixed at last level
			scrollOffset = maxScroll;
			showLevelInfo(game.levelCount-1);
			if(!game.levels[game.levelCount-1].locked){
				buttonsActive = true;
			}
			game.currentLevel = game.levelCount-1;
		}
		// Positions are rebuilt from the index each frame rather than shifted, so rounding of
		// scrollOffset does not accumulate.
		for(int i = 0; i < game.levelCount; i++) {
			levelBounds[i].x = (int)menuCenter.x + ((int)gap.x+(int)levelFrameSize.x)*i;
			levelBounds[i].x += (int)scrollOffset;
			levelHitBounds[i].x = levelBounds[i].x;
			lockBounds[i].x = levelBounds[i].x;
			frameBounds[i].x = (int)menuCenter.x + ((int)gap.x+(int)levelFrameSize.x)*i-(int)(16*game.scale.y);
			frameBounds[i].x += (int)scrollOffset;
		}
	}

	@Override
	public final void draw(Color tint) {
		// Draw order matters: the background, then the labels, then each preview with its lock
		// overlay and frame on top, and the panel last so it covers the strip.
		font.begin();
		font.draw(game.standardBackImage, Vector2.ZERO, tint);
		font.drawText(game.normalFont,"Waves: "+wavesText, wavesLabelPos, tint);
		font.drawText(game.normalFont,"HighScore: "+highScoreText, highScoreLabelPos, tint);
		font.drawText(game.normalFont,"Map: "+mapText, mapLabelPos, tint);
		for(int i = 0; i < game.levelCount; i++) {
			font.draw(game.levels[i].preview, levelBounds[i], tint);
			if(game.levels[i].locked) {
				font.draw(lockTexture, lockBounds[i], tint);
			}
			font.draw( frameTexture, frameBounds[i], tint);
		}
		if(buttonsActive) {
			buttonPanel.draw(tint);
		}
		font.end();
	}
	
	@Override
	public final void load(AssetLoader assetLoader) {
		assets = assetLoader;
		
		// newGamePos.x and resumePos.x are the two x positions that showLevelInfo gives the New
		// Game button; Resume is item 1 at a fixed x of 400.
		newGamePos = new Vector2(200, 370);
		resumePos = new Vector2(300, 370);
		buttonPanel.addItem(0, newGamePos, assetLoader.loadTexture("gfx/menu/buttons/buttonNewGame"), 1.7f);
		buttonPanel.addItem(1, new Vector2(400, 370), assetLoader.loadTexture("gfx/menu/buttons/buttonResume"), 1.7f);
	}
	
	/**
	 * Copies the level's high score and waves into the labels and shows the map number one-based,
	 * so levelId 0 shows 1. For a level not yet completed, Resume is disabled and New Game moves
	 * to resumePos.x; for a completed one, New Game returns to newGamePos.x and Resume is enabled.
	 * The panel is reset only when it is not active, so an open panel keeps its state.
	 */
	public final void showLevelInfo(int levelId) {
		this.highScoreText = Integer.toString(game.levels[levelId].highScore);
		this.wavesText = Integer.toString(game.levels[levelId].waves);
		this.mapText = Integer.toString(levelId+1);
		if(!buttonsActive) buttonPanel.reset();
		if(!game.levels[levelId].completed) {
			buttonPanel.items[0].bounds.x = (int)resumePos.x;
			buttonPanel.items[1].disabled = true;
		}else{
			buttonPanel.items[0].bounds.x = (int)newGamePos.x;
			buttonPanel.items[1].disabled = false;
		}
	}
}
