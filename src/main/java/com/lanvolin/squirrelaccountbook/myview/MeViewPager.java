/*
 * ViewPager that turns a linked MeSwipeRefreshLayout off while a finger is down or moving on the
 * pager, and back on at lift or cancel, so that a sideways page swipe is not taken as a pull to
 * refresh. setView must be called before any touch reaches the pager.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * swiperefreshlayout 嵌套 listview 拦截listviewtouch事件 避免冲突
 */

public class MeViewPager extends ViewPager{

    private MeSwipeRefreshLayout view;

    public void setView(MeSwipeRefreshLayout view) {
        this.view = view;
    }

    public MeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Both the intercept pass and onTouchEvent toggle the layout, because events still headed for
     * a child pass through here, while a gesture the pager has taken goes to onTouchEvent instead.
     * In both methods the event then gets the normal ViewPager handling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                view.setEnabled(true);
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                view.setEnabled(false);
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                view.setEnabled(true);
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                view.setEnabled(false);
                break;
        }
        return super.onTouchEvent(ev);
    }
}
