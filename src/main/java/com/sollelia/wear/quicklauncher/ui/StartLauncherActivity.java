/*
 * Shows the quick-launch tutorial: three image pages in a ViewPager, with the screen kept on while
 * it is visible. On the first creation it stores a first-launch flag as false in private
 * preferences. Each page is a TutorialFragment chosen by its image resource, and the last page's
 * upward fling leaves the activity.
 */
package com.sollelia.wear.quicklauncher.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.sollelia.wear.quicklauncher.R;

import java.util.ArrayList;
import java.util.List;

public class StartLauncherActivity extends FragmentActivity{
    public static final String PREF_QUICKLAUNCH = "pref_quicklaunch";
    public static final String PREF_FIRST_LAUNCH = "quicklaunch_first_launch";

    Context mContext;
    SharedPreferences mPreferences;
    private ViewPager mViewPager;
    private TutorialViewAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.start_launcher_layout);
        mContext = this;
        mPreferences = getSharedPreferences(PREF_QUICKLAUNCH, Context.MODE_PRIVATE);
        // A missing key reads as true, so only the first creation writes the flag, and commit
        // saves it synchronously.
        boolean isFirstLaunch = mPreferences.getBoolean(PREF_FIRST_LAUNCH, true);
        if(isFirstLaunch) {
            SharedPreferences.Editor edit = mPreferences.edit();
            edit.putBoolean(PREF_FIRST_LAUNCH, false);
            edit.commit();
        }
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        initTutorial();

    }

    /**
     * The page order here is the order the fragments use to pick their text and margins, and the
     * order the tap-to-advance moves through.
     */
    private void initTutorial(){
        List<Fragment> fList = new ArrayList<Fragment>();
        fList.add(TutorialFragment.newInstance(mContext, R.drawable.asus_tutorial_l1));
        fList.add(TutorialFragment.newInstance(mContext, R.drawable.asus_tutorial_l2));
        fList.add(TutorialFragment.newInstance(mContext, R.drawable.asus_tutorial_l3));
        mAdapter = new TutorialViewAdapter(getSupportFragmentManager(), fList);
        mViewPager.setAdapter(mAdapter);
    }

    /**
     * Serves the prebuilt fragments by position; the page count is the list size, three here.
     */
    class TutorialViewAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        public TutorialViewAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

}
