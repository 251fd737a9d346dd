/*
 * A tower whose level-dependent stats come from a TowerType. setType must come first: it builds
 * the sprites, hit box, draw box, shots and trail puffs that placeAt and setLevel then use.
 * placeAt fixes the position and marks its tile as 2 in the game's occupancy grid, setLevel
 * recomputes range, damage, reload and upgrade cost, and reset undoes both placement and level.
 * updateShots only draws trail puffs and active shots with the given tint.
 */
package com.prilanor.riverpiratesfree;

import com.prilanor.engine.Animation;
import com.prilanor.engine.Color;
import com.prilanor.engine.Font;
import com.prilanor.engine.Rectangle;
import com.prilanor.engine.Texture;
import com.prilanor.engine.Vector2;

public final class Tower {

    public int level;
    public TowerType type;
    float reloadTime;
    int damage;
    public float range;
    float rangeSquared;
    public Ship target;
    public boolean selected;
    public Vector2 position;
    public Vector2 tilePos;
    public boolean placed;
    int maxPuffs;
    /**
     * Five rows of maxPuffs, one row per shot slot; entries stay null until a type with a trail is
     * set.
     */
    PulseEffect[][] puffs;
    public IntervalTimer shotSound;
    Rectangle hitBox;
    Rectangle drawBox;
    public Vector2 origin;
    Vector2 drawOffset;
    float scale;
    public ShipNavigator[] shots;
    Animation[] sprites;
    RiverPiratesFree game;
    Font canvas;
    Vector2 aimPoint;
    Vector2 scratchPoint;
    float trailTimer;
    float upgradeCost;
    float rotation;
    float reloadTimer;
    Texture rangeCircle;
    /**
     * Top-left position with the hit box size, unlike hitBox, which is shifted by half its size.
     */
    private Rectangle bounds;
    float aimAngle;

    /**
     * The five shots built here are replaced by setType, so puffs and shots are only usable
     * after a type is set.
     */
    public Tower(RiverPiratesFree game, Texture rangeCircle){
        level = 1;
        maxPuffs = 30;
        tilePos = new Vector2();
        this.game = game;
        canvas = RiverPiratesFree.font;
        placed = false;
        this.rangeCircle = rangeCircle;
        shots = new ShipNavigator[5];

        position = new Vector2();
        puffs = new PulseEffect[5][maxPuffs];
        for (int x = 0; x < 5; x++){
            shots[x] = new ShipNavigator(game);
        }
        aimPoint = new Vector2();
        scratchPoint = new Vector2();
    }

    private void setRange(float newRange){
        range = newRange;
        rangeSquared = range * range;

        // The draw box spans the range diameter: range 100 gives a 200-pixel square drawBox and a
        // drawOffset of 100.
        drawBox.width = drawBox.height = (int)range << 1;
        drawBox.x = hitBox.x;
        drawBox.y = hitBox.y;
        drawOffset.x = drawOffset.y = drawBox.width / 2;
    }

    public final void deselect() {
        selected = false;
    }

    public final void placeAt(float x, float y) {
        position.x = x;
        position.y = y;

        // Matches the layout from setType: the hit box starts half its width to the right of the
        // position and half its height below it.
        hitBox.x = (int)x + hitBox.width / 2;
        hitBox.y = (int)y + hitBox.height / 2;

        placed = true;

        drawBox.width = drawBox.height = (int)range << 1;
        drawBox.x = hitBox.x;
        drawBox.y = hitBox.y;

        // A position of 95 with tile size 40 gives tile 2 after truncation.
        tilePos.x = x / game.tileSize.x;
        tilePos.y = y / game.tileSize.y;
        game.gameScreen.occupancyGrid[(int) tilePos.x][(int) tilePos.y] = 2;
        bounds.x = (int) position.x;
        bounds.y = (int) position.y;
    }

    public final void setLevel( int l){
        // Only the upper end is capped; l must be at least 1, because shotTypes is indexed with
        // level-1.
        if (l > type.levelCount){
            l = type.levelCount;
        }

        setRange(type.baseRange);
        // Range grows cumulatively from baseRange, with the first pass (x = 0) adding nothing.
        // With rangeGrowth 0.1 and level 3: 100, then 110, then 132.
        for (int x = 0; x < l; x++){
            setRange(range + (range * type.rangeGrowth * x));
        }
        // Example: baseDamage 10, damageGrowth 0.5 and level 3 give 10 + 10 * 1.1 * 1.0 = 21.
        damage = (int) (type.baseDamage + type.baseDamage * (1.1f * (type.damageGrowth * (l - 1))));
        reloadTime = type.baseReload;
        // Divides once per level: baseReload 2 with reloadFactor 1.25 at level 2 gives 2 / 1.25 /
        // 1.25 = 1.28.
        for (int x = 0; x < l; x++){
            reloadTime /= type.reloadFactor;
        }
        upgradeCost = 0;
        // Sums the costs up to this level and divides by 1.25: costs 100 and 150 at level 2 give
        // 200.
        for (int x = 0; x < l;  x++) {
            upgradeCost += type.costs[x];
        }
        upgradeCost /= 1.25f;
        selected = false;
        level = l;
        // Smoke puffs are rebuilt at the new level's trail frame size; without a trail the old
        // puffs stay in place.
        if (type.shotTypes[level-1].trail != null){
            for (int x = 0; x < maxPuffs; x++){
                for (int y = 0; y < 5; y++){
                    puffs[y][x] = new PulseEffect(1, type.shotTypes[level-1].trail.currentFrame().width / 2, type.shotTypes[level-1].trail.currentFrame().height / 2);
                }
            }
        }
    }

