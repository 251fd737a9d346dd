/*
 * Runs one level of a tower defence game: waves of enemy ships follow a route, and the player
 * builds, upgrades and sells towers on free tiles that aim at and shoot them. load must run first,
 * because it creates the towers, tower types, ship types, menus and particle pool that loadLevel,
 * startWave, update and draw all use. loadLevel then binds the tile grid, the map texture and the
 * route for each ship type. Each frame, update turns touch input into menu and selection actions
 * and then steps spawning, ship movement and tower fire, and draw renders the scene and HUD
 * through the shared font batch. The step code reaches this screen through pirate.game.gameScreen
 * and tower.game.gameScreen, so money, lives, selectedEnemy and the ship array are shared state.
 * saveGame and loadGame write and read that state as an XML file in app-private storage.
 */
package com.prilanor.riverpiratesfree;

import android.content.Context;
import android.util.Xml;

import com.prilanor.engine.Animation;
import com.prilanor.engine.AssetLoader;
import com.prilanor.engine.AudioClip;
import com.prilanor.engine.BlendMode;
import com.prilanor.engine.Color;
import com.prilanor.engine.Font;
import com.prilanor.engine.Rectangle;
import com.prilanor.engine.Screen;
import com.prilanor.engine.Texture;
import com.prilanor.engine.Vector2;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public final class GameScreen extends Screen
{
	/**
	 * Tile state read with [tileX][tileY] from level.tiles in loadLevel. When a tile is tapped, 0
	 * opens the build menu, 2 is ignored, and any other value flashes the stop sign. This file
	 * only reads it.
	 */
	public int[][] occupancyGrid;

	/**
	 * Pool of 50 explosion effects. spawnParticle fills it, the step loop in update advances it,
	 * and drawGame draws it additively. Every loop over it uses the literal 50.
	 */
	private PulseEffect[] particles;

	/**
	 * Background for the current level, loaded in loadLevel and drawn first in drawGame at the
	 * origin.
	 */
	Texture mapTexture;

	/**
	 * Five-button bar for choosing a tower type. It opens on a free tile and is created in load
	 * with the position-square texture.
	 */
	private ButtonBar buildMenu = null;
	/**
	 * Two-button bar for a placed tower: index 0 sells and index 1 upgrades.
	 */
	private ButtonBar upgradeMenu = null;
	private Texture sellIcon = null;
	private Texture upgradeIcon = null;
	private Texture noUpgradeIcon = null;
	private Texture maxUpgradeIcon = null;

	/**
	 * Positions for the game-over statistics text are all scaled by game.scale.y in load, unlike
	 * the unscaled HUD positions.
	 */
	private Vector2 highscoreLabelPos = null;
	private Vector2 highscoreValuePos = null;
	public Texture healthBarTexture = null;
	private Texture speedIconIdle = null;
	private Texture speedIconActive = null;
	private Texture heartIcon = null;
	private Texture moneyIcon = null;
	private Texture wavesIcon = null;
	private Texture speedReducerTexture = null;
	private Texture speedReducerBossTexture = null;
	private Texture pointerTexture = null;
	private Texture gameOverTexture = null;
	private Texture pauseTexture = null;

	private Texture stopTexture = null;
	/**
	 * Top-left corner of the stop sign, centred on the rejected tile when it is tapped.
	 */
	private Vector2 stopPosition = null;
	/**
	 * Fade time for the stop sign. A rejected tap sets it to 1, and each simulation step subtracts
	 * 2 * deltaTime, so it lasts about half a second, or half that under fast forward.
	 */
	private float stopFlashTime = 0.0f;

	/**
	 * Money given on load and on resetGame.
	 */
	private int startMoney = 300;
	/**
	 * Length of the towers array. load creates the towers with a loop bounded by the literal 50,
	 * so the two must stay equal.
	 */
	private int maxTowers = 50;
	private Texture positionCircleTexture = null;
	private Texture positionSquareTexture = null;

	private Animation enemy1Anim = null;
	private Animation enemy2Anim = null;
	private Animation enemy3Anim = null;
	private Animation enemy4Anim = null;
	private Animation enemy5Anim = null;
	private Animation enemy6Anim = null;
	private Animation enemy21Anim = null;
	private Animation enemy22Anim = null;
	private Animation smokeAnim = null;
	private Animation explosionAnim = null;

	private Animation revolverShotAnim = null;
	private Animation shotgunShotAnim = null;
	private Animation rocketShotAnim = null;
	private Animation electroShotAnim = null;
	private Animation slowShotAnim = null;

	private Vector2 spentValuePos = null;
	private Vector2 heartPos = null;
	private Vector2 moneyPos = null;
	private Vector2 wavesPos = null;
	private Vector2 nextWavePos = null;
	private Vector2 moneyShadowPos = null;
	private Vector2 wavesShadowPos = null;
	private Vector2 nextWaveShadowPos = null;
	private Vector2 heartShadowPos = null;
	private Rectangle speedButtonBounds = null;

	private Vector2 pauseTextPos = null;
	private Color flashColor = null;
	private Color shadowColor = new Color(Color.BLACK);

	/**
	 * -1 means no tower. While upgradeMenu is visible, update indexes towers with it, so it must
	 * then point at a placed tower.
	 */
	private int selectedTowerIndex = -1;
	/**
	 * Toggled by the speed button. It doubles the number of simulation steps per frame, and
	 * onEnemyRemoved clears it when a ship escapes.
	 */
	private boolean fastForward = false;
	public boolean paused = false;

	private TowerType revolverTowerType = null;
	private TowerType shotgunTowerType = null;
	private TowerType rocketTowerType = null;
	private TowerType electroTowerType = null;
	private TowerType slowTowerType = null;

	/**
	 * Computed once when lives run out and shown on the game-over screen.
	 */
	private int score;
	/**
	 * -1 unless the last score beat the level's stored highscore. draw shows "New Highscore" when
	 * it is 0 or more.
	 */
	private int previousHighscore;

	private Tower[] towers;
	private int money;
	private int spentMoney;
	private boolean gameOver;
	private int killedEnemies;
	private int lostEnemies;
	private int moneyBonus;
	private float gameTime;
	/**
	 * Ship type for each spawn, in spawn order. It has enemySlots entries, and the spawn index
	 * chosen from it is stored on each ship and saved.
	 */
	private LevelData[] spawnQueue;

	private Vector2 pointerPos = new Vector2();

	/**
	 * Size of the ship pool and number of spawns per wave. startWave copies it into enemySlots.
	 */
	private int maxEnemies = 10;
	/**
	 * Seconds of countdown before each wave begins to spawn.
	 */
	private float waveInterval = 5.0f;
	/**
	 * While above 0 the wave is waiting and only counts down. At 0 the wave is running and ships
	 * spawn and move.
	 */
	private float newWaveTimer = waveInterval;
	/**
	 * Ships of the current wave still to spawn. A new wave can start only once this is 0.
	 */
	private int remainingSpawns;
	/**
	 * Next position in spawnQueue. It rises by one with each spawn.
	 */
	private int spawnIndex = 0;
	/**
	 * Seconds between two spawns.
	 */
	private float spawnInterval = 1.0f;
	/**
	 * Counts down to the next spawn. startWave does not reset it.
	 */
	private float spawnCountdown = 0.0f;
	/**
	 * Public because ships that reach the route end subtract from it through
	 * game.gameScreen.lives. It can drop below 0, and the step loop clamps it to 0 on game over.
	 */
	public int lives = 10;
	public int wave = 1;
	private String moneyText;
	private String waveText;
	private String nextWaveText;
	private String livesText;
	/**
	 * Set true at the start of each running step and cleared if any ship is alive. The next step
	 * reads it to decide whether to start the following wave.
	 */
	private boolean waveCleared = false;
	/**
	 * Ship pool for the current wave. startWave replaces it with new Ship objects each wave, and a
	 * dead slot is reused for the next spawn.
	 */
	public Ship[] enemies;
	private Vector2 gameOverPos;

	/**
	 * Ship types built in load. Their route fields are filled in loadLevel, and startWave copies
	 * them into spawnQueue.
	 */
	private LevelData smallPirateType;
	private LevelData fastPirateType;
	private LevelData tankPirateType;
	private LevelData scoutPirateType;
	private LevelData bigPirateType;
	private LevelData armoredPirateType;
	private LevelData bossType1;
	private LevelData bossType2;

	/**
	 * Each wraps one AudioClip. Five are handed to the tower types in load, bossSound plays when a
	 * boss wave's countdown ends, and update ticks all six once per active frame.
	 */
	private IntervalTimer busterSound;
	private IntervalTimer maggieSound;
	private IntervalTimer joeSound;
	private IntervalTimer flintSound;
	private IntervalTimer hankSound;
	private IntervalTimer bossSound;

	private Vector2 killedLabelPos;
	private Vector2 timeLabelPos;
	private Vector2 waveLabelPos;
	private Vector2 missedLabelPos;
	private Vector2 spentLabelPos;
	private Vector2 killedValuePos;
	private Vector2 timeValuePos;
	private Vector2 waveValuePos;
	private Vector2 missedValuePos;

	/**
	 * Two-button menus (continue and choose level) for the game-over and pause overlays. A choice
	 * counts only once the menu reports settled.
	 */
	private MenuButtons gameOverMenu;
	private MenuButtons pauseMenu;

	/**
	 * Kept from load so loadLevel can load the map texture later.
	 */
	AssetLoader assetLoader;

	/**
	 * Sprite and text batch shared with the game. All drawing here goes through it: draw,
	 * drawText, setBlendMode and flush.
	 */
	private Font font;

	private RiverPiratesFree game;

	/**
	 * The ship the player tapped. Towers that have it within range target it ahead of nearer
	 * ships. It is cleared when the ship is removed and on build, sell, upgrade and reset.
	 */
	public Ship selectedEnemy;

	/**
	 * Temporary vector used by the tower target search through tower.game.gameScreen.scratch. It
	 * holds no value between calls.
	 */
	Vector2 scratch;

	/**
	 * Set by startWave from the wave number.
	 */
	public float healthMultiplier = 1.0f;

	/**
	 * Stores only the game, its font and a scratch vector. Nearly every other field is created in
	 * load, which must run before loadLevel, update or draw.
	 */
	public GameScreen (RiverPiratesFree game)
	{
		this.game = game;
		this.font = RiverPiratesFree.font;
		this.scratch = new Vector2();
	}

	/**
	 * Equals maxEnemies once load or startWave has run. It bounds every loop over enemies and
	 * spawnQueue.
	 */
	public int enemySlots;

	/**
	 * Builds a new pool of enemySlots ships and a new spawn queue for wave w, and sets
	 * healthMultiplier. It leaves newWaveTimer, waveCleared and spawnCountdown alone, so callers
	 * set the timer themselves.
	 */
	private void startWave (int w)
	{
		this.enemySlots = this.maxEnemies;
		this.remainingSpawns = this.enemySlots;
		this.wave = w;
		this.enemies = new Ship[this.enemySlots];
		this.spawnIndex = 0;
		this.spawnQueue = new LevelData[this.enemySlots];

		for (int i = 0; i < this.enemySlots; i++)
			this.enemies[i] = new Ship(this.game);

		// Ship health scales with the wave: 1.0 up to wave 50, then fixed steps. Above wave 300 it
		// grows by wave/1000, e.g. wave 400 gives 2.0 + 0.4 = 2.4 and wave 600 gives 2.5 + 0.6 = 3.1.
		if(w>500)
		{
			this.healthMultiplier = 2.5f + wave/1000.0f;
		}
		else if(w>300)
		{
			this.healthMultiplier = wave/1000.0f + 2.0f;
		}
		else if(w>150)
		{
			this.healthMultiplier = 1.8f;
		}
		else if(w>100)
		{
			this.healthMultiplier = 1.5f;
		}
		else if(w>50)
		{
			this.healthMultiplier = 1.2f;
		}
		else
			this.healthMultiplier = 1.0f;

		// On every tenth wave the first half of the queue is small ships and the second half
		// tanks, and the last slot is then overwritten with a boss. With 10 slots that gives slots
		// 0-4 small, 5-8 tank and 9 boss.
		if(this.wave % 10 == 0)
		{
			for(int i=0; i < this.enemySlots / 2; i++)
			{
				this.spawnQueue[i] = this.smallPirateType;
			}
			for(int i=this.enemySlots / 2; i < this.enemySlots; i++)
			{
				this.spawnQueue[i] = this.tankPirateType;
			}
			// These five waves get the second boss type, and every other multiple of ten gets the
			// first. The countdown code checks the last slot for either boss to play bossSound.
			if(this.wave == 30 || this.wave == 50 || this.wave == 80 || this.wave == 100 || this.wave == 300)
			{
				this.spawnQueue[this.enemySlots-1] = this.bossType2;
			}
			else
			{
				this.spawnQueue[this.enemySlots-1] = this.bossType1;
			}
		}
		else
		{
			switch(this.wave)
			{
				// The first two waves are all small ships.
				case 1:
				case 2:
				{
					for(int i=0; i < this.enemySlots; i++)
					{
						this.spawnQueue[i] = this.smallPirateType;
					}
				}
				break;
				// Thirds use integer division, so the last group takes the remainder. With 10
				// slots, 10 / 3 = 3 gives slots 0-2 small, 3-5 fast and 6-9 scout.
				case 3:
				case 4:
				case 5:
				case 15:
				case 25:
				case 35:
				case 45:
				case 55:
				{
					for(int i=0; i < this.enemySlots / 3; i++)
					{
						this.spawnQueue[i] = this.smallPirateType;
					}
					for(int i=this.enemySlots / 3; i < this.enemySlots / 3 * 2; i++)
					{
						this.spawnQueue[i] = this.fastPirateType;
					}
					for(int i=this.enemySlots / 3 * 2; i < this.enemySlots; i++)
					{
						this.spawnQueue[i] = this.scoutPirateType;
					}
				}
				break;
				default:
				{
					// Sixths use float bounds, so with a fractional sixth the ranges overlap by
					// one slot and the later type wins. With 10 slots, sixth = 1.67 and the queue
					// ends as 0 small, 1-2 fast, 3-4 tank, 5 scout, 6-7 big and 8-9 armored.
					float sixth = this.enemySlots / 6.0f;
					for(int i=0; i < sixth; i++)
					{
						this.spawnQueue[i] = this.smallPirateType;
					}
					for(int i=(int)sixth; i < sixth * 2.0f; i++)
					{
						this.spawnQueue[i] = this.fastPirateType;
					}
					for(int i=(int)(sixth * 2.0f); i < sixth * 3.0f; i++)
					{
						this.spawnQueue[i] = this.tankPirateType;
					}
					for(int i=(int)(sixth * 3.0f); i < sixth * 4.0f; i++)
					{
						this.spawnQueue[i] = this.scoutPirateType;
					}
					for(int i=(int)(sixth * 4.0f); i < sixth * 5.0f; i++)
					{
						this.spawnQueue[i] = this.bigPirateType;
					}
					for(int i=(int)(sixth * 5.0f); i < 6.0f * sixth; i++)
					{
						this.spawnQueue[i] = this.armoredPirateType;
					}
				}
					break;
			}
		}
	}

	/**
	 * Draws one frame of play in back-to-front order: map, HUD text with shadows, range circles,
	 * live ships, stop sign, shots, towers, additive explosions, the selection pointer, menus and
	 * the speed button. Shots are drawn before towers so they appear beneath them. tint is full
	 * colour while playing and dimmed under the pause and game-over screens.
	 */
	private void drawGame(Color tint)
	{
		// The shadow alpha follows the tint so shadows fade together with the rest of the scene.
		this.shadowColor.alpha = tint.alpha;
		this.font.draw(this.mapTexture, Vector2.ZERO, tint);
		this.font.draw(this.moneyIcon, this.moneyPos, tint);
		// The leading spaces shift the number right of the icon drawn at the same position.
		this.moneyText = ("     " + this.money);
		// Each HUD value is drawn twice: black at the shadow position 2 px right and down, then in
		// the tint.
		this.font.drawText(game.normalFont, this.moneyText, this.moneyShadowPos, this.shadowColor);
		this.font.drawText(game.normalFont, this.moneyText, this.moneyPos, tint);
		this.font.draw(this.wavesIcon, this.wavesPos, tint);
		this.waveText = 	("      " + this.wave);
		this.font.drawText(game.normalFont, this.waveText, this.wavesShadowPos, this.shadowColor);
		this.font.drawText(game.normalFont, this.waveText, this.wavesPos, tint);
		// Shown only while the countdown runs, cut down to whole seconds: 4.7 shows as 4.
		if(this.newWaveTimer > 0)
		{
			this.nextWaveText = 	"next wave in: " + (int)this.newWaveTimer;
			this.font.drawText(game.normalFont, this.nextWaveText, this.nextWaveShadowPos, this.shadowColor);
			this.font.drawText(game.normalFont, this.nextWaveText, this.nextWavePos, tint);
		}
		this.font.draw(this.heartIcon, this.heartPos, tint);
		this.livesText = 		("      " + this.lives);
		this.font.drawText(game.normalFont, this.livesText, this.heartShadowPos, this.shadowColor);
		this.font.drawText(game.normalFont, this.livesText, this.heartPos, tint);

		for (int i = 0; i < this.maxTowers; i++)//Range
		{
			Tower tower = this.towers[i];
			if (tower.placed)
			{
				if (tower.selected)
				{
					// The circle's diameter is range * 2 * scale and it is centred on the tower's
					// origin. scale rises from 0 to 1 after selection, so the circle grows into
					// place.
					tower.drawBox.width = (tower.drawBox.height = (int)(tower.range * 2.0F * tower.scale));
					tower.drawOffset.x = (tower.drawOffset.y = tower.drawBox.height / 2.0F);
					tower.canvas.draw(tower.rangeCircle, tower.drawBox, null, tint, 0.0F, tower.drawOffset, 0);
				}
			}
		}

		for (int i = 0; i < this.enemySlots; i++)
		{
			// Only living ships are drawn. The slow overlay shows while slowTimer is positive, and
			// the health bar uses the shared texture.
			if (this.enemies[i].alive)
			{
				Ship pirate = this.enemies[i];
				if (pirate.alive)
				{
					Texture tex = pirate.sprite.currentFrame();
					pirate.canvas.draw(tex, pirate.hitBox, null, tint, -pirate.currentHeading, pirate.halfSize, 0);
					if (pirate.slowTimer > 0.0f)
						pirate.canvas.draw(pirate.profile.slowTexture, pirate.slowBox, null, tint, -pirate.currentHeading, pirate.slowHalfSize, 0);
					pirate.canvas.draw(pirate.game.gameScreen.healthBarTexture, pirate.healthBar, tint);
				}
			}
		}
		// Drawn only during the fade that a tap on a blocked tile starts.
		if(this.stopFlashTime > 0.0f)
		{
			Animation.clampScale(tint, this.flashColor, this.stopFlashTime);
			this.font.draw(this.stopTexture, this.stopPosition, this.flashColor);
		}

		// Shots are drawn only for placed towers, and updateShots takes the same tint.
		for (int i = 0; i < this.maxTowers; i++)//Shots behind Towers
		{
			if(this.towers[i].placed)
				this.towers[i].updateShots(tint);
		}
		for (int i = 0; i < this.maxTowers; i++)
		{
			Tower tower = this.towers[i];
			if(tower.placed)
			{
				// Sprites are indexed level - 1 because tower levels start at 1.
				tower.canvas.draw(tower.sprites[tower.level-1].currentFrame(), tower.hitBox, null, tint, -tower.rotation, tower.origin, 0);
			}
		}
		// Explosions blend additively. Each particle's alpha, blue and green are capped at the
		// tint alpha, so a dimmed scene also dims them.
		this.font.setBlendMode(BlendMode.Additive);
		for (int i = 0; i < 50; i++)
		{
			if(this.particles[i].color.alpha > tint.alpha)
				this.particles[i].color.alpha = this.particles[i].color.blue = this.particles[i].color.green = tint.alpha;
			if(this.particles[i].active)
				this.font.draw(this.game.gameScreen.explosionAnim.currentFrame(), this.particles[i].bounds, null, this.particles[i].color, this.particles[i].angle, this.particles[i].center, 0);
		}

		this.font.flush();
		if(this.selectedEnemy != null)
		{
			// hitBox.x is the ship's position plus halfSize.x. The pointer is therefore centred
			// over the ship horizontally and drawn with its bottom at the ship's top edge.
			this.pointerPos.x = (this.selectedEnemy.hitBox.x - this.pointerTexture.width / 2);
			this.pointerPos.y = (this.selectedEnemy.position.y - this.pointerTexture.height);
			this.font.draw(this.pointerTexture, this.pointerPos, tint);
		}

		// Both bars are drawn whenever either one is open.
		if (this.buildMenu.visible || this.upgradeMenu.visible)
		{
			this.buildMenu.draw(tint);
			this.upgradeMenu.draw(tint);
		}
		if(this.fastForward)
			this.font.draw(this.speedIconActive, this.speedButtonBounds, tint);
		else
			this.font.draw(this.speedIconIdle, this.speedButtonBounds, tint);
	}

	/**
	 * Restarts the current level from wave 1 with 10 lives and the starting money. It clears the
	 * counters, menus, selection and all towers. spentMoney and score are not touched here;
	 * loadLevel resets spentMoney.
	 */
	public final void resetGame()
	{
		this.selectedEnemy = null;
		this.newWaveTimer = this.waveInterval;
		startWave(1);
		this.lives = 10;
		this.money = this.startMoney;
		this.killedEnemies = 0;
		this.lostEnemies = 0;
		this.moneyBonus = 0;
		this.gameTime = 0.0f;
		this.buildMenu.visible = false;
		this.upgradeMenu.visible = false;
		this.paused = false;
		this.gameOver = false;
		for (int i = 0; i < this.maxTowers; i++)
		{
			this.towers[i].reset();
		}
	}

	/**
	 * Advances the screen by one frame. Paused, it only runs the pause menu. Running, it handles
	 * touch, then performs one simulation step, or two under fast forward. After game over it runs
	 * the game-over menu while lives remain, and otherwise returns to level selection on a tap or
	 * back. Several branches return early, which also skips the sound timer ticks for that frame.
	 */
	@Override
	public final void update(float deltaTime)
	{
		// Nothing happens until game.elapsedTime reaches 0.1.
		if (this.game.elapsedTime<.1)
			return;

		// The exit button toggles pause, but only before game over.
		if (this.game.isExitButtonHit() && !this.gameOver)
		{
			if (!this.paused)
			{
				this.paused = true;
			}
			else this.paused = false;
		}
		if (this.paused)//Pause Menu
		{
			this.pauseMenu.update(deltaTime);
			// A choice acts only once the menu has both a selection and settled. reset then clears
			// the selection so it fires only once.
			if ((this.pauseMenu.selectedIndex != -1) && (this.pauseMenu.settled))
			{
				switch (this.pauseMenu.selectedIndex)
				{
				case 0:
					//CONTINUE
					this.pauseMenu.reset();
					this.paused = false;
					break;
				case 1:
					//SAVE & EXIT
					this.pauseMenu.reset();
					// Saves first, then records the highest wave reached for the level before
					// going to the level chooser.
					saveGame(this.game.levels[game.currentLevel].saveName);
					if(this.wave > this.game.levels[this.game.currentLevel].waves)
						this.game.levels[this.game.currentLevel].waves = this.wave;

					this.game.setGameMode(GameMode.GMODE_LEVELCHOOSER);
					break;
				default:
					break;
				}
			}
		}
		else if (!this.gameOver)
		{
			// Play time, both for the statistics and for this run, counts only frames that are
			// neither paused nor game over.
			this.game.gameStatistics.gameTime += deltaTime;
			this.gameTime += deltaTime;

			if (this.upgradeMenu.visible)
			{
				this.upgradeMenu.update(deltaTime);
				// Label 0 shows the sell refund, the tower's upgradeCost, which is the amount the
				// sell branch adds to money.
				this.upgradeMenu.setLabel(0, Integer.toString((int)this.towers[this.selectedTowerIndex].upgradeCost));
				if (this.towers[this.selectedTowerIndex].level < this.towers[this.selectedTowerIndex].type.levelCount)
				{
					// costs is indexed by the current level because levels start at 1. A revolver
					// tower at level 1 shows costs[1] = 200 as its next upgrade.
					this.upgradeMenu.setLabel(1, Integer.toString(this.towers[this.selectedTowerIndex].type.costs[this.towers[this.selectedTowerIndex].level]));
				}
				// Button 1 gets the max icon at the top level, the no-upgrade icon when money is
				// short, and otherwise the upgrade icon. This is rechecked every frame.
				if (this.towers[this.selectedTowerIndex].level == this.towers[this.selectedTowerIndex].type.levelCount) {
					this.upgradeMenu.icons[1] = this.maxUpgradeIcon;
				}
				else if (this.money < this.towers[this.selectedTowerIndex].type.costs[this.towers[this.selectedTowerIndex].level]) {
					this.upgradeMenu.icons[1] = this.noUpgradeIcon;
				}
				else {
					this.upgradeMenu.icons[1] = this.upgradeIcon;
				}
			}

			if (this.buildMenu.visible)
			{
				this.buildMenu.update(deltaTime);
				// Icon choice per tower type: the unaffordable icon when the first level is
				// unaffordable, the plain icon when it can be bought. This is re-evaluated
				// every frame while the menu is open, because money changes.
				if (this.revolverTowerType.costs[0] > this.money) {
					this.buildMenu.icons[0] = this.revolverTowerType.unaffordableIcon;
				}
				else {
					this.buildMenu.icons[0] = this.revolverTowerType.icon;
				}
				if (this.shotgunTowerType.costs[0] > this.money) {
					this.buildMenu.icons[1] = this.shotgunTowerType.unaffordableIcon;
				}
				else {
					this.buildMenu.icons[1] = this.shotgunTowerType.icon;
				}
				if (this.rocketTowerType.costs[0] > this.money) {
					this.buildMenu.icons[2] = this.rocketTowerType.unaffordableIcon;
				}
				else {
					this.buildMenu.icons[2] = this.rocketTowerType.icon;
				}
				if (this.electroTowerType.costs[0] > this.money) {
					this.buildMenu.icons[3] = this.electroTowerType.unaffordableIcon;
				}
				else {
					this.buildMenu.icons[3] = this.electroTowerType.icon;
				}
				if (this.slowTowerType.costs[0] > this.money) {
					this.buildMenu.icons[4] = this.slowTowerType.unaffordableIcon;
				}
				else
					this.buildMenu.icons[4] = this.slowTowerType.icon;
			}
			// Acts only on a tap frame, when the touch was down last frame and is up now.
			if ((this.game.previousTouch.isDown()) && (!this.game.currentTouch.isDown()))
			{
				// The speed button is tested at the current touch point while every other check
				// uses previousTouch. The tap only toggles fast forward and ends the frame.
				if (this.speedButtonBounds.intersects(new Rectangle((int) this.game.currentTouch.getTouch(0).x, (int) this.game.currentTouch.getTouch(0).y, 1, 1))) {
					this.fastForward = !this.fastForward;
					return;
				}

				int touchX = (int)this.game.previousTouch.getTouch(0).x;
				int touchY = (int)this.game.previousTouch.getTouch(0).y;
				// The touch box is 5 x 5 px, offset by half a tile from the touch point. It is
				// tested against ship attack boxes and tower overlap below.
				Rectangle touchBox = new Rectangle((int)(this.game.tileSize.x / 2.0f) + touchX, (int)(this.game.tileSize.y / 2.0f) + touchY, 5, 5);
				boolean selectingEnemy = false;
				// Takes the first living ship whose attack box meets the touch box.
				for (int i = 0; i < this.enemySlots; i++)
				{
					if ((!this.enemies[i].alive) || (!this.enemies[i].attackBox.intersects(touchBox)))
						continue;
					// touching the selected enemy again deselects it
					if (this.selectedEnemy != this.enemies[i])
						this.selectedEnemy = this.enemies[i];
					else this.selectedEnemy = null;
					selectingEnemy = true;
					break;
				}
				// While the upgrade bar is open, the tap goes to it. Index 0 sells, 1 upgrades,
				// and anything else closes the bar and deselects the tower, then falls through to
				// the tower checks below.
				if (this.upgradeMenu.visible)
				{
					int index = this.upgradeMenu.indexAt(game.previousTouch.getTouch(0));
					if (index == 0)
					{
						// sell
						this.money += (int)this.towers[this.selectedTowerIndex].upgradeCost;
						this.upgradeMenu.visible = false;
						this.towers[this.selectedTowerIndex].reset();
						this.selectedTowerIndex = -1;
						this.selectedEnemy = null;
						return;
					}
					if (index == 1)
					{
						// Upgrades only below levelCount and when affordable. If either check
						// fails, the frame still ends and the bar stays open.
						if ((this.towers[this.selectedTowerIndex].level < this.towers[this.selectedTowerIndex].type.levelCount) && (this.money >= this.towers[this.selectedTowerIndex].type.costs[this.towers[this.selectedTowerIndex].level]))
						{
							// The cost is read before level++ because it is indexed by the current
							// level: level 1 pays costs[1] and becomes level 2.
							this.money -= this.towers[this.selectedTowerIndex].type.costs[this.towers[this.selectedTowerIndex].level];
							this.game.gameStatistics.addSpentMoney(this.towers[this.selectedTowerIndex].type.costs[this.towers[this.selectedTowerIndex].level]);
							this.spentMoney += this.towers[this.selectedTowerIndex].type.costs[this.towers[this.selectedTowerIndex].level];
							Tower tower = this.towers[this.selectedTowerIndex];
							tower.level++;
							tower.setLevel(tower.level);
							// After the upgrade the label shows the next cost, or is cleared at
							// the top level, and then the bar closes.
							if (this.towers[this.selectedTowerIndex].level != this.towers[this.selectedTowerIndex].type.levelCount)
								this.upgradeMenu.setLabel(1, Integer.toString(this.towers[this.selectedTowerIndex].type.costs[this.towers[this.selectedTowerIndex].level]));
							else this.upgradeMenu.setLabel(1, null);
							this.upgradeMenu.visible = false;
							this.selectedEnemy = null;
						}
						return;
					}
					this.upgradeMenu.visible = false;
					this.towers[this.selectedTowerIndex].selected = false;
					this.selectedTowerIndex = -1;
				}
				else if (this.buildMenu.visible)
				{
					// Any tap hides the build bar. A tap on a button also buys.
					this.buildMenu.hide();
					int index = this.buildMenu.indexAt(this.game.previousTouch.getTouch(0));

					if (index != -1)
					{
						this.selectedEnemy = null;
						// The first unplaced tower slot is used. If the chosen type is
						// unaffordable nothing is built, and if all 50 slots are placed the loop
						// ends without building.
						for (int i = 0; i < this.maxTowers; i++)
						{
							if (!this.towers[i].placed)
							{
								boolean notPurchased = true;
								switch (index)
								{
								case 0:
									if (this.revolverTowerType.costs[0] <= this.money)
									{
										this.towers[i].setType(this.revolverTowerType);
										this.money -= this.revolverTowerType.costs[0];
										this.game.gameStatistics.addSpentMoney(this.revolverTowerType.costs[0]);
										this.spentMoney += this.revolverTowerType.costs[0];
										notPurchased = false;
									}
									break;
								case 1:
									if (this.shotgunTowerType.costs[0] <= this.money)
									{
										this.towers[i].setType(this.shotgunTowerType);
										this.money -= this.shotgunTowerType.costs[0];
										this.game.gameStatistics.addSpentMoney(this.shotgunTowerType.costs[0]);
										this.spentMoney += this.shotgunTowerType.costs[0];
										notPurchased = false;
									}
									break;
								case 2:
									if (this.rocketTowerType.costs[0] <= this.money)
									{
										this.towers[i].setType(this.rocketTowerType);
										this.money -= this.rocketTowerType.costs[0];
										this.game.gameStatistics.addSpentMoney(this.rocketTowerType.costs[0]);
										this.spentMoney += this.rocketTowerType.costs[0];
										notPurchased = false;
									}
									break;
								case 3:
									if (this.electroTowerType.costs[0] <= this.money)
									{
										this.towers[i].setType(this.electroTowerType);
										this.money -= this.electroTowerType.costs[0];
										this.game.gameStatistics.addSpentMoney(this.electroTowerType.costs[0]);
										this.spentMoney += this.electroTowerType.costs[0];
										notPurchased = false;
									}
									break;
								case 4:
									if (this.slowTowerType.costs[0] <= this.money)
									{
										this.towers[i].setType(this.slowTowerType);
										this.money -= this.slowTowerType.costs[0];
										this.game.gameStatistics.addSpentMoney(this.slowTowerType.costs[0]);
										this.spentMoney += this.slowTowerType.costs[0];
										notPurchased = false;
									}
									break;
								default:
									break;
								}
								if (!notPurchased)
								{
									// The new tower sits at the build bar's anchor, the tile
									// corner given to layout. selectedTowerIndex is set, but the
									// tower is not marked selected.
									this.towers[i].placeAt(this.buildMenu.anchor.x, this.buildMenu.anchor.y);
									this.selectedTowerIndex = i;
								}
								// Returns after the first free slot whether or not a purchase
								// happened.
								return;
							}
						}
						return;
					}
				}
				else if (!selectingEnemy)
				{
					// Snaps the touch to its tile's top-left corner. With 57 px tiles, x = 130
					// gives 130 - 130 % 57 = 114.
					int tileX = touchX - touchX % (int)this.game.tileSize.x;
					int tileY = touchY - touchY % (int)this.game.tileSize.y;
					// Only taps inside the grid reach the occupancy check.
					if ((tileY / this.game.tileSize.x < this.game.gridSize.y) && (tileX / this.game.tileSize.y < this.game.gridSize.x) && (tileY / this.game.tileSize.y >= 0.0F) && (tileX / this.game.tileSize.x >= 0.0F))
					{
						if (this.occupancyGrid[(tileX / (int)this.game.tileSize.x)][(tileY / (int)this.game.tileSize.y)] == 0)
						{
							// Opens the bar at the tile with all five tower icons.
							this.buildMenu.layout(new Texture[] { this.revolverTowerType.icon, this.shotgunTowerType.icon, this.rocketTowerType.icon, this.electroTowerType.icon, this.slowTowerType.icon }, 5, tileX, tileY);

							// Prices are fixed, so the labels are written only the first time the
							// bar is opened.
							boolean labelSet = this.buildMenu.labels[0] != null;

							if (!labelSet)
							{
								this.buildMenu.setLabel(0, Integer.toString(this.revolverTowerType.costs[0]));
								this.buildMenu.setLabel(1, Integer.toString(this.shotgunTowerType.costs[0]));
								this.buildMenu.setLabel(2, Integer.toString(this.rocketTowerType.costs[0]));
								this.buildMenu.setLabel(3, Integer.toString(this.electroTowerType.costs[0]));
								this.buildMenu.setLabel(4, Integer.toString(this.slowTowerType.costs[0]));
							}
							// The same affordability choice as the per-frame check above, done
							// here as well so the bar is right on the frame it opens.
							if (this.revolverTowerType.costs[0] > this.money) {
								this.buildMenu.icons[0] = this.revolverTowerType.unaffordableIcon;
							}
							else {
								this.buildMenu.icons[0] = this.revolverTowerType.icon;
							}
							if (this.shotgunTowerType.costs[0] > this.money) {
								this.buildMenu.icons[1] = this.shotgunTowerType.unaffordableIcon;
							}
							else {
								this.buildMenu.icons[1] = this.shotgunTowerType.icon;
							}
							if (this.rocketTowerType.costs[0] > this.money) {
								this.buildMenu.icons[2] = this.rocketTowerType.unaffordableIcon;
							}
							else {
								this.buildMenu.icons[2] = this.rocketTowerType.icon;
							}
							if (this.electroTowerType.costs[0] > this.money) {
								this.buildMenu.icons[3] = this.electroTowerType.unaffordableIcon;
							}
							else {
								this.buildMenu.icons[3] = this.electroTowerType.icon;
							}
							if (this.slowTowerType.costs[0] > this.money) {
								this.buildMenu.icons[4] = this.slowTowerType.unaffordableIcon;
							}
							else {
								this.buildMenu.icons[4] = this.slowTowerType.icon;
							}
						}
						else if (this.occupancyGrid[(tileX / (int)this.game.tileSize.x)][(tileY / (int)this.game.tileSize.y)]!=2)
						{
							// tile can't be built on: flash the stop sign there
							this.stopPosition.x = (tileX + (this.game.tileSize.x / 2.0f) - this.stopTexture.width / 2);
							this.stopPosition.y = (tileY + (this.game.tileSize.y / 2.0f) - this.stopTexture.height / 2);
							this.stopFlashTime = 1.0f;
						}
					}
				}
				// First pass: if a selected tower is tapped again its sell and upgrade bar is laid
				// out and the frame ends. A selected tower not hit is deselected.
				for (int i = 0; i < this.maxTowers; i++)
					if (this.towers[i].selected)
					{
						if (!this.towers[i].overlaps(touchBox))
						{
							this.towers[i].deselect();
							this.selectedTowerIndex = -1;
						}
						else
						{
							this.upgradeMenu.layout(new Texture[] { this.sellIcon, this.upgradeIcon }, 2, (int)this.towers[i].position.x, (int)this.towers[i].position.y);
							if (this.towers[i].level != this.towers[i].type.levelCount)
								this.upgradeMenu.setLabel(1, Integer.toString(this.towers[i].type.costs[this.towers[i].level]));
							else this.upgradeMenu.setLabel(1, null);
							return;
						}
					}
				// Second pass: the tapped tower shows its range from scale 0 and opens its menu.
				// Every tower that was not tapped is deselected.
				for (int i = 0; i < this.maxTowers; i++)
				{
					if (!this.towers[i].overlaps(touchBox))
					{
						this.towers[i].deselect();
						continue;
					}
					this.upgradeMenu.layout(new Texture[] { this.sellIcon, this.upgradeIcon }, 2, (int)this.towers[i].position.x, (int)this.towers[i].position.y);
					if (this.towers[i].level != this.towers[i].type.levelCount) {
						this.upgradeMenu.setLabel(1, Integer.toString(this.towers[i].type.costs[this.towers[i].level]));
					}
					else this.upgradeMenu.setLabel(1, null);
					this.towers[i].selected = true;
					// scale 0 restarts the range circle, which the step loop grows by 8 per second
					// and reaches full size after 0.125 s.
					this.towers[i].scale = 0.0f;
					this.selectedTowerIndex = i;
					// Ends the frame after the first tapped tower, hiding the build bar first if
					// it is open.
					if (!this.buildMenu.visible) return;
					this.buildMenu.hide(); return;
				}
			}
			// fast forward runs the simulation step twice
			for (int timeIndex = this.fastForward ? 2 : 3; timeIndex < 4; timeIndex++)
			{
				// Explosions run six times faster than game time.
				for (int i = 0; i < 50; i++)
					if(this.particles[i].active)
						this.particles[i].update(6.0f * deltaTime);
				if(this.stopFlashTime > 0)
				{
					this.stopFlashTime -= 2.0f * deltaTime;
					if(this.stopFlashTime<0)
						this.stopFlashTime = 0;
				}
				// A timer at 0 means the wave is running: start the next wave if this one is done,
				// spawn, then move ships. Otherwise the countdown runs.
				if (this.newWaveTimer <= 0.0F)
				{
					// waveCleared comes from the previous step, so the new wave starts one step
					// after the last ship is gone. The return skips the remaining fast-forward
					// step and the sound ticks for this frame.
					if ((this.waveCleared) && (this.remainingSpawns == 0))//New Wave
					{
						this.wave++;
						this.newWaveTimer = this.waveInterval;
						startWave(this.wave);
						this.game.gameStatistics.wavesCompleted += 1;
						return;
					}
					if (this.remainingSpawns > 0)
					{
						// One ship spawns each spawnInterval into the first dead slot, with
						// spawnIndex as its queue index. The countdown does not drop on the frame
						// it resets. If no slot is dead, the countdown resets but nothing spawns.
						if (this.spawnCountdown <= 0.0F)
						{
							for (int i = 0; i < this.enemySlots; i++)
							{
								if (!this.enemies[i].alive)
								{
									this.enemies[i].spawn(this.spawnQueue[this.spawnIndex], this.spawnIndex);
									this.spawnIndex += 1;
									this.remainingSpawns -= 1;
									break;
								}
							}
							this.spawnCountdown = this.spawnInterval;
						}
						else
						{
							this.spawnCountdown -= deltaTime;
						}
					}

					this.waveCleared = true;
					for (int i = 0; i < this.enemySlots; i++)//managing all enemies
					{
						if (this.enemies[i].alive)
						{
							this.waveCleared = false;
							Ship pirate = this.enemies[i];
							if (pirate.alive)
							{
								// This is the unit direction of the current route leg, from
								// waypoint stage - 1 to stage, so stage must be at least 1 here.
								Vector2.subtractInto(pirate.route.pointAt(pirate.stage), pirate.route.pointAt(pirate.stage - 1), pirate.tmpDirection);
								pirate.tmpDirection.normalize();

								//ROTATION: turn towards the heading on the shorter side
								if (pirate.heading != pirate.currentHeading)
								{
									if(pirate.heading > pirate.currentHeading)
									{
										// Turning runs at 8 rad per second. When the gap is more
										// than pi, 2 pi is added to one angle so the turn goes the
										// short way across 0. For example, heading 6.0 and current
										// 0.2 gives a gap of 5.8, current becomes 6.48, and it
										// then turns down towards 6.0.
										if((pirate.heading - pirate.currentHeading) > 3.1415927F)
										{
											if(pirate.heading > 3.1415927F)
												pirate.currentHeading += 6.2831855F;

											pirate.currentHeading -= (8.0f * deltaTime);
										}
										else
											pirate.currentHeading += (8.0f * deltaTime);
									}
									else if(pirate.heading < pirate.currentHeading)
									{
										if((pirate.currentHeading - pirate.heading) > 3.1415927F)
										{
											if(pirate.currentHeading > 3.1415927F)
												pirate.heading += 6.2831855F;

											pirate.currentHeading += (8.0f * deltaTime);
										}
										else
											pirate.currentHeading -= (8.0f * deltaTime);
									}
									// Within 0.2 rad the heading snaps into place, which ends the
									// turning.
									if((Math.max(pirate.currentHeading, pirate.heading) - Math.min(pirate.currentHeading, pirate.heading)) < 0.2)
										pirate.currentHeading = pirate.heading;
								}

								//MOVEMENT
								Vector2.subtractInto(pirate.position, pirate.route.pointAt(pirate.stage), pirate.scratch);
								// Distance to the waypoint before the move. After moving,
								// tmpDirection holds the new offset, and a larger distance than
								// before means the step went past the waypoint.
								float myDist = pirate.scratch.length();

								// speedFactor is in pixels per second, and the unit leg direction
								// scaled by it and deltaTime gives this step's move.
								pirate.tmpDirection.scale(pirate.speedFactor * deltaTime);
								pirate.position.add(pirate.tmpDirection);
								pirate.hitBox.x = (int) (pirate.position.x + pirate.halfSize.x);
								pirate.hitBox.y = (int) (pirate.position.y + pirate.halfSize.y);
								pirate.attackBox.x = pirate.hitBox.x;
								pirate.attackBox.y = pirate.hitBox.y;
								Vector2.subtractInto(pirate.position, pirate.route.pointAt(pirate.stage), pirate.tmpDirection);

								// moved past the waypoint: snap to it and head for the next one
								if (myDist < pirate.tmpDirection.length())
								{
									pirate.position.x = pirate.route.pointAt(pirate.stage).x;
									pirate.position.y = pirate.route.pointAt(pirate.stage).y;

									pirate.stage++;
									// Reaching route.size means the ship escaped. onEnemyRemoved
									// counts the loss and clears targets before the ship is marked
									// dead. Lives drop by livesTaken only while above 0, so 1 life
									// minus 2 gives -1, which the game-over check below clamps.
									if (pirate.stage != pirate.route.size)
									{
										Vector2.subtractInto(pirate.route.pointAt(pirate.stage), pirate.route.pointAt(pirate.stage - 1), pirate.tmpDirection);
										pirate.tmpDirection.normalize();
										// The heading is atan2(x, y) - pi/2, wrapped into 0..2 pi.
										// Direction (1, 0) gives 0, and direction (0, 1) gives
										// -pi/2, wrapped to about 4.71.
										pirate.heading = (float) (Math.atan2(pirate.tmpDirection.x, pirate.tmpDirection.y) - Math.PI / 2.0);
										while (pirate.heading < 0.0F) pirate.heading += 6.2831855F;
										while (pirate.heading > 6.2831855F) pirate.heading -= 6.2831855F;
									}
									else
									{
										pirate.game.gameScreen.onEnemyRemoved(pirate, true);
										pirate.alive = false;
										if (pirate.game.gameScreen.lives > 0)
										{
											pirate.game.gameScreen.lives -= pirate.profile.livesTaken;
										}
									}
								}

								pirate.healthBar.x = (int)pirate.position.x;
								pirate.healthBar.y = (int)pirate.position.y;

								pirate.sprite.update(deltaTime);

								if (pirate.slowTimer > 0.0f)
								{
									// While slowed, speed is reduced in proportion to slowTimer/20,
									// e.g. slowTimer 5 gives 75% of profile.speed. Full speed
									// returns when the timer runs out.
									pirate.speedFactor = pirate.profile.speed - (pirate.profile.speed * (pirate.slowTimer/20.0f));
									pirate.slowTimer -= deltaTime;
									if (pirate.slowTimer < 0.0f)
									{
										pirate.slowTimer = 0.0f;
										pirate.speedFactor = pirate.profile.speed;
									}
									pirate.slowBox.x = pirate.hitBox.x;
									pirate.slowBox.y = pirate.hitBox.y;
								}
							}
						}
					}
				}
				else
				{
					// When the countdown ends, the boss sound plays if the queue's last slot holds
					// either boss, which happens on every tenth wave, and the timer is clamped to
					// exactly 0.
					this.newWaveTimer -= deltaTime;
					if (this.newWaveTimer <= 0.0F)
					{
						if(this.spawnQueue[this.enemySlots-1] == this.bossType2 || this.spawnQueue[this.enemySlots-1] == this.bossType1)
							this.bossSound.play();
						this.newWaveTimer = 0.0f;
					}
				}
				// Checked every step. The score is 20 per kill, minus 20 per escape, plus 10 per
				// bonus coin and 600 per wave: 50 kills, 3 escapes, 900 bonus and wave 8 give 1000
				// - 60 + 9000 + 4800 = 14740.
				if (this.lives <= 0)
				{
					this.lives = 0;
					this.gameOver = true;
					this.score = this.killedEnemies * 20 + -this.lostEnemies * 20 + this.moneyBonus * 10 + this.wave * 600;

					// It stays -1 unless the level highscore is beaten, in which case the old
					// value is kept for the display.
					this.previousHighscore = -1;

					if (this.score > this.game.levels[this.game.currentLevel].highScore)
					{
						this.previousHighscore = this.game.levels[this.game.currentLevel].highScore;
						this.game.levels[this.game.currentLevel].highScore = this.score;
					}
					if(this.wave > this.game.levels[this.game.currentLevel].waves)
						this.game.levels[this.game.currentLevel].waves = this.wave;
					this.game.gameStatistics.levelLost += 1;
					return;
				}
				// Each placed tower grows its range circle, animates, advances its shots, picks a
				// target, turns towards it, fires when reloaded and manages rocket smoke.
				for (int i = 0; i < this.maxTowers; i++)
				{
					Tower tower = this.towers[i];
					if (tower.placed)
					{
						if(tower.scale < 1.0F)
						{
							tower.scale += 8.0F * deltaTime;
							if (tower.scale > 1.0F) {
								tower.scale = 1.0F;
							}
						}

						tower.sprites[tower.level-1].update(deltaTime);

						for(int ii=0; ii<5; ii++)
						{
							if(tower.shots[ii].active)
							{
								tower.shots[ii].update(deltaTime);
							}
						}

						Vector2.addInto(tower.position, tower.origin, tower.aimPoint);
						GameScreen screen = tower.game.gameScreen;
						Vector2 seek = tower.aimPoint;
						// The search radius squared is 1.25 times the range squared, about 1.118
						// times the range. A range of 80 gives 6400 * 1.25 = 8000, a radius of
						// about 89.4.
						float radSquared = tower.rangeSquared * 1.25F;
						Ship found = null;
						float enemyDist = 1E08F;
						// a selected enemy in range wins, otherwise the nearest enemy in range
						SEARCH:
						{
							if (screen.selectedEnemy != null && screen.selectedEnemy.alive)
							{
								Vector2.addInto(screen.selectedEnemy.position, screen.selectedEnemy.halfSize, screen.scratch);
								screen.scratch.subtract(seek);
								if (screen.scratch.lengthSquared() <= radSquared)
								{
									found = screen.selectedEnemy;
									break SEARCH;
								}
							}
							// Distances are measured from each living ship's centre to the tower's
							// aim point. If even the nearest ship lies outside the radius, nothing
							// is found.
							for (int j = 0; j < screen.enemySlots; j++)
							{
								if (screen.enemies[j].alive)
								{
									Vector2.addInto(screen.enemies[j].position, screen.enemies[j].halfSize, screen.scratch);
									screen.scratch.subtract(seek);
									float distSq = screen.scratch.lengthSquared();
									if (distSq < enemyDist)
									{
										enemyDist = distSq;
										found = screen.enemies[j];
									}
								}
							}
							if (enemyDist > radSquared)
								found = null;
						}
						// If found is the selected ship, the tower switches to it, and when both
						// are null the target is cleared. With no current target it takes found.
						// Otherwise it changes target only when the current one leaves the 1.25
						// range.
						if (found == tower.game.gameScreen.selectedEnemy) {
							tower.target = found;
						} else if (tower.target == null)
							tower.target = found;
						else {
							// keep the current target while it stays in range
							Vector2.addInto(tower.target.position, tower.target.halfSize, tower.scratchPoint);
							tower.scratchPoint.subtract(tower.aimPoint);
							if (tower.scratchPoint.lengthSquared() > tower.rangeSquared * 1.25F) {
								tower.target = found;
							}
						}

						if (tower.target != null)
						{
							Vector2.addInto(tower.target.position, tower.target.halfSize, tower.scratchPoint);
							Vector2.subtractInto(tower.aimPoint, tower.scratchPoint, tower.scratchPoint);

							// scratchPoint points from the target to the tower. atan2(x, y) minus
							// 3 pi/2, wrapped into 0..2 pi, gives the rotation used to draw the
							// tower.
							tower.aimAngle = (float) (Math.atan2(tower.scratchPoint.x, tower.scratchPoint.y) - 4.71238898038469);
							while (tower.aimAngle > 6.2831855F) tower.aimAngle -= 6.2831855F;
							while (tower.aimAngle < 0.0f) tower.aimAngle += 6.2831855F;

							tower.rotation = tower.aimAngle;

							// reloadTimer is the reload countdown, reset to reloadTime on each shot and
							// counted down by deltaTime.
							if (tower.reloadTimer <= 0.0F)// reloaded: fire
							{
								// The reload restarts even if all 5 shot slots are busy, in which
								// case no shot is fired this time.
								tower.reloadTimer = tower.reloadTime;
								for (int slot = 0; slot < 5; slot++)
								{
									if (!tower.shots[slot].active)
									{
										// The shot's heading is pi/2 minus the tower rotation.
										float shotDirection = -(tower.rotation - 1.5707964F);

										ShipNavigator nav = tower.shots[slot];
										Waypoint shotType = tower.type.shotTypes[tower.level-1];

										nav.active = true;
										nav.shotType = shotType;
										nav.position = new Vector2(tower.aimPoint.x, tower.aimPoint.y);
										nav.hitDamage = tower.damage;
										nav.speed = shotType.speed;
										nav.sprite = new Animation(shotType.image, nav.game);
										nav.seeking = false;
										nav.turnRate = shotType.turnRate;
										nav.heading = shotDirection;
										nav.homing = shotType.homing;
										nav.mode = shotType.mode;
										nav.rangeSquared = tower.rangeSquared;
										nav.lockedShip = tower.target;
										// The anchor is the target's centre at the moment of
										// firing, and velocity is the unit vector from the aim
										// point towards it.
										nav.anchor = new Vector2(tower.target.position.x, tower.target.position.y);
										nav.anchor.add(tower.target.halfSize);
										nav.center = new Vector2();
										nav.bounds = new Rectangle((int)nav.position.x, (int)nav.position.y, nav.sprite.currentFrame().width, nav.sprite.currentFrame().height);
										nav.center.x = (nav.sprite.currentFrame().width / 2.0F);
										nav.center.y = (nav.sprite.currentFrame().height / 2.0F);
										nav.velocity = new Vector2();
										Vector2.subtractInto(nav.anchor, nav.position, nav.velocity);
										nav.velocity.normalize();
										// With mode -1 the heading comes from the velocity,
										// pointing at the anchor, instead of from the tower
										// rotation.
										if (nav.mode == -1.0F) {
											nav.heading = (float) (Math.atan2(nav.velocity.y, nav.velocity.x) + 1.5707964F);
										}
										// Firing restarts the tower sprite's animation and plays
										// the type's shot sound.
										tower.sprites[tower.level-1].reset(1);
										tower.shotSound.play();
										break;
									}
								}
							}
							else tower.reloadTimer -= deltaTime;
						}
						else if (tower.reloadTimer > 0.0F) tower.reloadTimer -= deltaTime;

						for(int ii=0; ii<5; ii++)
						{
							if(tower.shots[ii].active)
								tower.shots[ii].update(deltaTime);
						}

						// shots with a trail animation leave smoke behind
						if (tower.type.shotTypes[(tower.level-1)].trail != null)
						{
							tower.type.shotTypes[(tower.level-1)].trail.update(deltaTime);
							for(int ii=0; ii<5; ii++)
							{
								for (int m = 0; m < tower.maxPuffs; m++)
								{
									if(tower.puffs[ii][m].active)
										tower.puffs[ii][m].update(deltaTime);
								}
							}
							// trailTimer is the smoke timer: each active shot drops one puff every
							// 0.04 s into its first free trail slot.
							if (tower.trailTimer <= 0.0F)
							{
								for(int ii=0; ii<5; ii++)
								{
									if(tower.shots[ii].active)
									{
										for (int m = 0; m < tower.maxPuffs; m++)
										{
											if(!tower.puffs[ii][m].active)
											{
												Vector2 point = new Vector2(tower.shots[ii].position.x, tower.shots[ii].position.y);
												// The puff sits 30 px from the shot's position along
												// the sine and cosine of its negated heading.
												point.x += (float)Math.sin(-tower.shots[ii].heading) * 30.0F;
												point.y += (float)Math.cos(-tower.shots[ii].heading) * 30.0F;

												PulseEffect effect = tower.puffs[ii][m];
												effect.position.x = point.x - effect.center.x;
												effect.position.y = point.y - effect.center.y;
												effect.bounds.x = (int)(effect.position.x + effect.center.x);
												effect.bounds.y = (int)(effect.position.y + effect.center.y);
												effect.active = true;
												effect.timeLeft = effect.duration;
												effect.zoom = 0.5f;
												effect.angle = 0.0f;
												// A puff starts opaque white at zoom 0.5 with a
												// fresh lifetime.
												effect.color.alpha = effect.color.blue = effect.color.green = effect.color.red = 1.0f;
												// Puffs start at half size, since zoom is 0.5.
												effect.bounds.height = (int)(effect.center.x * 2.0F * effect.zoom);
												effect.bounds.width = (int)(effect.zoom * (effect.center.y * 2.0F));
												break;
											}
										}
									}
								}
								tower.trailTimer = 0.04f;
							}
							tower.trailTimer -= deltaTime;
						}
					}
				}
			}

			// The sound timers tick once per frame, even under fast forward.
			this.busterSound.tick(deltaTime);
			this.maggieSound.tick(deltaTime);
			this.joeSound.tick(deltaTime);
			this.flintSound.tick(deltaTime);
			this.hankSound.tick(deltaTime);
			this.bossSound.tick(deltaTime);
		}
		else if (this.lives > 0)
		{
			// With lives left after game over, the back button saves and goes to the level
			// chooser.
			if (this.game.isBackButtonPressed())
			{
				saveGame(this.game.levels[this.game.currentLevel].saveName);
				this.game.setGameMode(GameMode.GMODE_LEVELCHOOSER);
				this.gameOverMenu.reset();
			}
			else
			{
				this.gameOverMenu.update(deltaTime);
				if ((this.gameOverMenu.selectedIndex != -1) && (this.gameOverMenu.settled))
				{
					switch (this.gameOverMenu.selectedIndex)
					{
					// Continue restarts the current wave with a fresh ship pool and a full
					// countdown, and leaves lives and towers as they are.
					case 0:
						this.gameOverMenu.reset();
						this.gameOver = false;
						this.newWaveTimer = this.waveInterval;
						startWave(this.wave);
						break;
					case 1:
						this.gameOverMenu.reset();
						this.gameOver = false;
						saveGame(this.game.levels[this.game.currentLevel].saveName);
						if(this.wave > this.game.levels[this.game.currentLevel].waves)
							this.game.levels[this.game.currentLevel].waves = this.wave;
						this.game.setGameMode(GameMode.GMODE_LEVELCHOOSER);
						break;
					default:
						break;
					}
				}
			}
		}
		else
		{
			// With no lives left, a released tap or the back button goes to the level chooser
			// without saving.
			if (!this.game.currentTouch.isDown() && this.game.previousTouch.isDown())
			{
				this.game.setGameMode(GameMode.GMODE_LEVELCHOOSER);
				this.gameOverMenu.reset();
			}
			if (this.game.isBackButtonPressed())
			{
				this.game.setGameMode(GameMode.GMODE_LEVELCHOOSER);
				this.gameOverMenu.reset();
			}
		}
	}

	/**
	 * Starts an explosion centred on point1 in the first free particle slot. If all 50 are busy,
	 * nothing happens.
	 */
	public final void spawnParticle(Vector2 point1)
	{
		for (int i = 0; i < 50; i++)
		{
			if (this.particles[i].active) continue;
			// The effect's half-size is the random value halved with integer division, and its
			// bounds take that half-size at zoom 0.5. For example, 37 gives centre 18 and 18 x 18
			// bounds anchored at point1.
			int rand = RiverPiratesFree.randomInt(20, 57);
			PulseEffect effect = this.particles[i];
			effect.center.x = rand / 2;
			effect.center.y = rand / 2;
			effect.position.x = point1.x - effect.center.x;
			effect.position.y = point1.y - effect.center.y;
			effect.bounds.x = (int)(effect.position.x + effect.center.x);
			effect.bounds.y = (int)(effect.position.y + effect.center.y);
			effect.active = true;
			effect.timeLeft = effect.duration;
			effect.zoom = 0.5f;
			effect.angle = 0.0f;
			effect.color.alpha = effect.color.blue = effect.color.green = effect.color.red = 1.0f;
			effect.bounds.height = (int)(effect.center.x * 2.0F * effect.zoom);
			effect.bounds.width = (int)(effect.zoom * (effect.center.y * 2.0F));
			break;
		}
	}

	/**
	 * Draws the game, dimmed when paused or after game over, then the pause overlay or the
	 * game-over statistics on top.
	 */
	@Override
	public final void draw(Color tint)
	{
		this.font.flush();
		if (!this.gameOver && !this.paused)
		{
			drawGame(tint);
		}
		else
		{
			// dim the game behind the pause and game over screens
			Color dimmed = new Color(tint);
			// All four channels are set to half the tint's red, so a white tint (1, 1, 1, 1)
			// becomes (0.5, 0.5, 0.5, 0.5).
			float half = tint.red / 2.0F;
			dimmed.green = half;
			dimmed.blue = half;
			dimmed.red = half;
			dimmed.alpha = half;
			drawGame(dimmed);
		}
		if (this.paused)
		{
			this.font.draw(this.pauseTexture, this.pauseTextPos, tint);
			this.pauseMenu.draw(tint);
		}
		if (this.gameOver)
		{
			this.font.draw(this.gameOverTexture, this.gameOverPos, tint);
			this.font.drawText(this.game.normalFont, "Missed Enemies:", this.missedLabelPos, tint);
			this.font.drawText(this.game.normalFont, Integer.toString(this.lostEnemies), this.missedValuePos, tint);
			this.font.drawText(this.game.normalFont, "Killed Enemies:", this.killedLabelPos, tint);
			this.font.drawText(this.game.normalFont, Integer.toString(this.killedEnemies), this.killedValuePos, tint);
			this.font.drawText(this.game.normalFont, "Wave:", this.waveLabelPos, tint);
			this.font.drawText(this.game.normalFont, Integer.toString(this.wave), this.waveValuePos, tint);
			this.font.drawText(this.game.normalFont, "Time Played", this.timeLabelPos, tint);
			// Whole seconds are split into minutes and seconds: 125 s shows as "2 min 5 sec".
			int seconds = (int) this.gameTime;
			int minutes = seconds / 60;
			this.font.drawText(this.game.normalFont, minutes + " min " + (seconds - minutes * 60) + " sec ", this.timeValuePos, tint);
			this.font.drawText(this.game.normalFont, "Spent Money:", this.spentLabelPos, tint);
			this.font.drawText(this.game.normalFont, Integer.toString(this.spentMoney), this.spentValuePos, tint);
			if (this.previousHighscore >= 0)
				this.font.drawText(this.game.normalFont, "New Highscore", this.highscoreLabelPos, tint);
			else
				this.font.drawText(this.game.normalFont, "Score", this.highscoreLabelPos, tint);
			this.font.drawText(this.game.normalFont, Integer.toString(this.score), this.highscoreValuePos, tint);
		}
	}

	/**
	 * Loads every texture, animation and sound and builds the tower types, ship types, 50 towers,
	 * particle pool, menus and layout positions. It ends with wave 1 queued and the starting
	 * money. It must run before loadLevel, which uses assetLoader and the enemy animations.
	 */
	@Override
	public final void load(AssetLoader loader)
	{
		this.assetLoader = loader;
		this.enemySlots = this.maxEnemies;
		this.positionCircleTexture = loader.loadTexture("gfx/Tower/positionCircle");
		this.towers = new Tower[this.maxTowers];
		Animation revolver1 = new Animation(this.game);
		Animation revolver2 = new Animation(this.game);
		Animation revolver3 = new Animation(this.game);
		Animation shotgun1 = new Animation(this.game);
		Animation shotgun2 = new Animation(this.game);
		Animation shotgun3 = new Animation(this.game);
		Animation rocket1 = new Animation(this.game);
		Animation rocket2 = new Animation(this.game);
		Animation rocket3 = new Animation(this.game);
		Animation electro1 = new Animation(this.game);
		Animation electro2 = new Animation(this.game);
		Animation electro3 = new Animation(this.game);
		Animation slow1 = new Animation(this.game);
		Animation slow2 = new Animation(this.game);
		Animation slow3 = new Animation(this.game);
		revolver1.setFrames(new Texture[] { loader.loadTexture("gfx/Tower/tower1_1_1") }, 1, 20, 0);
		revolver2.setFrames(new Texture[] { loader.loadTexture("gfx/Tower/tower1_2_1") }, 1, 20, 0);
		revolver3.setFrames(new Texture[] { loader.loadTexture("gfx/Tower/tower1_3_1") }, 1, 20, 0);
		shotgun1.setFrames(new Texture[] { loader.loadTexture("gfx/Tower/tower2_1_1") }, 1, 15, 0);
		shotgun2.setFrames(new Texture[] { loader.loadTexture("gfx/Tower/tower2_2_1") }, 1, 15, 0);
		shotgun3.setFrames(new Texture[] { loader.loadTexture("gfx/Tower/tower2_3_1") }, 1, 15, 0);
		rocket1.setFrames(new Texture[] { loader.loadTexture("gfx/Tower/tower3_1_1") }, 1, 15, 0);
		rocket2.setFrames(new Texture[] { loader.loadTexture("gfx/Tower/tower3_2_1") }, 1, 15, 0);
		rocket3.setFrames(new Texture[] { loader.loadTexture("gfx/Tower/tower3_3_1") }, 1, 15, 0);
		electro1.setFrames(new Texture[] { loader.loadTexture("gfx/Tower/tower4_1_1") }, 1, 5, 0);
		electro2.setFrames(new Texture[] { loader.loadTexture("gfx/Tower/tower4_2_1") }, 1, 5, 0);
		electro3.setFrames(new Texture[] { loader.loadTexture("gfx/Tower/tower4_3_1") }, 1, 5, 0);
		slow1.setFrames(new Texture[] { loader.loadTexture("gfx/Tower/tower5_1_1") }, 1, 4, 0);
		slow2.setFrames(new Texture[] { loader.loadTexture("gfx/Tower/tower5_2_1") }, 1, 4, 0);
		slow3.setFrames(new Texture[] { loader.loadTexture("gfx/Tower/tower5_3_1") }, 1, 4, 0);
		this.revolverShotAnim = new Animation(this.game);
		this.shotgunShotAnim = new Animation(this.game);
		this.rocketShotAnim = new Animation(this.game);
		this.slowShotAnim = new Animation(this.game);
		this.electroShotAnim = new Animation(this.game);
		this.revolverShotAnim.setFrames(new Texture[] { loader.loadTexture("gfx/bullets/shotRevolver") }, 1, 5, -1);
		this.shotgunShotAnim.setFrames(new Texture[] { loader.loadTexture("gfx/bullets/shotSieb") }, 1, 5, -1);
		this.rocketShotAnim.setFrames(new Texture[] { loader.loadTexture("gfx/bullets/shotRocket1") }, 1, 5, -1);
		this.slowShotAnim.setFrames(new Texture[] { loader.loadTexture("gfx/bullets/shotSpeedReducer") }, 1, 5, -1);
		this.electroShotAnim.setFrames(new Texture[] { loader.loadTexture("gfx/bullets/shotElectro1"), loader.loadTexture("gfx/bullets/shotElectro2"),
				loader.loadTexture("gfx/bullets/shotElectro3") }, 3, 5, -1);
		this.smokeAnim = new Animation(this.game);
		this.smokeAnim.setFrames(new Texture[] { loader.loadTexture("gfx/bullets/rauch1") }, 1, 5, -1);
		// Shot speeds and the other pixel values are scaled by game.scale.y to fit the screen.
		Waypoint revolverShot = new Waypoint(this.revolverShotAnim, 200.0F * this.game.scale.y, false, 0.0F, null, 0.0F);
		Waypoint shotgunShot = new Waypoint(this.shotgunShotAnim, 90.0F * this.game.scale.y, false, 1.0F, null, 80.0F * this.game.scale.y);
		Waypoint rocketShot = new Waypoint(this.rocketShotAnim, 150.0F * this.game.scale.y, true, 0.0F, this.smokeAnim, 80.0F * this.game.scale.y);
		Waypoint electroShot = new Waypoint(this.electroShotAnim, 100.0F * this.game.scale.y, false, 0.0F, null, -1.0F);
		Waypoint slowShot = new Waypoint(this.slowShotAnim, 100.0F * this.game.scale.y, false, 0.0F, null, 1.0F);
		this.busterSound = new IntervalTimer(new AudioClip(this.game, "snd/busterSnd"));
		this.maggieSound = new IntervalTimer(new AudioClip(this.game, "snd/maggieSnd"));
		this.joeSound = new IntervalTimer(new AudioClip(this.game, "snd/JoeSnd"));
		this.hankSound = new IntervalTimer(new AudioClip(this.game, "snd/hankSnd"));
		this.flintSound = new IntervalTimer(new AudioClip(this.game, "snd/flintSnd"));
		this.bossSound = new IntervalTimer(new AudioClip(this.game, "snd/bossSnd"));
		// Each type has three levels with one animation and one shot per level. costs[0] is the
		// build price shown in the build bar, and costs[level] is the next upgrade price: revolver
		// 100, then 200, then 335.
		this.revolverTowerType = new TowerType(3, 50, 1.0F, 0.0F, 1.4F, 0.1F, new Animation[] { revolver1, revolver2, revolver3 }, this.busterSound, 80.0F * this.game.scale.y,
				new int[] { 100, 200, 335 }, new Waypoint[] { revolverShot, revolverShot, revolverShot }, loader.loadTexture("gfx/icons/towerIcon1"),
				loader.loadTexture("gfx/icons/towerIcon1_0"));
		this.shotgunTowerType = new TowerType(3, 120, 1.0F, 0.6F, 1.2F, 0.2F, new Animation[] { shotgun1, shotgun2, shotgun3 }, this.maggieSound, this.game.scale.y * 90.0F,
				new int[] { 300, 500, 600 }, new Waypoint[] { shotgunShot, shotgunShot, shotgunShot }, loader.loadTexture("gfx/icons/towerIcon2"),
				loader.loadTexture("gfx/icons/towerIcon2_0"));
		this.rocketTowerType = new TowerType(3, 155, 1.1F, 0.8F, 1.2F, 0.3F, new Animation[] { rocket1, rocket2, rocket3 }, this.joeSound, 150.0F * this.game.scale.y,
				new int[] { 600, 700, 900 }, new Waypoint[] { rocketShot, rocketShot, rocketShot }, loader.loadTexture("gfx/icons/towerIcon3"),
				loader.loadTexture("gfx/icons/towerIcon3_0"));
		this.electroTowerType = new TowerType(3, 3, 2.0F, 0.8F, 1.2F, 0.1F, new Animation[] { electro1, electro2, electro3 }, this.hankSound, 100.0F * this.game.scale.y,
				new int[] { 350, 575, 700 }, new Waypoint[] { electroShot, electroShot, electroShot }, loader.loadTexture("gfx/icons/towerIcon4"),
				loader.loadTexture("gfx/icons/towerIcon4_0"));
		this.slowTowerType = new TowerType(3, 7, 1.0F, 0.1F, 1.1F, 0.1F, new Animation[] { slow1, slow2, slow3 }, this.flintSound, this.game.scale.y * 80.0F,
				new int[] { 180, 270, 300 }, new Waypoint[] { slowShot, slowShot, slowShot }, loader.loadTexture("gfx/icons/towerIcon5"),
				loader.loadTexture("gfx/icons/towerIcon5_0"));
		this.explosionAnim = new Animation(this.game);
		this.explosionAnim.setFrames(new Texture[] { loader.loadTexture("gfx/explosion/explosion1") }, 1, 5, -1);
		this.healthBarTexture = loader.loadTexture("gfx/Enemy/healthBar");
		// Uses the literal 50, so maxTowers must stay at 50.
		for (int i = 0; i < 50; i++)
		{
			this.towers[i] = new Tower(this.game, this.positionCircleTexture);
		}
		this.enemy1Anim = new Animation(this.game);
		this.enemy2Anim = new Animation(this.game);
		this.enemy3Anim = new Animation(this.game);
		this.enemy4Anim = new Animation(this.game);
		this.enemy5Anim = new Animation(this.game);
		this.enemy6Anim = new Animation(this.game);
		this.enemy21Anim = new Animation(this.game);
		this.enemy22Anim = new Animation(this.game);
		this.enemy21Anim.setFrames(new Texture[] { loader.loadTexture("gfx/Enemy/boss1_1") }, 1, 8, -1);
		this.enemy22Anim.setFrames(new Texture[] { loader.loadTexture("gfx/Enemy/boss2_1") }, 1, 8, -1);
		this.enemy1Anim.setFrames(new Texture[] { loader.loadTexture("gfx/Enemy/enemy1_1") }, 1, 10, -1);
		this.enemy2Anim.setFrames(new Texture[] { loader.loadTexture("gfx/Enemy/enemy2_1") }, 1, 5, -1);
		this.enemy3Anim.setFrames(new Texture[] { loader.loadTexture("gfx/Enemy/enemy3_1") }, 1, 10, -1);
		this.enemy4Anim.setFrames(new Texture[] { loader.loadTexture("gfx/Enemy/enemy4_1") }, 1, 10, -1);
		this.enemy5Anim.setFrames(new Texture[] { loader.loadTexture("gfx/Enemy/enemy5_1") }, 1, 5, -1);
		this.enemy6Anim.setFrames(new Texture[] { loader.loadTexture("gfx/Enemy/enemy6_1") }, 1, 15, -1);
		this.speedReducerTexture = loader.loadTexture("gfx/Enemy/speedReducer");
		this.speedReducerBossTexture = loader.loadTexture("gfx/Enemy/speedReducerBoss");
		// Ship types are built after their animations. The two boss types differ here only in
		// sprite and in the Waypoint array the second one gets.
		this.smallPirateType = new LevelData(1, 75, 0.35F, 100.0F * this.game.scale.y, this.enemy1Anim, this.speedReducerTexture, 15, null);
		this.fastPirateType = new LevelData(1, 60, 0.35F, 150.0F * this.game.scale.y, this.enemy2Anim, this.speedReducerTexture, 17, null);
		this.tankPirateType = new LevelData(1, 150, 0.35F, 55.0F * this.game.scale.y, this.enemy3Anim, this.speedReducerTexture, 17, null);
		this.scoutPirateType = new LevelData(1, 50, 0.35F, 85.0F * this.game.scale.y, this.enemy4Anim, this.speedReducerTexture, 16, null);
		this.bigPirateType = new LevelData(1, 200, 0.35F, 50.0F * this.game.scale.y, this.enemy5Anim, this.speedReducerTexture, 17, null);
		this.armoredPirateType = new LevelData(1, 85, 0.35F, 90.0F * this.game.scale.y, this.enemy6Anim, this.speedReducerTexture, 16, null);
		this.bossType1 = new LevelData(2, 1500, 0.17F, 25.0F * this.game.scale.y, this.enemy21Anim, this.speedReducerBossTexture, 100, null);
		this.bossType2 = new LevelData(2, 1500, 0.17F, 25.0F * this.game.scale.y, this.enemy22Anim, this.speedReducerBossTexture, 100, new Waypoint[] { rocketShot, rocketShot, rocketShot });
		this.positionSquareTexture = loader.loadTexture("gfx/icons/positionSquare");
		this.sellIcon = loader.loadTexture("gfx/icons/iconSell");
		this.upgradeIcon = loader.loadTexture("gfx/icons/iconUpgrade");
		this.noUpgradeIcon = loader.loadTexture("gfx/icons/iconNoUpgrade");
		this.maxUpgradeIcon = loader.loadTexture("gfx/icons/iconMaxUpgrade");
		this.speedIconIdle = loader.loadTexture("gfx/icons/iconMaxSpeed0");
		this.speedIconActive = loader.loadTexture("gfx/icons/iconMaxSpeed");
		this.heartIcon = loader.loadTexture("gfx/icons/iconHeart");
		this.moneyIcon = loader.loadTexture("gfx/icons/iconMoney");
		this.wavesIcon = loader.loadTexture("gfx/icons/iconWaves");
		this.pointerTexture = loader.loadTexture("gfx/pointer");
		this.gameOverTexture = loader.loadTexture("gfx/textGameOver");
		this.pauseTexture = loader.loadTexture("gfx/textPause");
		this.stopTexture = loader.loadTexture("gfx/icons/stop");
		this.stopPosition = new Vector2(0.0F, 0.0F);
		this.stopFlashTime = 0.0F;
		// Must follow the ship types above, since startWave copies them into spawnQueue.
		startWave(this.wave);
		this.money = this.startMoney;
		loader.loadTexture("gfx/menu/buttons/buttonPurchase");
		this.particles = new PulseEffect[50];
		for (int i = 0; i < 50; i++)
		{
			// Particle effects are sized 57 px scaled by game.scale.y.
			this.particles[i] = new PulseEffect(1, (int) (57.0F * this.game.scale.y), (int) (57.0F * this.game.scale.y));
		}
		this.gameOverMenu = new MenuButtons(this.game, 2);
		this.gameOverMenu.addItem(0, new Vector2(126.0F, 340.0F), loader.loadTexture("gfx/menu/buttons/buttonContinue"), 1.7F);
		this.gameOverMenu.addItem(1, new Vector2(419.0F, 340.0F), loader.loadTexture("gfx/menu/buttons/buttonChooseLevel"), 1.7F);
		this.pauseMenu = new MenuButtons(this.game, 2);
		this.pauseMenu.addItem(0, new Vector2(126.0F, 340.0F), loader.loadTexture("gfx/menu/buttons/buttonContinue"), 1.7F);
		this.pauseMenu.addItem(1, new Vector2(419.0F, 340.0F), loader.loadTexture("gfx/menu/buttons/buttonChooseLevel"), 1.7F);
		this.gameOverPos = new Vector2(535.0F * this.game.scale.y, 44.0F * this.game.scale.y);
		this.missedLabelPos = new Vector2(100.0F * this.game.scale.y, 100.0F * this.game.scale.y);
		this.killedLabelPos = new Vector2(100.0F * this.game.scale.y, 150.0F * this.game.scale.y);
		this.waveLabelPos = new Vector2(100.0F * this.game.scale.y, 200.0F * this.game.scale.y);
		this.timeLabelPos = new Vector2(100.0F * this.game.scale.y, 250.0F * this.game.scale.y);
		this.spentLabelPos = new Vector2(100.0F * this.game.scale.y, 300.0F * this.game.scale.y);
		this.missedValuePos = new Vector2(330.0F * this.game.scale.y, 100.0F * this.game.scale.y);
		this.killedValuePos = new Vector2(330.0F * this.game.scale.y, 150.0F * this.game.scale.y);
		this.waveValuePos = new Vector2(330.0F * this.game.scale.y, 200.0F * this.game.scale.y);
		this.timeValuePos = new Vector2(330.0F * this.game.scale.y, 250.0F * this.game.scale.y);
		this.spentValuePos = new Vector2(330.0F * this.game.scale.y, 300.0F * this.game.scale.y);
		this.highscoreLabelPos = new Vector2(100.0F * this.game.scale.y, 350.0F * this.game.scale.y);
		this.highscoreValuePos = new Vector2(330.0F * this.game.scale.y, 350.0F * this.game.scale.y);
		// HUD positions are in unscaled pixels, and each shadow sits 2 px right and down from its
		// text.
		this.moneyPos = new Vector2(40.0F, 45.0F);
		this.wavesPos = new Vector2(230.0F, 45.0F);
		this.nextWavePos = new Vector2(530.0F, 45.0F);
		this.heartPos = new Vector2(400.0F, 45.0F);
		this.moneyShadowPos = new Vector2(42.0F, 47.0F);
		this.wavesShadowPos = new Vector2(232.0F, 47.0F);
		this.nextWaveShadowPos = new Vector2(532.0F, 47.0F);
		this.heartShadowPos = new Vector2(402.0F, 47.0F);
		// Tap area of the speed button, 64 x 64 px.
		this.speedButtonBounds = new Rectangle(736, 25, 64, 64);
		this.buildMenu = new ButtonBar(this.game, this.positionSquareTexture);
		this.upgradeMenu = new ButtonBar(this.game);
		this.flashColor = new Color(Color.WHITE);
		this.pauseTextPos = new Vector2(336.0F * this.game.scale.y, 150.0F * this.game.scale.y);
	}

	/**
	 * profit = true means the ship escaped: a loss is counted and fast forward is turned off.
	 * false means it was destroyed, and money and bonus rise by its reward.
	 */
	public final void onEnemyRemoved(Ship ship, boolean profit)
	{
		if (!profit)
		{
			this.money += ship.reward;
			this.game.gameStatistics.killedEnemies += 1;
			this.moneyBonus += ship.reward;
			this.killedEnemies += 1;
		}
		else
		{
			this.lostEnemies += 1;
			this.fastForward = false;
			this.game.gameStatistics.failedEnemies += 1;
		}
		// A removed ship stops being any tower's target. Each active homing shot locked on it
		// switches to seeking with no locked ship.
		for (int i = 0; i < this.maxTowers; i++)
			if (this.towers[i].placed)
			{
				Tower tower = this.towers[i];
				if (ship == tower.target) tower.target = null;
				for (int ii = 0; ii < 5; ii++)
				{
					if ((tower.shots[ii].active) && (tower.shots[ii].homing) && (ship == tower.shots[ii].lockedShip))
					{
						tower.shots[ii].seeking = true;
						tower.shots[ii].lockedShip = null;
					}
				}
			}
		if (ship == this.selectedEnemy)
		{
			this.selectedEnemy = null;
		}
	}

	/**
	 * Binds a level: resets spentMoney, takes the tile grid and map, and gives each ship type a
	 * route shifted to its sprite. It must follow load.
	 */
	public final void loadLevel(LevelInfo level)
	{
		this.spentMoney = 0;
		this.occupancyGrid = level.tiles;
		this.mapTexture = this.assetLoader.loadTexture(level.mapPath);
		this.gameOver = false;

		// the enemy paths are centered on the tiles for each sprite size
		Path dropPath1 = level.path.translated(
				this.game.scale.y * 28.5f - this.enemy1Anim.currentFrame().width / 2.0f,
				this.game.scale.y * 28.5f - this.enemy1Anim.currentFrame().height / 2.0f);

		Path dropPath2 = level.path.translated(
				this.game.scale.y * 28.5f - this.enemy2Anim.currentFrame().width / 2.0f,
				this.game.scale.y * 28.5f - this.enemy2Anim.currentFrame().height / 2.0f);

		Path dropPath5 = level.path.translated(
				this.game.scale.y * 28.5f - this.enemy5Anim.currentFrame().width / 2.0f,
				this.game.scale.y * 28.5f - this.enemy5Anim.currentFrame().height / 2.0f);

		Path dropPath21 = level.path.translated(
				this.game.scale.y * 28.5f - this.enemy21Anim.currentFrame().width / 2.0f,
				this.game.scale.y * 28.5f - this.enemy21Anim.currentFrame().height / 2.0f);

		this.smallPirateType.path = dropPath1;
		this.fastPirateType.path = dropPath2;
		this.tankPirateType.path = dropPath1;
		this.scoutPirateType.path = dropPath1;
		this.bigPirateType.path = dropPath5;
		this.armoredPirateType.path = dropPath1;
		this.bossType1.path = dropPath21;
		this.bossType2.path = dropPath21;
	}

	/**
	 * Writes money, counters, wave timing, every placed tower and every living ship into a
	 * SaveGame XML string, then writes it to saveName. On any exception the stack trace is printed
	 * and the method returns normally.
	 */
	public final void saveGame(String saveName)
	{
		XmlSerializer localXmlSerializer = Xml.newSerializer();
		StringWriter localStringWriter = new StringWriter();
		try
		{
			localXmlSerializer.setOutput(localStringWriter);
			localXmlSerializer.startDocument("UTF-8", true);
			localXmlSerializer.startTag("", "SaveGame");
			localXmlSerializer.attribute("", "money", Integer.toString(money));
			localXmlSerializer.attribute("", "spentMoney", Integer.toString(spentMoney));
			localXmlSerializer.attribute("", "lives", Integer.toString(this.lives));
			localXmlSerializer.attribute("", "killedEnemy", Integer.toString(this.killedEnemies));
			localXmlSerializer.attribute("", "lostEnemy", Integer.toString(this.lostEnemies));
			localXmlSerializer.attribute("", "moneyBonus", Integer.toString(this.moneyBonus));
			localXmlSerializer.attribute("", "gameTime", Float.toString(this.gameTime));
			localXmlSerializer.attribute("", "wave", Integer.toString(this.wave));

			localXmlSerializer.attribute("", "newWaveTimer", Float.toString(newWaveTimer));
			// These attribute names must match the keys that loadGame reads.
			localXmlSerializer.attribute("", "neededSpawnedEnemys", Integer.toString(remainingSpawns));
			localXmlSerializer.attribute("", "currentLevelArrayIndex", Integer.toString(spawnIndex));
			for (int towerIndex = 0; towerIndex < this.maxTowers; towerIndex++)
			{
				if (this.towers[towerIndex].placed)
				{
					// Tower type ids 1-5 follow the build bar order. A type matching none of them
					// is saved as 0.
					int typeId = 0;
					if (this.towers[towerIndex].type == this.revolverTowerType) {
						typeId = 1;
					} else if (this.towers[towerIndex].type == this.shotgunTowerType) {
						typeId = 2;
					} else if (this.towers[towerIndex].type == this.rocketTowerType) {
						typeId = 3;
					} else if (this.towers[towerIndex].type == this.electroTowerType) {
						typeId = 4;
					} else if (this.towers[towerIndex].type == this.slowTowerType) {
						typeId = 5;
					}
					localXmlSerializer.startTag("", "Tower");
					localXmlSerializer.attribute("", "type", Integer.toString(typeId));
					localXmlSerializer.attribute("", "level", Integer.toString(this.towers[towerIndex].level));
					localXmlSerializer.attribute("", "XPos", Integer.toString((int) this.towers[towerIndex].tilePos.x));
					localXmlSerializer.attribute("", "YPos", Integer.toString((int) this.towers[towerIndex].tilePos.y));
					localXmlSerializer.endTag("", "Tower");
				}
			}
			for (int i = 0; i < this.enemySlots; i++) {
				if (this.enemies[i].alive)
				{
					localXmlSerializer.startTag("", "Enemy");
					localXmlSerializer.attribute("", "health", Float.toString(this.enemies[i].health));
					localXmlSerializer.attribute("", "index", Integer.toString(this.enemies[i].index));
					localXmlSerializer.attribute("", "slowtime", Float.toString(this.enemies[i].slowTimer));
					localXmlSerializer.attribute("", "rotation", Float.toString(this.enemies[i].heading));
					localXmlSerializer.attribute("", "currentRotation", Float.toString(this.enemies[i].currentHeading));
					localXmlSerializer.attribute("", "waypoint", Integer.toString(this.enemies[i].stage));
					localXmlSerializer.attribute("", "XPos", Float.toString(this.enemies[i].position.x));
					localXmlSerializer.attribute("", "YPos", Float.toString(this.enemies[i].position.y));
					localXmlSerializer.endTag("", "Enemy");
				}
			}
			localXmlSerializer.endTag("", "SaveGame");
			localXmlSerializer.endDocument();
			// MODE_PRIVATE replaces any existing file. The document is fully built before the
			// file is opened.
			try (FileOutputStream output = this.game.openFileOutput(saveName, Context.MODE_PRIVATE)) {
				output.write(localStringWriter.toString().getBytes());
				// completed is set only after the write succeeds.
				this.game.levels[this.game.currentLevel].completed = true;
			}
			return;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Restores a saved game: binds the level, then places towers into free slots, rebuilds the
	 * wave and revives the saved ships. Towers already placed are not cleared first. On any
	 * exception the stack trace is printed and the state read so far stays.
	 */
	public final void loadGame(String saveName)
	{
		try
		{
			loadLevel(this.game.levels[this.game.currentLevel]);
			FileInputStream file = this.game.openFileInput(saveName);
			// A second stream is opened on the same file descriptor and parsed as a DOM document.
			FileInputStream input = new FileInputStream(file.getFD());
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input).getDocumentElement();
			this.money = Integer.parseInt(root.getAttribute("money"));
			this.spentMoney = Integer.parseInt(root.getAttribute("spentMoney"));
			this.lives = Integer.parseInt(root.getAttribute("lives"));
			this.wave = Integer.parseInt(root.getAttribute("wave"));
			this.killedEnemies = Integer.parseInt(root.getAttribute("killedEnemy"));
			this.lostEnemies = Integer.parseInt(root.getAttribute("lostEnemy"));
			this.moneyBonus = Integer.parseInt(root.getAttribute("moneyBonus"));
			this.gameTime = Float.parseFloat(root.getAttribute("gameTime"));

			//    Tower
			NodeList towerNodes = root.getElementsByTagName("Tower");
			for (int t = 0; t < towerNodes.getLength(); t++)
			{
				NamedNodeMap attributes = towerNodes.item(t).getAttributes();
				for (int slot = 0; slot < this.maxTowers; slot++) {
					if (!this.towers[slot].placed)
					{
						// An id outside 1-5 skips setType but the tower is still placed and given
						// the saved level.
						int typeId = Integer.parseInt(attributes.getNamedItem("type").getNodeValue());
						switch (typeId) {
							case 1:
								this.towers[slot].setType(this.revolverTowerType);
								break;
							case 2:
								this.towers[slot].setType(this.shotgunTowerType);
								break;
							case 3:
								this.towers[slot].setType(this.rocketTowerType);
								break;
							case 4:
								this.towers[slot].setType(this.electroTowerType);
								break;
							case 5:
								this.towers[slot].setType(this.slowTowerType);
								break;
							default:
								break;
						}
						Tower tower = this.towers[slot];
						int tileX = Integer.parseInt(attributes.getNamedItem("XPos").getNodeValue());
						int tileY = Integer.parseInt(attributes.getNamedItem("YPos").getNodeValue());
						// Saved positions are tile indices, turned into pixels with the tile size.
						tower.placeAt(tileX * tower.game.tileSize.x, tileY * tower.game.tileSize.y);
						this.towers[slot].setLevel(Integer.parseInt(attributes.getNamedItem("level").getNodeValue()));
						break;
					}
				}
			}
			// startWave rebuilds the ship array and spawn queue. Saved ships are restored after
			// it, and the timer, remaining spawns and spawn index are read after it because
			// startWave overwrites them.
			startWave(wave);
			this.newWaveTimer = Float.parseFloat(root.getAttribute("newWaveTimer"));
			this.remainingSpawns = Integer.parseInt(root.getAttribute("neededSpawnedEnemys"));
			String spawnIndexText = root.getAttribute("currentLevelArrayIndex");
			// getAttribute returns an empty string when the attribute is absent, and spawnIndex
			// then keeps the 0 that startWave set.
			if (spawnIndexText.length() > 0) {
				this.spawnIndex = Integer.parseInt(spawnIndexText);
			}
			NodeList enemyNodes = root.getElementsByTagName("Enemy");
			for (int i = 0; i < enemyNodes.getLength(); i++)
			{
				NamedNodeMap attributes = enemyNodes.item(i).getAttributes();
				for (int j = 0; j < this.enemySlots; j++) {
					if (!this.enemies[j].alive)
					{
						float health = Float.parseFloat(attributes.getNamedItem("health").getNodeValue());
						int index = Integer.parseInt(attributes.getNamedItem("index").getNodeValue());
						float slowTime = Float.parseFloat(attributes.getNamedItem("slowtime").getNodeValue());
						float rotation = Float.parseFloat(attributes.getNamedItem("rotation").getNodeValue());
						float currentRotation = Float.parseFloat(attributes.getNamedItem("currentRotation").getNodeValue());
						int waypoint = Integer.parseInt(attributes.getNamedItem("waypoint").getNodeValue());
						float x = Float.parseFloat(attributes.getNamedItem("XPos").getNodeValue());
						float y = Float.parseFloat(attributes.getNamedItem("YPos").getNodeValue());

						// spawn with the saved queue index restores each ship's type. Position,
						// route stage, headings, slow time and health are then overwritten from
						// the file.
						this.enemies[j].spawn(this.spawnQueue[index], index);
						this.enemies[j].slowTimer = slowTime;
						this.enemies[j].stage = waypoint;
						this.enemies[j].position.x = x;
						this.enemies[j].position.y = y;
						// Boxes and the health bar are placed from the restored position, since
						// spawn placed them elsewhere.
						this.enemies[j].hitBox.x = (int) (this.enemies[j].position.x + this.enemies[j].halfSize.x);
						this.enemies[j].hitBox.y = (int) (this.enemies[j].position.y + this.enemies[j].halfSize.y);
						this.enemies[j].attackBox.x = (int) this.enemies[j].position.x;
						this.enemies[j].attackBox.y = (int) this.enemies[j].position.y;
						this.enemies[j].healthBar.x = (int) this.enemies[j].position.x;
						this.enemies[j].healthBar.y = (int) this.enemies[j].position.y;
						this.enemies[j].slowBox.x = this.enemies[j].hitBox.x;
						this.enemies[j].slowBox.y = this.enemies[j].hitBox.y;

						this.enemies[j].heading = rotation;
						this.enemies[j].currentHeading = currentRotation;
						this.enemies[j].health = health;
						// The health bar width is proportional to health over maxHealth.
						this.enemies[j].healthBar.width = (int) (this.enemies[j].hitBox.width * (this.enemies[j].health / this.enemies[j].maxHealth));
						break;
					}
				}
			}

			input.close();
			file.close();
			return;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
