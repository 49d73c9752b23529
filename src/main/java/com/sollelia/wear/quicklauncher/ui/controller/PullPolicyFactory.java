/*
 * Returns an anonymous handler that records where a gesture went down and, on lift, compares raw
 * screen coordinates to decide whether it was an upward pull. The controller supplies both the
 * expanded state and the collapse action.
 */
package com.sollelia.wear.quicklauncher.ui.controller;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.sollelia.wear.quicklauncher.ui.IQuickLauncherController;

/**
 * Touch policies that open or close the launcher.
 */
public class PullPolicyFactory {

	/**
	 * While the launcher is expanded, a gesture that ends after moving up by more than the touch
	 * slop, and more up than sideways, collapses it with animation.
	 */
	public static IInterceptTouchEventHandler getPullClosePolicy(Context context,
			final IQuickLauncherController controller) {
		// The slop is read once, scaled to the display density, when the policy is built.
		final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		return new IInterceptTouchEventHandler() {
			// These fields hold the last down position and are shared across gestures, so an up
			// event is measured against whatever down came before it.
			private float mDownX, mDownY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					mDownX = event.getRawX();
					mDownY = event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					// Raw y grows downward, so a positive value means an upward move. For example,
					// down at y 200 and up at y 150 with x shifted by 20 gives up 50 and sideways
					// 20, which closes the launcher when the slop is below 50.
					float up = mDownY - event.getRawY();
					float sideways = Math.abs(event.getRawX() - mDownX);
					if (controller.isLauncherExpanded() && up > touchSlop && up > sideways) {
						controller.collapseLauncher(true);
						return true;
					}
					break;
				}
				// Down, move and unmatched up events are never consumed.
				return false;
			}
		};
	}
}
