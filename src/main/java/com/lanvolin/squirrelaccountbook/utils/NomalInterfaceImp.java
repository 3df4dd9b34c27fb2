package com.lanvolin.squirrelaccountbook.utils;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;

public class NomalInterfaceImp {

    /**
     * Hides the add button while the list scrolls down and shows it again when it scrolls up.
     */
    public static class FloatingActionButtonWithRecycleView extends RecyclerView.OnScrollListener {

        private final FloatingActionButton mButton;

        public FloatingActionButtonWithRecycleView(FloatingActionButton button) {
            mButton = button;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) {
                mButton.hide();
            } else if (dy < 0) {
                mButton.show();
            }
        }
    }
}
