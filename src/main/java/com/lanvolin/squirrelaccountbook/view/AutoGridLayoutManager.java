package com.lanvolin.squirrelaccountbook.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 说明:横向网格的高度按内容计算(行数 × 一个item的高度), 宽度取父布局给的宽度
 */
public class AutoGridLayoutManager extends GridLayoutManager {

    public AutoGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        // Without this RecyclerView measures through its own auto-measure pass and ignores onMeasure.
        setAutoMeasureEnabled(false);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int count = Math.min(state.getItemCount(), getItemCount());
        if (count == 0) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        // Every item has the same size, so one on show, or else the first one, gives the row
        // height. An item on show is used first, as the first position may have just been removed.
        boolean shown = getChildCount() > 0;
        View view = shown ? getChildAt(0) : recycler.getViewForPosition(0);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0, lp.height);
        view.measure(childWidthSpec, childHeightSpec);
        int rowHeight = view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        if (!shown) {
            recycler.recycleView(view);
        }

        int height = rowHeight * Math.min(getSpanCount(), count) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), chooseSize(heightSpec, height, getMinimumHeight()));
    }
}
