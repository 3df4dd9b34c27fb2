/*
 * Keeps slice sizes, colours and a running rotation, and turns them into arcs and tap selections.
 * setItemsSizes caches the total, from which getSweepAngle and getStartAngle derive each slice's
 * angles in degrees. onDraw walks the slices starting from mRotation, and onTouchEvent maps a tap
 * back to a slice through the same angles. setShowItem alone picks a slice and changes the
 * rotation, either at once or through a ValueAnimator whose updates write mRotation and redraw.
 * mItemsColors needs an entry for every size.
 */
package com.lanvolin.squirrelaccountbook.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A pie chart whose slices are given as sizes and "#rgb"/"#rrggbb" colours. Tapping a slice (or
 * setShowItem) turns the pie until the middle of that slice points straight down, moves the slice
 * out by the separate distance, and reports it to the OnPieChartItemSelectedLinstener.
 */
public class PieChartView extends View {

    /**
     * Length of one animation frame in ms; the rotate speed is in degrees per frame.
     */
    private static final float FRAME_TIME = 16;
    /**
     * Canvas angle the selected slice turns to: 90 is straight down.
     */
    private static final float SELECTED_ANGLE = 90;

    private float[] mItemsSizes = new float[0];
    private String[] mItemsColors = new String[0];
    /**
     * Sum of mItemsSizes, kept by setItemsSizes. When it is zero every sweep is zero, so nothing
     * is drawn and taps are ignored.
     */
    private float mTotal;
    private int mRadius = 100;
    private int mStrokeWidth = 0;
    private int mStrokeColor = Color.WHITE;
    /**
     * How far the selected slice is pushed out from the centre, in pixels. onMeasure reserves room
     * for it on every side.
     */
    private float mSeparateDistence = 0;
    private float mRotateSpeed = 2;
    private boolean mAnimEnabled = false;
    /**
     * Angle where the first slice starts.
     */
    private float mRotation = 0;
    /**
     * Index of the pushed-out slice, or -1 for none.
     */
    private int mSelectedItem = -1;
    private ValueAnimator mAnimator;
    private OnPieChartItemSelectedLinstener mListener;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();
    /**
     * Whether the current gesture began inside the pie. A tap selects only when both down and up
     * fall inside.
     */
    private boolean mDownInside;

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimEnabled(boolean animEnabled) {
        mAnimEnabled = animEnabled;
    }

    public boolean isAnimEnabled() {
        return mAnimEnabled;
    }

    public void setItemsSizes(float[] sizes) {
        mItemsSizes = sizes;
        mTotal = 0;
        for (float size : sizes) {
            mTotal += size;
        }
        // A new data set drops the selection and stops any turn in progress, but keeps the current
        // rotation.
        mSelectedItem = -1;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        invalidate();
    }

    public void setItemsColors(String[] colors) {
        mItemsColors = colors;
        invalidate();
    }

    public void setRotateSpeed(float speed) {
        mRotateSpeed = speed;
    }

    public void setRaduis(int radius) {
        mRadius = radius;
        requestLayout();
        invalidate();
    }

    public void setStrokeWidth(int width) {
        mStrokeWidth = width;
        invalidate();
    }

    public void setStrokeColor(String color) {
        mStrokeColor = parseColor(color);
        invalidate();
    }

    public void setSeparateDistence(float distance) {
        mSeparateDistence = distance;
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectedListener(OnPieChartItemSelectedLinstener listener) {
        mListener = listener;
    }

    /**
     * Selects slice position and turns it to the bottom, animated when anim is true. When listen
     * is true the listener gets the slice's colour, size, share of the total, whether it was
     * already the selected slice, and the turn's duration in ms.
     */
    public void setShowItem(int position, boolean anim, boolean listen) {
        // Worked example: sizes {1, 3} give sweeps of 90 and 270, so slice 1 starts at 90 with its
        // middle at 225. With mRotation 0 the delta is (90 - 225) % 360 = -135, which is already
        // in range.
        float middle = getStartAngle(position) + getSweepAngle(position) / 2;
        // Java's % keeps the sign, so delta lies in (-360, 360). The checks below bring it into
        // (-180, 180] so the pie turns the shorter way round; for example, -225 becomes 135.
        float delta = (SELECTED_ANGLE - middle - mRotation) % 360;
        if (delta > 180) {
            delta -= 360;
        } else if (delta <= -180) {
            delta += 360;
        }
        boolean isSamePart = position == mSelectedItem;
        mSelectedItem = position;
        // Time grows with the angle: turning 135 degrees at 2 degrees per 16 ms frame takes 135 /
        // 2 * 16 = 1080 ms.
        float rotateTime = anim ? Math.abs(delta) / mRotateSpeed * FRAME_TIME : 0;

        // The listener is told before the turn starts, together with how long the turn will take.
        if (listen && mListener != null) {
            mListener.onPieChartItemSelected(this, position, mItemsColors[position], mItemsSizes[position],
                    mTotal == 0 ? 0 : mItemsSizes[position] / mTotal, isSamePart, rotateTime);
        }

        // A running turn is stopped first so two animators never write mRotation together. The new
        // turn starts from wherever the old one stopped.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (anim && delta != 0) {
            // mRotation is never wrapped to 0..360; onTouchEvent folds its own angle instead.
            mAnimator = ValueAnimator.ofFloat(mRotation, mRotation + delta);
            mAnimator.setDuration((long) rotateTime);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mRotation = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mAnimator.start();
        } else {
            mRotation += delta;
            invalidate();
        }
    }

