/*
 * A popup bar of icon buttons arranged around a screen point: layout places hit rectangles in rows
 * of three around the point, update grows them from 10% to full icon size, draw renders the icons
 * and any labels, and indexAt maps a touch to a button. layout must run before every other method
 * except hide, because it creates bounds, labels and labelPos. Rectangles are drawn with offset,
 * half the first icon's size, as their origin, so hit tests and label positions add or subtract
 * that offset.
 */
package com.prilanor.riverpiratesfree;

import com.prilanor.engine.Color;
import com.prilanor.engine.Font;
import com.prilanor.engine.Rectangle;
import com.prilanor.engine.Texture;
import com.prilanor.engine.Vector2;

public final class ButtonBar {
    private RiverPiratesFree game;
    public Texture[] icons;
    public boolean visible;
    private Rectangle[] bounds;
    private int count;
    /**
     * Grow factor for button size, set to 0.1 by layout and raised to 1 by update.
     */
    private float animProgress;
    public Vector2 anchor;
    String[] labels;
    private Vector2[] labelPos;

    private Font canvas;
    private Texture background;
    /**
     * Half the size of icons[0], used as the draw origin of every icon.
     */
    private Vector2 offset;

    public ButtonBar(RiverPiratesFree game) {
        background = null;
        this.game = game;
        this.canvas = RiverPiratesFree.font;
        offset = new Vector2();
    }

    public ButtonBar(RiverPiratesFree game, Texture background) {
        this.game = game;
        this.canvas = RiverPiratesFree.font;
        this.background = background;
        offset = new Vector2();
    }

    /**
     * Shifts the touch by offset into the rectangles' space and returns the first button it hits,
     * or -1 when none does, which includes a count of 0.
     */
    public final int indexAt(Vector2 pos) {
        for (int i = 0; i < count; i++) {
            Rectangle touchRect = new Rectangle((int)(pos.x + offset.x), (int)(pos.y + offset.y), 1, 1);
            if (bounds[i].intersects(touchRect)) {
                return i;
            }
        }
        return -1;
    }

    public final void hide() {
        visible = false;
    }

    public final void update(float delta) {
        // Grows by ten times delta per call, so from 0.1 it reaches full size after a total delta
        // of 0.09; past 1 it snaps to the exact icon sizes.
        if (visible && animProgress < 1) {
            animProgress += delta * 10;
            if (animProgress > 1) {
                animProgress = 1;
                for (int i = 0; i < count; i++) {
                    bounds[i].height = icons[i].height;
                    bounds[i].width = icons[i].width;
                }
            } else {
                for (int i = 0; i < count; i++) {
                    bounds[i].height = (int)(icons[i].height * animProgress);
                    bounds[i].width = (int)(icons[i].width * animProgress);
                }
            }
        }
    }

    public final void setLabel(int index, String label) {
        labels[index] = label;
        if (label != null) {
            // Shorter labels are pushed further right: more than three characters start at the
            // button's left edge, three characters 3 pixels in, and two or fewer 8 pixels in; all
            // sit 30 pixels down. A null label leaves the old position.
            if (label.length() > 3) {
                labelPos[index].x = bounds[index].x - offset.x;
            } else if (label.length() > 2) {
                labelPos[index].x = bounds[index].x + 3 - offset.x;
            } else {
                labelPos[index].x = bounds[index].x + 8 - offset.x;
            }
            labelPos[index].y = bounds[index].y + 30 - offset.y;
        }
    }

    public final void draw(Color tint) {
        if (visible) {
            for (int x = 0; x < count; x++) {
                if (background != null){
                    canvas.draw(background, anchor, tint);
                }
                canvas.draw(icons[x], bounds[x], null, tint, 0.0f, offset, 0);
                if (labels[x] != null) {
                    canvas.drawString(game.iconFont, labels[x], labelPos[x], tint, 0, Vector2.ZERO, animProgress, 0);
                }
            }
        }
    }

    public final void layout(Texture[] icons, int count, int screenX, int screenY) {
        visible = true;
        this.icons = icons;
        this.count = count;
        labels = new String[count];
        labelPos = new Vector2[count];
        for (int i = 0; i < count; i++) {
            labelPos[i] = new Vector2();
        }
        anchor = new Vector2(screenX, screenY);

        animProgress = 0.1f;

        bounds = new Rectangle[count];
        screenX -= (int) game.tileSize.x;

        int startX, startY;

        // Every case starts one tile left of the already reduced screenX; only three or more
        // buttons also start one row above the point.
        switch (count) {
            case 1:
                startX = screenX - (int)game.tileSize.x;
                startY = screenY;
                break;
            case 2:
                startX = screenX - (int)game.tileSize.x;
                startY = screenY;
                break;
            default:
                startX = screenX - (int)game.tileSize.x;
                startY = screenY - (int)game.tileSize.y;
                break;
        }

        // move into screen, if out of visible bounds
        if (startY < game.topBar.y) {
            startY += game.tileSize.y;
        } else if (startY > 480 - game.topBar.y - game.topBar.y - game.tileSize.y) {
            startY -= game.tileSize.y;
        }

        startX += 5;
        int tempX = startX;

        for (int i = 0; i < count; i++) {
            bounds[i] = new Rectangle();
            labels[i] = null;
            bounds[i].x = tempX += (int) game.tileSize.x;
            // Leaves the centre cell free. With tile 40 and point (200,200), two buttons land at x
            // 165 and 245 in row 200 and x 205 stays empty, assuming no vertical shift. screenX
            // here is the reduced value, and the check runs after bounds.x is set, so it moves the
            // next button.
            if (tempX == screenX + 5 && startY == screenY) {
                tempX += (int) game.tileSize.x;
            }
            bounds[i].y = startY;
            // After three tile steps the row is full, so the next button goes one row down, back
            // in the left column.
            if (tempX >= screenX + ((int) game.tileSize.x << 1)) {
                startY += (int) game.tileSize.y;
                tempX = startX;
            }
            bounds[i].height = (int) (icons[i].height * animProgress);
            bounds[i].width = (int) (icons[i].width * animProgress);
            bounds[i].x += (int)(game.tileSize.x / 2.0f);
            bounds[i].y += (int)(game.tileSize.y / 2.0f);
        }
        this.offset.x = icons[0].width / 2;
        this.offset.y = icons[0].height / 2;
    }

}
