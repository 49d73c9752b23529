/*
 * Splits the app list into pages of four. When there are at least two pages, it adds a copy of the
 * last page before the first and a copy of the first after the last, so LoopPageWrapper can wrap
 * around. Every position inflates a fresh page, and each app slot starts its app on click, then
 * posts an optional callback to the main thread. The IIndicator maps pager positions back to real
 * page indexes, so the copies stay hidden.
 */
package com.sollelia.wear.quicklauncher.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollelia.wear.quicklauncher.R;
import com.sollelia.wear.quicklauncher.ui.controller.IIndicator;

import java.util.List;

public class LoopViewPagerAdapter extends PagerAdapter {

    public static final String TAG = "QLAPageradapter";
    
    //每页显示的应用数
    private static int PER_COUNT = 4;
    
    private Context mContext;
    
    private List<IAppInfo> mData;
    
    private ViewPager mViewPager;
    
    private LayoutInflater mInflater;
    
    /**
     * Posted to the main looper after each launch, not run inline.
     */
    private Runnable mStartAppCallback;
    
    private View.OnClickListener mStartAppListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object objData = v.getTag();
            if (objData != null && objData instanceof IAppInfo) {
                IAppInfo appInfo = (IAppInfo)objData;
                appInfo.startApp(mContext);
                if (mStartAppCallback != null) {
                    new Handler(Looper.getMainLooper()).post(mStartAppCallback);
                }
                Log.d(TAG, "start :" + appInfo.getAppName());
            }
        }
    };
    
    public LoopViewPagerAdapter(Context context, ViewPager viewPager) {
        mContext = context;
        mViewPager = viewPager;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Holds the list by reference and does not notify the pager; the caller must do that.
     */
    public void setData(List<IAppInfo> data) {
        mData = data;
    }
    
    @Override
    public int getCount() {
        int realCount = getRealCount();
        // 如果是循环viewpager，则要为首尾页各自附加一页，达到循环目的
        return realCount < 2 ? realCount : realCount + 2;
    }

    public int getRealCount() {
        int realCount = 0;
        if (mData != null && mData.size() > 0) {
            // Rounds up: 9 apps give 9/4=2 with remainder 1, so 3 pages.
            realCount = mData.size() / PER_COUNT;
            if (mData.size() % PER_COUNT != 0) {
                realCount++;
            }
        }
        return realCount;
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with no parent, so the match-parent params are set before adding.
        View view = mInflater.inflate(R.layout.quicklauncher_appinfo_layout, null);
        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        params.height = ViewPager.LayoutParams.MATCH_PARENT;
        params.width = ViewPager.LayoutParams.MATCH_PARENT;
        int realIndex = getRealPosition(position);
        fillData(view,  realIndex);
        container.addView(view, params);
        return view;
    }

    private int getRealPosition(int position) {
        int realIndex = position;
        // The count reaches 4 only with at least 2 real pages. With 3 real pages (count 5),
        // position 0 maps to 2, position 4 to 0 and position 2 to 1.
        if (getCount() >= 4) {
            if (position == 0) {
                realIndex = getRealCount() - 1;
            } else if (position == getCount() - 1) {
                realIndex = 0;
            } else {
                realIndex = position - 1;
            }
        }
        return realIndex;
    }

    private void fillData(View view, int group) {
        int baseIndex = group * PER_COUNT;
        // Fills from offset group*4 up to four items: with 9 apps, group 2 fills only the first
        // slot, and the other slots keep their layout defaults.
        for (int i = baseIndex; i < mData.size() && (i - baseIndex) < PER_COUNT; i++) {
            IAppInfo info = mData.get(i);
            TextView textView = null;
            if (i - baseIndex == 0) {
                textView = (TextView) view.findViewById(R.id.ql_first_app);
            } else if (i - baseIndex == 1) {
                textView = (TextView)view.findViewById(R.id.ql_second_app);
            } else if (i - baseIndex == 2) {
                textView = (TextView) view.findViewById(R.id.ql_third_app);
            } else {
                // The loop bound keeps the offset at most 3, so only offset 3 lands here.
                textView = (TextView) view.findViewById(R.id.ql_fourth_app);
            }
            if (textView != null) {
                Drawable drawable = info.getAppIcon(mContext);
                textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                textView.setText(info.getAppName());
                textView.setTag(info);
                textView.setClickable(true);
                textView.setOnClickListener(mStartAppListener);
            }
        }
    }
    
    /**
     * One dot per real page, with the dot at index group drawn highlighted.
     */
    private void fillIndicator(View view, int group) {
        LinearLayout container = (LinearLayout)view.findViewById(R.id.ql_indicator);
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.ql_app_indicator_margin);
        int realCount = getRealCount();
        for (int i = 0; i < realCount; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, 0, 0);
            ImageView img = new ImageView(mContext);
            if (group == i) {
                img.setImageResource(R.drawable.asus_indicator02);
            } else {
                img.setImageResource(R.drawable.asus_indicator01);
            }
            container.addView(img, lp);
        }
    }
    
    @Override
    public int getItemPosition(Object object) {
        // Makes the pager rebuild every page whenever the data set is reported changed.
        return POSITION_NONE;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    public void setStartAppCallback(Runnable callback) {
        mStartAppCallback = callback;
    }
    
    /**
     * Reports positions and counts as real pages, so an indicator never shows the copies.
     */
    private IIndicator mIIndicator = new IIndicator() {
        @Override
        public int getCurrentIndex(int position) {
            return getRealPosition(position);
        }
        
        @Override
        public int getCount() {
            return getRealCount();
        }
    };
    
    public IIndicator getIIndicator() {
        return mIIndicator;
    }
}
