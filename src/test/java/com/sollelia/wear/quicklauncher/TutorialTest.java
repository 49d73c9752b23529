/*
 * Robolectric tests of the tutorial in StartLauncherActivity: tapping a page's image moves to the
 * next page, and reaching the third page clears the first-launch flag. An upward fling on the
 * third page finishes the tutorial and starts QuickLauncherService, while a downward one leaves it
 * open.
 */
package com.sollelia.wear.quicklauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.sollelia.wear.quicklauncher.ui.StartLauncherActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The tutorial's pages and its closing fling. */
public class TutorialTest extends AppTestCase {

    private static View page(StartLauncherActivity activity, int position) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this finds a page's fragment by position.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
    }

    @Test
    public void tapsAdvanceAndAnUpwardFlingOnPageThreeStartsTheLauncher() {
        StartLauncherActivity activity = Robolectric.buildActivity(StartLauncherActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        page(activity, 0).findViewById(R.id.tutorial_img).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        page(activity, 1).findViewById(R.id.tutorial_img).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        // The default is true, so this passes only if the flag was actually written as false on
        // reaching the last page.
        assertFalse(app.getSharedPreferences(StartLauncherActivity.PREF_QUICKLAUNCH, 0)
                .getBoolean(StartLauncherActivity.PREF_FIRST_LAUNCH, true));

        View image = page(activity, 2).findViewById(R.id.tutorial_img);
        // Upward, 200 px in 40 ms: fast enough to count as a fling.
        touch(image, 0, MotionEvent.ACTION_DOWN, 100, 250);
        touch(image, 20, MotionEvent.ACTION_MOVE, 100, 150);
        touch(image, 40, MotionEvent.ACTION_UP, 100, 50);
        assertTrue(activity.isFinishing());
        assertTrue(runStartedServices().get(0) instanceof QuickLauncherService);
    }

    @Test
    public void downwardFlingOnPageThreeKeepsTheTutorial() {
        StartLauncherActivity activity = Robolectric.buildActivity(StartLauncherActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        idle();
        View image = page(activity, 2).findViewById(R.id.tutorial_img);
        // The same speed downward must not close the tutorial.
        touch(image, 0, MotionEvent.ACTION_DOWN, 100, 50);
        touch(image, 20, MotionEvent.ACTION_MOVE, 100, 150);
        touch(image, 40, MotionEvent.ACTION_UP, 100, 250);
        assertFalse(activity.isFinishing());
    }
}
