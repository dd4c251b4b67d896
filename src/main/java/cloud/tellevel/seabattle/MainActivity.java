/*
 * Runs a two-player, single-device sea battle as one activity that swaps layouts inside one
 * container: menu, ship setup for each player with a handoff screen between them, battle, and game
 * over. Game state stays in GameEngine; the activity passes taps to it through placeNextShip and
 * shoot, then redraws from its state through BoardView. The screen field records which layout is
 * showing and decides what Back does. Win counts are read from SharedPreferences in onCreate and
 * written back each time they change.
 */
package cloud.tellevel.seabattle;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cloud.tellevel.seabattle.game.Board;
import cloud.tellevel.seabattle.game.GameEngine;
import cloud.tellevel.seabattle.game.ShotResult;
import cloud.tellevel.seabattle.ui.BoardView;

import com.google.android.material.button.MaterialButton;

import java.util.Random;

public class MainActivity extends AppCompatActivity {

    /**
     * The preference file name and keys address the stored scores, so renaming any of them makes
     * the next read fall back to zero.
     */
    private static final String PREFS = "seabattle_prefs";
    private static final String KEY_WINS_ONE = "wins_one";
    private static final String KEY_WINS_TWO = "wins_two";

    /**
     * Each show method sets this right after inflating its layout, and both the Back handler and
     * confirmExitToMenu branch on it.
     */
    private enum Screen { MENU, SETUP, HANDOFF, BATTLE, OVER }

    /**
     * One engine lives as long as the activity; startNewGame resets it instead of replacing it.
     */
    private final GameEngine engine = new GameEngine();
    private final Random random = new Random();
    private FrameLayout container;
    /**
     * Reassigned by showSetup and showBattle to the board in the current layout, so refreshSetup,
     * updateBattle and onBattleShot must run only after the matching show method.
     */
    private BoardView boardView;
    private SharedPreferences prefs;
    private Screen screen = Screen.MENU;
    /**
     * Reset to true only by startNewGame, so the second player's setup starts with whatever
     * orientation the first player left.
     */
    private boolean horizontalPlacement = true;
    /**
     * When true, the battle board shows the shooter's own board and onBattleShot ignores taps.
     */
    private boolean showOwnFleet;
    /**
     * Player 0's wins go to winsOne and any other player's to winsTwo.
     */
    private int winsOne;
    private int winsTwo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        container = findViewById(R.id.container);
        prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        winsOne = prefs.getInt(KEY_WINS_ONE, 0);
        winsTwo = prefs.getInt(KEY_WINS_TWO, 0);

