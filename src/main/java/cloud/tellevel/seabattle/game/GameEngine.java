package cloud.tellevel.seabattle.game;

/**
 * Автомат состояний «Морской бой»: расстановка, передача хода,
 * выстрелы и определение победителя.
 *
 * Игроки нумеруются 0 (первый) и 1 (второй).
 */
public class GameEngine {

    public enum Phase {
        SETUP_PLAYER1,
        SETUP_PLAYER2,
        BATTLE,
        FINISHED
    }

    /**
     * Indexed by player number, 0 or 1. Any other index passed to board() throws.
     */
    private final Board[] boards = { new Board(), new Board() };
    private Phase phase = Phase.SETUP_PLAYER1;
    private int currentPlayer = 0;
    private int winner = -1;

    public Phase getPhase() {
        return phase;
    }

    public int getCurrentPlayer() {
        return currentPlayer;
    }

    public int getWinner() {
        return winner;
    }

    public boolean isFinished() {
        return phase == Phase.FINISHED;
    }

    public Board board(int player) {
        return boards[player];
    }

    /** Чья сейчас расстановка (0 или 1). */
    public int setupPlayer() {
        // Returns 0 outside SETUP_PLAYER2, including during BATTLE and FINISHED.
        return phase == Phase.SETUP_PLAYER2 ? 1 : 0;
    }

    public Board setupBoard() {
        return boards[setupPlayer()];
    }

    public Board currentBoard() {
        return boards[currentPlayer];
    }

    public Board targetBoard() {
        // The opponent is always 1 - currentPlayer.
        return boards[1 - currentPlayer];
    }

    /** Разместить очередной корабль на поле текущего расставляющего. */
    public boolean placeNextShip(int row, int col, boolean horizontal) {
        return setupBoard().placeNextShip(row, col, horizontal);
    }

    public int nextShipSize() {
        return setupBoard().nextShipSize();
    }

    public boolean isSetupComplete() {
        return setupBoard().isFleetComplete();
    }

    /** Подтвердить расстановку текущего игрока и перейти дальше. */
    public void finishSetup() {
        // Throws while the fleet is incomplete. In BATTLE or FINISHED it changes nothing.
        if (!isSetupComplete()) {
            throw new IllegalStateException("Fleet is not complete");
        }
        if (phase == Phase.SETUP_PLAYER1) {
            phase = Phase.SETUP_PLAYER2;
        } else if (phase == Phase.SETUP_PLAYER2) {
            phase = Phase.BATTLE;
            currentPlayer = 0;
        }
    }

    /**
     * Сделать выстрел текущим игроком по полю второго. Возвращает
     * результат выстрела. Передача хода происходит автоматически при промахе
     * (при ранении или потоплении ход остаётся у атакующего).
     */
    public ShotResult shoot(int row, int col) {
        if (phase != Phase.BATTLE) {
            return ShotResult.INVALID;
        }
        Board target = targetBoard();
        ShotResult result = target.fireAt(row, col);
        // Only MISS passes the turn. HIT, SUNK, ALREADY_SHOT and INVALID keep it with the shooter.
        switch (result) {
            case MISS:
                currentPlayer = 1 - currentPlayer;
                break;
            case SUNK:
                if (target.allSunk()) {
                    winner = currentPlayer;
                    phase = Phase.FINISHED;
                    // WIN replaces SUNK for the last ship. Once the phase is FINISHED, further
                    // shots return INVALID.
                    return ShotResult.WIN;
                }
                break;
            default:
                break;
        }
        return result;
    }

    /** Сбросить матч к началу расстановки. */
    public void reset() {
        boards[0].clear();
        boards[1].clear();
        phase = Phase.SETUP_PLAYER1;
        currentPlayer = 0;
        winner = -1;
    }
}
