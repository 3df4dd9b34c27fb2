/*
 * Resizes a view's layout width from its width at construction to a target width over 300 ms,
 * rewriting the layout params on every frame.
 */
package com.lanvolin.squirrelaccountbook.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class AppearScalaAnim extends Animation {

	private View mView;
	private int mGoalLength;
	private int mStartLength;
	private long mDurationMillis = 300;

	public AppearScalaAnim(View view, int width) {
		mView = view;
		mGoalLength = width;
		// The start width is read only once, here, so build the animation after the view has been
		// laid out; before layout, getWidth() returns 0.
		mStartLength = mView.getWidth();
		setDuration(mDurationMillis);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		mView.getLayoutParams().width = mStartLength
				+ (int) ((mGoalLength - mStartLength) * interpolatedTime);
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

}
