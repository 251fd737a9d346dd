/*
 * Holds a list of pixel-space points, each made from grid coordinates times cell size plus origin.
 * init must run first because it creates the array and the origin. The array grows by one slot
 * when full, and markRoute turns each pair of consecutive points back into grid cells and marks
 * the line between them.
 */
package com.prilanor.riverpiratesfree;

import com.prilanor.engine.MathUtils;
import com.prilanor.engine.Vector2;

public final class Path {
    private int capacity;
    private Vector2[] points;
    private float cellWidth;
    private float cellHeight;
    private Vector2 origin;
    private RiverPiratesFree game;
    int size = 0;

    /**
     * Indices at or past capacity give Vector2.ZERO, while an index from size up to capacity gives
     * an unset null entry.
     */
    public final Vector2 pointAt(int index) {
        if (index >= capacity) {
            return Vector2.ZERO;
        } else {
            return points[index];
        }
    }

    /**
     * Copy with unit cells and a new origin: a stored point (64,96) with x 3 and y 5 becomes
     * (67,101).
     */
    public final Path translated(float x, float y) {
        Path p = new Path();
        p.init(game, capacity, 1.0f, 1.0f);
        p.origin.x = x; p.origin.y = y;
        for (int i = 0; i < capacity; i++){
            p.addPoint((int)points[i].x, (int)points[i].y);
        }
        return p;
    }

    public final void addPoint(int x, int y) {
        if (size == capacity) {
            Vector2[] newPoints = new Vector2[capacity + 1];
            for (int i = 0; i < capacity; i++) {
                newPoints[i] = new Vector2(points[i].x, points[i].y);
            }
            capacity++;
            points = newPoints;
        }
        // With 32 by 32 cells and origin (0,0), addPoint(2,3) stores (64,96).
        points[size++] = new Vector2(x * cellWidth + origin.x, y * cellHeight + origin.y);
    }

    public final void init(RiverPiratesFree game, int capacity, float cellWidth, float cellHeight) {
        this.capacity = capacity;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.points = new Vector2[capacity];
        this.origin = new Vector2(0, 0);
        this.game = game;
    }

    public final void markRoute(int[][] occupancyGrid) {
        // Fewer than two points mark nothing, and every cell is clamped to the game grid.
        for (int x = 0; x < size - 1; x++) {
            int x1 = (int) MathUtils.clamp(points[x].x/cellWidth - origin.x, 0.0f, game.gridSize.x - 1);
            int y1 = (int) MathUtils.clamp(points[x].y/cellWidth - origin.y, 0.0f, game.gridSize.y - 1);
            int x2 = (int) MathUtils.clamp(points[x + 1].x/cellWidth - origin.x, 0.0f, game.gridSize.x - 1);
            int y2 = (int) MathUtils.clamp(points[x + 1].y/cellWidth - origin.y, 0.0f, game.gridSize.y - 1);
            RiverPiratesFree.markLine(occupancyGrid, x1, y1, x2, y2);
        }
    }

}
