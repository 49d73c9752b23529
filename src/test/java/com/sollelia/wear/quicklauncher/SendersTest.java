/*
 * Robolectric tests of the three ways the app sends to the watch. SendMessageService sends a
 * message for KEY_ACTION and puts a data item for SEND_DATA_ITEM only when a config string comes
 * with it. SendMessageIntentService sends nothing without a connected node and otherwise records
 * the first node as PEER_NODE. CommonIntentService's ack, guide and first-sync requests each send
 * one message in call order and stop their service.
 */
package com.sollelia.wear.quicklauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.WatchLink;
import com.sollelia.wear.datalayer.quicklauncher.SendMessageService;
import com.sollelia.wear.quicklauncher.services.CommonIntentService;
import com.sollelia.wear.quicklauncher.services.SendMessageIntentService;

import org.junit.Test;

import java.util.List;

/** The three senders. */
public class SendersTest extends AppTestCase {

    @Test
    public void sendMessageServiceSendsAMessageOrADataItem() {
        WatchLink.connect("watch-1");
        app.startService(new Intent(app, SendMessageService.class)
                .putExtra(SendMessageService.KEY_ACTION, "/quicklauncher/message/get_all_icons"));
        app.startService(new Intent(app, SendMessageService.class)
                .putExtra(SendMessageService.SEND_DATA_ITEM, "/quicklauncher/dataitem/ql_di_ack")
                .putExtra(SendMessageService.SEND_DATA_ITEM_CONFIG, "ack"));
        // A data-item path with no config string: no item is put for it, so only the ack item
        // shows up below.
        app.startService(new Intent(app, SendMessageService.class)
                .putExtra(SendMessageService.SEND_DATA_ITEM, "/quicklauncher/dataitem/empty"));
        runStartedServices();
        assertEquals(List.of("/quicklauncher/message/get_all_icons"), sentPaths());
        List<DataItem> items = WatchLink.takeDataItems();
        assertEquals(List.of("/quicklauncher/dataitem/ql_di_ack"), putPaths(items));
        assertEquals("ack", WatchLink.dataMapOf(items.get(0)).getString(SendMessageService.SEND_DATA_ITEM_CONFIG));
    }

    @Test
    public void sendMessageIntentServiceSendsOnlyToAConnectedNode() {
        // No node is connected yet, so nothing is sent.
        SendMessageIntentService.sendMessage(app, "/quicklauncher/feature/enable");
        runStartedServices();
        assertTrue(sentPaths().isEmpty());

        WatchLink.connect("watch-a");
        WatchLink.connect("watch-b");
        SendMessageIntentService.sendMessage(app, "/quicklauncher/feature/enable");
        runStartedServices();
        assertEquals(List.of("/quicklauncher/feature/enable"), sentPaths());
        // With two nodes, the message goes out once, and the first connected node is kept as the
        // peer.
        assertEquals("watch-a", SendMessageIntentService.PEER_NODE);
    }

    @Test
    public void commonIntentServiceSendsAckGuideAndFirstSyncRequests() {
        WatchLink.connect("watch-1");
        CommonIntentService.requestAck(app);
        CommonIntentService.requestLoadGuide(app);
        CommonIntentService.requestFirstSync(app);
        for (Service service : runStartedServices()) {
            // Each request runs in a service that stops itself once the message is sent.
            assertTrue(shadowOf(service).isStoppedBySelf());
        }
        assertEquals(List.of("/quicklauncher/message/quicklaunch_ack", "/quicklauncher/message/launcher_guide",
                "/quicklauncher/message/get_first_apps_list"), sentPaths());
    }
}
