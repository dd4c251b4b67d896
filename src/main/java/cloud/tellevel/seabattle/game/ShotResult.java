/*
 * Shot outcomes; only GameEngine.shoot returns WIN, Board.fireAt the rest.
 */
package cloud.tellevel.seabattle.game;

/** Результат выстрела. */
public enum ShotResult {
    MISS,
    HIT,
    SUNK,
    WIN,
    ALREADY_SHOT,
    INVALID
}
