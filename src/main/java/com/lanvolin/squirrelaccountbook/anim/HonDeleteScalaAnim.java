/*
 * Collapses a view's layout width from its measured width to zero over 300 ms, rewriting the
 * layout params and requesting a layout on every frame.
 */
package com.lanvolin.squirrelaccountbook.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HonDeleteScalaAnim extends Animation {

	private View mView;
	private int mInitialWidth;
	private long mDurationMillis = 300;

	public HonDeleteScalaAnim(View view) {
		mView = view;
		mInitialWidth = mView.getMeasuredWidth();
		setDuration(mDurationMillis);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		mView.getLayoutParams().width = mInitialWidth
				- (int) (mInitialWidth * interpolatedTime);
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

}
