package com.lanvolin.squirrelaccountbook.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Flips a view half a turn around its vertical centre line in 3D. The listener gets every
 * interpolated time, so callers swap the content at 0.5, when the view is edge-on. From 0.5 on the
 * view is drawn turned back by 180 degrees, so the new content never shows mirrored and the view
 * ends facing the front.
 */
public class RotateAnimation extends Animation {

	private static final long DURATION = 500;

	private View mView;
	/** true turns one way (0 to 180 degrees), false the other (0 to -180). */
	private boolean mIncrease;
	private float mCenterX, mCenterY;
	private Camera mCamera;
	private InterpolatedTimeListener mListener;

	public interface InterpolatedTimeListener {
		void interpolatedTime(float interpolatedTime);
	}

	public RotateAnimation(View view, boolean increase) {
		mView = view;
		mIncrease = increase;
		setDuration(DURATION);
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		mListener = listener;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCenterX = mView.getWidth() / 2f;
		mCenterY = mView.getHeight() / 2f;
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (mListener != null) {
			mListener.interpolatedTime(interpolatedTime);
		}
		float degrees = (mIncrease ? 180 : -180) * interpolatedTime;
		if (interpolatedTime >= 0.5f) {
			degrees -= mIncrease ? 180 : -180;
		}
		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
