/*
 * Draws an on/off switch as a rounded track and a white round thumb, using the toggling, state and
 * listener handling of CompoundButton. The thumb position is a single value, mProgress, from 0 to
 * 1. setChecked either animates it over 200 ms or, before the view has a width, sets it straight
 * away. onDraw reads it both to place the thumb and to blend the track colour between COLOR_OFF
 * and COLOR_ON.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * A toggle drawn as a rounded track with a round thumb. A tap toggles it through CompoundButton, so
 * setOnCheckedChangeListener, setChecked and isChecked behave as for any CompoundButton.
 */
public class SwitchButton extends CompoundButton {

    private static final int COLOR_ON = Color.parseColor("#4cd964");
    private static final int COLOR_OFF = Color.parseColor("#e5e5e5");

    /**
     * Set by a field initializer, so it is still null while the CompoundButton constructor runs;
     * setChecked uses that null to spot the early call.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();
    /**
     * Thumb position: 0 at the left (off), 1 at the right (on).
     */
    private float mProgress;
    /**
     * Only one animator is kept, so a new toggle can cancel the one still running.
     */
    private ValueAnimator mAnimator;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // Any setChecked made inside the super constructor returned early and left mProgress at 0,
        // so the thumb is synced to the checked state here.
        mProgress = isChecked() ? 1 : 0;
    }

    @Override
    public void setChecked(boolean checked) {
        // Worked out before super.setChecked, because afterwards isChecked() already equals
        // checked.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        // CompoundButton's constructor calls this before the fields are set.
        if (mPaint == null || !changed) {
            return;
        }
        // Stops a half-finished animation so two animators never write mProgress at once.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // A width of 0 means the view has not been laid out and nothing is on screen, so the thumb
        // jumps to its end instead of animating.
        if (getWidth() == 0) {
            mProgress = checked ? 1 : 0;
            return;
        }
        // Starts from the current mProgress, so reversing mid-animation (for example at 0.6) runs
        // back from 0.6 rather than jumping to an end.
        mAnimator = ValueAnimator.ofFloat(mProgress, checked ? 1 : 0);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Defaults to 50 x 30 dp; resolveSize lets an exact or smaller size from the parent win.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2;
        // Track: blends from the off colour to the on colour as the thumb moves.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(blend(COLOR_OFF, COLOR_ON, mProgress));
        mRect.set(left, top, left + w, top + h);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // Thumb
        float gap = h / 15;
        // The thumb centre slides one radius in from each end. With w = 150 and h = 90 the radius
        // is 45, so cx runs from left + 45 at 0 to left + 105 at 1.
        float cx = left + radius + (w - 2 * radius) * mProgress;
        mPaint.setColor(Color.WHITE);
        // The gap of h / 15 (6 for h = 90) leaves a ring of track colour around the thumb.
        canvas.drawCircle(cx, top + radius, radius - gap, mPaint);
    }

    /**
     * Linear blend per channel; ratio 0.25 from a channel of 200 to one of 100 gives 175. Alpha is
     * dropped, so the result is opaque.
     */
    private static int blend(int from, int to, float ratio) {
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * ratio);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * ratio);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * ratio);
        return Color.rgb(r, g, b);
    }
}
