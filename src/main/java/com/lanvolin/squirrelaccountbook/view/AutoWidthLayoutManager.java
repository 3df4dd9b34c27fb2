/*
 * Sizes a LinearLayoutManager's RecyclerView to the combined width of its items when that total
 * fits within Utils.getScannerWidth, and otherwise to the width from the parent's measure spec.
 * onMeasure is the only override; the constructors keep the context that the width check needs.
 */
package com.lanvolin.squirrelaccountbook.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanvolin.squirrelaccountbook.utils.Utils;

/**
 * 
 * 说明:考虑RecyclerView宽与内容不匹配的情况
 */
public class AutoWidthLayoutManager extends LinearLayoutManager {
    /**
     * Held only for the Utils.getScannerWidth call in onMeasure.
     */
    private Context mContext;

    public AutoWidthLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        mContext = context;
    }

    public AutoWidthLayoutManager(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

        // 获取item数量
        int count = Math.min(state.getItemCount(), getItemCount());
        // With no items, normal LinearLayoutManager measuring applies.
        if (count == 0) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        } else {
            View view;
            int width = 0;
            int height = 0;
            // Each item is measured with no used space, and the widths are added as if the items
            // sit side by side; e.g. items 100, 120 and 80 wide give 300. The height ends as the
            // last item's height.
            for (int i = 0; i < count; i++) {
                view = recycler.getViewForPosition(i);
                if (view != null) {
                    measureChild(view, 0, 0);
                    width += view.getMeasuredWidth();
                    height = view.getMeasuredHeight();
                }
            }
            // 计算是否超过宽
            if (width <= Utils.getScannerWidth(mContext)) {
                setMeasuredDimension(width, height);
            } else {
                //depend on child's size(recyclerView 铺满父布局)
                setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), height);
            }
        }
    }
}
