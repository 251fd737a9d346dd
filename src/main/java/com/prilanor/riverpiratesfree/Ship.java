/*
 * Holds one enemy's state. spawn fills it from a LevelData template, scales health by the current
 * wave and GameScreen.healthMultiplier, and sets the position, heading and the hit, slow, attack
 * and health-bar rectangles at the route's first point. Until spawn runs, alive is false and
 * takeDamage ignores hits; after a lethal hit GameScreen.onEnemyRemoved is told and alive is
 * cleared.
 */
package com.prilanor.riverpiratesfree;

import com.prilanor.engine.Animation;
import com.prilanor.engine.Font;
import com.prilanor.engine.Rectangle;
import com.prilanor.engine.Vector2;

/**
 * Enemy following a Path; takeDamage subtracts its argument from health.
 */
public final class Ship {
	public int index;
	public float currentHeading;
	
	float speedFactor;
	/**
	 * Health after wave and multiplier scaling; the health bar is sized as health / maxHealth.
	 */
	int maxHealth;						//damage points
	/**
	 * Kept as a float so the fractional per-frame damage from ShipNavigator mode -1 adds up.
	 */
	public float health; 				//damage points
	/**
	 * Set by ShipNavigator mode 1 shots to the largest damage from one of their hits; spawn resets
	 * it to 0.
	 */
	public float slowTimer;
	public Vector2 position;
	public Vector2 slowHalfSize;
	public Vector2 halfSize;
	public Rectangle hitBox;
	public float heading;						// in radians
	public boolean alive;
	/**
	 * Index of the route point being headed for; spawn starts it at 1, aiming from point 0.
	 */
	public int stage;
	public int reward;
	public LevelData profile;
	
	Rectangle healthBar;
	public Rectangle attackBox;
	public Rectangle slowBox;
	Font canvas;
	
	Animation sprite;
	Path route;

	RiverPiratesFree game;
	
	Vector2 tmpDirection;		//temporary direction vector
	Vector2 scratch;
	
	public Ship(RiverPiratesFree game) {
		this.game = game;
		this.canvas = RiverPiratesFree.font;
		this.alive = false;
		
		this.tmpDirection = new Vector2();
		this.scratch = new Vector2();
		
	}
	
	public final void takeDamage(float damage) {
		// Hits on a ship that is not alive are ignored, so onEnemyRemoved runs at most once per
		// spawn.
		if (this.alive) {
			this.health -= damage;
			// The particle appears at the sprite centre, position plus halfSize, written into
			// tmpDirection.
			Vector2.addInto( this.position, this.halfSize, this.tmpDirection );
			this.game.gameScreen.spawnParticle(this.tmpDirection);
			if (this.health  <= 0.0F) {
				this.game.gameScreen.onEnemyRemoved( this, false);
				this.alive = false;
			}
			// Example: health 11.5 of 23 with a 40-pixel hit box gives a 20-pixel bar.
			this.healthBar.width = (int)((this.health/this.maxHealth)*this.hitBox.width);
		}
	}
	
	public final void spawn(LevelData enemyProfile, int index) {
		this.index = index;
		this.route = enemyProfile.path;
		this.sprite = new Animation(enemyProfile.sprite ,this.game);
		this.speedFactor = enemyProfile.speed;
		// Health grows with the wave: health 10, difficulty 0.5, wave 3 gives 10 +
		// (int)(10*0.5*2*1.3) = 23.
		this.maxHealth = enemyProfile.health + (int)(enemyProfile.health*enemyProfile.difficulty*(this.game.gameScreen.wave-1)*1.3F);
		
		// The compound assignment casts the product back to int, so any fraction is dropped.
		this.maxHealth *= this.game.gameScreen.healthMultiplier;
		this.health = this.maxHealth;
		this.alive = true;
		
		this.reward = enemyProfile.reward;
		this.profile = enemyProfile;
		this.position = new Vector2();
		this.position.x = this.route.pointAt(0).x ;
		this.position.y = this.route.pointAt(0).y ;
		this.stage = 1;
		
		Vector2.subtractInto(this.route.pointAt(this.stage), this.route.pointAt( this.stage - 1), this.tmpDirection);
		this.tmpDirection.normalize();
		
		// Heading in radians is atan2(x, y) of the first route segment minus pi/2, so a segment
		// pointing along +x gives heading 0.
		this.heading = this.currentHeading = (float)(Math.atan2(this.tmpDirection.x, this.tmpDirection.y) - 1.5707963267948966D);
		
		this.hitBox = new Rectangle((int)position.x + this.sprite.currentFrame().width/2,(int)position.y + this.sprite.currentFrame().height,
				this.sprite.currentFrame().width, this.sprite.currentFrame().height);
		this.slowBox = new Rectangle((int)position.x + enemyProfile.slowTexture.width/2,(int)position.y +enemyProfile.slowTexture.height,
				enemyProfile.slowTexture.width,enemyProfile.slowTexture.height);
		
		this.halfSize = new Vector2();
		this.halfSize.x = this.sprite.currentFrame().width/2.0F;
		this.halfSize.y = this.sprite.currentFrame().height/2.0F;
		
		// attackBox is a 58-pixel square centred on the sprite centre.
		this.attackBox = new Rectangle((int)(position.x  + this.halfSize.x - 29),(int)(position.y + this.halfSize.y - 29),58,58);
		
		this.slowHalfSize = new Vector2();
		this.slowHalfSize.x = enemyProfile.slowTexture.width/2.0F;
		this.slowHalfSize.y = enemyProfile.slowTexture.height/2.0F;
				
		this.healthBar = new Rectangle((int)position.x, (int)position.y, this.hitBox.width,2);		//healthbar hitbox
		
		this.slowTimer = 0F;
		
	}
}
