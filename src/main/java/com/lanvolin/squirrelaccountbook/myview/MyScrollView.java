package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.lanvolin.squirrelaccountbook.interfaces.OnScrollViewScrollListener;

/**
 * A ScrollView that reports its scrolling to an OnScrollViewScrollListener. isUserTouch is true
 * while a finger is down. isScrollEnd turns false as soon as the view scrolls and true once a
 * scroll that the user started (drag or fling) has come to rest; at that moment the listener gets
 * onScrollStateChanged(true) and one more onScrollChanged with the resting position.
 */
public class MyScrollView extends ScrollView {

    private static final int CHECK_DELAY = 50;

    public boolean isUserTouch = false;
    public boolean isScrollEnd = true;

    private OnScrollViewScrollListener mListener;
    private int mLastScrollY;

    private Runnable mScrollChecker = new Runnable() {
        @Override
        public void run() {
            if (mLastScrollY != getScrollY()) {
                mLastScrollY = getScrollY();
                postDelayed(this, CHECK_DELAY);
                return;
            }
            // Nothing moved since the last rest (a plain tap).
            if (isScrollEnd) {
                return;
            }
            isScrollEnd = true;
            if (mListener != null) {
                mListener.onScrollStateChanged(true);
                mListener.onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
            }
        }
    };

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollViewScrollListener(OnScrollViewScrollListener listener) {
        mListener = listener;
    }

    /**
     * Scrolls smoothly to the bottom of the content, bringing the part below the category list
     * into view after a category has been picked.
     */
    public void ClickScroll() {
        if (getChildCount() == 0) {
            return;
        }
        smoothScrollTo(0, Math.max(0, getChildAt(0).getHeight() - getHeight()));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (isScrollEnd) {
            isScrollEnd = false;
            if (mListener != null) {
                mListener.onScrollStateChanged(false);
            }
        }
        if (mListener != null) {
            mListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                isUserTouch = true;
                removeCallbacks(mScrollChecker);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isUserTouch = false;
                mLastScrollY = getScrollY();
                postDelayed(mScrollChecker, CHECK_DELAY);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