        // Back closes the app from the menu, leaves the game-over screen without asking, and asks
        // for confirmation everywhere else.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (screen == Screen.MENU) {
                    finish();
                } else if (screen == Screen.OVER) {
                    showMenu();
                } else {
                    confirmExitToMenu();
                }
            }
        });

        // Each creation of the activity opens the menu with a fresh engine; only the win counts
        // carry over, through preferences.
        showMenu();
    }

    /**
     * Removing the old views first keeps exactly one screen in the container; inflating with
     * attachToRoot false and then adding lets the container supply layout params.
     */
    private View inflate(int layout) {
        container.removeAllViews();
        View view = getLayoutInflater().inflate(layout, container, false);
        container.addView(view);
        return view;
    }

    // ---------------------------------------------------------------- menu

    private void showMenu() {
        View view = inflate(R.layout.screen_menu);
        screen = Screen.MENU;
        TextView score = view.findViewById(R.id.scoreText);
        // Reads the counts from the fields, so showing the menu again is how a changed score gets
        // redrawn.
        score.setText(getString(R.string.score, winsOne, winsTwo));
        view.findViewById(R.id.playButton).setOnClickListener(v -> startNewGame());
        view.findViewById(R.id.rulesButton).setOnClickListener(v -> showRules());
        view.findViewById(R.id.resetScoreButton).setOnClickListener(v -> confirmResetScore());
    }

    private void startNewGame() {
        // Restores placement orientation and the enemy tab so nothing leaks from the previous
        // match, then opens setup for whichever player the engine reports.
        engine.reset();
        horizontalPlacement = true;
        showOwnFleet = false;
        showSetup();
    }

    private void showRules() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.rules_title)
                .setMessage(R.string.rules_text)
                .setPositiveButton(R.string.got_it, null)
                .show();
    }

    private void confirmResetScore() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.reset_score_title)
                .setMessage(R.string.reset_score_message)
                .setPositiveButton(R.string.reset, (d, w) -> {
                    // Clears both counts, persists them and rebuilds the menu so its score line
                    // shows zero.
                    winsOne = 0;
                    winsTwo = 0;
                    saveScore();
                    showMenu();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    // --------------------------------------------------------------- setup

    private void showSetup() {
        View view = inflate(R.layout.screen_setup);
        screen = Screen.SETUP;
        // Title and accent colour both follow the engine's setup player, so the same layout serves
        // both players.
        int player = engine.setupPlayer();
        ((TextView) view.findViewById(R.id.setupTitle))
                .setText(getString(R.string.setup_title, playerName(player)));

        boardView = view.findViewById(R.id.setupBoard);
        boardView.setAccentColor(playerColor(player));
        boardView.setBoard(engine.setupBoard(), true, true);
        // The tap lambda captures this screen's view so placeShip can refresh its labels.
        boardView.setOnCellTapListener((row, col) -> placeShip(view, row, col));

        view.findViewById(R.id.rotateButton).setOnClickListener(v -> {
            horizontalPlacement = !horizontalPlacement;
            refreshSetup(view);
        });
        view.findViewById(R.id.randomButton).setOnClickListener(v -> {
            // Random, undo and clear act on the engine's setup board directly, then refresh so
            // labels and buttons match it.
            engine.setupBoard().fillRandom(random);
            refreshSetup(view);
        });
        view.findViewById(R.id.undoButton).setOnClickListener(v -> {
            // Refreshes only when a ship was actually removed.
            if (engine.setupBoard().removeLastShip()) refreshSetup(view);
        });
        view.findViewById(R.id.clearButton).setOnClickListener(v -> {
            engine.setupBoard().clear();
            refreshSetup(view);
        });
        view.findViewById(R.id.readyButton).setOnClickListener(v -> onSetupReady());

        refreshSetup(view);
    }

    private void placeShip(View view, int row, int col) {
        // A next size of 0 makes taps do nothing: no vibration, no toast.
        if (engine.nextShipSize() == 0) return;
        // A rejected placement gets a 40 ms buzz and a toast; an accepted one gets a short 12 ms
        // buzz.
        if (!engine.placeNextShip(row, col, horizontalPlacement)) {
            vibrate(40);
            Toast.makeText(this, R.string.place_error, Toast.LENGTH_SHORT).show();
            return;
        }
        vibrate(12);
        refreshSetup(view);
    }

    private void refreshSetup(View view) {
        Board board = engine.setupBoard();
        boardView.invalidate();
        ((MaterialButton) view.findViewById(R.id.rotateButton)).setText(
                horizontalPlacement ? R.string.rotate_horizontal : R.string.rotate_vertical);

        // For each size from 4 down to 1, the needed count is that size's occurrences in
        // Board.FLEET minus placedCount; if size 3 occurs twice and one is placed, the text gains
        // "3×1". Sizes outside 1 to 4 are not counted here.
        StringBuilder remaining = new StringBuilder();
        int left = 0;
        for (int size = 4; size >= 1; size--) {
            int total = 0;
            for (int s : Board.FLEET) if (s == size) total++;
            int need = total - board.placedCount(size);
            if (need > 0) {
                // The separator goes only between entries, never before the first.
                if (remaining.length() > 0) remaining.append(" · ");
                remaining.append(size).append('×').append(need);
                left += need;
            }
        }
        TextView fleet = view.findViewById(R.id.setupFleet);
        TextView current = view.findViewById(R.id.setupCurrent);
        // With nothing left, the current-ship line is blanked, because nextShipSize would have
        // nothing to name.
        if (left == 0) {
            fleet.setText(R.string.setup_all_placed);
            current.setText("");
        } else {
            fleet.setText(getString(R.string.setup_remaining, remaining.toString()));
            current.setText(getString(R.string.setup_current,
                    getString(R.string.ship_size, engine.nextShipSize())));
        }
        // Ready follows isFleetComplete; Undo and Clear need at least one ship on the board.
        view.findViewById(R.id.readyButton).setEnabled(board.isFleetComplete());
        view.findViewById(R.id.undoButton).setEnabled(!board.getShips().isEmpty());
        view.findViewById(R.id.clearButton).setEnabled(!board.getShips().isEmpty());
    }

    private void onSetupReady() {
        // Repeats the completeness check through the engine before finishSetup advances anything.
        if (!engine.isSetupComplete()) return;
        engine.finishSetup();
        // If the engine moved straight to BATTLE, both fleets are placed; otherwise the other
        // player still has to set up, so the device is handed over first.
        if (engine.getPhase() == GameEngine.Phase.BATTLE) {
            showOwnFleet = false;
            showBattle();
        } else {
            showHandoff();
        }
    }

    // ------------------------------------------------------------- handoff

    private void showHandoff() {
        View view = inflate(R.layout.screen_handoff);
        screen = Screen.HANDOFF;
        int player = engine.setupPlayer();
        TextView name = view.findViewById(R.id.handoffPlayer);
        name.setText(playerName(player));
        name.setTextColor(playerColor(player));
        // Reopening setup rereads setupPlayer, which at this point names the player who has not
        // placed yet.
        view.findViewById(R.id.handoffButton).setOnClickListener(v -> showSetup());
    }

    // -------------------------------------------------------------- battle

    private void showBattle() {
        View view = inflate(R.layout.screen_battle);
        screen = Screen.BATTLE;
        boardView = view.findViewById(R.id.battleBoard);
        boardView.setOnCellTapListener((row, col) -> onBattleShot(view, row, col));

        view.findViewById(R.id.tabEnemy).setOnClickListener(v -> {
            showOwnFleet = false;
            updateBattle(view);
        });
        view.findViewById(R.id.tabOwn).setOnClickListener(v -> {
            showOwnFleet = true;
            updateBattle(view);
        });
        view.findViewById(R.id.battleMenuButton).setOnClickListener(v -> confirmExitToMenu());

        updateBattle(view);
    }

    private void updateBattle(View view) {
        int shooter = engine.getCurrentPlayer();
        // Players are 0 and 1, so the target is the other one: shooter 0 aims at 1, shooter 1 at
        // 0.
        int target = 1 - shooter;
        TextView turn = view.findViewById(R.id.turnText);
        turn.setText(getString(R.string.battle_turn, playerName(shooter)));
        turn.setTextColor(playerColor(shooter));

        TextView status = view.findViewById(R.id.battleStatus);
        // The own-fleet view uses the shooter's board and colour; the enemy view uses the
        // target's, and once the game is finished its last flag is false.
        if (showOwnFleet) {
            boardView.setAccentColor(playerColor(shooter));
            boardView.setBoard(engine.board(shooter), true, false);
            status.setText(R.string.battle_status_own);
        } else {
            boardView.setAccentColor(playerColor(target));
            boardView.setBoard(engine.board(target), false, !engine.isFinished());
            status.setText(getString(R.string.battle_status_enemy, playerName(target)));
        }

        ((TextView) view.findViewById(R.id.battleCounters)).setText(getString(
                R.string.battle_counters,
                playerName(0), engine.board(0).shipsRemaining(),
                playerName(1), engine.board(1).shipsRemaining()));

        MaterialButton tabEnemy = view.findViewById(R.id.tabEnemy);
        MaterialButton tabOwn = view.findViewById(R.id.tabOwn);
        // Both tabs are restyled on each update; the active one is filled with the shooter's
        // colour.
        styleTab(tabEnemy, !showOwnFleet, playerColor(shooter));
        styleTab(tabOwn, showOwnFleet, playerColor(shooter));
        boardView.invalidate();
    }

    private void styleTab(MaterialButton tab, boolean active, int accent) {
        tab.setBackgroundTintList(ColorStateList.valueOf(
                active ? accent : ContextCompat.getColor(this, R.color.surface)));
        tab.setTextColor(active
                ? ContextCompat.getColor(this, R.color.on_primary)
                : ContextCompat.getColor(this, R.color.text_primary));
        // The inactive stroke is one density-independent pixel: density 2.0 gives 2 px, and the
        // active tab has none.
        tab.setStrokeWidth(active ? 0 : (int) getResources().getDisplayMetrics().density);
        tab.setStrokeColor(ColorStateList.valueOf(
                ContextCompat.getColor(this, R.color.stroke)));
    }

    private void onBattleShot(View view, int row, int col) {
        // No shot is sent while viewing your own fleet or after the game has ended.
        if (showOwnFleet || engine.isFinished()) return;
        ShotResult result = engine.shoot(row, col);
        // A repeated cell gives only a short buzz; an invalid one is ignored silently.
        if (result == ShotResult.ALREADY_SHOT) {
            vibrate(20);
            return;
        }
        if (result == ShotResult.INVALID) return;
        TextView status = view.findViewById(R.id.battleStatus);
        switch (result) {
            case MISS -> {
                vibrate(30);
                // The last-shot marker is cleared and the enemy tab forced before redrawing. The
                // dialog names getCurrentPlayer as read after shoot returned, and it cannot be
                // cancelled, so only Continue dismisses it and that redraws again.
                boardView.setLastShot(-1, -1);
                showOwnFleet = false;
                updateBattle(view);
                new AlertDialog.Builder(this)
                        .setTitle(R.string.miss_title)
                        .setMessage(getString(R.string.miss_message,
                                playerName(engine.getCurrentPlayer())))
                        .setCancelable(false)
                        .setPositiveButton(R.string.continue_label,
                                (d, w) -> updateBattle(view))
                        .show();
            }
            case HIT -> {
                vibrate(70);
                boardView.setLastShot(row, col);
                updateBattle(view);
                // Set after updateBattle, which writes its own status text and would otherwise
                // overwrite this.
                status.setText(R.string.hit_status);
            }
            case SUNK -> {
                // The waveform alternates off and on times starting with a 0 ms delay and plays
                // once: buzz 60, pause 50, buzz 120.
                vibrate(new long[]{0, 60, 50, 120});
                boardView.setLastShot(row, col);
                updateBattle(view);
                status.setText(R.string.sunk_status);
            }
            case WIN -> {
                vibrate(new long[]{0, 80, 60, 80, 60, 160});
                boardView.setLastShot(row, col);
                // The score is saved before the screen changes, so the game-over screen shows the
                // updated count.
                if (engine.getWinner() == 0) winsOne++; else winsTwo++;
                saveScore();
                showGameOver();
            }
            default -> { }
        }
    }

    // ----------------------------------------------------------- game over

    private void showGameOver() {
        View view = inflate(R.layout.screen_gameover);
        screen = Screen.OVER;
        int winner = engine.getWinner();
        TextView name = view.findViewById(R.id.winnerText);
        name.setText(getString(R.string.winner, playerName(winner)));
        name.setTextColor(playerColor(winner));
        ((TextView) view.findViewById(R.id.finalScore))
                .setText(getString(R.string.score, winsOne, winsTwo));
        view.findViewById(R.id.playAgainButton).setOnClickListener(v -> startNewGame());
        view.findViewById(R.id.toMenuButton).setOnClickListener(v -> showMenu());
    }

    private void confirmExitToMenu() {
        // From the menu this does nothing, and from game over it goes straight back. Otherwise it
        // asks first, and the engine keeps the abandoned game until the next startNewGame resets
        // it.
        if (screen == Screen.MENU) return;
        if (screen == Screen.OVER) {
            showMenu();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.exit_title)
                .setMessage(R.string.exit_message)
                .setPositiveButton(R.string.exit_yes, (d, w) -> showMenu())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    // -------------------------------------------------------------- helpers

    private String playerName(int player) {
        // Any player other than 0 gets player two's name here and player two's colour in
        // playerColor.
        return getString(player == 0 ? R.string.player_one : R.string.player_two);
    }

    private int playerColor(int player) {
        return ContextCompat.getColor(this, player == 0 ? R.color.player_one : R.color.player_two);
    }

    private void saveScore() {
        // apply writes in the background; the fields stay the source the screens read from.
        prefs.edit().putInt(KEY_WINS_ONE, winsOne).putInt(KEY_WINS_TWO, winsTwo).apply();
    }

    private void vibrate(long millis) {
        // A single pulse is a waveform with no delay followed by millis of vibration.
        vibrate(new long[]{0, millis});
    }

    private void vibrate(long[] pattern) {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Devices without a vibrator are skipped silently.
        if (vibrator == null || !vibrator.hasVibrator()) return;
        vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
    }
}
