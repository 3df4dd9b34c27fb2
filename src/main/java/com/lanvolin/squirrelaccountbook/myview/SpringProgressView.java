/*
 * Draws a progress bar whose fill width is width × currentCount / maxCount. The setters store the
 * value and invalidate; onDraw paints the grey track, then draws the gradient fill on top when
 * there is something to fill.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar: a grey rounded track filled from the left by currentCount / maxCount
 * with a colour gradient.
 */
public class SpringProgressView extends View {

    private static final int[] SECTION_COLORS = {Color.parseColor("#ffcc33"), Color.parseColor("#ff9933"),
            Color.parseColor("#ff6633")};
    private static final int BG_COLOR = Color.parseColor("#e5e5e5");

    private float maxCount = 100;
    private float currentCount;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();

    public SpringProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
        invalidate();
    }

    public void setCurrentCount(float currentCount) {
        // Kept within 0..maxCount.
        this.currentCount = Math.max(0, Math.min(currentCount, maxCount));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The width is always the spec size. The height is 8dp unless the spec sets it, e.g. 24 px
        // at density 3.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize((int) (8 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // A corner radius of half the height gives semicircular ends.
        float round = h / 2;
        // This clears the shader left from the last fill so that the track draws in plain colour.
        mPaint.setShader(null);
        mPaint.setColor(BG_COLOR);
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, round, round, mPaint);

        // This skips the fill, which also avoids dividing by a zero maximum.
        if (maxCount <= 0 || currentCount <= 0) {
            return;
        }
        // For example, with w = 300 and a count of 25 out of 100, the fill is 75 px.
        float fillWidth = w * currentCount / maxCount;
        mRect.set(0, 0, fillWidth, h);
        // The gradient spans only the filled part, so the three evenly spaced colours stretch over
        // the fill at any width.
        mPaint.setShader(new LinearGradient(0, 0, fillWidth, 0, SECTION_COLORS, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(mRect, round, round, mPaint);
    }
}
