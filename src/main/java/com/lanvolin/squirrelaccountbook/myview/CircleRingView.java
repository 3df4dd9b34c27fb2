/*
 * Draws a filled background disc with an arc on top whose sweep is animated from twelve o'clock
 * toward mRatio of a full turn, redrawing itself each frame until that point is passed. SetInfo
 * sets the ratio and restarts the animation; setColor rebuilds the paints from a color resource
 * id. The drawing square and the default measured size both come from half of
 * Utils.getScannerWidth.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.utils.Utils;

public class CircleRingView extends View {

    private Context mContext;
    /*画笔*/
    private Paint mPaint_ring;
    private Paint mPaint_circle;
    private Paint mPaint_bg;

    /*画弧的外切矩形*/
    private RectF mCircleRectF;

    /*绘制颜色*/
    private int mColor = R.color.color_60;
    /*绘制的占比率*/
    private double mRatio = 0;
    /**
     * -90 degrees is twelve o'clock. startDrawAngle is the sweep, and it grows negative, so the
     * arc runs counterclockwise.
     */
    private float startAngle = -90;
    private float startDrawAngle = 0;
    /*画笔默认粗细*/
    private float StrokeWidth = getResources().getDimension(R.dimen.dimmen_8dp);
    private float width;

    public CircleRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initPaint();
    }

    /**
     * 设置比率
     *
     * @param ratio
     */
    public void SetInfo(double ratio) {
        mRatio = ratio;
        startAngle = -90;
        startDrawAngle = 0;
        invalidate();
    }

    public double getRatio() {
        return mRatio;
    }

    /**
     * 设置颜色
     *
     * @param color
     */
    public void setColor(int color) {
        // color is a resource id resolved by ContextCompat.getColor, not an ARGB value. No
        // invalidate is issued, so the new paint appears on the next draw.
        this.mColor = color;
        initPaint();
    }


    private void initPaint() {
        //设置画笔
        mPaint_ring = new Paint();
        mPaint_ring.setAntiAlias(true);
        mPaint_ring.setStyle(Paint.Style.STROKE);
        mPaint_ring.setStrokeWidth(StrokeWidth);
        mPaint_ring.setStrokeCap(Paint.Cap.ROUND);
        mPaint_ring.setColor(ContextCompat.getColor(getContext(), mColor));

        mPaint_circle = new Paint();
        mPaint_circle.setAntiAlias(true);
        mPaint_circle.setStyle(Paint.Style.FILL);
        mPaint_circle.setStrokeWidth(StrokeWidth);
        mPaint_circle.setColor(ContextCompat.getColor(getContext(), mColor));

        mPaint_bg = new Paint();
        mPaint_bg.setAntiAlias(true);
        mPaint_bg.setStyle(Paint.Style.FILL);
        mPaint_bg.setColor(ContextCompat.getColor(getContext(), R.color.color_6));

        width = Utils.getScannerWidth(mContext) / 2;
        //设置画框大小
        mCircleRectF = new RectF(StrokeWidth / 2,
                StrokeWidth / 2,
                width - StrokeWidth / 2,
                width - StrokeWidth / 2);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制背景底色
        canvas.drawCircle(width / 2, width / 2, width / 2, mPaint_bg);
        //绘制比率环
        canvas.drawArc(mCircleRectF, startAngle, startDrawAngle, false, mPaint_ring);
        //绘制动态
        if (startDrawAngle >= -mRatio * 360) {
            startDrawAngle -= 6;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getMeasuredSize(widthMeasureSpec, true);
        int height = getMeasuredSize(heightMeasureSpec, false);
        setMeasuredDimension(width, height);
    }

    // 计算本控件的尺寸
    private int getMeasuredSize(int length, boolean isWidth) {
        int mode = MeasureSpec.getMode(length);
        int size = MeasureSpec.getSize(length);
        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int result;
        switch (mode) {
            // EXACTLY takes the given size; otherwise the size is half of Utils.getScannerWidth,
            // capped at the spec size under AT_MOST.
            case MeasureSpec.EXACTLY:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
            default:
                if (isWidth) {
                    result = Utils.getScannerWidth(mContext) / 2;
                } else {
                    result = Utils.getScannerWidth(mContext) / 2;
                }
                if (mode == MeasureSpec.AT_MOST) {
                    result = Math.min(result, size);
                }
                break;
        }
        return result;
    }

    public int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so the value rounds to the nearest pixel: 10dp at density
        // 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
