/*
 * Feeds watch updates straight into QuickLauncherDataListenerService callbacks and checks what the
 * phone does with them. It merges the watch's full app list into the saved one and asks only for
 * the icons it lacks, writes received icons to the icon directory, broadcasts update actions
 * through LocalBroadcastManager, and records peer connects and disconnects and posts them on the
 * InnerCNNHelper bus. The receiver registered before each test collects every update broadcast in
 * order.
 */
package com.sollelia.wear.quicklauncher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.WatchLink;
import com.sollelia.wear.datalayer.quicklauncher.MicroApp;
import com.sollelia.wear.datalayer.quicklauncher.MicroAppManager;
import com.sollelia.wear.quicklauncher.communication.QuickLauncherDataListenerService;
import com.sollelia.wear.quicklauncher.innercnn.PeerConnectionEvent;
import com.sollelia.wear.quicklauncher.utils.InnerCNNHelper;
import com.sollelia.wear.quicklauncher.utils.PeerInfoProvider;
import com.sollelia.wear.quicklauncher.utils.PhoneMicroAppManager;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Updates from the watch reaching QuickLauncherDataListenerService. */
public class PhoneUpdatesTest extends AppTestCase {

    private QuickLauncherDataListenerService listener;
    private final List<Intent> broadcasts = new ArrayList<Intent>();

    @Before
    public void startListener() {
        // The service is created directly and its callbacks are called by hand, rather than by the
        // Wearable layer.
        listener = Robolectric.buildService(QuickLauncherDataListenerService.class).create().get();
        IntentFilter filter = new IntentFilter("com.sollelia.wear.update_apps");
        filter.addAction("com.sollelia.wear.update_icons");
        // LocalBroadcastManager delivers only to receivers registered with it, so the collector
        // registers here.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    private static List<String> names(List<MicroApp> apps) {
        List<String> names = new ArrayList<String>();
        for (MicroApp app : apps) {
            names.add(app.getDispalyName());
        }
        return names;
    }

    @Test
    public void allAppsMergesTheListAndAsksForMissingIcons() throws Exception {
        // The saved config has Alarm shown and Clock hidden.
        MicroAppManager.saveMicroAppsToConfig(app, List.of(microApp("Alarm", 0, true), microApp("Clock", 1, false)));
        // An empty file is enough for Alarm's icon to count as present, so Alarm is not asked for.
        new File(PhoneMicroAppManager.getInstance(app).getIconDir(), "com.example.alarm.Main.png").createNewFile();

        DataMap apps = new DataMap();
        apps.putString("microapp_app_json", MicroAppManager.microAppsToJson(
                List.of(microApp("Alarm", 0, true), microApp("Maps", 0, true))));
        listener.onDataChanged(WatchLink.dataEvents("/quicklauncher/dataitem/di_all_apps", apps));
        // Idling delivers the broadcast, which LocalBroadcastManager hands out through the main
        // looper.
        idle();

        List<MicroApp> merged = PhoneMicroAppManager.getInstance(app).getAllMicroList();
        // Clock, which is absent from the watch list, is dropped, and Maps, sent with index 0,
        // ends up with index 2.
        assertEquals(List.of("Alarm", "Maps"), names(merged));
        assertEquals(2, merged.get(1).getIndex());
        List<DataItem> items = WatchLink.takeDataItems();
        // Missing icons are asked for by putting a data item, not by sending a message.
        assertEquals(List.of("/quicklauncher/dataitem/di_get_update_icons"), putPaths(items));
        String asked = WatchLink.dataMapOf(items.get(0)).getString("microapp_app_json");
        // Only Maps has no icon file, so it alone is in the request.
        assertEquals(List.of("Maps"), names(MicroAppManager.jsonToMicroApps(asked)));
        assertEquals("com.sollelia.wear.update_apps", broadcasts.get(0).getAction());
    }

    @Test
    public void updateAppIconsSavesTheIconsAndTellsTheScreen() {
        DataMap icons = new DataMap();
        // The second key holds a parent-directory step; the test requires that it writes nothing
        // outside the icon directory.
        String[] keys = {"com.example.maps.Main", "../escape"};
        icons.putStringArray("microapp_icon_keys", keys);
        icons.putAsset(keys[0], Asset.createFromBytes(png(0xFF0000FF)));
        icons.putAsset(keys[1], Asset.createFromBytes(png(0xFF0000FF)));
        listener.onDataChanged(WatchLink.dataEvents("/quicklauncher/dataitem/di_update_app_icons", icons));
        idle();

        assertTrue(PhoneMicroAppManager.getInstance(app).iconExists(microApp("Maps", 0, true)));
        // escape.png must not appear directly in the cache directory.
        assertFalse(new File(app.getCacheDir(), "escape.png").exists());
        assertEquals("com.sollelia.wear.update_icons", broadcasts.get(0).getAction());
        // Every received key is passed on in the broadcast extra, including the one that was not
        // saved.
        assertArrayEquals(keys, broadcasts.get(0).getStringArrayExtra(PhoneMicroAppManager.ICONS_NAMES));
    }

    @Test
    public void peerConnectAndDisconnectAreRecordedAndPosted() {
        final List<Boolean> events = new ArrayList<Boolean>();
        Object subscriber = new Object() {
            @Subscribe
            public void onPeer(PeerConnectionEvent event) {
                events.add(event.isPeerConnected());
            }
        };
        // Otto finds the @Subscribe method by reflection on the anonymous object's class.
        InnerCNNHelper.getInnerCNNBus().register(subscriber);
        PeerInfoProvider peers = PeerInfoProvider.getPeerInfoProviderInstance(app);

        // WatchLink.connect returns the node that is handed to the listener.
        listener.onPeerConnected(WatchLink.connect("watch-1"));
        assertTrue(peers.isPeerConnected());
        listener.onPeerDisconnected(WatchLink.connect("watch-1"));
        assertFalse(peers.isPeerConnected());
        // Events are checked only after idling, since posting to the bus may go through the main
        // looper.
        idle();
        assertEquals(List.of(true, false), events);
    }
}
