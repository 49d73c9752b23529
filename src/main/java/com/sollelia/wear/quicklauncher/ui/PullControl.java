/*
 * Turns a view's raw touch stream into pull gestures. ACTION_DOWN records the origin and starts
 * velocity tracking. Once a move passes the touch slop in the set direction, the listener gets
 * onBeginPull with the origin, and then onMove for each later move. UP or CANCEL measures the
 * vertical velocity. It then reports onEndPull if a pull was started, or flingToggle if the
 * release was fast enough without one. Every event is consumed.
 */
package com.sollelia.wear.quicklauncher.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

public class PullControl implements View.OnTouchListener {

    public static final String TAG = "QLAPullControl";
    private Context mContext;
    private boolean mDirectionDown = true;
    private float mDownMotionX, mDownMotionY;
    private float mLastMotionX, mLastMotionY;
    private boolean mDragValidate = false;
    private boolean mAutoMove = false;
    private ViewConfiguration mViewConfiguration;
    private Rect mValidateRect;//切换结果是否有效的判断范围
    private IPullListener mPullListener;
    private VelocityTracker mVelocityTracker;

    public interface IPullListener {
        void onBeginPull(float x, float y);

        void onMove(float x, float y);

        void onEndPull(float x, float y, boolean flingToggle, boolean down);

        /*
        * Called on a fling (up or down) when no pull was started.
        * */
        void flingToggle(boolean down);
    }

    public PullControl(Context context) {
        this(context, null);
    }

    public PullControl(Context context, Rect eventRegion) {
        mContext = context;
        mViewConfiguration = ViewConfiguration.get(context);
        if (eventRegion == null || eventRegion.isEmpty()) {
            mValidateRect = new Rect(0, 0, 0, 0);
        } else {
            mValidateRect = new Rect(eventRegion);
        }
    }

    public void setDirection(boolean down) {
        mDirectionDown = down;
    }

    public void setPullListener(IPullListener listener) {
        mPullListener = listener;
    }

    /**
     * Returns true for every action, so the view keeps getting the whole gesture.
     */
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getActionMasked();
        // Raw screen coordinates keep positions stable while the window under the finger is being
        // moved. The velocity tracker is fed the same coordinates.
        float x = event.getRawX();
        float y = event.getRawY();
        // A copy is relocated to raw coordinates for the tracker and recycled at the end, leaving
        // the caller's event untouched.
        MotionEvent rawEvent = MotionEvent.obtain(event);
        rawEvent.setLocation(x, y);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "pull event down");
                mDownMotionX = x;
                mDownMotionY = y;
                mLastMotionX = x;
                mLastMotionY = y;
                // The tracker is only created on DOWN, so a gesture whose DOWN was missed is not
                // tracked and cannot count as a fling.
                if(mVelocityTracker==null){
                    mVelocityTracker = VelocityTracker.obtain();
                }
                mVelocityTracker.addMovement(rawEvent);
                break;

            case MotionEvent.ACTION_MOVE:
                Log.d(TAG, "pull event move y:" + y);
                if(mVelocityTracker!=null){
                    mVelocityTracker.addMovement(rawEvent);
                }
                if (!mDragValidate) {
                    // The move that validates the pull is not sent as onMove, and onBeginPull gets
                    // the down point rather than the current one.
                    if ((mDragValidate = onCheckValidate(x, y)) && mPullListener != null) {
                        mPullListener.onBeginPull(mDownMotionX, mDownMotionY);
                    }
                } else {
                    if (mPullListener != null) {
                        mPullListener.onMove(x, y);
                    }
                }
                // Stored on every move but not read in the code shown.
                mLastMotionX = x;
                mLastMotionY = y;
                break;

            // Cancel is finished exactly like a lift, so a cancelled pull still gets onEndPull.
            case MotionEvent.ACTION_CANCEL:
                Log.d(TAG, "pull event cancel");
                if(mVelocityTracker!=null){
                    mVelocityTracker.addMovement(rawEvent);
                }
                handEndEvent(x, y);
                break;

            case MotionEvent.ACTION_UP:
                Log.d(TAG, "pull event up");
                if(mVelocityTracker!=null){
                    mVelocityTracker.addMovement(rawEvent);
                }
                handEndEvent(x, y);
                break;
        }
        rawEvent.recycle();

        return true;
    }

    /**
     * Needs both distance and direction. With the direction set to up, a down at y = 200 and a
     * touch slop of 8 px, a move to 190 passes: 10 > 8 and 190 < 200. A move to 195 fails on
     * distance, and a move to 215 fails on direction.
     */
    protected boolean onCheckValidate(float x, float y) {
        boolean isDown = true,
                isMove = Math.abs(y - mDownMotionY) > mViewConfiguration.getScaledTouchSlop();
        if(mDirectionDown){
            isDown = y>mDownMotionY;
        }else{
            isDown = y<mDownMotionY;
        }
        return isMove && isDown;
    }

    protected void handEndEvent(float x, float y) {
        boolean flyToggle = false, flyDown = true;
        if(mVelocityTracker!=null){
            // Units of 1000 give pixels per second, the same units as the minimum fling velocity.
            mVelocityTracker.computeCurrentVelocity(1000);
            int flyVelocity  = mViewConfiguration.getScaledMinimumFlingVelocity();
            int yv = (int) mVelocityTracker.getYVelocity();
            flyDown = yv>0;// + means down
            flyToggle = Math.abs(yv)>=flyVelocity;

            // Recycled and set to null so the next DOWN obtains a fresh tracker.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
            Log.d(TAG, "fling?"+flyToggle);
        }
        if (mDragValidate) {
            Log.d(TAG, "onEndPull");
            if (mPullListener != null) {
                mPullListener.onEndPull(x, y, flyToggle, flyDown);
            }
        } else {
            Log.d(TAG, "flingToggle");
            if (mPullListener != null && flyToggle) {
                mPullListener.flingToggle(flyDown);
            }
        }
        // Reset after each gesture, so the next one must pass onCheckValidate again.
        mDragValidate = false;
    }

}
