/*
 * Drives MainActivity end to end under Robolectric. Each test clicks buttons, taps or touches the
 * board views and presses dialog buttons, then reads texts, colours, toasts, dialogs and vibration
 * patterns back from the screens. Every action goes through a helper that idles the main looper
 * afterwards, so screen changes and dialogs the app posts are in place before the asserts. Both
 * players lay the same FLEET, so each side knows where every enemy ship sits. The score lives in
 * SharedPreferences, which restart() checks by tearing the activity down and building a new one,
 * and NATIVE graphics mode makes board.draw render real pixels for pixel().
 */
package cloud.tellevel.seabattle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import cloud.tellevel.seabattle.ui.BoardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One test a job of shared/JOBS.md, driven through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /** Anchors of the fleet, largest ship first, all horizontal: {row, col}. */
    private static final int[][] FLEET = {
            {0, 0}, {2, 0}, {2, 5}, {4, 0}, {4, 4}, {4, 8}, {6, 0}, {6, 2}, {6, 4}, {6, 6}};
    /**
     * Lengths for FLEET by index, so tapping the anchors in order lays each ship the setup asks
     * for next: the 4-deck fills row 0 cols 0..3, the 3-decks row 2 cols 0..2 and 5..7, and so on.
     * Ships sit only on rows 0, 2, 4 and 6 with a free column between neighbours, so none touch,
     * and rows 7..9 stay empty.
     */
    private static final int[] SIZES = {4, 3, 3, 2, 2, 2, 1, 1, 1, 1};

    /**
     * Kept so restart() can drive the old activity through its lifecycle to destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start, resume and visible, so views are laid
        // out before any test acts.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void startShowsTheScoreOnTheMenu() {
        // Robolectric gives each test fresh preferences, so no score is saved yet.
        assertEquals("0 : 0", text(R.id.scoreText));
    }

    @Test
    public void rulesButtonShowsTheRules() {
        click(R.id.rulesButton);
        AlertDialog dialog = dialog();
        assertEquals("Rules", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("10×10"));
        assertEquals("Got it", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
    }

    @Test
    public void resetScoreAsksAndZeroesTheSavedScore() {
        // commit() writes synchronously, so the values are on disk before restart() builds the
        // activity that reads them.
        activity.getSharedPreferences("seabattle_prefs", Context.MODE_PRIVATE).edit()
                .putInt("wins_one", 2).putInt("wins_two", 1).commit();
        restart();
        assertEquals("2 : 1", text(R.id.scoreText));
        click(R.id.resetScoreButton);
        // Declining leaves the score; the later restart proves that confirming also zeroed the
        // saved values, not just the text.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("2 : 1", text(R.id.scoreText));
        click(R.id.resetScoreButton);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0 : 0", text(R.id.scoreText));
        restart();
        assertEquals("0 : 0", text(R.id.scoreText));
    }

    @Test
    public void playOpensPlayerOnesEmptySetup() {
        click(R.id.playButton);
        assertEquals("Player 1: place your fleet", text(R.id.setupTitle));
        // Each entry reads length×count, so 4×1 is the single 4-deck; it is the entry that
        // disappears after the first placement below.
        assertEquals("Remaining: 4×1 · 3×2 · 2×3 · 1×4", text(R.id.setupFleet));
        // With nothing placed, Ready, Undo and Clear all start disabled.
        assertFalse(activity.findViewById(R.id.readyButton).isEnabled());
        assertFalse(activity.findViewById(R.id.undoButton).isEnabled());
        assertFalse(activity.findViewById(R.id.clearButton).isEnabled());
    }

    @Test
    public void tapsPlaceTheFleetAndRefuseTouchingShips() {
        click(R.id.playButton);
        tap(R.id.setupBoard, 0, 0);
        assertEquals("Remaining: 3×2 · 2×3 · 1×4", text(R.id.setupFleet));
        assertEquals("Now placing: 3-deck ship", text(R.id.setupCurrent));
        click(R.id.rotateButton);
        assertEquals("Vertical", text(R.id.rotateButton));
        // A vertical 3-deck from (1,4) fills rows 1..3 of col 4, and (1,4) touches the corner of
        // the 4-deck's last cell (0,3), so it is refused and the count stays.
        tap(R.id.setupBoard, 1, 4);
        assertEquals("The ship can't go there: it must fit on the board and touch no other ship.",
                ShadowToast.getTextOfLatestToast());
        assertEquals("Remaining: 3×2 · 2×3 · 1×4", text(R.id.setupFleet));
        click(R.id.rotateButton);
        assertEquals("Horizontal", text(R.id.rotateButton));
        // Starts at 1 because the 4-deck is already down; the rotate back to horizontal is needed
        // for FLEET's horizontal anchors.
        for (int i = 1; i < FLEET.length; i++) tap(R.id.setupBoard, FLEET[i][0], FLEET[i][1]);
        assertEquals("All ships are placed", text(R.id.setupFleet));
        assertEquals("", text(R.id.setupCurrent));
        assertTrue(activity.findViewById(R.id.readyButton).isEnabled());
        // Clears earlier toasts so the null check sees only what the next tap shows; with the
        // fleet complete, a tap on free (9,9) shows none.
        ShadowToast.reset();
        tap(R.id.setupBoard, 9, 9);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void randomButtonPlacesTheWholeFleet() {
        click(R.id.playButton);
        click(R.id.randomButton);
        assertEquals("All ships are placed", text(R.id.setupFleet));
        assertTrue(activity.findViewById(R.id.readyButton).isEnabled());
    }

    @Test
    public void undoRemovesTheLastShipAndClearRemovesAll() {
        click(R.id.playButton);
        tap(R.id.setupBoard, 0, 0);
        tap(R.id.setupBoard, 2, 0);
        // Undo takes back the 3-deck at (2,0), the last one placed, leaving the 4-deck.
        click(R.id.undoButton);
        assertEquals("Remaining: 3×2 · 2×3 · 1×4", text(R.id.setupFleet));
        click(R.id.clearButton);
        assertEquals("Remaining: 4×1 · 3×2 · 2×3 · 1×4", text(R.id.setupFleet));
        // After Clear nothing is left to undo, so Undo turns off again.
        assertFalse(activity.findViewById(R.id.undoButton).isEnabled());
    }

    @Test
    public void readyHandsTheDeviceToPlayerTwoThenStartsTheBattle() {
        click(R.id.playButton);
        placeFleet();
        click(R.id.readyButton);
        TextView player = activity.findViewById(R.id.handoffPlayer);
        assertEquals("Player 2", player.getText());
        // The handoff screen shows the next player in that player's colour.
        assertEquals(color(R.color.player_two), player.getCurrentTextColor());
        click(R.id.handoffButton);
        assertEquals("Player 2: place your fleet", text(R.id.setupTitle));
        placeFleet();
        click(R.id.readyButton);
        assertEquals("Player 1's turn", text(R.id.turnText));
    }

    @Test
    public void shotsMissHitAndSink() {
        startBattle();
        // Rows 7..9 of player two's board are empty, so (9,9) misses; the handoff dialog cannot be
        // cancelled, so only its button moves play on.
        tap(R.id.battleBoard, 9, 9);
        AlertDialog dialog = dialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Pass the device to Player 2.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Player 2's turn", text(R.id.turnText));
        // Player two fires at player one's board, laid out alike, so (0,0) hits the 4-deck.
        tap(R.id.battleBoard, 0, 0);
        assertEquals("Hit! Shoot again.", text(R.id.battleStatus));
        tap(R.id.battleBoard, 6, 0);
        assertEquals("Sunk! Shoot again.", text(R.id.battleStatus));
        // Counters count each player's own ships still afloat, so player one is down to 9 after
        // losing the 1-deck.
        assertEquals("Player 1: 9 ships left · Player 2: 10 ships left", text(R.id.battleCounters));
        // (5,0) borders the ship just sunk at (6,0); BoardTest shows a sink marks its border as
        // misses. The unchanged status and turn show this shot neither missed nor passed the turn.
        tap(R.id.battleBoard, 5, 0);
        assertEquals("Sunk! Shoot again.", text(R.id.battleStatus));
        assertEquals("Player 2's turn", text(R.id.turnText));
    }

    @Test
    public void ownTabShowsTheOwnFleetWithoutShooting() {
        startBattle();
        click(R.id.tabOwn);
        assertEquals("Your own fleet", text(R.id.battleStatus));
        // On the own tab a tap does not shoot: no handoff dialog appears and the turn stays with
        // player one.
        tap(R.id.battleBoard, 9, 9);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Player 1's turn", text(R.id.turnText));
        click(R.id.tabEnemy);
        assertEquals("Firing at Player 2's fleet", text(R.id.battleStatus));
    }

    @Test
    public void sinkingTheLastShipWinsAndSavesTheScore() {
        startBattle();
        // Every shot hits, so player one keeps the turn until the last ship sinks.
        sinkFleet();
        TextView winner = activity.findViewById(R.id.winnerText);
        assertEquals("Player 1 wins!", winner.getText());
        assertEquals(color(R.color.player_one), winner.getCurrentTextColor());
        assertEquals("1 : 0", text(R.id.finalScore));
        // The new activity shows 1 : 0, so the win was saved, not only displayed.
        restart();
        assertEquals("1 : 0", text(R.id.scoreText));
    }

    @Test
    public void gameOverOffersPlayAgainAndTheMenu() {
        startBattle();
        sinkFleet();
        click(R.id.playAgainButton);
        assertEquals("Player 1: place your fleet", text(R.id.setupTitle));
        assertEquals("Remaining: 4×1 · 3×2 · 2×3 · 1×4", text(R.id.setupFleet));
        // Play Again kept the first win, which is why the menu later shows 2 : 0.
        placeBothFleets();
        sinkFleet();
        click(R.id.toMenuButton);
        assertEquals("2 : 0", text(R.id.scoreText));
    }

    @Test
    public void leavingAsksExceptAfterTheGame() {
        click(R.id.playButton);
        back();
        // Back during setup asks first; declining keeps player one's setup.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Player 1: place your fleet", text(R.id.setupTitle));
        back();
        assertEquals("Back to the menu?",
                ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0 : 0", text(R.id.scoreText));

        click(R.id.playButton);
        placeFleet();
        click(R.id.readyButton);
        // Back on the handoff screen after Ready also goes through a dialog, and confirming
        // returns to the menu.
        back();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0 : 0", text(R.id.scoreText));

        startBattle();
        // The battle's menu button asks the same way: declining keeps the turn and confirming
        // leaves.
        click(R.id.battleMenuButton);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Player 1's turn", text(R.id.turnText));
        click(R.id.battleMenuButton);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0 : 0", text(R.id.scoreText));

        startBattle();
        sinkFleet();
        // Reset so the null check sees only dialogs opened by the back press; after a finished
        // game, back goes straight to the menu with the win already saved.
        ShadowDialog.reset();
        back();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("1 : 0", text(R.id.scoreText));
        back();
        // Back on the menu itself finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachEventVibratesWithItsOwnPattern() {
        click(R.id.playButton);
        tap(R.id.setupBoard, 0, 0);
        // Android vibrate patterns alternate off and on times in milliseconds from a delay, so {0,
        // 12} buzzes 12 ms at once for a placed ship.
        assertVibrated(0, 12);
        // (1,0) lies under the 4-deck on row 0, so the placement is refused and buzzes 40 ms.
        tap(R.id.setupBoard, 1, 0);
        assertVibrated(0, 40);
        // Clearing first lets placeBothFleets lay player one's fleet from an empty board.
        click(R.id.clearButton);
        placeBothFleets();
        tap(R.id.battleBoard, 0, 0);
        // A hit buzzes 70 ms; the same cell again is already shot and buzzes 20 ms.
        assertVibrated(0, 70);
        tap(R.id.battleBoard, 0, 0);
        assertVibrated(0, 20);
        tap(R.id.battleBoard, 6, 0);
        // Sinking the 1-deck at (6,0) gives two pulses, 60 and 120 ms, 50 ms apart, and the miss
        // at (9,9) then buzzes 30 ms.
        assertVibrated(0, 60, 50, 120);
        tap(R.id.battleBoard, 9, 9);
        assertVibrated(0, 30);
        // Hand over, let player two miss, and hand back, so player one can shoot again; sinkFleet
        // re-taps (0,0) and (6,0), already shot, and ends on the win pattern.
        press(DialogInterface.BUTTON_POSITIVE);
        tap(R.id.battleBoard, 9, 9);
        press(DialogInterface.BUTTON_POSITIVE);
        sinkFleet();
        assertVibrated(0, 80, 60, 80, 60, 160);
    }

    @Test
    public void boardViewDrawsAndTakesTouches() {
        startBattle();
        BoardView board = activity.findViewById(R.id.battleBoard);
        // A non-zero width is needed because touch() and pixel() derive the cell size from it.
        assertTrue(board.getWidth() > 0);
        // (0,2) and the next checked cell (0,1) both belong to the enemy 4-deck on row 0, yet draw
        // in the two water colours.
        assertColor(R.color.water, pixel(board, 0, 2, 0.5f));
        // Enemy ships stay hidden until they are shot.
        assertColor(R.color.water_alt, pixel(board, 0, 1, 0.5f));
        // A finger that slides half a cell past the left edge and lifts there does not shoot.
        touch(board, 0, 0, 0, -1);
        // After the cancelled touch, (0,0) still draws as water, not as a hit.
        assertColor(R.color.water, pixel(board, 0, 0, 0.5f));
        // Sinking the 1-deck at (6,0): near the cell's top the fill shows, at its centre the
        // cross, and (5,0) on its border draws as a miss.
        touch(board, 6, 0, 6, 0);
        assertColor(R.color.sunk_fill, pixel(board, 6, 0, 0.15f));
        assertColor(R.color.sunk_cross, pixel(board, 6, 0, 0.5f));
        assertColor(R.color.miss, pixel(board, 5, 0, 0.5f));
        // (2,1) is the middle of the enemy 3-deck on row 2, so it is a hit.
        touch(board, 2, 1, 2, 1);
        assertEquals("Hit! Shoot again.", text(R.id.battleStatus));
        assertColor(R.color.hit, pixel(board, 2, 1, 0.5f));
        // The last shot's frame lies over the cell's edge.
        assertNotEquals(color(R.color.water_alt), pixel(board, 2, 1, 0.06f));
        // Down on (9,8) and up on (9,9) are different cells, so no shot is fired; both are empty,
        // so a shot would have opened the miss dialog.
        touch(board, 9, 8, 9, 9);
        assertNull(ShadowDialog.getLatestDialog());

        click(R.id.tabOwn);
        // The own tab draws player one's ship at (0,1) in player one's colour.
        assertColor(R.color.player_one, pixel(board, 0, 1, 0.5f));
        touch(board, 9, 9, 9, 9);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Your own fleet", text(R.id.battleStatus));
    }

    // ------------------------------------------------------------- helpers

    private void restart() {
        // Steps the old activity through pause, stop and destroy in order, then start() replaces
        // both fields with a new one.
        controller.pause().stop().destroy();
        start();
    }

    private void idle() {
        // Runs the tasks queued on the main looper, so whatever the app posts after a click, tap
        // or back press has happened before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void back() {
        // Going through the dispatcher lets the app's back callbacks handle it as a system back
        // would.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    private void tap(int board, int row, int col) {
        ((BoardView) activity.findViewById(board)).performCellTap(row, col);
        idle();
    }

    /** Finger down on the centre of one cell and up on the centre of another. */
    private void touch(BoardView board, int downRow, int downCol, int upRow, int upCol) {
        // The same width/10 is used for y, so cells are taken as squares; with width 1000 the
        // centre of (2,1) is x 150, y 250.
        float cell = board.getWidth() / 10f;
        long now = SystemClock.uptimeMillis();
        // Both events carry the same times and no meta state; an up column of -1 gives x = -0.5
        // cell, left of the board.
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                (downCol + 0.5f) * cell, (downRow + 0.5f) * cell, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                (upCol + 0.5f) * cell, (upRow + 0.5f) * cell, 0));
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int color(int id) {
        return ContextCompat.getColor(activity, id);
    }

    private AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails when the latest dialog is not showing; the cast expects an AlertDialog.
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private void press(int button) {
        // Acts only on the most recent dialog, so a test must press it before another one opens.
        dialog().getButton(button).performClick();
        idle();
    }

    private void placeFleet() {
        for (int[] anchor : FLEET) tap(R.id.setupBoard, anchor[0], anchor[1]);
    }

    private void startBattle() {
        click(R.id.playButton);
        placeBothFleets();
        // Clears dialogs from setup so later null checks see only what the battle opens.
        ShadowDialog.reset();
    }

    private void placeBothFleets() {
        // Ready on player one's setup leads to the handoff screen, its button to player two's
        // setup, and the second Ready to the battle on player one's turn.
        placeFleet();
        click(R.id.readyButton);
        click(R.id.handoffButton);
        placeFleet();
        click(R.id.readyButton);
    }

    /** Player one shoots every cell of the fleet, which player two placed in the same spots. */
    private void sinkFleet() {
        // Every cell is a hit on a horizontal ship, so FLEET[i][1] + c walks along it and the turn
        // never passes; player one must be on turn.
        for (int i = 0; i < FLEET.length; i++) {
            for (int c = 0; c < SIZES[i]; c++) tap(R.id.battleBoard, FLEET[i][0], FLEET[i][1] + c);
        }
    }

    private void assertVibrated(long... pattern) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow holds the pattern of the latest vibrate call, so each check sees only the
        // most recent event.
        assertArrayEquals(pattern, shadowOf(vibrator).getPattern());
    }

    /** Anti-aliasing may move a channel by one or two where strokes overlap. */
    private void assertColor(int id, int actual) {
        int expected = color(id);
        // Shifts 0, 8, 16 and 24 pick blue, green, red and alpha, each allowed within 2; expected
        // 0xFF2060A0 passes against 0xFF2161A2, and the message shows the actual colour in hex.
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >>> shift) & 0xFF, (actual >>> shift) & 0xFF, 2);
        }
    }

    /** The drawn colour at the cell's column centre, {@code down} of a cell below its top. */
    private int pixel(BoardView board, int row, int col, float down) {
        // Draws the whole view into a fresh bitmap on each call, so the pixel reflects the board
        // at that moment.
        Bitmap bitmap = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(bitmap));
        float cell = board.getWidth() / 10f;
        // With width 500 a cell is 50, so pixel(board, 0, 1, 0.5f) reads (75, 25); the int casts
        // truncate.
        return bitmap.getPixel((int) ((col + 0.5f) * cell), (int) ((row + down) * cell));
    }
}
