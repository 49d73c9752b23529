/*
 * Hosts the quick launcher as a full-screen system overlay window that slides down from above the
 * screen, following the finger, and slides back up to close. A PullControl turns touches into pull
 * and fling callbacks. The listener here maps each finger y to the window's y, clamped between
 * fully hidden (minus the screen height) and fully shown (0). A WindowAnimation finishes each
 * gesture, and only one runs at a time. initUI must run before the window can be shown. Package
 * and app-config broadcasts rebuild the pager data while the UI exists, and release undoes both
 * the window and the receivers.
 */
package com.sollelia.wear.quicklauncher.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.view.BoxInsetLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.sollelia.wear.datalayer.quicklauncher.QuickLauncherConfig;
import com.sollelia.wear.quicklauncher.R;
import com.sollelia.wear.quicklauncher.data.AppInfoDataProvider;
import com.sollelia.wear.quicklauncher.ui.controller.IndicatorController;
import com.sollelia.wear.quicklauncher.ui.controller.PullPolicyFactory;
import com.sollelia.wear.quicklauncher.utils.Logger;

import java.util.List;

public class MainLauncher implements IReleaseable {

    public static final String TAG = "QLAMainLauncher";
    private BoxInsetLayout mParentView;
    private LoopViewPager mContentView;
    private WindowManager.LayoutParams mLayoutParams;
    private WindowAnimation mWindowAnimation;
    private PullControl mPullControl;
    private Context mContext;
    /**
     * Filled with the full display size in the constructor; its height is the travel distance
     * between hidden and shown.
     */
    private Rect mDragRegion;
    private WindowManager mWindowManager;
    private IndicatorController mIndicatorController;
    private IQuickLauncherController mQuickLauncherController;

    /**
     * Receives pulls only from the PullControl that initUI attaches to the pager, so mParentView
     * and mLayoutParams exist whenever a gesture reaches here.
     */
    private PullControl.IPullListener mPullListener = new PullControl.IPullListener() {

        @Override
        public void onBeginPull(float x, float y) {
            if (mParentView != null) {
                mLayoutParams.y = restrictYValueInValidateRegion((int) y);
                // The first pull attaches the window at the clamped position; later pulls only
                // move the window that is already attached.
                if (mParentView.getParent() == null) {
                    mWindowManager.addView(mParentView, mLayoutParams);
                } else {
                    mWindowManager.updateViewLayout(mParentView, mLayoutParams);
                }
                Log.d(TAG, "y:" + mLayoutParams.y);
            }
        }

        @Override
        public void onMove(float x, float y) {
            if (mParentView != null) {
                mLayoutParams.y = restrictYValueInValidateRegion((int) y);
                mWindowManager.updateViewLayout(mParentView, mLayoutParams);
                Log.d(TAG, "y:" + mLayoutParams.y);
            }
        }

        @Override
        public void onEndPull(float x, float y, boolean flingToggle, boolean down) {
            if (mParentView != null) {
                mLayoutParams.y = restrictYValueInValidateRegion((int) y);
                mWindowManager.updateViewLayout(mParentView, mLayoutParams);
                // Decides from position alone, and flingToggle and down are not consulted. With a
                // 320 px region, the threshold is 320*3/5 = 192. At y = -200 the bottom edge is at
                // 120, so the window closes to -320; at y = -100 the bottom is at 220, so it opens
                // to 0.
                int bottomY = (mLayoutParams.y + mDragRegion.height());
                boolean collpase = (bottomY < (mDragRegion.height() * 3 / 5));
                if (collpase) {
                    beginYAnimation(mLayoutParams.y, -mDragRegion.height(), 400);
                    // Scheduled with the same 400 ms as the animation, so the end action follows
                    // the slide out.
                    DragWindow.sendDragEndActionDelay(mContext, 400);
                } else {
                    beginYAnimation(mLayoutParams.y, 0, 400);
                }
            }
        }

        @Override
        public void flingToggle(boolean down) {
            if (mParentView != null) {
                // Only an upward fling with no pull started closes the launcher; a downward one is
                // ignored.
                if (!down) {
                    collapseView();
                }
            }
        }
    };

