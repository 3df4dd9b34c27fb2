package com.lanvolin.squirrelaccountbook.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Shrinks a view's layout height to zero over 300 ms, so a deleted row collapses. The vertical
 * counterpart of HonDeleteScalaAnim.
 */
public class DeleteScalaAnim extends Animation {

	private View mView;
	private int mInitialHeight;
	private long mDurationMillis = 300;

	public DeleteScalaAnim(View view) {
		mView = view;
		// Uses the measured height, so the view must have been measured before this is built.
		mInitialHeight = mView.getMeasuredHeight();
		setDuration(mDurationMillis);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		mView.getLayoutParams().height = mInitialHeight
				- (int) (mInitialHeight * interpolatedTime);
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

}
