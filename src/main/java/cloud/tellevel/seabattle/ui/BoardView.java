/*
 * Draws a square 10×10 grid from a Board and turns touches on it into cell taps. setBoard supplies
 * the model, whether intact ships show and whether taps are accepted. onDraw paints background,
 * checkered water, ships, shot marks, the last-shot frame and the pressed-cell highlight in that
 * order, so each layer covers the ones before. onTouchEvent keeps the pressed cell from press to
 * release and reports a tap only when the release lands on the highlighted cell. The view only
 * reads the board through getShips and cellAt and never changes it.
 */
package cloud.tellevel.seabattle.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import cloud.tellevel.seabattle.R;
import cloud.tellevel.seabattle.game.Board;
import cloud.tellevel.seabattle.game.Ship;

/**
 * Рисует поле 10×10 с кораблями, выстрелами и подсветкой. При
 * {@code interactive} принимает тапы по клеткам.
 */
public class BoardView extends View {

    /**
     * Receives zero-based row and col in 0..9, from a finished touch or from performCellTap, and
     * only while the view is interactive.
     */
    public interface OnCellTapListener {
        void onCellTap(int row, int col);
    }

    private Board board;
    private boolean interactive;
    private boolean revealShips;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    /**
     * A value of -1 means no cell is pressed; onDraw skips the highlight when pressedRow is
     * negative.
     */
    private int pressedRow = -1;
    private int pressedCol = -1;
    /**
     * setLastShot sets row and col together, so onDraw tests only the row; passing (-1, -1)
     * removes the frame.
     */
    private int lastShotRow = -1;
    private int lastShotCol = -1;
    private OnCellTapListener listener;

    private int boardBackground;
    private int water;
    private int waterAlt;
    private int miss;
    private int hit;
    private int sunkFill;
    private int sunkCross;
    private int accentColor;

    public BoardView(Context context) {
        this(context, null);
    }

    public BoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        boardBackground = ContextCompat.getColor(context, R.color.board_bg);
        water = ContextCompat.getColor(context, R.color.water);
        waterAlt = ContextCompat.getColor(context, R.color.water_alt);
        miss = ContextCompat.getColor(context, R.color.miss);
        hit = ContextCompat.getColor(context, R.color.hit);
        sunkFill = ContextCompat.getColor(context, R.color.sunk_fill);
        sunkCross = ContextCompat.getColor(context, R.color.sunk_cross);
        // accentColor fills ships that are not sunk until setAccentColor replaces it.
        accentColor = ContextCompat.getColor(context, R.color.player_one);

        // strokePaint is shared by the cross lines and the last-shot frame; each use sets width
        // and color before drawing.
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Подключает поле и режим отображения.
     *
     * @param board       модель поля
     * @param showOwnShips true — рисуем корабли;
     *                     false — раскрываем только попадания/потопления
     * @param enabled     принимать ли тапы
     */
    public void setBoard(Board board, boolean showOwnShips, boolean enabled) {
        this.board = board;
        this.revealShips = showOwnShips;
        this.interactive = enabled;
        invalidate();
    }

    public void setAccentColor(int color) {
        this.accentColor = color;
        invalidate();
    }

    public void setOnCellTapListener(OnCellTapListener listener) {
        this.listener = listener;
    }

    public void setLastShot(int row, int col) {
        this.lastShotRow = row;
        this.lastShotCol = col;
    }

    /** Программный тап по клетке. */
    public void performCellTap(int row, int col) {
        // Applies the same interactive and range checks as a touch, but shows no highlight and
        // does not call performClick.
        if (!interactive || row < 0 || row >= Board.SIZE || col < 0 || col >= Board.SIZE) {
            return;
        }
        if (listener != null) {
            listener.onCellTap(row, col);
        }
    }

