/*
 * One tutorial page, configured by the image resource id stored in its arguments. The id picks the
 * caption and its top margin. On the first two pages a tap advances the pager. On the third, a
 * PullControl watches the image, and an upward fling starts the quick launcher service and
 * finishes the hosting activity.
 */
package com.sollelia.wear.quicklauncher.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollelia.wear.quicklauncher.QuickLauncherService;
import com.sollelia.wear.quicklauncher.R;

public class TutorialFragment extends Fragment{
    private Context mContext;
    public static final String TUTORIAL_RESID = "tutorial_resid";
    /**
     * The id travels in the arguments bundle, so a fragment recreated by the system still knows
     * its page.
     */
    public static final TutorialFragment newInstance(Context context,int picResId){
        TutorialFragment f = new TutorialFragment();
        Bundle bdl = new Bundle(1);
        bdl.putInt(TUTORIAL_RESID,picResId);
        f.setArguments(bdl);
        return f;
    }
    private PullControl mPullControl;
    private DragWindow mDragWindow;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int resId = getArguments().getInt(TUTORIAL_RESID);
        // The activity that hosts this instance now, also after it is recreated.
        mContext = getActivity();
        View v = inflater.inflate(R.layout.tutorial_layout,container, false);
        ImageView iv = (ImageView) v.findViewById(R.id.tutorial_img);
        iv.setImageResource(resId);
        TextView tv = (TextView) v.findViewById(R.id.tutorial_txt);
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ViewPager pager = (ViewPager)getActivity().findViewById(R.id.viewpager);
                // Advances only while the current index is below the pager's child count minus
                // one.
                if(pager.getCurrentItem()<(pager.getChildCount()-1))
                    pager.setCurrentItem(pager.getCurrentItem()+1);
            }
        };
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Uses the default downward direction, so an upward movement never starts a pull; an
        // upward fling therefore arrives as flingToggle(false).
        mPullControl = new PullControl(mContext);
        mPullControl.setPullListener(mPullListener);
        // An id outside these three leaves the caption unset and the margins at zero.
        switch (resId) {
        case R.drawable.asus_tutorial_l1:
            tv.setText(Html.fromHtml(getString(R.string.quicklaunch_tutorial_text1)));
            params.setMargins(dpToPx(19), dpToPx(137), dpToPx(19), 0);
            if (clickListener!=null)
                iv.setOnClickListener(clickListener);
            break;
        case R.drawable.asus_tutorial_l2:
            tv.setText(Html.fromHtml(getString(R.string.quicklaunch_tutorial_text2)));
            params.setMargins(dpToPx(19), dpToPx(53), dpToPx(19), 0);
            if (clickListener!=null)
                iv.setOnClickListener(clickListener);
            break;
        case R.drawable.asus_tutorial_l3:
            tv.setText(Html.fromHtml(getString(R.string.quicklaunch_tutorial_text3)));
            params.setMargins(dpToPx(19), dpToPx(70), dpToPx(19), 0);
            if (mPullControl!=null)
                iv.setOnTouchListener(mPullControl);
            break;
        }
        tv.setLayoutParams(params);
        return v;
    }
    
    private PullControl.IPullListener mPullListener = new PullControl.IPullListener() {
        
        @Override
        public void onMove(float x, float y) {
        }
        
        @Override
        public void onEndPull(float x, float y, boolean flingToggle, boolean down) {
        }
        
        @Override
        public void onBeginPull(float x, float y) {
            
        }
        
        @Override
        public void flingToggle(boolean down) {
            // Detaches and drops the PullControl before starting the service, so touches during
            // finishing trigger nothing more.
            if (!down) {
                if (mPullControl!=null)
                    mPullControl.setPullListener(null);
                mPullControl = null;
                QuickLauncherService.startUp(mContext);
                getActivity().finish();
            }
        }
    };
    
    /**
     * Uses mContext set in onCreateView, so it must not be called earlier. The cast truncates: at
     * density 1.5, 19 dp becomes 28.5, which becomes 28 px.
     */
    int dpToPx(int dp){
        Resources r = mContext.getResources();
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }
}
