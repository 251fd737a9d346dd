/*
 * Moves one shot per update and applies its damage, reading and writing enemies in the shared
 * GameScreen. Motion follows one of three models: seeking circles while choosing a target, homing
 * turns toward anchor at 2 radians per second, and otherwise the shot moves along velocity. Damage
 * then depends on homing and mode. A homing shot hits when it comes within a tile of anchor; a
 * non-homing shot uses mode 0 for one hit, -1 for damage over time, 1 for a hit that also sets
 * slowTimer, and other values to burst near anchor. A positive mode in a burst is the blast radius
 * in pixels.
 */
package com.prilanor.riverpiratesfree;

import com.prilanor.engine.Animation;
import com.prilanor.engine.Font;
import com.prilanor.engine.MathUtils;
import com.prilanor.engine.Rectangle;
import com.prilanor.engine.Vector2;

public final class ShipNavigator {

	/**
	 * Selects the damage rule; positive values also serve as the blast radius in pixels.
	 */
	float mode;
	
	Vector2 position;
	float heading;
	float speed;
	
	Animation sprite;
	/**
	 * Point the shot steers to or bursts at; while homing it tracks the locked ship's centre.
	 */
	Vector2 anchor;
	public boolean active;
	public Ship lockedShip;
	boolean homing;
	boolean seeking;
	/**
	 * Squared search range; seeking accepts targets within 1.25 times this value, about 1.12 times
	 * the distance.
	 */
	float rangeSquared;
	Vector2 center;
	int hitDamage;
	Rectangle bounds;
	Vector2 velocity;
	/**
	 * Radians per second added to heading to spin the sprite; zero leaves heading to the motion
	 * model.
	 */
	float turnRate;
	
	Font canvas;
	
	RiverPiratesFree game;
	
	Waypoint shotType;
	
	private Vector2 scratch;	//temporary vector
	private Vector2 scratchAlt;	//temporary vector
	
	public ShipNavigator(RiverPiratesFree game) {
		this.game = game;
		this.canvas = RiverPiratesFree.font;

		this.scratch = new Vector2();
		this.scratchAlt = new Vector2();
	}
	
	//Halves the damage when the ship resists this kind of shot
	private int halveIfShielded( Ship ship, int damage) {
		int result = damage;
		if(ship.profile.resistedShots != null) {
			for(int i = 0; i < ship.profile.resistedShots.length; i++) {
				if(ship.profile.resistedShots[i] == this.shotType) {
					// The halved value is truncated, so 7 becomes 3.
					result = (int)(damage/2.0F);
					break;
				}
			}
		}
		return result;
	}
	
