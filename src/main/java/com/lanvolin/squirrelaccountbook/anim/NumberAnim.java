/*
 * Counts a TextView's text up from zero to a given amount over 300 ms, showing a yen sign before
 * the amount formatted by Utils.formatMoney.
 */
package com.lanvolin.squirrelaccountbook.anim;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.utils.Utils;

public class NumberAnim extends Animation {
	private TextView mView;
	private long mDurationMillis = 300;
	private double mNum;

	public NumberAnim(TextView view, double number) {
		mView = view;
		mNum = number;
		setDuration(mDurationMillis);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The scaled amount is passed on as a string: 100 at time 0.25 gives "25.0".
		mView.setText("¥ "+Utils.formatMoney(mNum * interpolatedTime+""));
		mView.invalidate();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

}
