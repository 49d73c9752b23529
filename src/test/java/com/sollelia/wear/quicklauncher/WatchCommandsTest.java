/*
 * Feeds command messages straight into QuickLauncherDataListenerService and checks what each one
 * runs and which reply paths go out. Each test first connects a node on WatchLink and creates the
 * listener. receive() then hands the listener a MessageEvent that carries only a path, and returns
 * what runStartedServices() gives afterwards.
 */
package com.sollelia.wear.quicklauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;

import com.google.android.gms.wearable.WatchLink;
import com.sollelia.wear.quicklauncher.communication.QuickLauncherDataListenerService;
import com.sollelia.wear.quicklauncher.data.QuickLauncherConfigInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** The phone's commands reaching the watch's listener service. */
public class WatchCommandsTest extends AppTestCase {

    private QuickLauncherDataListenerService listener;

    @Before
    public void connectPhone() {
        // MessageApi queues a reply on the link only for a connected node id; without this node,
        // every send returns an ERROR status and nothing is queued.
        WatchLink.connect("watch-1");
        // create() runs onCreate; nothing binds to the listener here, so each message reaches it
        // through a direct onMessageReceived call.
        listener = Robolectric.buildService(QuickLauncherDataListenerService.class).create().get();
    }

    private List<Service> receive(String path) {
        listener.onMessageReceived(WatchLink.message(path));
        return runStartedServices();
    }

    @Test
    public void synIsAnsweredWithItsAck() {
        receive("/quicklauncher/message/SYN7");
        // The digits after SYN are echoed back, so SYN7 is answered with exactly one message,
        // ACK7.
        assertEquals(List.of("/quicklauncher/message/ACK7"), sentPaths());
    }

    @Test
    public void disableStopsTheServiceAndQueryAnswersTheState() {
        QuickLauncherService service = (QuickLauncherService) receive("/quicklauncher/message/startupquicklauncher").get(0);

        receive("/quicklauncher/feature/disable");
        assertFalse(QuickLauncherConfigInfo.getQuickLauncherConfigInfoInstance(app).isQuickLauncherEnable());
        // Robolectric's shadow records stopSelf(), so disable must both clear the stored flag and
        // make the running service stop itself.
        assertTrue(shadowOf(service).isStoppedBySelf());

        receive("/quicklauncher/feature/query");
        assertEquals(List.of("/quicklauncher/feature/disable"), sentPaths());

        List<Service> run = receive("/quicklauncher/feature/enable");
        assertTrue(run.get(0) instanceof QuickLauncherService);
        receive("/quicklauncher/feature/query");
        assertEquals(List.of("/quicklauncher/feature/enable"), sentPaths());
    }

    @Test
    public void unknownPathRunsNoCommand() {
        assertTrue(receive("/quicklauncher/message/unknown").isEmpty());
        assertTrue(sentPaths().isEmpty());
    }
}