    public final void updateShots(Color tint){
        // Unplaced towers draw nothing; trail puffs are drawn first, then the active shots.
        if (placed) {
            if (type.shotTypes[level-1].trail != null){
                for (int g = 0; g < 5; g++){
                    for (int x = 0; x < maxPuffs; x++){
                        if (puffs[g][x].active){
                            // clamp the shot colour to the given tint
                            if (puffs[g][x].color.red > tint.red){
                                puffs[g][x].color.red = puffs[g][x].color.alpha = puffs[g][x].color.green = puffs[g][x].color.blue = tint.red;
                            }
                            canvas.draw(type.shotTypes[level-1].trail.currentFrame(), puffs[g][x].bounds, null, puffs[g][x].color, puffs[g][x].angle, puffs[g][x].center, 0);
                        }
                    }
                }
            }
            for (int x = 0; x < 5; x++) {
                if (shots[x].active){
                    ShipNavigator shot = shots[x];
                    if (shot.active) {
                        // A paused sprite is drawn between begin and end on the shot's canvas,
                        // with the sprite's playback value passed to begin.
                        if (shot.sprite.paused) {
                            shot.canvas.begin(shot.sprite.playback);
                            shot.canvas.draw(shot.sprite.currentFrame(), shot.bounds, null, tint, shot.heading, shot.center, 0);
                            shot.canvas.end();
                        } else {
                            shot.canvas.draw(shot.sprite.currentFrame(), shot.bounds, null, tint, shot.heading, shot.center, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Must run before placeAt or setLevel. It also replaces every shot with a new one.
     */
    public final void setType(TowerType t){
        // The sound timer is the type's own object, shared by every tower of that type.
        shotSound = t.shotSound;
        type = t;
        drawBox = new Rectangle();
        sprites = new Animation[t.levelCount];
        for (int x = 0; x < t.levelCount; x++){
            sprites[x] = new Animation(t.sprites[x], game);
        }

        damage = t.baseDamage;
        reloadTime = t.baseReload;
        // Built from the first frame of the first level's sprite, at whatever position the tower
        // holds when this is called.
        hitBox = new Rectangle((int)position.x + (sprites[0].currentFrame().width / 2), (int)position.y+(sprites[0].currentFrame().height / 2), sprites[0].currentFrame().width, sprites[0].currentFrame().height);

        origin = new Vector2(sprites[0].currentFrame().width / 2, sprites[0].currentFrame().height / 2);
        range = t.baseRange;
        rangeSquared = range * range;
        shots = new ShipNavigator[5];
        if (type.shotTypes[0].trail != null){
            for (int x = 0; x < maxPuffs; x++){
                for (int y = 0; y < 5; y++){
                    puffs[y][x] = new PulseEffect(1, type.shotTypes[0].trail.currentFrame().width / 2, type.shotTypes[0].trail.currentFrame().height / 2);
                }
            }
        }
        for (int x = 0; x < 5; x++){
            shots[x] = new ShipNavigator(game);
        }
        // Level-1 upgrade cost, equal to what setLevel(1) computes.
        upgradeCost = t.costs[0] / 1.25f;
        target = null;
        this.scale = 1.0f;
        this.drawOffset = new Vector2();
        // drawOffset here is half the range circle texture's width, whereas setRange later sets it to
        // half of drawBox.
        drawOffset.x = drawOffset.y = rangeCircle.width / 2;
        bounds = new Rectangle((int)position.x, (int)position.y, hitBox.width, hitBox.height);
    }

    public final boolean overlaps(Rectangle range){
        // An unplaced tower never overlaps anything.
        if (!placed){
            return false;
        }
        return hitBox.intersects(range);
    }

    public final void reset(){
        // Only placed towers are reset; type, sprites and shots stay as they are.
        if (placed){
            damage = type.baseDamage;
            reloadTime = type.baseReload;
            setRange(type.baseRange);
            level = 1;
            placed = false;
            target = null;
            // Clears the cell that placeAt marked.
            game.gameScreen.occupancyGrid[(int) tilePos.x][(int) tilePos.y] = 0;
        }
    }

}
