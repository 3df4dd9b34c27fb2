/*
 * Turns a RecyclerView into a horizontal pager whose pages are each one screen width wide. It
 * tracks the horizontal offset by summing onScrolled deltas. On a fling or a finger release it
 * posts a message to a Handler, which picks a page and smooth-scrolls by the gap between that
 * page's start and the current offset. A fling moves one page in its direction, and a plain
 * release snaps to the nearest page. An attached MeSwipeRefreshLayout is disabled while a finger
 * is down, and edit mode turns paging off.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.lanvolin.squirrelaccountbook.adapter.AccountTypeAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.math.BigDecimal;

public class ABRecyclerView extends RecyclerView implements GestureDetector.OnGestureListener, AccountTypeAdapter.OnTypeViewEditListener {
    private GestureDetector mGestureDetector;
    private MeSwipeRefreshLayout view;
    /**
     * Screen width in pixels, read once from the application; page n starts at n times this width.
     */
    private int mScWidth = Utils.getScannerWidth(MeApplication.getApplication());
    /**
     * Running sum of every horizontal delta since the last setDefaultInit; the handler treats it
     * as the current offset.
     */
    private float scrollX = 0;
    private int currentPage = 0;
    private int mTotalPage = 0;
    private OnPageChangeListener onPageChangeListener;
    private boolean isEdit = false;//编辑模式下不允许滑动
    /**
     * Set on each down or move event and cleared after one scroll, so one gesture triggers at most
     * one smoothScrollBy from the handler.
     */
    private boolean mHandScroll = true;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {//用来处理自动缓慢滚动到指尖位置
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Fling message: obj is the horizontal velocity. A positive value goes back one page
            // and any other value goes forward one. At page 0 a backward fling still snaps to page
            // 0, but at the last page a forward fling scrolls nothing.
            if (msg.what == FarsttouchEventId) {
                if (mHandScroll) {
                    if ((float) msg.obj > 0) {
                        if (currentPage > 0) {
                            currentPage--;
                        }
                        // Scrolls by the target page's start minus the current offset; e.g. with a
                        // 1080-pixel screen, page 1 and scrollX 1300 give a scroll of -220.
                        smoothScrollBy((int) (currentPage * Utils.getScannerWidth(getContext()) - scrollX), 0);
                        mHandScroll = false;
                    } else {
                        if (currentPage < mTotalPage - 1) {
                            currentPage++;
                            smoothScrollBy((int) (currentPage * Utils.getScannerWidth(getContext()) - scrollX), 0);
                            mHandScroll = false;
                        }
                    }
                }
                // Cleared once the fling message is handled, so the next release without a fling
                // can snap again.
                isSlow = false;
            }
            if (msg.what == touchEventId) {
                if (mHandScroll) {
                    // Release message: the offset divided by the width is rounded half up to the
                    // nearest page; e.g. scrollX 1700 with width 1080 gives 1.57, so page 2.
                    double iNumber = scrollX / mScWidth;
                    currentPage = new BigDecimal(iNumber).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    smoothScrollBy((int) (currentPage * Utils.getScannerWidth(getContext()) - scrollX), 0);
                    mHandScroll = false;
                }
            }
            // The listener is told after every message, even when nothing scrolled, so it may get
            // the same page again.
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChange(currentPage);
            }
        }
    };
    /**
     * Message code for a plain release snap; the fling code below is 1.
     */
    private int touchEventId = 0;
    private int FarsttouchEventId = 1;
    /**
     * True from a fling until its message is handled; it stops the release snap, so one gesture
     * does not post two messages.
     */
    private boolean isSlow = false;

    public ABRecyclerView(Context context) {
        this(context, null);
    }

    public ABRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ABRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        defaultInit(context);
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    private void defaultInit(Context context) {
        mGestureDetector = new GestureDetector(context, this);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Resets paging for a new page count by scrolling back over the whole tracked offset. Zeroing
     * scrollX afterwards keeps the counter at zero whatever onScrolled added meanwhile.
     */
    public void setDefaultInit(int mTotalPage) {
        this.mTotalPage = mTotalPage;
        currentPage = 0;
        scrollBy(0 - (int) scrollX, 0);
        scrollX = 0;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        // Every scroll, from layout or from the user, passes through here, which keeps scrollX as
        // the sum of all horizontal deltas.
        scrollX += dx;
        super.onScrolled(dx, dy);
    }

    public void setView(MeSwipeRefreshLayout view) {
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // In edit mode flings are ignored, so items stay in place while they are being edited.
        if(!isEdit) {
            isSlow = true;
            if (Math.abs(velocityY) > 3000) {
                handler.sendMessageDelayed(handler.obtainMessage(FarsttouchEventId, velocityX), 0);
            } else {
                handler.sendMessageDelayed(handler.obtainMessage(FarsttouchEventId, velocityX), 0);
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Keeps the swipe-refresh layout disabled while a gesture runs, so a horizontal swipe is
        // not taken as pull-to-refresh. It is enabled again on up or cancel.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (view != null) {
                    view.setEnabled(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (view != null) {
                    view.setEnabled(true);
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector sees each event first, so onFling runs during the up event before the
        // switch below checks isSlow.
        mGestureDetector.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                // A new touch re-arms the handler so the coming release or fling can scroll.
                mHandScroll = true;
                if (view != null) {
                    view.setEnabled(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(!(isEdit || isSlow)) {
                    // Posted with a 10 ms delay so the snap runs after this event is done. It is
                    // skipped in edit mode or when a fling has already posted its own message.
                    handler.sendMessageDelayed(handler.obtainMessage(touchEventId, this), 10);
                }
                if (view != null) {
                    view.setEnabled(true);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void isEdit(boolean isedit) {
        isEdit = isedit;
    }

    /**
     * Gets the page index, from 0 to the last page, after each handled message.
     */
    public interface OnPageChangeListener {
        void onPageChange(int page);
    }
}
