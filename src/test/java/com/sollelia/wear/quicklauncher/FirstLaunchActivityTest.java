/*
 * Runs FirstLaunchActivity with a watch connected. It must first open ConnectionActivity for a
 * result, send the guide message once that screen returns OK, and, when the switch button is
 * pressed, finish and record in shared preferences that the app has been started.
 */
package com.sollelia.wear.quicklauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.wearable.WatchLink;
import com.sollelia.wear.quicklauncher.innercnn.ConnectionActivity;
import com.sollelia.wear.quicklauncher.ui.FirstLaunchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** The guide. */
public class FirstLaunchActivityTest extends AppTestCase {

    @Test
    public void opensTheConnectionScreenSendsTheGuideWhenItReturnsAndOkStoresTheStartedFlag() {
        WatchLink.connect("watch-1");
        FirstLaunchActivity activity = Robolectric.buildActivity(FirstLaunchActivity.class).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ConnectionActivity.class.getName(), request.intent.getComponent().getClassName());

        // Only the result is delivered; ConnectionActivity itself never runs in this test.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        runStartedServices();
        assertEquals(List.of("/quicklauncher/message/launcher_guide"), sentPaths());

        activity.findViewById(R.id.ID_SWITCH_BUTTON).performClick();
        assertTrue(activity.isFinishing());
        // Mode 0 is MODE_PRIVATE; the flag defaults to false, so reading true proves it was
        // written.
        assertTrue(app.getSharedPreferences("quicklauncher_preference", 0)
                .getBoolean("quicklauncher_preference_isstarted", false));
    }
}
