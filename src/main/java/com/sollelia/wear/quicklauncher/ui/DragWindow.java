/*
 * Puts a small touch-catching overlay window at the top-left of the screen and turns pulls on it
 * into vertical moves of a separate hosted window. PullControl reports the pull; the hosted
 * window's y is clamped between fully hidden above the screen (minus the display height) and fully
 * shown (0). On release, a WindowAnimation slides it to one of those ends. Drag begin and end
 * broadcasts are sent around this. setUpDragWindow resets the PullControl without a listener, so
 * setHostedTarget must follow it to attach the listener to the overlay.
 */
package com.sollelia.wear.quicklauncher.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.sollelia.wear.quicklauncher.utils.Logger;

public class DragWindow implements IReleaseable {
	
	public final static String TAG = "QLApagerdrag";
	
	public final static String DRAG_BEGIN_ACTION = "com.sollelia.wear.action.drag_begin";
	public final static String DRAG_END_ACTION = "com.sollelia.wear.action.drag_end";
	
	/**
	 * Milliseconds for the full open slide; the release slides use two thirds of it, 400 ms.
	 */
	public final static int COMPLETE_DURATION = 600;
	
	private WindowManager mWindowManager;
	
	private View mDragView;
	private WindowManager.LayoutParams mLayoutParams;
	private PullControl mPullControl;
	
	private Context mContext;
	/**
	 * Full display size, read once in the constructor; its height is the whole travel distance of
	 * the hosted window.
	 */
	private Rect mDragRegion;
	
	/**
	 * The window that gets pulled down; its params object is changed in place by the pull
	 * callbacks and by the animations.
	 */
	private View mHostedTagetView;
	private WindowManager.LayoutParams mTargetParams;
	
	/**
	 * At most one animation runs at a time; each new one cancels the one before.
	 */
	private WindowAnimation mWindowAnimation;
	
	public DragWindow(Context context) {
		mContext = context;
		mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		
		mDragRegion = new Rect();
		mWindowManager.getDefaultDisplay().getRectSize(mDragRegion);
	}
	
	/**
	 * Passing a null view detaches the pull listener but keeps the overlay; a non-null view needs
	 * mDragView to exist already.
	 */
	public void setHostedTarget(View view, WindowManager.LayoutParams pa) {
		mHostedTagetView = view;
		mTargetParams = pa;
		
		if (mHostedTagetView == null && mPullControl != null) {
			mPullControl.setPullListener(null);
		}
		
		if (mHostedTagetView != null) {
			if (mPullControl == null) {
				mPullControl = new PullControl(mContext);
			}
			mPullControl.setPullListener(mPullListener);
			mDragView.setOnTouchListener(mPullControl);
		}
	}

	public void setUpDragWindow() {
		//如果原先已经存在，先将原先的删除
		release();
		
		initLayoutParams();
		
		mDragView = new View(mContext);
		mDragView.setBackgroundColor(Color.GREEN);
		
		if (mPullControl == null) {
			mPullControl = new PullControl(mContext);
		}
		mDragView.setOnTouchListener(mPullControl);
		
		mWindowManager.addView(mDragView, mLayoutParams);
	}
	