    @Override
    public boolean performClick() {
        // onTouchEvent calls this on each completed tap, before the listener.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size;
        // The result is always square. With unbounded width, height is used, capped at 420dp, or
        // 320dp when height is 0; otherwise width alone decides, so a 1080px width gives
        // 1080×1080.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // Ширина не ограничена — берём высоту, но не больше 420dp.
            size = height > 0 ? Math.min(height, (int) dp(420)) : (int) dp(320);
        } else {
            size = width;
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The grid fits the shorter side; at 900px each cell is 90px. A view not yet laid out has
        // size 0 and draws nothing.
        float dim = Math.min(getWidth(), getHeight());
        if (dim <= 0) {
            return;
        }
        float cell = dim / Board.SIZE;

        // Фон поля (скруглённая карточка).
        rect.set(0, 0, dim, dim);
        fillPaint.setColor(boardBackground);
        canvas.drawRoundRect(rect, dp(18), dp(18), fillPaint);

        // Клетки воды с лёгким шахматным узором.
        float inset = dp(0.8f);
        for (int r = 0; r < Board.SIZE; r++) {
            for (int c = 0; c < Board.SIZE; c++) {
                rect.set(c * cell + inset, r * cell + inset,
                        (c + 1) * cell - inset, (r + 1) * cell - inset);
                // (c + r) % 2 alternates colors like a chessboard: (0,0) gets water, (0,1)
                // waterAlt.
                fillPaint.setColor((c + r) % 2 == 0 ? water : waterAlt);
                canvas.drawRoundRect(rect, dp(3), dp(3), fillPaint);
            }
        }

        // Without a board only the empty water grid is drawn.
        if (board == null) {
            return;
        }

        // Корабли, если их нужно показывать.
        if (revealShips) {
            float shipInset = dp(2.5f);
            for (Ship ship : board.getShips()) {
                float left = ship.getCol() * cell + shipInset;
                float top = ship.getRow() * cell + shipInset;
                // The rectangle spans length cells along its axis minus the inset at both ends;
                // for a horizontal 3-deck ship at col 2 with 90px cells and 2.5px inset, left is
                // 182.5 and right is 270 + 182.5 − 5 = 447.5.
                float right = (ship.isHorizontal() ? ship.getLength() : 1) * cell + left - shipInset * 2;
                float bottom = (ship.isHorizontal() ? 1 : ship.getLength()) * cell + top - shipInset * 2;
                rect.set(left, top, right, bottom);
                // Sunk ships take sunkFill, matching the fill hidden boards give sunk cells below.
                fillPaint.setColor(ship.isSunk() ? sunkFill : accentColor);
                canvas.drawRoundRect(rect, dp(6), dp(6), fillPaint);
            }
        }

        // Точки, крестики и потопленные корабли поверх воды.
        for (int r = 0; r < Board.SIZE; r++) {
            for (int c = 0; c < Board.SIZE; c++) {
                float left = c * cell;
                float top = r * cell;
                float right = left + cell;
                float bottom = top + cell;
                // EMPTY and SHIP cells draw nothing in this pass, so intact ships stay invisible
                // when revealShips is false.
                int cellState = board.cellAt(r, c);
                if (cellState == Board.MISS) {
                    fillPaint.setColor(miss);
                    // The miss dot radius is 11% of the cell, 9.9px at 90px.
                    canvas.drawCircle(left + cell / 2, top + cell / 2, cell * 0.11f, fillPaint);
                } else if (cellState == Board.HIT) {
                    drawCross(canvas, left, top, right, bottom, hit);
                } else if (cellState == Board.SUNK) {
                    // With ships hidden the ship pass was skipped, so sunk cells get their fill
                    // here; when shown, the ship rectangle is already sunkFill.
                    if (!revealShips) {
                        rect.set(left + inset, top + inset, right - inset, bottom - inset);
                        fillPaint.setColor(sunkFill);
                        canvas.drawRoundRect(rect, dp(3), dp(3), fillPaint);
                    }
                    drawCross(canvas, left, top, right, bottom, sunkCross);
                }
            }
        }

        // Последний выстрел — тонкая рамка.
        if (lastShotRow >= 0 && lastShotRow < Board.SIZE) {
            rect.set(lastShotCol * cell + dp(1.5f), lastShotRow * cell + dp(1.5f),
                    (lastShotCol + 1) * cell - dp(1.5f), (lastShotRow + 1) * cell - dp(1.5f));
            strokePaint.setStrokeWidth(dp(2));
            // Semi-transparent white, alpha 0x99 of 0xFF, so the mark beneath stays visible.
            strokePaint.setColor(0x99FFFFFF);
            canvas.drawRoundRect(rect, dp(5), dp(5), strokePaint);
        }

        // Подсветка нажатой клетки.
        if (pressedRow >= 0) {
            rect.set(pressedCol * cell + inset, pressedRow * cell + inset,
                    (pressedCol + 1) * cell - inset, (pressedRow + 1) * cell - inset);
            // Drawn last so the press highlight lies over every mark; alpha 0x33 keeps it faint.
            fillPaint.setColor(0x33FFFFFF);
            canvas.drawRoundRect(rect, dp(3), dp(3), fillPaint);
        }
    }

    private void drawCross(Canvas canvas, float left, float top, float right, float bottom, int color) {
        // Padding of 28% on each side leaves the cross over the middle 44%: from 25.2 to 64.8 in a
        // 90px cell.
        float padding = (right - left) * 0.28f;
        strokePaint.setStrokeWidth(dp(2.2f));
        strokePaint.setColor(color);
        canvas.drawLine(left + padding, top + padding, right - padding, bottom - padding, strokePaint);
        canvas.drawLine(right - padding, top + padding, left + padding, bottom - padding, strokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without taps or a board the default View handling applies.
        if (!interactive || board == null) {
            return super.onTouchEvent(event);
        }
        float dim = Math.min(getWidth(), getHeight());
        if (dim <= 0) {
            return false;
        }
        float cell = dim / Board.SIZE;
        // Rounding down keeps touches left of or above the grid at row or col -1, outside it.
        int col = (int) Math.floor(event.getX() / cell);
        int row = (int) Math.floor(event.getY() / cell);
        // Also rejects touches right of or below the grid when the view is wider or taller than
        // dim.
        boolean inside = row >= 0 && row < Board.SIZE && col >= 0 && col < Board.SIZE;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!inside) {
                    // Returning false on the first touch declines the gesture, so its later events
                    // are not delivered here.
                    return false;
                }
                pressedRow = row;
                pressedCol = col;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!inside) {
                    // Leaving the grid clears the highlight, so a release outside cannot count as
                    // a tap.
                    row = -1;
                    col = -1;
                }
                if (row != pressedRow || col != pressedCol) {
                    pressedRow = row;
                    pressedCol = col;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // MOVE keeps the pressed cell under the finger, so press (3,4), slide to (3,5) and
                // release gives onCellTap(3,5).
                boolean tap = inside && row == pressedRow && col == pressedCol;
                // Cleared before the listener runs, so the highlight is gone even if the listener
                // redraws or changes boards.
                pressedRow = -1;
                pressedCol = -1;
                invalidate();
                if (tap) {
                    performClick();
                    if (listener != null) {
                        listener.onCellTap(row, col);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the highlight and reports no tap.
                pressedRow = -1;
                pressedCol = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private float dp(float value) {
        // Scales by display density; 18dp at density 2.625 is 47.25px.
        return value * getResources().getDisplayMetrics().density;
    }
}
