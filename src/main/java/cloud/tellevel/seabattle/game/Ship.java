/*
 * A ship on the grid: start cell, length, orientation and a hit counter. Board builds it through
 * the package-private constructor, marks its grid from cells(), finds the struck ship with
 * occupies(), then calls registerHit() and checks isSunk().
 */
package cloud.tellevel.seabattle.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Корабль на поле 10×10. Хранит стартовую клетку, длину и ориентацию.
 */
public class Ship {

    private final int row;
    private final int col;
    private final int length;
    private final boolean horizontal;
    /**
     * Board answers ALREADY_SHOT for an already struck cell before calling registerHit, and
     * registerHit caps the count at length, so isSunk turns true on the length-th distinct hit.
     */
    private int hits;

    Ship(int row, int col, int length, boolean horizontal) {
        this.row = row;
        this.col = col;
        this.length = length;
        this.horizontal = horizontal;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public int getLength() {
        return length;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public boolean isSunk() {
        return hits >= length;
    }

    public int getHits() {
        return hits;
    }

    void registerHit() {
        if (hits < length) {
            hits++;
        }
    }

    /** Стоит ли корабль в данной клетке (по координатам строка/столбец). */
    public boolean occupies(int r, int c) {
        if (horizontal) {
            // The span is half-open: col 3 with length 4 matches columns 3 to 6, not 7.
            return r == row && c >= col && c < col + length;
        } else {
            return c == col && r >= row && r < row + length;
        }
    }

    /** Список клеток корабля. */
    public List<int[]> cells() {
        List<int[]> list = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            if (horizontal) {
                // Each pair is a new {row, col} array; a vertical ship at (2,5) of length 3 yields
                // (2,5), (3,5), (4,5).
                list.add(new int[]{row, col + i});
            } else {
                list.add(new int[]{row + i, col});
            }
        }
        return Collections.unmodifiableList(list);
    }
}
