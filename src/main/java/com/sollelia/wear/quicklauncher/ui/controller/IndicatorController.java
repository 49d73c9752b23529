/*
 * Builds a horizontal LinearLayout of dot ImageViews, adds it to the parent anchored
 * bottom-centre, and registers itself as the ViewPager's page listener. On each page selection it
 * rebuilds every dot from scratch, asking the IIndicator for the count and for the dot that the
 * pager position maps to. No dots exist until updateIndicatorView or the first onPageSelected
 * runs.
 */
package com.sollelia.wear.quicklauncher.ui.controller;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollelia.wear.quicklauncher.R;

/**
 * A row of dots at the bottom centre of the parent, one a page; the current page's dot differs.
 */
public class IndicatorController implements ViewPager.OnPageChangeListener {

	private Context mContext;
	private IIndicator mIndicator;
	private LinearLayout mContainer;

	public IndicatorController(Context context, ViewPager viewPager, IIndicator indicator, ViewGroup parent) {
		mContext = context;
		mIndicator = indicator;
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		// The gravity only applies when parent is a FrameLayout, since these are FrameLayout
		// params.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		parent.addView(mContainer, params);
		// setOnPageChangeListener replaces any listener already on the pager, so this controller
		// must be the pager's only one.
		viewPager.setOnPageChangeListener(this);
	}

	public void updateIndicatorView(int position) {
		// Clearing first means repeated calls never pile up dots.
		mContainer.removeAllViews();
		int margin = mContext.getResources().getDimensionPixelSize(R.dimen.ql_app_indicator_margin);
		int current = mIndicator.getCurrentIndex(position);
		for (int i = 0; i < mIndicator.getCount(); i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Only a left margin is set, so the row also starts with a gap; for example, 3 dots
			// with a 4 px margin carry 12 px of spacing.
			lp.setMargins(margin, 0, 0, 0);
			ImageView img = new ImageView(mContext);
			// A current index outside 0 to count minus 1 lights no dot.
			img.setImageResource(i == current ? R.drawable.asus_indicator02 : R.drawable.asus_indicator01);
			mContainer.addView(img, lp);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		updateIndicatorView(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
