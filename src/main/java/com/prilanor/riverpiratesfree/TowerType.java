/*
 * Per-type tower data read by Tower: setType copies the base values and builds sprites from it,
 * and setLevel scales those values by the growth factors and sums the costs.
 */
package com.prilanor.riverpiratesfree;

import com.prilanor.engine.Animation;
import com.prilanor.engine.Texture;
import com.prilanor.engine.Vector2;

public final class TowerType {
    public int levelCount;
    public float damageGrowth;
    /**
     * Tower.setLevel divides the reload time by this once per level.
     */
    public float reloadFactor;
    /**
     * In Tower.setLevel, step x adds range times this times x.
     */
    public float rangeGrowth;
    public IntervalTimer shotSound;
    public int baseDamage;
    public float baseReload;
    public Animation[] sprites;
    public float baseRange;
    /**
     * Tower sums the entries for the first levels and divides the total by 1.25 to get the upgrade
     * cost.
     */
    public int[] costs;
    public Texture icon;
    public Texture unaffordableIcon;
    public Waypoint[] shotTypes;

    /**
     * The arrays sprites, costs and shotTypes need at least levelCount entries each.
     */
    public TowerType(int levelCount, int baseDamage, float baseReload, float damageGrowth, float reloadFactor, float rangeGrowth, Animation[] sprites, IntervalTimer shotSound, float baseRange, int[] costs, Waypoint[] shotTypes, Texture icon, Texture unaffordableIcon){
        this.levelCount = levelCount;
        this.damageGrowth = damageGrowth;
        this.reloadFactor = reloadFactor;
        this.rangeGrowth = rangeGrowth;
        this.shotSound = shotSound;
        this.baseDamage = baseDamage;
        this.baseReload = baseReload;
        this.sprites = sprites;
        this.baseRange = baseRange;
        // Reads sprites[0], so an empty sprites array fails here.
        new Vector2(sprites[0].currentFrame().width / 2, sprites[0].currentFrame().height / 2);
        this.icon = icon;
        this.unaffordableIcon = unaffordableIcon;
        this.costs = costs;
        this.shotTypes = shotTypes;
    }
}
