package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * A row with two children: child 0 is the bottom view (the actions), kept at the right edge;
 * child 1 is the surface view drawn over it. Dragging the surface to the left reveals the bottom
 * view; open() and close() do the same in code. A tap that is not a drag closes an open row, or
 * else is passed to the enclosing AdapterView as an item click.
 */
public class SwipeLayout extends FrameLayout {

    private ViewDragHelper mDragHelper;
    private boolean mOpen = false;
    private OnOpenListener mOnOpenListener;
    private int mTouchSlop;
    private float mDownX, mDownY;

    /**
     * Told when the user opens the row by dragging.
     */
    public interface OnOpenListener {
        void onOpen(SwipeLayout layout);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == getSurfaceView();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getBottomWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(-getBottomWidth(), Math.min(left, 0));
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                int bottomWidth = getBottomWidth();
                boolean open = xvel < 0 || (xvel == 0 && releasedChild.getLeft() < -bottomWidth / 2);
                mDragHelper.settleCapturedViewAt(open ? -bottomWidth : 0, releasedChild.getTop());
                ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
                boolean wasOpen = mOpen;
                mOpen = open;
                if (open && !wasOpen && mOnOpenListener != null) {
                    mOnOpenListener.onOpen(SwipeLayout.this);
                }
            }
        });
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mOnOpenListener = listener;
    }

    public void open() {
        slideTo(true);
    }

    public void close() {
        slideTo(false);
    }

    private void slideTo(boolean open) {
        mOpen = open;
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        // Before the first layout there is nothing to animate; onLayout places the surface.
        if (getWidth() == 0) {
            requestLayout();
            return;
        }
        if (mDragHelper.smoothSlideViewTo(surface, open ? -getBottomWidth() : 0, surface.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private View getSurfaceView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int getBottomWidth() {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View surface = getSurfaceView();
        int surfaceLeft = surface == null ? 0 : surface.getLeft();
        super.onLayout(changed, left, top, right, bottom);
        if (surface == null) {
            return;
        }
        View bottomView = getChildAt(0);
        int width = right - left;
        bottomView.layout(width - bottomView.getMeasuredWidth(), bottomView.getTop(), width, bottomView.getBottom());
        // While a drag or slide runs, the surface stays where it is; otherwise it rests at the
        // open or closed position.
        int offset = mDragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE
                ? (mOpen ? -bottomView.getMeasuredWidth() : 0) : surfaceLeft;
        surface.layout(offset, surface.getTop(), offset + surface.getMeasuredWidth(), surface.getBottom());
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch that lands on the surface is this layout's (a drag or a tap): the bottom view's
        // buttons lying under the surface must not take it while the row is closed.
        View surface = getSurfaceView();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && surface != null
                && ev.getX() >= surface.getLeft() && ev.getX() < surface.getRight()) {
            return true;
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = Math.abs(event.getX() - mDownX);
                if (moveX > mTouchSlop && moveX > Math.abs(event.getY() - mDownY)) {
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    if (mOpen) {
                        close();
                    } else {
                        performAdapterViewItemClick();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * This layout takes the touch, so the AdapterView holding the row would not see the tap; it is
     * handed over here with the row (the AdapterView's direct child) as the clicked view.
     */
    private void performAdapterViewItemClick() {
        View row = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView adapterView = (AdapterView) parent;
            int position = adapterView.getPositionForView(row);
            if (position != AdapterView.INVALID_POSITION) {
                adapterView.performItemClick(row, position, adapterView.getItemIdAtPosition(position));
            }
        }
    }
}
