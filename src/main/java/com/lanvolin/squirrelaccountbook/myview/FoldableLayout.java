package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A row with two faces: a cover, shown while folded, and a detail view, shown while unfolded. The
 * two layouts are inflated into this view by setupViews, so their child views can be found through
 * it. Folding and unfolding flip the row over around its horizontal axis.
 */
public class FoldableLayout extends FrameLayout {

    private static final long HALF_FLIP_DURATION = 150;

    private View mCoverView;
    private View mDetailView;
    private boolean mFolded = true;

    public FoldableLayout(Context context) {
        super(context);
        // Rows fill the list's width; their height follows the face shown.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Inflates the cover and the detail layouts into this view. The cover is given the height of
     * the dimension coverHeightRes; the detail view keeps the height of its own layout. Starts
     * folded.
     */
    public void setupViews(int coverLayoutRes, int detailLayoutRes, int coverHeightRes, Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mCoverView = inflater.inflate(coverLayoutRes, this, false);
        mCoverView.getLayoutParams().height = context.getResources().getDimensionPixelSize(coverHeightRes);
        mDetailView = inflater.inflate(detailLayoutRes, this, false);
        addView(mDetailView);
        addView(mCoverView);
        float distance = 8000 * context.getResources().getDisplayMetrics().density;
        mCoverView.setCameraDistance(distance);
        mDetailView.setCameraDistance(distance);
        foldWithoutAnimation();
    }

    public boolean isFolded() {
        return mFolded;
    }

    public void foldWithAnimation() {
        mFolded = true;
        flip(mDetailView, mCoverView);
    }

    public void unfoldWithAnimation() {
        mFolded = false;
        flip(mCoverView, mDetailView);
    }

    public void foldWithoutAnimation() {
        mFolded = true;
        show(mCoverView, mDetailView);
    }

    public void unfoldWithoutAnimation() {
        mFolded = false;
        show(mDetailView, mCoverView);
    }

    private void show(View shown, View hidden) {
        shown.animate().cancel();
        hidden.animate().cancel();
        shown.setRotationX(0);
        hidden.setRotationX(0);
        shown.setVisibility(VISIBLE);
        hidden.setVisibility(GONE);
    }

    /**
     * The face going away turns edge-on, then the other face turns in from the opposite edge.
     */
    private void flip(final View from, final View to) {
        from.animate().cancel();
        to.animate().cancel();
        to.setVisibility(GONE);
        from.setVisibility(VISIBLE);
        from.animate().rotationX(90).setDuration(HALF_FLIP_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                from.setVisibility(GONE);
                from.setRotationX(0);
                to.setRotationX(-90);
                to.setVisibility(VISIBLE);
                to.animate().rotationX(0).setDuration(HALF_FLIP_DURATION).start();
            }
        }).start();
    }
}
