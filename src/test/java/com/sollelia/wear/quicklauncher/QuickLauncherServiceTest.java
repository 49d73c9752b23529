/*
 * Robolectric tests of the watch half: a boot broadcast starts QuickLauncherService while the
 * launcher is enabled, and the service adds a small drag window as an overlay. Pulling down on
 * that window adds a second window, a BoxInsetLayout with a row of dots as child 0 and a ViewPager
 * as child 1, that shows the installed apps four to a page. Tapping an app, swiping up, pulling up
 * from the bottom edge or turning the screen off each hides the launcher. A newly installed
 * package appears on the next page.
 */
package com.sollelia.wear.quicklauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.wearable.view.BoxInsetLayout;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollelia.wear.quicklauncher.ui.PullControl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The boot start and the overlay launcher. */
public class QuickLauncherServiceTest extends AppTestCase {

    /**
     * Window count before boot, so the service's windows are found by index: the drag window at
     * before, the launcher at before + 1.
     */
    private int before;

    @Before
    public void installApps() {
        // Five apps give two pages: four apps, then one.
        for (int i = 1; i <= 5; i++) {
            installApp("com.example.app" + i, "com.example.app" + i + ".Main", "App " + i);
        }
        before = windows().size();
    }

    private View boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        List<android.app.Service> run = runStartedServices();
        // Exactly one service runs, and it adds exactly one window, the drag window.
        assertEquals(1, run.size());
        assertTrue(run.get(0) instanceof QuickLauncherService);
        assertEquals(before + 1, windows().size());
        return windows().get(before);
    }

    private BoxInsetLayout pullDown(View dragWindow) {
        // A slow pull down: y goes from 10 to 250 over 600 ms.
        touch(dragWindow, 0, MotionEvent.ACTION_DOWN, 10, 10);
        touch(dragWindow, 300, MotionEvent.ACTION_MOVE, 10, 200);
        touch(dragWindow, 600, MotionEvent.ACTION_UP, 10, 250);
        // Lets the opening animation end before the launcher's position is read.
        settle();
        BoxInsetLayout launcher = (BoxInsetLayout) windows().get(before + 1);
        layOut(launcher);
        return launcher;
    }

    private static void settle() {
        // Advances the main looper's clock by a second, so delayed posts and animations run to
        // their end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** After the slide, the launcher window is fully hidden above the screen. */
    private static void assertCollapsed(View launcher) {
        settle();
        // Fully hidden means the window's top is one window height above the screen: y = -height.
        assertEquals(-launcher.getLayoutParams().height, windowY(launcher));
    }

    private static int windowY(View window) {
        return ((WindowManager.LayoutParams) window.getLayoutParams()).y;
    }

    /** The page that the pager shows now. */
    private static View currentPage(ViewPager pager) {
        // The pager keeps neighbouring pages as children too; the shown one starts exactly at the
        // current scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static List<String> shownApps(ViewPager pager) {
        List<String> names = new ArrayList<String>();
        for (int id : new int[] {R.id.ql_first_app, R.id.ql_second_app, R.id.ql_third_app, R.id.ql_fourth_app}) {
            names.add(((TextView) currentPage(pager).findViewById(id)).getText().toString());
        }
        return names;
    }

    @Test
    public void bootStartsTheServiceOnlyWhileTheLauncherIsEnabled() {
        boot();
        // With "enable" false in this preference file, the next boot starts no service.
        app.getSharedPreferences("QUICK_LAUNCHER_CONFG_INFO", 0).edit().putBoolean("enable", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void pullDownShowsTheAppsFourAPageWithDots() {
        BoxInsetLayout launcher = pullDown(boot());
        assertEquals(0, windowY(launcher));
        ViewPager pager = (ViewPager) launcher.getChildAt(1);
        // Two real pages are padded by one page at each end for looping: 4 items, with item 1 the
        // first real page.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(List.of("App 1", "App 2", "App 3", "App 4"), shownApps(pager));

        LinearLayout dots = (LinearLayout) launcher.getChildAt(0);
        // One dot per real page; asus_indicator02 marks the current page and asus_indicator01 the
        // others.
        assertEquals(2, dots.getChildCount());
        assertEquals(R.drawable.asus_indicator02, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.asus_indicator01, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());

        pager.setCurrentItem(2, false);
        // The second page holds App 5 and three empty slots.
        assertEquals(List.of("App 5", "", "", ""), shownApps(pager));
        assertEquals(R.drawable.asus_indicator02, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());

        // The pager's own change listener, read by reflection, so the idle state that ends a
        // scroll can be sent directly.
        ViewPager.OnPageChangeListener loop = ReflectionHelpers.getField(pager, "mInnerListener");
        // Item 3 is the end padding, which mirrors the first page; once the pager goes idle it
        // jumps back to item 1, and the first dot is marked again.
        pager.setCurrentItem(3, false);
        loop.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.asus_indicator02, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapStartsTheAppAndCollapses() {
        BoxInsetLayout launcher = pullDown(boot());
        ViewPager pager = (ViewPager) launcher.getChildAt(1);
        // The second slot on the first page is App 2, so its activity starts and the launcher
        // slides away.
        currentPage(pager).findViewById(R.id.ql_second_app).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.app2.Main", started.getComponent().getClassName());
        assertCollapsed(launcher);
    }

    @Test
    public void upwardSwipeCollapses() {
        BoxInsetLayout launcher = pullDown(boot());
        View pager = launcher.getChildAt(1);
        // A quick upward swipe on the pager, from 200 to 60 in 200 ms, closes the launcher.
        touch(pager, 0, MotionEvent.ACTION_DOWN, 160, 200);
        touch(pager, 100, MotionEvent.ACTION_MOVE, 160, 120);
        touch(pager, 200, MotionEvent.ACTION_UP, 160, 60);
        assertCollapsed(launcher);
    }

    @Test
    public void upwardPullFromTheBottomEdgeFollowsTheFingerAndCloses() {
        BoxInsetLayout launcher = pullDown(boot());
        View pager = launcher.getChildAt(1);
        // Starting at 315, near the bottom edge, makes the pull move the window with the finger.
        touch(pager, 0, MotionEvent.ACTION_DOWN, 160, 315);
        touch(pager, 100, MotionEvent.ACTION_MOVE, 160, 200);
        touch(pager, 200, MotionEvent.ACTION_MOVE, 160, 100);
        // With the finger at 100, the window's bottom edge sits at 100, so its top is at 100 -
        // height.
        assertEquals(100 - launcher.getLayoutParams().height, windowY(launcher));
        touch(pager, 300, MotionEvent.ACTION_UP, 160, 100);
        assertCollapsed(launcher);
    }

    /** The window follows the finger: the view sees one point while the finger moves fast on the screen. */
    @Test
    public void flingAtTheEndOfAPullIsSeenWhileTheWindowFollowsTheFinger() {
        // Holds the flingToggle and down values from onEndPull.
        final boolean[] ended = new boolean[2];
        PullControl pull = new PullControl(app);
        pull.setPullListener(new PullControl.IPullListener() {
            public void onBeginPull(float x, float y) {
            }

            public void onMove(float x, float y) {
            }

            public void onEndPull(float x, float y, boolean flingToggle, boolean down) {
                ended[0] = flingToggle;
                ended[1] = down;
            }

            public void flingToggle(boolean down) {
            }
        });
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Raw y moves 20, 100, 180, 260, 80 px every 20 ms, while offsetLocation keeps the
            // local y at 20, as when the window moves with the finger.
            MotionEvent event = MotionEvent.obtain(0, i * 20, actions[i], 160, 20 + i * 80, 0);
            event.offsetLocation(0, -i * 80);
            pull.onTouch(null, event);
            event.recycle();
        }
        // Even though the local y never changes, onEndPull must report a downward fling.
        assertTrue(ended[0]);
        assertTrue(ended[1]);
    }

    @Test
    public void screenOffHides() {
        BoxInsetLayout launcher = pullDown(boot());
        // Turning the default display off removes the launcher window.
        shadowOf(((WindowManager) app.getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay())
                .setState(Display.STATE_OFF);
        idle();
        assertFalse(windows().contains(launcher));
    }

    @Test
    public void addedPackageShowsUp() {
        BoxInsetLayout launcher = pullDown(boot());
        // Installs App 6 and sends the package-added broadcast the service listens for.
        installApp("com.example.app6", "com.example.app6.Main", "App 6");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app6")));
        idle();
        ViewPager pager = (ViewPager) launcher.getChildAt(1);
        layOut(launcher);
        pager.setCurrentItem(2, false);
        // App 6 takes the second slot on page two, after App 5.
        assertEquals(List.of("App 5", "App 6", "", ""), shownApps(pager));
    }
}
