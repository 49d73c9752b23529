/*
 * Drives ConnectionActivity through three paths: Bluetooth off, no reachable watch, and the full
 * first sync with a watch. In the sync, an ack message and an ack data item go out, and the ack
 * message is sent again after a delay until the watch's ack arrives through
 * QuickLauncherDataListenerService. The phone then asks for the first app list, stores it in the
 * config, asks for all the icons and saves them, sends the guide message, and finishes with
 * RESULT_OK.
 */
package com.sollelia.wear.quicklauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.WatchLink;
import com.sollelia.wear.datalayer.quicklauncher.MicroAppManager;
import com.sollelia.wear.quicklauncher.communication.QuickLauncherDataListenerService;
import com.sollelia.wear.quicklauncher.innercnn.ConnectionActivity;
import com.sollelia.wear.quicklauncher.utils.PhoneMicroAppManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** The connection screen and the first sync. */
public class ConnectionActivityTest extends AppTestCase {

    @Test
    public void bluetoothOffAsksToEnableItAndDecliningCancels() {
        bluetooth(false);
        ConnectionActivity activity = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        // setup runs the lifecycle up to resume, so the enable request has already been issued.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // Declining the enable request must finish the activity and pass RESULT_CANCELED back.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void noWatchShowsTheNoResultDialogAndTryAgainAsksAgain() {
        bluetooth(true);
        Robolectric.buildActivity(ConnectionActivity.class).setup();
        // With no node connected, the services find no peer and the activity shows its no-result
        // dialog.
        runStartedServices();
        AlertDialog noResult = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(noResult.isShowing());
        assertEquals(app.getString(R.string.connection_act_no_result), shadowOf(noResult).getTitle());

        // Connecting before the click lets the retry reach a node.
        WatchLink.connect("watch-1");
        // The negative button starts another attempt, which sends the ack once more.
        noResult.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runStartedServices();
        assertEquals(List.of("/quicklauncher/message/quicklaunch_ack"), sentPaths());
    }

    @Test
    public void withAWatchRunsTheFirstSync() {
        bluetooth(true);
        WatchLink.connect("watch-1");
        ConnectionActivity activity = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        runStartedServices();
        assertEquals(List.of("/quicklauncher/message/quicklaunch_ack"), sentPaths());
        // The ack is sent both as a message and as a data item.
        assertEquals(List.of("/quicklauncher/dataitem/ql_di_ack"), putPaths(WatchLink.takeDataItems()));

        // Ten seconds with no reply from the watch brings the ack message exactly once more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        runStartedServices();
        assertEquals(List.of("/quicklauncher/message/quicklaunch_ack"), sentPaths());

        QuickLauncherDataListenerService listener =
                Robolectric.buildService(QuickLauncherDataListenerService.class).create().get();
        // The watch's ack comes in through the listener service, invoked here by hand.
        listener.onMessageReceived(WatchLink.message("/quicklauncher/message/quicklaunch_ack"));
        runStartedServices();
        assertEquals(List.of("/quicklauncher/message/get_first_apps_list"), sentPaths());
        // Once the first-apps request is out, thirty seconds pass with nothing sent again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        runStartedServices();
        assertTrue(sentPaths().isEmpty());

        DataMap apps = new DataMap();
        // The list travels as a JSON string under microapp_app_json.
        apps.putString("microapp_app_json", MicroAppManager.microAppsToJson(
                List.of(microApp("Alarm", 0, true), microApp("Clock", 1, true))));
        listener.onDataChanged(WatchLink.dataEvents("/quicklauncher/dataitem/di_first_apps", apps));
        runStartedServices();
        assertEquals(2, MicroAppManager.getMicroAppsFromConfig(app).size());
        assertEquals(List.of("/quicklauncher/message/get_all_icons"), sentPaths());

        DataMap icons = new DataMap();
        // microapp_icon_keys names the assets to read; each key is an activity name and also the
        // saved file's base name, with .png added.
        icons.putStringArray("microapp_icon_keys", new String[] {"com.example.alarm.Main"});
        icons.putAsset("com.example.alarm.Main", Asset.createFromBytes(png(0xFF00FF00)));
        listener.onDataChanged(WatchLink.dataEvents("/quicklauncher/dataitem/di_all_icons", icons));
        runStartedServices();
        File icon = new File(PhoneMicroAppManager.getInstance(app).getIconDir(), "com.example.alarm.Main.png");
        assertNotNull(BitmapFactory.decodeFile(icon.getPath()));
        assertEquals(List.of("/quicklauncher/message/launcher_guide"), sentPaths());
        // Saving the icons ends the sync: the guide message goes out and the activity returns
        // RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
