/*
 * Checks GameEngine's phases and turns: two setups in order, each needing a whole fleet, then a
 * battle where each player fires at the other's board and only a miss passes the turn, until the
 * last ship sinks and the game ends. battle() builds a finished setup, so the battle tests start
 * on player 0's turn with both boards laid out alike.
 */
package cloud.tellevel.seabattle.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameEngineTest {

    /** Each player's fleet is a single 1-deck ship at (0, 0) plus the rest of the fleet elsewhere. */
    private static GameEngine battle() {
        GameEngine engine = new GameEngine();
        for (int i = 0; i < 2; i++) {
            // setupBoard returns the board of the player now setting up and finishSetup moves on,
            // so the loop fills player 0's board, then player 1's.
            Board board = engine.setupBoard();
            // The ten ships form the full fleet, one 4-deck, two 3-decks, three 2-decks and four
            // 1-decks, on rows 0, 5, 7 and 9 with gaps, so finishSetup accepts it.
            board.placeShip(0, 0, 1, true);
            board.placeShip(9, 0, 4, true);
            board.placeShip(9, 5, 3, true);
            board.placeShip(7, 0, 3, true);
            board.placeShip(7, 4, 2, true);
            board.placeShip(7, 7, 2, true);
            board.placeShip(5, 0, 2, true);
            board.placeShip(5, 3, 1, true);
            board.placeShip(5, 5, 1, true);
            board.placeShip(5, 7, 1, true);
            engine.finishSetup();
        }
        return engine;
    }

    @Test
    public void finishSetupNeedsAWholeFleetAndMovesThroughTheSetups() {
        GameEngine engine = new GameEngine();
        engine.placeNextShip(0, 0, true);
        // One ship is not a whole fleet, so finishSetup throws and the phase stays put.
        assertThrows(IllegalStateException.class, engine::finishSetup);
        assertEquals(GameEngine.Phase.SETUP_PLAYER1, engine.getPhase());
        engine.setupBoard().fillRandom(new java.util.Random(3));
        engine.finishSetup();
        assertEquals(GameEngine.Phase.SETUP_PLAYER2, engine.getPhase());
        // setupPlayer counts from 0, so 1 is the second player, whose fresh board asks for the
        // 4-deck again.
        assertEquals(1, engine.setupPlayer());
        assertEquals(4, engine.nextShipSize());
        assertThrows(IllegalStateException.class, engine::finishSetup);
        engine.setupBoard().fillRandom(new java.util.Random(4));
        engine.finishSetup();
        assertEquals(GameEngine.Phase.BATTLE, engine.getPhase());
        // The battle opens on player 0's turn.
        assertEquals(0, engine.getCurrentPlayer());
    }

    @Test
    public void onlyAMissPassesTheTurn() {
        GameEngine engine = battle();
        // Player 0 fires at board(1): (9,0) is in the 4-deck and (0,0) is the lone 1-deck.
        assertEquals(ShotResult.HIT, engine.shoot(9, 0));
        assertEquals(ShotResult.SUNK, engine.shoot(0, 0));
        assertEquals(ShotResult.ALREADY_SHOT, engine.shoot(0, 0));
        assertEquals(ShotResult.INVALID, engine.shoot(-1, 0));
        // Hit, sunk, already shot and invalid all keep the turn.
        assertEquals(0, engine.getCurrentPlayer());
        // (3,3) is empty on both boards.
        assertEquals(ShotResult.MISS, engine.shoot(3, 3));
        assertEquals(1, engine.getCurrentPlayer());
        assertEquals(9, engine.board(1).shipsRemaining());
        assertEquals(10, engine.board(0).shipsRemaining());
        // Player 1 fires at board(0), where (3,3) has not been shot yet, so it is a miss and the
        // turn goes back.
        assertEquals(ShotResult.MISS, engine.shoot(3, 3));
        assertEquals(0, engine.getCurrentPlayer());
    }

    @Test
    public void sinkingTheLastShipWins() {
        GameEngine engine = battle();
        // Player 0's miss hands the turn to player 1, who then fires at board(0).
        engine.shoot(3, 3);
        ShotResult last = null;
        for (Ship ship : engine.board(0).getShips()) {
            // Every cell is a hit, so player 1 keeps the turn through the whole fleet.
            for (int[] cell : ship.cells()) last = engine.shoot(cell[0], cell[1]);
        }
        assertEquals(ShotResult.WIN, last);
        assertEquals(1, engine.getWinner());
        assertTrue(engine.isFinished());
        // Once the game is finished, any further shot is INVALID.
        assertEquals(ShotResult.INVALID, engine.shoot(3, 3));
    }
}
