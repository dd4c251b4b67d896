/*
 * Checks Board with no screens involved: placement with its grid bounds and no-touch rule,
 * largest-first ship order, undo of the last ship, random fleets, and shots with their results and
 * cell marks. Cells are addressed as (row, col) and a ship by its top-left cell, length and a
 * horizontal flag.
 */
package cloud.tellevel.seabattle.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class BoardTest {

    @Test
    public void canPlaceRefusesShipsOffTheGridOrTouchingAnother() {
        Board board = new Board();
        // A horizontal 4-deck from col 6 ends at col 9; from col 7 it needs col 10, a vertical one
        // from row 7 needs row 10, and row -1 is off the grid.
        assertTrue(board.canPlace(0, 6, 4, true));
        assertFalse(board.canPlace(0, 7, 4, true));
        assertFalse(board.canPlace(7, 0, 4, false));
        assertFalse(board.canPlace(-1, 0, 1, true));
        assertTrue(board.placeShip(4, 4, 2, true));
        // The ship holds (4,4) and (4,5); (5,4) is directly below, while (3,6) and (5,3) only
        // touch corners yet are refused too.
        assertFalse(board.canPlace(5, 4, 1, true));
        assertFalse(board.canPlace(3, 6, 1, true));
        assertFalse(board.canPlace(5, 3, 1, true));
        // (6,4) and (4,7) leave one free cell between them and the ship, so they are allowed.
        assertTrue(board.canPlace(6, 4, 1, true));
        assertTrue(board.canPlace(4, 7, 1, true));
    }

    @Test
    public void nextShipSizeGoesLargestFirstThenZero() {
        Board board = new Board();
        assertEquals(4, board.nextShipSize());
        assertTrue(board.placeShip(9, 9, 1, true));
        // A 1-deck laid with placeShip leaves the answer at 4: it reports the largest size still
        // missing, not an order of calls.
        assertEquals(4, board.nextShipSize());
        assertTrue(board.placeNextShip(0, 0, true));
        assertEquals(3, board.nextShipSize());
        board.fillRandom(new Random(1));
        // After fillRandom nothing is missing, so the answer is 0 and placeNextShip refuses.
        assertEquals(0, board.nextShipSize());
        assertFalse(board.placeNextShip(9, 0, true));
    }

    @Test
    public void removeLastShipFreesItsCells() {
        Board board = new Board();
        board.placeNextShip(0, 0, true);
        // This vertical 3-deck fills rows 2..4 of col 0 and is the ship undo removes first.
        board.placeNextShip(2, 0, false);
        assertTrue(board.removeLastShip());
        assertEquals(Board.EMPTY, board.cellAt(2, 0));
        assertEquals(Board.EMPTY, board.cellAt(4, 0));
        // The 4-deck's last cell on row 0 keeps its mark.
        assertEquals(Board.SHIP, board.cellAt(0, 3));
        assertTrue(board.canPlace(2, 0, 3, false));
        assertTrue(board.removeLastShip());
        // With both ships gone there is nothing left to remove, so it returns false.
        assertFalse(board.removeLastShip());
    }

    @Test
    public void fillRandomLaysAWholeLegalFleet() {
        for (int seed = 0; seed < 5; seed++) {
            Board board = new Board();
            board.fillRandom(new Random(seed));
            assertTrue(board.isFleetComplete());
            // Rebuilding the fleet ship by ship must pass the placement rules again.
            Board check = new Board();
            int cells = 0;
            for (Ship ship : board.getShips()) {
                assertTrue(check.placeShip(ship.getRow(), ship.getCol(), ship.getLength(), ship.isHorizontal()));
                cells += ship.getLength();
            }
            int marked = 0;
            for (int r = 0; r < Board.SIZE; r++) {
                for (int c = 0; c < Board.SIZE; c++) if (board.cellAt(r, c) == Board.SHIP) marked++;
            }
            // The fleet's lengths add up as 4 + 3 + 3 + 2 + 2 + 2 + 1 + 1 + 1 + 1 = 20.
            assertEquals(20, cells);
            // Equal counts mean every SHIP cell belongs to a ship and none is marked outside one.
            assertEquals(cells, marked);
        }
    }

    @Test
    public void fireAtReportsEachOutcome() {
        Board board = new Board();
        // A vertical 2-deck holding (3,2) and (4,2).
        board.placeShip(3, 2, 2, false);
        assertEquals(ShotResult.MISS, board.fireAt(0, 0));
        assertEquals(Board.MISS, board.cellAt(0, 0));
        assertEquals(ShotResult.ALREADY_SHOT, board.fireAt(0, 0));
        assertEquals(ShotResult.INVALID, board.fireAt(10, 0));
        assertEquals(ShotResult.HIT, board.fireAt(3, 2));
        assertEquals(Board.HIT, board.cellAt(3, 2));
        assertEquals(ShotResult.ALREADY_SHOT, board.fireAt(3, 2));
        // One hit leaves the ship still counted as afloat.
        assertEquals(1, board.shipsRemaining());
        assertEquals(ShotResult.SUNK, board.fireAt(4, 2));
        assertEquals(Board.SUNK, board.cellAt(3, 2));
        assertEquals(Board.SUNK, board.cellAt(4, 2));
        // The border of the sunk ship, rows 2..5 and cols 1..3, is marked as misses.
        for (int r = 2; r <= 5; r++) {
            for (int c = 1; c <= 3; c++) {
                // The condition skips the ship's own cells, col 2 on rows 3 and 4, which show
                // SUNK.
                if (c != 2 || r == 2 || r == 5) assertEquals(Board.MISS, board.cellAt(r, c));
            }
        }
        // Cells one step beyond the border stay untouched.
        assertEquals(Board.EMPTY, board.cellAt(6, 2));
        assertEquals(Board.EMPTY, board.cellAt(3, 4));
        assertEquals(0, board.shipsRemaining());
        assertTrue(board.allSunk());
    }

    @Test
    public void allSunkIsFalseOnAnEmptyBoard() {
        // With no ships at all, allSunk reports false.
        assertFalse(new Board().allSunk());
    }
}