	public final void update(float deltaTime) {
		if (this.active) {
			this.sprite.update(deltaTime);

			// The spin resets to 0 on passing 2 pi, dropping any excess.
			if (this.turnRate > 0.0F) {
				this.heading += this.turnRate * deltaTime;
				if (this.heading >= 6.2831855F) {
					this.heading = 0.0F;
				}
			}

			float targetAngle;
			if (this.homing) {
				if (this.seeking) {
					GameScreen gameScreen = this.game.gameScreen;
					Ship selectedEnemy = null;
					Vector2 navPosition = this.position;
					float maxRangeSquared = this.rangeSquared * 1.25F;
					// A live selected enemy within range is preferred over a search.
					if ((gameScreen.selectedEnemy != null) && (gameScreen.selectedEnemy.alive)) {
						// GameScreen's scratch vector is reused here; it holds the enemy centre
						// minus this position afterwards.
						Vector2.addInto(gameScreen.selectedEnemy.position, gameScreen.selectedEnemy.halfSize, gameScreen.scratch);
						selectedEnemy = gameScreen.selectedEnemy;
						gameScreen.scratch.subtract(navPosition);
						if (gameScreen.scratch.lengthSquared() > maxRangeSquared) {
							selectedEnemy = null;
						}
					}
					// Otherwise the loop keeps the farthest alive enemy still inside range, since
					// a larger distance replaces the current best.
					if (selectedEnemy == null) {
						float bestDistSquared = 0.0F;
						for (int i = 0; i < gameScreen.enemySlots; i++) {
							if ((gameScreen.enemies[i].alive)) {
								Vector2.addInto(gameScreen.enemies[i].position, gameScreen.enemies[i].halfSize, gameScreen.scratch);
								gameScreen.scratch.subtract(navPosition);
								float distSquared = gameScreen.scratch.lengthSquared();
								if (distSquared > bestDistSquared) {
									if(distSquared < maxRangeSquared) {
										selectedEnemy = gameScreen.enemies[i];
										bestDistSquared = distSquared;
									}	
								}
							}
						}
					}
					// A non-null lockedShip is never replaced by a later search.
					if (this.lockedShip == null) {
						this.lockedShip = selectedEnemy;
					}
					if (this.lockedShip != null) {
						// Clearing seeking ends the search, so later frames take the homing branch
						// that follows lockedShip.
						this.seeking = false;
						this.anchor.x = this.lockedShip.position.x;
						this.anchor.y = this.lockedShip.position.y;
						this.anchor.add(this.lockedShip.halfSize);
					}
				}else{
					// Homing without seeking assumes lockedShip is non-null; it is only set by
					// the branch above.
					this.anchor.x = this.lockedShip.position.x;
					this.anchor.y = this.lockedShip.position.y;
					this.anchor.add(this.lockedShip.halfSize);
				}
			}

			if (this.seeking) {
				// Movement is (sin h, -cos h) times speed, so heading 0 moves toward negative y.
				this.position.x += (float)Math.sin(-this.heading - 3.1415927F) * this.speed * deltaTime;
				this.position.y += (float)Math.cos(-this.heading - 3.1415927F) * this.speed * deltaTime;

				// While searching, the heading turns 1 radian per second, so the shot circles.
				this.heading += deltaTime;

				while (this.heading > 6.2831855F) {
					this.heading -= 6.2831855F;
				}
				while (this.heading < 0.0F) {
					this.heading += 6.2831855F;
				}
			} else if (homing) {
				Vector2.subtractInto(this.anchor, this.position, this.scratch);
				this.scratch.normalize();

				while (this.heading > 6.2831855F) {
					this.heading -= 6.2831855F;
				}
				while (this.heading < 0.0F) {
					this.heading += 6.2831855F;
				}

				// Adding pi/2 to atan2 matches the movement convention: a direction of (0, -1)
				// yields 0.
				targetAngle = (float)(Math.atan2(this.scratch.y, this.scratch.x) + 1.5707963705062866D);
				while (targetAngle < 0.0F) {
					targetAngle += 6.2831855F;
				}
				while (targetAngle > 6.2831855F) {
					targetAngle -= 6.2831855F;
				}
				// Turns at 2 radians per second the shorter way round: heading 0.2 and target 6.0
				// differ by 5.8, more than pi, so the heading decreases and wraps past 0.
				if (targetAngle > this.heading) {
					if (targetAngle - this.heading > 3.1415927F) {
						this.heading -= 2.0F * deltaTime;
					} else {
						this.heading += 2.0F * deltaTime;
					}
				} else if (targetAngle < this.heading) {
					if (this.heading - targetAngle > 3.1415927F) {
						this.heading += 2.0F * deltaTime;
					} else {
						this.heading -= 2.0F * deltaTime;
					}
				}
				// Within 0.1 radian the heading snaps to the target so it does not overshoot back
				// and forth.
				if (MathUtils.max(targetAngle, this.heading) - MathUtils.min(targetAngle, this.heading) < 0.1D) {
					this.heading = targetAngle;
				}

				this.position.x += (float)Math.sin(-this.heading - 3.1415927F) * this.speed * deltaTime;
				this.position.y += (float)Math.cos(-this.heading - 3.1415927F) * this.speed * deltaTime;
			}else{
				// Mode -1 keeps a fixed heading; other non-homing modes spin while moving along
				// velocity.
				if(mode != -1F) {
					heading += deltaTime;
					if(heading > 6.2831855F) {
						heading -= 6.2831855F;
					}
				}
				// Non-homing shots move along velocity scaled by speed * deltaTime.
				Vector2.multiplyInto(this.velocity, this.speed * deltaTime, this.scratch);
				this.position.add(scratch);
			}

			this.bounds.x = ((int)this.position.x);
			this.bounds.y = ((int)this.position.y);
			
			// This distance to anchor drives the homing hit and the burst in the last non-homing
			// case.
			Vector2.subtractInto(anchor, position, scratch);
			// This and the other distance checks below are plain distances, not squares.
			float distance = scratch.length();
			if(homing && !seeking) {
				if(distance < game.tileSize.x) {
					// Example: mode 60, an enemy 15 pixels away and hitDamage 40 give 0.75 * 40 =
					// 30, with the halving for resisted shots applied before scaling.
					if(this.mode > 0 ) {
						//AOE damage at target location
						for (int i = 0; i < game.gameScreen.enemySlots; i++) {
							if (!game.gameScreen.enemies[i].alive) {
								continue;
							}
							Vector2.addInto(game.gameScreen.enemies[i].position, game.gameScreen.enemies[i].halfSize, scratchAlt);
							Vector2.subtractInto( scratchAlt, position, scratchAlt );
							float shipDistance = scratchAlt.length();
							if(shipDistance <= this.mode) {
								int damage = (int) (((mode - shipDistance)/mode) * halveIfShielded( game.gameScreen.enemies[i], hitDamage));
								game.gameScreen.enemies[i].takeDamage(damage);
							}
						}
					}else{
						//Single target damage
						lockedShip.takeDamage(halveIfShielded(lockedShip, hitDamage));
					}
					// A homing shot retires on arrival even if no enemy was in the blast.
					active = false;
				}
			}else if(!homing) {
				if(this.mode == 0) {
					// Shots more than 100 pixels outside the screen retire.
					if (this.position.x > this.game.screenSize.x + 100F || this.position.y > this.game.screenSize.y + 100F || this.position.x < -100 || this.position.y < -100) {
						this.active = false;
					} else {
						for ( int i = 0; i < game.gameScreen.enemySlots; i++) {
							if (game.gameScreen.enemies[i].alive){ 
								Vector2.addInto(game.gameScreen.enemies[i].position, game.gameScreen.enemies[i].halfSize, scratchAlt);
								Vector2.subtractInto( scratchAlt, position, scratchAlt );
								// Returns after the first enemy hit, so a mode 0 shot damages only
								// one enemy.
								if (scratchAlt.length() < game.tileSize.x - 10.0F) {
									game.gameScreen.enemies[i].takeDamage(halveIfShielded( game.gameScreen.enemies[i], this.hitDamage));
									this.active = false;
									return;
								}
							}
						}
						
					}
				}else if(this.mode == -1F) {
					if (this.position.x > this.game.screenSize.x + 100F || this.position.y > this.game.screenSize.y + 100F || this.position.x < -100F || this.position.y < -100F) {
						this.active = false;
					} else {
						//Damage over time to every enemy in reach
						for ( int i = 0; i < game.gameScreen.enemySlots; i++) {
							if (!game.gameScreen.enemies[i].alive) {
								continue;
							}
							Vector2.addInto(game.gameScreen.enemies[i].position, game.gameScreen.enemies[i].halfSize, scratchAlt);
							Vector2.subtractInto( scratchAlt, position, scratchAlt );
							if (scratchAlt.length() < game.tileSize.x -20F) {
								// Mode -1 does not retire on a hit; it keeps damaging every enemy
								// in reach at hitDamage * 50 per second, so hitDamage 4 at 60
								// frames per second deals about 3.3 per frame.
								game.gameScreen.enemies[i].takeDamage(halveIfShielded( game.gameScreen.enemies[i], this.hitDamage)*deltaTime*50F);
							}
						}
						
					}
				}else if(this.mode == 1) {
					if (this.position.x > this.game.screenSize.x + 100F || this.position.y > this.game.screenSize.y + 100F || this.position.x < -100F || this.position.y < -100F) {
						this.active = false;
					} else {
						for ( int i = 0; i < game.gameScreen.enemySlots; i++) {
							if (!game.gameScreen.enemies[i].alive) {
								continue;
							}
							Vector2.addInto(game.gameScreen.enemies[i].position, game.gameScreen.enemies[i].halfSize, scratchAlt);
							Vector2.subtractInto( scratchAlt, position, scratchAlt );
							if (scratchAlt.length() < game.tileSize.x -10F) {
								int damage = halveIfShielded( game.gameScreen.enemies[i], this.hitDamage);
								// slowTimer keeps the largest damage taken by one of these hits.
								if(damage > game.gameScreen.enemies[i].slowTimer) {
									game.gameScreen.enemies[i].slowTimer = damage;
								}
								game.gameScreen.enemies[i].takeDamage(damage);
								// The loop goes on after a hit, so every enemy in reach this frame
								// is damaged before the shot retires.
								this.active = false;
							}
						}
						
					}
				}else{
					// The remaining modes burst when the shot comes within a tile less 10 pixels
					// of anchor, hitting enemies around the shot's own position.
					if(distance < game.tileSize.x -10.0F) {
						for (int i = 0; i < game.gameScreen.enemySlots; i++) {
							if ((game.gameScreen.enemies[i].alive)) {
								Vector2.addInto(game.gameScreen.enemies[i].position, game.gameScreen.enemies[i].halfSize, scratchAlt);
								Vector2.subtractInto( scratchAlt, position, scratchAlt );
								float shipDistance = scratchAlt.length();
								if(this.mode > 0 ) {
									if(shipDistance <= this.mode) {
										//Area damage scaled by distance
										int damage = (int) (((mode - shipDistance)/mode) * hitDamage);
										game.gameScreen.enemies[i].takeDamage(halveIfShielded( game.gameScreen.enemies[i], damage));
									}
								}else{
									// A non-positive mode here damages every alive enemy within
									// one tile, not just one.
									if (shipDistance < game.tileSize.x) {
										//Single target damage
										game.gameScreen.enemies[i].takeDamage(halveIfShielded( game.gameScreen.enemies[i], hitDamage));
									}
								}
							}
						}
						// One particle marks the burst; the shot retires whether or not anything
						// was hit.
						game.gameScreen.spawnParticle(position);
						active = false;
					}
				}
			}
		}
	}
}
