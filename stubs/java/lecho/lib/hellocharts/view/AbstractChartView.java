/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), which no registry reachable
 * from this build serves. Only what the app calls is here, written from the app's call sites.
 */
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import lecho.lib.hellocharts.animation.ChartAnimationListener;
import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;

/**
 * What the three charts share: data "animation", taps and how a scrolling parent may take drags.
 * A data animation moves every value to its target at once and reports its end to the animation
 * listener on a later pass of the main loop, after the duration asked for, so a listener set just
 * after startDataAnimation() still hears the end, whether or not the chart is on screen yet.
 */
public abstract class AbstractChartView extends View {

    protected final float density;
    private final int touchSlop;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ChartAnimationListener animationListener;
    private boolean containerScrollEnabled;
    protected boolean valueSelectionEnabled;
    private float downX;
    private float downY;

    private final Runnable animationEnd = new Runnable() {
        @Override
        public void run() {
            if (animationListener != null) {
                animationListener.onAnimationFinished();
            }
        }
    };

    public AbstractChartView(Context context) {
        this(context, null);
    }

    public AbstractChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDataAnimationListener(ChartAnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public void startDataAnimation() {
        startDataAnimation(0);
    }

    public void startDataAnimation(long duration) {
        handler.removeCallbacks(animationEnd);
        if (animationListener != null) {
            animationListener.onAnimationStarted();
        }
        finishValues();
        invalidate();
        handler.postDelayed(animationEnd, duration);
    }

    /**
     * Drops the end report of an animation that has not reported yet.
     */
    public void cancelDataAnimation() {
        handler.removeCallbacks(animationEnd);
    }

    /**
     * This stand-in has no zoom gestures: it always draws the whole current viewport, so there is
     * nothing to set.
     */
    public void setZoomType(ZoomType zoomType) {
    }

    /**
     * With true, a parent that scrolls horizontally (the only type there is) may take a drag that
     * starts on the chart; with false the chart keeps every gesture that starts on it.
     */
    public void setContainerScrollEnabled(boolean enabled, ContainerScrollType type) {
        this.containerScrollEnabled = enabled;
    }

    /**
     * With true, a tapped value stays selected (drawn highlighted) until a tap elsewhere.
     */
    public void setValueSelectionEnabled(boolean enabled) {
        this.valueSelectionEnabled = enabled;
    }

    /**
     * Moves every value of the chart to its target. Charts whose values take no targets have
     * nothing to move.
     */
    protected void finishValues() {
    }

    /**
     * A touch that went down and up without moving further than the touch slop. Charts without
     * a value listener ignore it.
     */
    protected void onTap(float x, float y) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                if (!containerScrollEnabled && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
                    onTap(event.getX(), event.getY());
                }
                break;
            default:
                break;
        }
        return true;
    }
}
