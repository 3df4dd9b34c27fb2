/*
 * Turns touch gestures into an ordered list of grid cells and draws them. onSizeChanged splits the
 * padded area into three-by-three squares, which getHit, getCenterX and getCenterY then use to map
 * touches to cells and cells back to pixels. Each touch point runs through detectAndAddHit, which
 * may insert a skipped middle cell before calling addCellToPattern. addCellToPattern keeps
 * mPattern and mPatternDrawLookup in step and fires the listener callbacks. onDraw reads those two
 * structures plus mPatternDisplayMode, and the code that changes them calls invalidate() so the
 * grid is redrawn.
 */
package com.lanvolin.squirrelaccountbook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots on which a pattern is drawn with one finger. Passing over a dot adds it to
 * mPattern; jumping straight over the middle dot of a row, column or diagonal adds that dot too.
 * Lifting the finger reports the pattern through OnPatternListener.onPatternDetected.
 * In DisplayMode.Wrong the grid is drawn in red until the next pattern starts; clearPattern
 * removes the dots but keeps the display mode.
 */
public class LockPatternView extends View {

    /**
     * Share of a square, on each axis, that counts as a hit, centred in it. With 0.6 a 100-pixel
     * square accepts touches only in its middle 60 pixels, so a finger can pass near a corner
     * without picking that dot.
     */
    private static final float HIT_FACTOR = 0.6f;

    private static final int COLOR_NORMAL = Color.parseColor("#cccccc");
    private static final int COLOR_SELECTED = Color.parseColor("#ff9933");
    private static final int COLOR_WRONG = Color.parseColor("#ff3b30");

    /**
     * One dot of the grid. There are only nine, shared through of(row, column).
     */
    public static class Cell {
        /**
         * Filled once by the static block below. of() returns these shared instances, so cells can
         * be compared with ==, and a row or column outside 0..2 throws
         * ArrayIndexOutOfBoundsException.
         */
        private static final Cell[][] sCells = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    sCells[i][j] = new Cell(i, j);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        public static Cell of(int row, int column) {
            return sCells[row][column];
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * The dots of the current pattern in the order they were drawn.
     */
    public ArrayList<Cell> mPattern = new ArrayList<Cell>(9);

    /**
     * Mirrors mPattern by position: true where the cell is already in the pattern. It stops a cell
     * from being added twice and tells onDraw which dots to show as selected.
     */
    private boolean[][] mPatternDrawLookup = new boolean[3][3];
    private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
    /**
     * Set by addCellToPattern on the first cell, not on finger down, so a gesture that touches no
     * dot is never reported on lift.
     */
    private boolean mPatternInProgress = false;
    /**
     * Last finger position. onDraw draws the trailing line to it only while a pattern is in
     * progress.
     */
    private float mInProgressX = -1;
    private float mInProgressY = -1;
    /**
     * Size of one of the nine squares, set in onSizeChanged; it stays zero until the view has
     * first been sized.
     */
    private float mSquareWidth;
    private float mSquareHeight;
    private OnPatternListener mOnPatternListener;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mPath = new Path();

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mOnPatternListener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mPatternDisplayMode = displayMode;
        invalidate();
    }

