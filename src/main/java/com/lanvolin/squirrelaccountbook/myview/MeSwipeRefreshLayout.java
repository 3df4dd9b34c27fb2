/*
 * Pull-to-refresh layout that decides whether a downward drag starts a refresh by asking a view
 * given through setmTarget, not its own child, whether it can still scroll up. setmTarget must be
 * called before the first drag, since canChildScrollUp uses the target without a null check.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * 重写canChildScrollUp 让listview滑动与下拉刷新不冲突
 */

public class MeSwipeRefreshLayout extends SwipeRefreshLayout{

    private View mTarget;

    public void setmTarget(View view){
        this.mTarget=view;
    }

    public MeSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeSwipeRefreshLayout(Context context) {
        super(context);
    }
    /**
     * Returning true lets the target scroll and blocks the refresh. Before API 14, a list counts
     * as scrollable when its first visible position is past 0 or its first child's top lies above
     * the top padding. For example, position 0 with top 0 and padding 0 gives false, so a refresh
     * may start.
     */
    @Override
    public boolean canChildScrollUp() {
        if (Build.VERSION.SDK_INT < 14) {
            if (mTarget instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) mTarget;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView
                        .getChildAt(0).getTop() < absListView.getPaddingTop());
            } else {
                return ViewCompat.canScrollVertically(mTarget, -1)
                        || mTarget.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(mTarget, -1);
        }
    }
}