	/**
	 * A delay of zero or less sends at once; otherwise new Handler() binds to the calling thread's
	 * Looper, so it must be called on a thread that has one.
	 */
	public static void sendDragEndActionDelay(final Context context,long delay) {
		if (delay <= 0) {
			sendDragEndAction(context);
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					sendDragEndAction(context);
				}
			}, delay);
		}
	}
	
	public static void sendDragEndAction(Context context) {
		context.sendBroadcast(new Intent(DragWindow.DRAG_END_ACTION));
		Logger.logDebug(DragWindow.DRAG_END_ACTION + " sended!");
	}
	
	public static void sendDragBeginActionDelay(final Context context ,long delay) {
		if (delay <= 0) {
			sendDragBeginAction(context);
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					sendDragBeginAction(context);
				}
			}, delay);
		}
	}
	
	public static void sendDragBeginAction(Context context) {
		context.sendBroadcast(new Intent(DragWindow.DRAG_BEGIN_ACTION));
		Logger.logDebug(DragWindow.DRAG_BEGIN_ACTION + " sended!");
	}
	
	private void initLayoutParams() {
		int width = mDragRegion.width() / 4;
		int height = mDragRegion.height() / 4;
		// A quarter of the display each way, at the top-left corner, for example 80x80 on a
		// 320x320 screen; NOT_FOCUSABLE lets key input reach the windows behind.
		mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        mLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mLayoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        mLayoutParams.height = height;
        mLayoutParams.width = width;
        mLayoutParams.format = PixelFormat.TRANSPARENT;
        mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mLayoutParams.x = 0;
        mLayoutParams.y = 0;
	}
	/**
	 * Removes only the overlay and its PullControl; the hosted window and any running animation
	 * are left as they are.
	 */
	@Override
	public void release() {
		if (mDragView != null) {
			mWindowManager.removeView(mDragView);
		}
		
		if (mPullControl != null) {
			mPullControl.setPullListener(null);
		}
		
		mDragView = null;
		mLayoutParams = null;
		mPullControl = null;
	}
	
	private PullControl.IPullListener mPullListener = new PullControl.IPullListener() {
		@Override
		public void onBeginPull(float x, float y) {
			if (mHostedTagetView == null) {
				return;
			}
			//开始拉动时，将需要显示的view放在顶部
			mTargetParams.y = restrictYValueInValidateRegion((int) y);
			// The first pull adds the hosted window; later pulls only move it.
			if (mHostedTagetView.getParent() == null) {
				mWindowManager.addView(mHostedTagetView, mTargetParams);
			} else {
				mWindowManager.updateViewLayout(mHostedTagetView, mTargetParams);
			}
			sendDragBeginAction(mContext);
		}
		
		@Override
		public void onMove(float x, float y) {
			if (mHostedTagetView == null) {
				return;
			}
			mTargetParams.y = restrictYValueInValidateRegion((int) y);
			mWindowManager.updateViewLayout(mHostedTagetView, mTargetParams);
			Log.d(TAG, "y:"+mTargetParams.y);
		}
		
		@Override
		public void onEndPull(float x, float y, boolean flingToggle, boolean down) {
			if (mHostedTagetView == null) {
				return;
			}
			mTargetParams.y = restrictYValueInValidateRegion((int) y);
			//更新位置
			mWindowManager.updateViewLayout(mHostedTagetView, mTargetParams);
			// Without a fling, the window opens when at least half of it is showing: with height
			// 400, y=-150 gives 250>=200 and it slides down to 0, while y=-300 gives 100<200 and
			// it collapses to -400.
			boolean finallyDown = flingToggle ? down : (mTargetParams.y + mDragRegion.height() >= mDragRegion.height() / 2);
			
			if (finallyDown) {
				//抬起手时处于图片的下半部，窗口自动下滑
				beginYAnimation(mTargetParams.y, 0, COMPLETE_DURATION * 2 / 3);
			} else {
				//抬起手时处于图片的上半部，窗口自动收缩
				beginYAnimation(mTargetParams.y, -mDragRegion.height(), COMPLETE_DURATION * 2 / 3);
				// The end broadcast is delayed by the collapse duration, so it fires about when
				// the window is fully hidden.
				sendDragEndActionDelay(mContext, COMPLETE_DURATION * 2 / 3);
			}
		}
		
		@Override
		public void flingToggle(boolean down) {
			if (mHostedTagetView == null) {
				return;
			}
			
			if (mHostedTagetView.getParent() == null) {
				mWindowManager.addView(mHostedTagetView, mTargetParams);
			}
			
			if (down) {
				openTargetedView();
			}
		}
	};
	
	/**
	 * 根据触摸得到的新的y值计算重新安置窗口的y值，主要是对其范围进行了限制
	 */
	private int restrictYValueInValidateRegion(int detaY) {
		// Moves the touch y up by one display height and clamps the result to [-height, 0]. With
		// height 400, touch 150 gives -250, touch 500 gives 0 and touch -20 gives -400.
		int preY = detaY - mDragRegion.height();
		Log.d(TAG, "detaY: "+detaY+"preY: "+preY);
		if (preY < -mDragRegion.height()) {
			preY = -mDragRegion.height();
		} else if (preY > 0) {
			preY = 0;
		}
		return preY;
	}
	
	private void openTargetedView() {
		if (mWindowAnimation != null) {
			mWindowAnimation.cancel();
		}
		
		// Always starts from fully hidden, whatever the window's current y.
		mWindowAnimation = new WindowAnimation(mContext, mHostedTagetView, mTargetParams);
		//手松开到自动滑动完成的总时间
		mWindowAnimation.startAnimationY(-mDragRegion.height(), 0, COMPLETE_DURATION);
	}
	
	private void beginYAnimation(int fromY, int toY, int duraion) {
		if (mWindowAnimation != null) {
			mWindowAnimation.cancel();
		}
		
		mWindowAnimation = new WindowAnimation(mContext, mHostedTagetView, mTargetParams);
		mWindowAnimation.startAnimationY(fromY, toY, duraion);
	}
}