    public MainLauncher(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mContext = context;
        mDragRegion = new Rect();
        mWindowManager.getDefaultDisplay().getRectSize(mDragRegion);
        mQuickLauncherController = new QuickLauncherControllerImpl();

        // Package broadcasts carry a package: data URI, so each filter needs that scheme to match
        // them.
        IntentFilter intentFilter_add = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        intentFilter_add.addDataScheme("package");

        IntentFilter intentFilter_rm = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter_rm.addDataScheme("package");

        IntentFilter intentFilter_changed = new IntentFilter(Intent.ACTION_PACKAGE_CHANGED);
        intentFilter_changed.addDataScheme("package");

        // The app-list update action is delivered through LocalBroadcastManager, not the system,
        // and is registered separately below. The same receiver serves all four filters.
        IntentFilter intentFilter_Config_changed = new IntentFilter(QuickLauncherConfig.QL_ACTION_UPDATE_APPS);

        mContext.registerReceiver(mBroadcastReceiver, intentFilter_add);
        mContext.registerReceiver(mBroadcastReceiver, intentFilter_rm);
        mContext.registerReceiver(mBroadcastReceiver, intentFilter_changed);

        LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(context);
        lbManager.registerReceiver(mBroadcastReceiver, intentFilter_Config_changed);
    }

    public View getMainView() {
        return mParentView;
    }

    public WindowManager.LayoutParams getMainLayoutParams(){
        return mLayoutParams;
    }