    /**
     * Start of slice position, measured from the first slice's start.
     */
    private float getStartAngle(int position) {
        float angle = 0;
        for (int i = 0; i < position; i++) {
            angle += getSweepAngle(i);
        }
        return angle;
    }

    private float getSweepAngle(int position) {
        return mTotal == 0 ? 0 : mItemsSizes[position] / mTotal * 360;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for the full circle plus the push-out on each side: a radius of 100 with a distance
        // of 10 asks for 220 pixels before padding.
        int size = (int) (2 * (mRadius + mSeparateDistence));
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    private float getCenterX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float getCenterY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getCenterX();
        float cy = getCenterY();
        float start = mRotation;
        for (int i = 0; i < mItemsSizes.length; i++) {
            float sweep = getSweepAngle(i);
            float dx = 0, dy = 0;
            // Only the selected slice's rectangle is shifted, along its middle angle. Canvas
            // angles grow clockwise with y pointing down, so cos and sin give the shift directly.
            if (i == mSelectedItem) {
                double middle = Math.toRadians(start + sweep / 2);
                dx = (float) (mSeparateDistence * Math.cos(middle));
                dy = (float) (mSeparateDistence * Math.sin(middle));
            }
            mRect.set(cx - mRadius + dx, cy - mRadius + dy, cx + mRadius + dx, cy + mRadius + dy);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(parseColor(mItemsColors[i]));
            canvas.drawArc(mRect, start, sweep, true, mPaint);
            // The outline uses the same rectangle, so it follows a pushed-out slice.
            if (mStrokeWidth > 0) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(mStrokeWidth);
                mPaint.setColor(mStrokeColor);
                canvas.drawArc(mRect, start, sweep, true, mPaint);
            }
            start += sweep;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getCenterX();
        float dy = event.getY() - getCenterY();
        boolean inside = dx * dx + dy * dy <= (float) mRadius * mRadius;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownInside = inside;
                // Returning false for a touch outside the pie leaves the gesture to other views,
                // and its later events are not delivered here.
                return inside;
            case MotionEvent.ACTION_UP:
                if (mDownInside && inside && mTotal > 0) {
                    // atan2 with screen y gives the same clockwise angle the canvas uses.
                    // Subtracting mRotation and folding into 0..360 gives the angle measured from
                    // the first slice's start. For example, a tap straight below the centre (90)
                    // with mRotation 450 gives 0, the start of slice 0.
                    float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
                    float offset = ((angle - mRotation) % 360 + 360) % 360;
                    // The first slice whose end lies past that angle holds the tap.
                    for (int i = 0; i < mItemsSizes.length; i++) {
                        if (offset < getStartAngle(i) + getSweepAngle(i)) {
                            setShowItem(i, mAnimEnabled, true);
                            break;
                        }
                    }
                }
                return true;
        }
        // Other actions, such as moves, are consumed only for a gesture that began inside.
        return mDownInside;
    }

    /**
     * Color.parseColor does not take the short "#rgb" form, so it is widened to "#rrggbb" first.
     */
    private static int parseColor(String color) {
        // For example, "#f93" becomes "#ff9933"; any other form is passed on unchanged.
        if (color.length() == 4 && color.charAt(0) == '#') {
            color = "#" + color.charAt(1) + color.charAt(1) + color.charAt(2) + color.charAt(2)
                    + color.charAt(3) + color.charAt(3);
        }
        return Color.parseColor(color);
    }
}