    /**
     * Resets the dots without calling any listener and without touching mPatternDisplayMode. The
     * lookup is replaced with a new array rather than cleared cell by cell.
     */
    public void clearPattern() {
        mPattern.clear();
        mPatternDrawLookup = new boolean[3][3];
        mPatternInProgress = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // When one axis has no limit, the view copies the other one to stay square. When the
        // result is still zero, the 300dp fallback below applies.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = height;
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = width;
        }
        int size = Math.min(width, height);
        if (size == 0) {
            size = (int) (300 * getResources().getDisplayMetrics().density);
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Padding is left out, so the grid fills the content area. For a 330-pixel view with 15
        // pixels of padding on each side, each square is 100 pixels.
        mSquareWidth = (w - getPaddingLeft() - getPaddingRight()) / 3.0f;
        mSquareHeight = (h - getPaddingTop() - getPaddingBottom()) / 3.0f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture once the finger moves.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A new gesture always starts empty and back in Correct mode, which ends the red
                // Wrong display from the previous attempt.
                clearPattern();
                mPatternDisplayMode = DisplayMode.Correct;
                if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternCleared();
                }
                detectAndAddHit(event.getX(), event.getY());
                mInProgressX = event.getX();
                mInProgressY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Batched intermediate points are checked in order, so a fast swipe still picks up
                // dots it crossed only between two events.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                detectAndAddHit(event.getX(), event.getY());
                mInProgressX = event.getX();
                mInProgressY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Only a gesture that added at least one cell reaches the listener. The cells stay
                // in mPattern for display until the next touch or clearPattern.
                if (mPatternInProgress) {
                    mPatternInProgress = false;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternDetected(mPattern);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops its cells instead of reporting them.
                if (mPatternInProgress) {
                    clearPattern();
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternCleared();
                    }
                }
                return true;
        }
        return false;
    }

    private void detectAndAddHit(float x, float y) {
        int row = getHit(y, getPaddingTop(), mSquareHeight);
        int column = getHit(x, getPaddingLeft(), mSquareWidth);
        // Touches between hit areas, or on a dot already used, are ignored, so each cell appears
        // at most once in mPattern.
        if (row < 0 || column < 0 || mPatternDrawLookup[row][column]) {
            return;
        }
        // A straight jump over a middle dot (two rows and/or two columns, not a knight's move)
        // passes through that dot, so it is added first.
        if (!mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            int dRow = row - last.getRow();
            int dColumn = column - last.getColumn();
            int fillRow = last.getRow();
            int fillColumn = last.getColumn();
            // For an ordinary move, fillRow and fillColumn stay on the last cell, which is already
            // in the lookup, so nothing extra is added. From (0,0) to (2,2) both steps apply and
            // (1,1) is filled. From (0,0) to (2,1) neither applies, since a column change of 1
            // marks a knight's move.
            if (Math.abs(dRow) == 2 && Math.abs(dColumn) != 1) {
                fillRow += dRow > 0 ? 1 : -1;
            }
            if (Math.abs(dColumn) == 2 && Math.abs(dRow) != 1) {
                fillColumn += dColumn > 0 ? 1 : -1;
            }
            // The middle cell may already be in the pattern, for example when the finger goes back
            // across it; then it is not added again.
            if (!mPatternDrawLookup[fillRow][fillColumn]) {
                addCellToPattern(Cell.of(fillRow, fillColumn));
            }
        }
        addCellToPattern(Cell.of(row, column));
    }

    private void addCellToPattern(Cell cell) {
        // The first cell of a gesture fires onPatternStart before its own onPatternCellAdded.
        if (!mPatternInProgress) {
            mPatternInProgress = true;
            if (mOnPatternListener != null) {
                mOnPatternListener.onPatternStart();
            }
        }
        mPatternDrawLookup[cell.getRow()][cell.getColumn()] = true;
        mPattern.add(cell);
        if (mOnPatternListener != null) {
            // The listener gets the live list itself, which keeps growing as the gesture goes on.
            mOnPatternListener.onPatternCellAdded(mPattern);
        }
    }

    /**
     * Index 0..2 of the square whose central hit area holds position, or -1.
     */
    private int getHit(float position, float start, float squareSize) {
        // With a 100-pixel square and a start of 0, the hit ranges are 20..80, 120..180 and
        // 220..280. A position of 100 falls between them and returns -1.
        float hitSize = squareSize * HIT_FACTOR;
        float offset = start + (squareSize - hitSize) / 2f;
        for (int i = 0; i < 3; i++) {
            float hitStart = offset + squareSize * i;
            if (position >= hitStart && position <= hitStart + hitSize) {
                return i;
            }
        }
        return -1;
    }

    private float getCenterX(int column) {
        return getPaddingLeft() + column * mSquareWidth + mSquareWidth / 2f;
    }

    private float getCenterY(int row) {
        return getPaddingTop() + row * mSquareHeight + mSquareHeight / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Everything scales with the smaller square side. The ring has a radius of 0.3 of that
        // side. The centre dot is a third of the radius when selected and a sixth otherwise, and
        // the pattern line is a sixth of the radius wide.
        float radius = Math.min(mSquareWidth, mSquareHeight) * 0.3f;
        int activeColor = mPatternDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_SELECTED;

        // Lines between the dots, and from the last dot to the finger while drawing.
        if (!mPattern.isEmpty()) {
            mPath.reset();
            for (int i = 0; i < mPattern.size(); i++) {
                Cell cell = mPattern.get(i);
                float x = getCenterX(cell.getColumn());
                float y = getCenterY(cell.getRow());
                if (i == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            // The open end follows the finger only mid-gesture; after lift the path ends at the
            // last dot.
            if (mPatternInProgress) {
                mPath.lineTo(mInProgressX, mInProgressY);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(radius / 6);
            mPaint.setColor(activeColor);
            canvas.drawPath(mPath, mPaint);
        }

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                float cx = getCenterX(j);
                float cy = getCenterY(i);
                boolean selected = mPatternDrawLookup[i][j];
                // In Wrong mode every dot takes the active colour, not only the selected ones.
                int color = selected || mPatternDisplayMode == DisplayMode.Wrong ? activeColor : COLOR_NORMAL;
                mPaint.setColor(color);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(radius / 10);
                canvas.drawCircle(cx, cy, radius, mPaint);
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, cy, selected ? radius / 3 : radius / 6, mPaint);
            }
        }
    }
}
