/*
 * Animates a window's vertical position by rewriting the y of its WindowManager.LayoutParams on
 * each ValueAnimator frame and pushing the params with updateViewLayout. Only one animator lives
 * at a time: each new slide cancels the previous one before it starts.
 */
package com.sollelia.wear.quicklauncher.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * Slides a window by moving its layout params' y, applying each step while the view is attached.
 */
public class WindowAnimation {

	private WindowManager mWindowManager;
	private View mView;
	private WindowManager.LayoutParams mParams;
	private ValueAnimator mAnimator;

	public WindowAnimation(Context context, View view, WindowManager.LayoutParams params) {
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mView = view;
		mParams = params;
	}

	/**
	 * A duration of 0 or less moves the window to 'to' at once.
	 */
	public void startAnimationY(int from, int to, int durationMs) {
		// Cancelling first keeps two animators from writing y in turn and making the window jump
		// between them.
		cancel();
		if (durationMs <= 0) {
			applyY(to);
			return;
		}
		mAnimator = ValueAnimator.ofInt(from, to);
		mAnimator.setDuration(durationMs);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				applyY((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	/**
	 * Stops where the window is now.
	 */
	public void cancel() {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
	}

	public boolean isRunning() {
		return mAnimator != null && mAnimator.isRunning();
	}

	/**
	 * The params are changed even while the view is detached, so the new y takes effect once the
	 * view is added.
	 */
	private void applyY(int y) {
		if (mParams == null) {
			return;
		}
		mParams.y = y;
		// A view that was never added, or was already removed, has no parent; updateViewLayout
		// rejects views the WindowManager does not hold, so the call is skipped.
		if (mView != null && mView.getParent() != null) {
			mWindowManager.updateViewLayout(mView, mParams);
		}
	}
}
