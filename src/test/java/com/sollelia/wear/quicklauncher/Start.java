/*
 * Not an assertion test: it runs the app under Robolectric and prints view trees. It opens every
 * launcher activity the manifest declares for the package, then boots the watch half, pulls the
 * drag window down and prints each overlay window the service added.
 */
package com.sollelia.wear.quicklauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The start: Robolectric hosts the app. Opens the manifest's launcher activities, boots the watch
 * half, and prints what the screens and the overlay windows show.
 */
public class Start extends AppTestCase {

    @Test
    public void start() throws Exception {
        // Limited to this package, so only the app's own launcher activities are opened.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            // Each activity gets the launcher intent aimed at itself, as a real launch would.
            Activity activity = Robolectric.buildActivity(cls, new Intent(main).setClassName(app, info.activityInfo.name)).setup().get();
            idle();
            System.out.println("== " + info.activityInfo.name);
            print(activity.getWindow().getDecorView(), "");
        }

        int before = windows().size();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        runStartedServices();
        View dragWindow = windows().get(before);
        // Touch times are based on the current uptime, unlike the tests, which start at 0.
        long t = SystemClock.uptimeMillis();
        touch(dragWindow, t, MotionEvent.ACTION_DOWN, 10, 10);
        touch(dragWindow, t + 300, MotionEvent.ACTION_MOVE, 10, 200);
        touch(dragWindow, t + 600, MotionEvent.ACTION_UP, 10, 300);
        // Lets the pull's animation end before the windows are printed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Every window added since the boot: the drag window and, if the pull opened it, the
        // launcher.
        for (View window : windows().subList(before, windows().size())) {
            System.out.println("== overlay window");
            layOut(window);
            print(window, "");
        }
    }

    private static void print(View view, String indent) {
        // Resource names are looked up only for positive ids, since views without an id carry
        // none.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        // Recurses depth first, adding two spaces of indent per level.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