    public void initUI() {
        // Clears any earlier window and pager first, so calling initUI again does not leave an old
        // view attached.
        releaseWindowResource();


        initParams();

        mPullControl = new PullControl(mContext);
        // false means a pull starts only when the finger moves up, per
        // PullControl.onCheckValidate.
        mPullControl.setDirection(false);
        mPullControl.setPullListener(mPullListener);

        mContentView = new LoopViewPager(mContext);
        mContentView.setOnPageChangeListener(null);
        // The pager's touch interception is decided by the pull-close policy, which can collapse
        // or expand the launcher through mQuickLauncherController.
        mContentView.setInterceptTouchEventHandler(PullPolicyFactory.getPullClosePolicy(mContext, mQuickLauncherController));

        LoopViewPagerAdapter adapter = new LoopViewPagerAdapter(mContext, mContentView);
        adapter.setData(sortAppInfo(AppInfoDataProvider.getAppInfoList(mContext)));
        // Launching an app from a page also slides the launcher away.
        adapter.setStartAppCallback(new Runnable() {
            @Override
            public void run() {
                collapseView();
            }
        });
        mContentView.setAdapter(adapter);

        mParentView = new BoxInsetLayout(mContext);
        mIndicatorController = new IndicatorController(mContext, mContentView, adapter.getIIndicator(), mParentView);

        BoxInsetLayout.LayoutParams params = new BoxInsetLayout.LayoutParams(BoxInsetLayout.LayoutParams.MATCH_PARENT, BoxInsetLayout.LayoutParams.MATCH_PARENT);
        mParentView.addView(mContentView, params);

        // With more than one page, the pager opens on index 1 instead of 0, and updateData repeats
        // this choice.
        if(adapter.getCount() > 1){
            mContentView.setCurrentItem(1, false);
        }
        mIndicatorController.updateIndicatorView(mContentView.getCurrentItem());

        mContentView.setLoopOnTouchListener(mPullControl);
        mParentView.setBackgroundColor(mContext.getResources().getColor(R.color.launcher_background));
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug("package changed!");
            updateData();
        }
    };


    private void updateData() {
        if (mContentView != null) {
            // Reads the list without the cache, so the broadcast's change shows up. Nothing
            // happens before initUI or after releaseWindowResource, since mContentView is then
            // null.
            List<IAppInfo> data = sortAppInfo(AppInfoDataProvider.getAppInfoListNoCache(mContext));
            LoopViewPagerAdapter adapter = (LoopViewPagerAdapter) mContentView.getAdapter();
            adapter.setData(data);
            adapter.notifyDataSetChanged();
            if(adapter.getCount() > 1){
                mContentView.setCurrentItem(1, false);
            }else{
                mContentView.setCurrentItem(0, false);
            }
            mIndicatorController.updateIndicatorView(mContentView.getCurrentItem());
        }
    }

    public void onScreenStateChange(boolean state) {
        // Going to sleep drops the window at once with no animation, and marks its params hidden
        // so isOpenState reports false.
        if (!state) {//sleep
            if (mWindowAnimation != null && mWindowAnimation.isRunning()) {
                mWindowAnimation.cancel();
            }
            if (mParentView != null && mParentView.getParent() != null) {
                mLayoutParams.y = -mLayoutParams.height;

                mWindowManager.removeView(mParentView);

                DragWindow.sendDragEndAction(mContext);
            }
        }
    }

    public boolean isOpenState() {
        // The pull path clamps y to at most 0, so this is true while the window is attached and
        // fully shown at y = 0.
        return mParentView != null && mParentView.getParent() != null && mLayoutParams.y>=0;
    }

    private void initParams() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Starts at y = -height, fully above the screen, until the first pull moves it into view.
        mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        mLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        mLayoutParams.width = metrics.widthPixels;
        mLayoutParams.height = metrics.heightPixels;
        mLayoutParams.format = PixelFormat.TRANSPARENT;
        mLayoutParams.x = 0;
        mLayoutParams.y = -mLayoutParams.height;
    }

    private List<IAppInfo> sortAppInfo(List<IAppInfo> list) {
        return list;
    }

    @Override
    public void release() {
        releaseWindowResource();

        // Unregisters from both the context and the local manager, matching the two kinds of
        // registration in the constructor.
        mContext.unregisterReceiver(mBroadcastReceiver);
        LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(mContext);
        lbManager.unregisterReceiver(mBroadcastReceiver);
    }

    private void releaseWindowResource() {
        if (mParentView != null && mParentView.getParent() != null) {
            mWindowManager.removeView(mParentView);
        }
        mParentView = null;
        mLayoutParams = null;
        // Detaches the adapter and the touch listener so the dropped pager no longer drives the
        // PullControl.
        if(mContentView!=null){
            mContentView.setAdapter(null);
            mContentView.setLoopOnTouchListener(null);
        }
        mContentView = null;

    }

    private void collapseView() {
        if (mWindowAnimation != null) {
            mWindowAnimation.cancel();
        }
        // Always animates from 0 to -height over 600 ms, whatever the current y, and sends the
        // drag-end action after the same delay.
        mWindowAnimation = new WindowAnimation(mContext, mParentView, mLayoutParams);
        mWindowAnimation.startAnimationY(0, -mDragRegion.height(), 600);
        DragWindow.sendDragEndActionDelay(mContext, 600);
    }

    /**
     * The non-animated branch jumps to -height with a zero-length animation and sends no drag-end
     * action.
     */
    private void collpaseView(boolean animation) {
        if(animation)
            collapseView();
        else {
            if (mWindowAnimation != null) {
                mWindowAnimation.cancel();
            }
            mWindowAnimation = new WindowAnimation(mContext, mParentView, mLayoutParams);
            mWindowAnimation.startAnimationY(0, -mDragRegion.height(), 0);
        }
    }

    private void expandView(boolean animation) {
        // Slides from the current y to 0, taking 400 ms, or 0 ms when animation is off.
        int time = animation?400:0;
        beginYAnimation(mLayoutParams.y, 0, time);
    }

    private void beginYAnimation(int start, int end, int time) {
        // Cancels the running animation first, so two animations never write mLayoutParams at the
        // same time.
        if (mWindowAnimation != null) {
            mWindowAnimation.cancel();
        }
        mWindowAnimation = new WindowAnimation(mContext, mParentView, mLayoutParams);
        mWindowAnimation.startAnimationY(start, end, time);
    }

    /**
     * Places the window's bottom edge at the finger. With height 320, a finger y of 100 gives
     * -220, a y of 400 gives 80 which is clamped to 0, and a negative y is clamped to -320.
     */
    private int restrictYValueInValidateRegion(int detaY) {
        final int height = mDragRegion.height();
        int preY = -height + detaY;
        Log.d(TAG, "detaY: " + detaY + "preY: " + preY);
        if (preY < -height) {
            preY = -height;
        } else if (preY > 0) {
            preY = 0;
        }
        return preY;
    }

    /**
     * Lets the pager's pull-close policy collapse, expand or query the launcher without holding
     * MainLauncher itself.
     */
    private class QuickLauncherControllerImpl implements IQuickLauncherController{
        @Override
        public void collapseLauncher(boolean animation) {
            collpaseView(animation);
        }

        @Override
        public void expandLauncher(boolean animation) {
            expandView(animation);
        }

        @Override
        public boolean isLauncherExpanded() {
            return isOpenState();
        }
    }

}
