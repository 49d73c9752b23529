/*
 * ViewPager subclass with three extras. It wraps any page change listener in a LoopPageWrapper so
 * pages can loop. It lets an optional handler see every dispatched event first. And it takes over
 * gestures that begin near the bottom edge, sending them to a separate touch listener instead of
 * paging. It also intercepts horizontal moves past the touch slop that the base pager did not
 * claim, so child views lose them.
 */
package com.sollelia.wear.quicklauncher.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.sollelia.wear.quicklauncher.ui.controller.IInterceptTouchEventHandler;

/**
 * 实现一个可以循环的ViewPager的核心控件类
 *
 */
public class LoopViewPager extends ViewPager {

    public static final String TAG = "QLALoopViewPager";

    private LoopPageWrapper mInnerListener;

    private IInterceptTouchEventHandler mInterceptTouchEventHandler;

    private ViewConfiguration mViewConfiguration;

    private boolean mInterceptScrollHor = false;
    /**
     * Set on DOWN when the touch starts within two edge slops of the bottom; cleared in
     * onTouchEvent on UP or CANCEL.
     */
    private boolean mPullFromBottomEdge = false;

    /**
     * Receives every event of a bottom-edge gesture.
     */
    private OnTouchListener mOnTouchListener;

    private int mFirstMotionX;

    private int mFirstMotionY;

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (mViewConfiguration == null) {
            mViewConfiguration = ViewConfiguration.get(getContext());
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // One wrapper is reused and re-registered on each call, so only the latest client listener
        // gets events.
        if (mInnerListener == null) {
            mInnerListener = new LoopPageWrapper(this, listener);
        } else {
            mInnerListener.setOnPageChangeListener(listener);
        }
        super.setOnPageChangeListener(mInnerListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The handler's return value is ignored; normal dispatch always follows.
        handleForInterceptHandler(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The base class still sees every event, so its own drag tracking stays current even when
        // the edge rule decides the result.
        boolean superResult = super.onInterceptTouchEvent(event);
        boolean result = false;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mFirstMotionX = (int) event.getX();
                mFirstMotionY = (int) event.getY();
                mInterceptScrollHor = false;
                // If edge slop is 12 px on a 320 px tall pager, a DOWN at y>=296 counts as an edge
                // pull.
                int disFromBottom = getHeight() - mFirstMotionY;
                Log.d(TAG, "dis:" + disFromBottom + " 2*edgeSlop:" + mViewConfiguration.getScaledEdgeSlop() * 2);
                if (disFromBottom <= mViewConfiguration.getScaledEdgeSlop() * 2) {
                    mPullFromBottomEdge = true;
                    Log.d(TAG, "from edge");
                } else {
                    mPullFromBottomEdge = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int nowX = (int) event.getX();
                // Only the horizontal distance from the DOWN point is checked; vertical movement
                // never starts this intercept.
                if (!superResult && !mPullFromBottomEdge) {
                    if (Math.abs(nowX - mFirstMotionX) >= mViewConfiguration.getScaledTouchSlop()) {
                        mInterceptScrollHor = true;
                    }
                }
                break;
        }

        // Returning true already on DOWN gives the whole edge gesture to this pager's
        // onTouchEvent, so children never see it.
        if (mPullFromBottomEdge) {
            result = true;
        } else if (superResult) {
            result = true;
        } else if (mInterceptScrollHor) {
            result = true;
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        // The edge gesture is consumed even with no listener set, so it never pages.
        if (mPullFromBottomEdge) {
            result = true;
            if (mOnTouchListener != null) {
                mOnTouchListener.onTouch(this, event);
            }
            // Resetting at gesture end makes the next DOWN decide afresh.
            if (event.getActionMasked() == MotionEvent.ACTION_CANCEL
                    || event.getActionMasked() == MotionEvent.ACTION_UP) {
                mPullFromBottomEdge = false;
            }
        } else {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    // 将dispatchTouchEvent中的事件交给IInterceptTouchEventHandler处理
    private boolean handleForInterceptHandler(MotionEvent event) {
        return mInterceptTouchEventHandler == null ? false : mInterceptTouchEventHandler
                .onTouch(this, event);
    }

    public void setLoopOnTouchListener(OnTouchListener listener) {
        mOnTouchListener = listener;
    }

    public void setInterceptTouchEventHandler(IInterceptTouchEventHandler handler) {
        mInterceptTouchEventHandler = handler;
    }
}
