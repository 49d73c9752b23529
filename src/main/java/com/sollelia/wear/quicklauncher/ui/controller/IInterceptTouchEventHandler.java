/*
 * PullPolicyFactory returns one; its pull-close policy answers true only after it has acted on the
 * gesture.
 */
package com.sollelia.wear.quicklauncher.ui.controller;

import android.view.MotionEvent;
import android.view.View;

/**
 * Sees each touch event before the view dispatches it.
 */
public interface IInterceptTouchEventHandler {
	boolean onTouch(View v, MotionEvent event);
}
