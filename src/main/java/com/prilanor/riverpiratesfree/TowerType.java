package com.prilanor.riverpiratesfree;

import com.prilanor.engine.Animation;
import com.prilanor.engine.Texture;
import com.prilanor.engine.Vector2;

public final class TowerType {
    public int levelCount;
    public float damageGrowth;
    public float reloadFactor;
    public float spreadFactor;
    public IntervalTimer ammoType;
    public int baseDamage;
    public float baseReload;
    public Animation[] sprites;
    public float baseRange;
    public int[] costs;
    public Texture bounds;
    public Texture icon;
    public Waypoint[] levels;

    /**
     * The arguments are: l is the level count, d the base damage, r the base reload, g the damage
     * growth, st the reload factor and sa the spread factor. The arrays sprites, costs and levels
     * need at least l entries each.
     */
    public TowerType(int l, int d, float r, float g, float st, float sa, Animation[] sprites, IntervalTimer ammoType, float baseRange, int[] costs, Waypoint[] levels, Texture bounds, Texture icon){
        this.levelCount = l;
        this.damageGrowth = g;
        this.reloadFactor = st;
        this.spreadFactor = sa;
        this.ammoType = ammoType;
        this.baseDamage = d;
        this.baseReload = r;
        this.sprites = sprites;
        this.baseRange = baseRange;
        // This vector is discarded, but sprites must be non-empty or construction fails.
        new Vector2(sprites[0].currentFrame().width / 2, sprites[0].currentFrame().height / 2);
        this.bounds = bounds;
        this.icon = icon;
        this.costs = costs;
        this.levels = levels;
    }
}
