package cloud.tellevel.seabattle.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Игровое поле 10×10 с правилами размещения кораблей классического «Морского боя».
 *
 * Правила расстановки:
 *  • флот: 1×4-палубный, 2×3-палубных, 3×2-палубных, 4×1-палубных;
 *  • корабли не должны касаться друг друга даже углами (вокруг каждого
 *    корабля зона 1 клетка считается запрещённой для других кораблей).
 *
 * Каждая клетка хранит одно из состояний: пусто / занята кораблём /
 * промах / ранен / убит.
 */
public class Board {

    public static final int SIZE = 10;

    /** Состояние клетки. */
    public static final int EMPTY = 0;
    public static final int SHIP = 1;
    public static final int MISS = 2;
    public static final int HIT = 3;
    public static final int SUNK = 4;

    /** Размеры кораблей флота (от наибольших к наименьшим). */
    public static final int[] FLEET = {4, 3, 3, 2, 2, 2, 1, 1, 1, 1};

    private final int[][] cells = new int[SIZE][SIZE];
    private final List<Ship> ships = new ArrayList<>();

    public Board() {
    }

    /** Очистить поле и убрать все корабли. */
    public void clear() {
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                cells[r][c] = EMPTY;
            }
        }
        ships.clear();
    }

    /**
     * Coordinates outside the grid read as EMPTY, so neighbours can be probed without a bounds
     * check.
     */
    public int cellAt(int row, int col) {
        if (row < 0 || row >= SIZE || col < 0 || col >= SIZE) {
            return EMPTY;
        }
        return cells[row][col];
    }

    public List<Ship> getShips() {
        // Read-only view of the list. The Ship objects inside are the live ones.
        return Collections.unmodifiableList(ships);
    }

    public boolean isFleetComplete() {
        return ships.size() == FLEET.length;
    }

    /**
     * Размер следующего корабля, который нужно расставить. 0 — флот собран.
     * Сравнение идёт по количеству уже размещённых кораблей каждого размера.
     */
    public int nextShipSize() {
        // Indexed by ship length, so slots 1..4 are used and slot 0 stays empty. canPlace rejects
        // lengths above 4, so every placed ship has an index that fits.
        int[] need = new int[5];
        int[] have = new int[5];
        for (int size : FLEET) {
            need[size]++;
        }
        for (Ship s : ships) {
            have[s.getLength()]++;
        }
        // Walks FLEET in its listed order, so the largest size still short is returned first.
        // Repeated sizes in FLEET only repeat the same check.
        for (int size : FLEET) {
            if (have[size] < need[size]) {
                return size;
            }
        }
        return 0;
    }

    /**
     * Можно ли поставить корабль заданного размера. Проверяет выход за границы
     * и то, что рядом (включая диагональ) уже нет кораблей.
     */
    public boolean canPlace(int row, int col, int length, boolean horizontal) {
        if (length < 1 || length > 4) {
            return false;
        }
        // The end cell is inclusive. For example, a vertical ship at row 2 with length 3 gives
        // endRow 4.
        int endRow = horizontal ? row : row + length - 1;
        int endCol = horizontal ? col + length - 1 : col;
        if (row < 0 || col < 0 || endRow >= SIZE || endCol >= SIZE) {
            return false;
        }
        // Scans the ship's rectangle plus a one-cell border, so a ship that touches another, even
        // diagonally, is rejected. Border cells outside the grid are skipped rather than treated
        // as blocking.
        for (int r = row - 1; r <= endRow + 1; r++) {
            for (int c = col - 1; c <= endCol + 1; c++) {
                if (r < 0 || r >= SIZE || c < 0 || c >= SIZE) {
                    continue;
                }
                if (cells[r][c] == SHIP) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Размещает корабль, если возможно. Возвращает true при успехе. */
    public boolean placeShip(int row, int col, int length, boolean horizontal) {
        if (!canPlace(row, col, length, horizontal)) {
            return false;
        }
        Ship ship = new Ship(row, col, length, horizontal);
        for (int[] cell : ship.cells()) {
            cells[cell[0]][cell[1]] = SHIP;
        }
        ships.add(ship);
        return true;
    }

    /** Размещает очередной корабль нужного размера (для ручной расстановки). */
    public boolean placeNextShip(int row, int col, boolean horizontal) {
        int size = nextShipSize();
        if (size == 0) {
            return false;
        }
        return placeShip(row, col, size, horizontal);
    }

    /** Убирает последний размещённый корабль. */
    public boolean removeLastShip() {
        if (ships.isEmpty()) {
            return false;
        }
        // Removal is last-in, first-out. Clearing the cells to EMPTY cannot erase another ship,
        // because ships never share or touch cells.
        Ship last = ships.remove(ships.size() - 1);
        for (int[] cell : last.cells()) {
            cells[cell[0]][cell[1]] = EMPTY;
        }
        return true;
    }

    /** Сколько кораблей данного размера уже размещено. */
    public int placedCount(int length) {
        int count = 0;
        for (Ship s : ships) {
            if (s.getLength() == length) {
                count++;
            }
        }
        return count;
    }

    /** Случайная расстановка флота. */
    public void fillRandom(Random random) {
        // Несколько попыток на случай, если жадно расставленные корабли заперли поле.
        for (int attempt = 0; attempt < 300; attempt++) {
            clear();
            if (tryRandomFleet(random)) {
                return;
            }
        }
        // Совсем плохая удача: ставим флот в фиксированном порядке.
        placeFallbackFleet();
    }

    private boolean tryRandomFleet(Random random) {
        for (int size : FLEET) {
            boolean placed = false;
            // Tries up to 800 random anchors per ship. Anchors that run off the grid are rejected
            // by canPlace, so the full 0..9 range can be drawn.
            for (int attempt = 0; attempt < 800 && !placed; attempt++) {
                boolean horizontal = random.nextBoolean();
                int row = random.nextInt(SIZE);
                int col = random.nextInt(SIZE);
                placed = placeShip(row, col, size, horizontal);
            }
            // One ship that cannot be placed fails the whole layout, so the caller clears the
            // board and starts over.
            if (!placed) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ships sit on rows 0, 2, 4 and 6 with at least one free column between them on the same row.
     * For example, on row 2 the ships cover cols 0–2 and 5–7.
     */
    private void placeFallbackFleet() {
        clear();
        // Фиксированное расположение, удовлетворяющее правилу «не касаться».
        placeShip(0, 0, 4, true);
        placeShip(2, 0, 3, true);
        placeShip(2, 5, 3, true);
        placeShip(4, 0, 2, true);
        placeShip(4, 4, 2, true);
        placeShip(4, 8, 2, true);
        placeShip(6, 0, 1, true);
        placeShip(6, 2, 1, true);
        placeShip(6, 4, 1, true);
        placeShip(6, 6, 1, true);
    }

    /**
     * Произвести выстрел. Возвращает результат для противника, атакующего
     * это поле. Уже простреленные клетки возвращают ALREADY_SHOT.
     */
    public ShotResult fireAt(int row, int col) {
        if (row < 0 || row >= SIZE || col < 0 || col >= SIZE) {
            return ShotResult.INVALID;
        }
        // A repeated shot leaves the cell unchanged and does not count as a miss.
        int state = cells[row][col];
        if (state == MISS || state == HIT || state == SUNK) {
            return ShotResult.ALREADY_SHOT;
        }
        if (state == EMPTY) {
            cells[row][col] = MISS;
            return ShotResult.MISS;
        }
        // Попали в корабль.
        Ship ship = shipAt(row, col);
        if (ship == null) {
            // На всякий случай: клетка помечена SHIP, но корабля нет — считаем ранением.
            cells[row][col] = HIT;
            return ShotResult.HIT;
        }
        ship.registerHit();
        // The whole ship is repainted SUNK, including cells that were already HIT.
        if (ship.isSunk()) {
            for (int[] cell : ship.cells()) {
                cells[cell[0]][cell[1]] = SUNK;
            }
            // Пустые клетки вокруг потопленного корабля помечаются промахами.
            markAroundSunkShip(ship);
            return ShotResult.SUNK;
        }
        // A cell becomes HIT only when the ship survives. The last hit goes straight to SUNK.
        cells[row][col] = HIT;
        return ShotResult.HIT;
    }

    private Ship shipAt(int row, int col) {
        for (Ship s : ships) {
            if (s.occupies(row, col)) {
                return s;
            }
        }
        return null;
    }

    private void markAroundSunkShip(Ship ship) {
        // The ship's box plus a one-cell border. For example, a horizontal ship at (3,2) with
        // length 3 covers rows 2..4 and cols 1..5.
        int rowFrom = ship.getRow() - 1;
        int rowTo = ship.isHorizontal() ? ship.getRow() + 1 : ship.getRow() + ship.getLength();
        int colFrom = ship.getCol() - 1;
        int colTo = ship.isHorizontal() ? ship.getCol() + ship.getLength() : ship.getCol() + 1;
        for (int r = rowFrom; r <= rowTo; r++) {
            for (int c = colFrom; c <= colTo; c++) {
                if (r < 0 || r >= SIZE || c < 0 || c >= SIZE) {
                    continue;
                }
                // Only EMPTY cells become MISS, so earlier shots keep their marks.
                if (cells[r][c] == EMPTY) {
                    cells[r][c] = MISS;
                }
            }
        }
    }

    /** Все ли корабли на поле уже потоплены. */
    public boolean allSunk() {
        // A board with no ships never counts as defeated.
        if (ships.isEmpty()) {
            return false;
        }
        for (Ship s : ships) {
            if (!s.isSunk()) {
                return false;
            }
        }
        return true;
    }

    /** Сколько живых кораблей осталось на поле. */
    public int shipsRemaining() {
        int count = 0;
        for (Ship s : ships) {
            if (!s.isSunk()) {
                count++;
            }
        }
        return count;
    }
}
