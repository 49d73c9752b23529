/*
 * Page change listener for a looping pager. It forwards callbacks to an optional client listener,
 * and when scrolling settles on a duplicate end page it jumps, without animation, to the real page
 * that page copies. The pager is held weakly. Once the pager is gone, or once a scroll or select
 * event arrives with no client, the client listener is dropped for good.
 */
package com.sollelia.wear.quicklauncher.ui;

import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

import java.lang.ref.WeakReference;

/**
 * 用于实现循环View Pager的包装类，主要是实现翻页监听
 *
 */
class LoopPageWrapper implements OnPageChangeListener {

	/**
	 * Held weakly, so this wrapper never keeps the pager reachable on its own.
	 */
	private WeakReference<ViewPager> mViewPagerWeak;
	
	private OnPageChangeListener mOnPageChangeListener;
	
	public LoopPageWrapper(ViewPager viewPager, OnPageChangeListener callback) {
		mViewPagerWeak = new WeakReference<ViewPager>(viewPager);
		
		mOnPageChangeListener = callback;
	}
	
	public LoopPageWrapper(ViewPager viewPager) {
		this(viewPager, null);
	}
	
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		ViewPager viewPager = mViewPagerWeak.get();
		// Nulling also covers the case where the pager has been collected, so later events forward
		// nothing.
		if (viewPager == null || mOnPageChangeListener == null) {
			mOnPageChangeListener = null;
		} else {
			mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		ViewPager viewPager = mViewPagerWeak.get();
		if (viewPager == null || mOnPageChangeListener == null) {
			mOnPageChangeListener = null;
		} else {
			mOnPageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
        // state状态:0 什么都没做(静止),1 开始滑动(拖动),2 滑动结束(手指释放)
		ViewPager viewPager = mViewPagerWeak.get();
		if (viewPager == null) {
			mOnPageChangeListener = null;
		} else {
			// Adapter count includes the two copies: 3 real pages give 5 positions. Idle at 0
			// jumps to 3 (the real last page), and idle at 4 jumps to 1. Fewer than 4 means 0 or 1
			// real pages, which have no copies.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				//状态0的时候，判断当前滑动页面
			    int curPageIdx = viewPager.getCurrentItem();
			    int realCount = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
				if (realCount < 4) {
					//页数不足时viewpager不循环，不做任何处理
				} else if (curPageIdx == 0) {
					//跳到倒数第二页，第0页为最后一页的复制页
					viewPager.setCurrentItem(realCount - 2, false);
					viewPager.invalidate();
				} else if (curPageIdx == realCount - 1) {
					//跳到第1页，因为第0页是最后一页复制得到的
					viewPager.setCurrentItem(1, false);
					//强制重绘
					viewPager.invalidate();
				}
			}
			
			// The client sees the state change after any jump, so getCurrentItem already returns
			// the real position.
			if (mOnPageChangeListener != null) {
				mOnPageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}

}
