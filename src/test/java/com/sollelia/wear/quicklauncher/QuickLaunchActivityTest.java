/*
 * Robolectric tests of the phone settings screen, QuickLaunchActivity. A first run goes to
 * FirstLaunchActivity. A later run shows the saved app list with cached icons and asks the watch
 * for its list. The on/off switch sends enable then query and shows a spinner until a watch reply,
 * fed through QuickLauncherDataListenerService, sets the switch and the Apply button. A
 * drag-and-drop reorders both the rows and PhoneMicroAppManager, a checkbox edit makes Back ask
 * before leaving, and Apply either saves and puts the config list as a data item or opens
 * ConnectionActivity.
 */
package com.sollelia.wear.quicklauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.WatchLink;
import com.mobeta.android.dslv.DragSortListView;
import com.sollelia.wear.datalayer.quicklauncher.MicroApp;
import com.sollelia.wear.datalayer.quicklauncher.MicroAppManager;
import com.sollelia.wear.quicklauncher.communication.QuickLauncherDataListenerService;
import com.sollelia.wear.quicklauncher.innercnn.ConnectionActivity;
import com.sollelia.wear.quicklauncher.ui.FirstLaunchActivity;
import com.sollelia.wear.quicklauncher.ui.QuickLaunchActivity;
import com.sollelia.wear.quicklauncher.utils.PhoneMicroAppManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The phone's settings screen. */
public class QuickLaunchActivityTest extends AppTestCase {

    /**
     * Set by openLaterRun, so every test that reads it must call that first.
     */
    private QuickLaunchActivity activity;
    /**
     * The activity's R.id.list1, taken once per openLaterRun; a second openLaterRun replaces it
     * with the new activity's list.
     */
    private DragSortListView list;

    /** A later run: the guide was done, and the config file holds Alarm, Clock (hidden), Maps. */
    private void openLaterRun() throws Exception {
        // With this flag set the activity skips the guide; firstRunOpensTheGuide leaves it unset
        // and expects FirstLaunchActivity instead.
        app.getSharedPreferences("quicklauncher_preference", 0).edit()
                .putBoolean("quicklauncher_preference_isstarted", true).commit();
        List<MicroApp> saved = new ArrayList<MicroApp>();
        saved.add(microApp("Alarm", 0, true));
        saved.add(microApp("Clock", 1, false));
        saved.add(microApp("Maps", 2, true));
        // Written before the activity is built, so the activity reads these three apps when it
        // starts; Clock is stored hidden so tests can flip it.
        MicroAppManager.saveMicroAppsToConfig(app, saved);
        // Only Alarm gets an icon file, named after its class plus ".png", so Clock must fall back
        // to the launcher icon.
        File icons = new File(app.getCacheDir(), "icons");
        icons.mkdir();
        try (FileOutputStream out = new FileOutputStream(new File(icons, "com.example.alarm.Main.png"))) {
            out.write(png(0xFFFF0000));
        }
        // Connected before the activity starts, so its start-up request for the watch's list has a
        // node to go to.
        WatchLink.connect("watch-1");
        activity = Robolectric.buildActivity(QuickLaunchActivity.class).setup().get();
        list = (DragSortListView) activity.findViewById(R.id.list1);
        // Runs the services the activity started, which is where the get_all_apps_list message is
        // actually sent.
        runStartedServices();
    }

    /** The row as the list shows it, after the list lays its rows out again. */
    private View row(int position) {
        // Forces the list to rebind its rows after a data change; the child index is relative to
        // the first visible position, so row(2) is still the third item if the list has scrolled.
        list.requestLayout();
        layOut(list);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.text)).getText().toString();
    }

    private static boolean shown(View row) {
        return ((CheckedTextView) row.findViewById(R.id.checkbox)).isChecked();
    }

    private List<String> managerOrder() {
        List<String> names = new ArrayList<String>();
        for (MicroApp microApp : PhoneMicroAppManager.getInstance(app).getAllMicroList()) {
            names.add(microApp.getDispalyName());
        }
        return names;
    }

    /** The watch answers the feature query through the listener service. */
    private void watchReplies(String path) {
        // A fresh listener service is enough because the reply reaches the activity through shared
        // state, not through this instance; idle() then runs what the reply posted to the main
        // looper.
        Robolectric.buildService(QuickLauncherDataListenerService.class).create().get()
                .onMessageReceived(WatchLink.message(path));
        idle();
    }

    @Test
    public void firstRunOpensTheGuide() {
        Robolectric.buildActivity(QuickLaunchActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FirstLaunchActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterRunShowsTheSavedListAndAsksTheWatchForItsList() throws Exception {
        openLaterRun();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Counts the adapter, not the laid-out rows, so the hidden Clock entry is included: 3.
        assertEquals(3, list.getInputAdapter().getCount());
        assertEquals("Alarm", name(row(0)));
        assertEquals("Clock", name(row(1)));
        assertTrue(shown(row(0)));
        assertFalse(shown(row(1)));
        Bitmap alarmIcon = ((BitmapDrawable) ((ImageView) row(0).findViewById(R.id.icon)).getDrawable()).getBitmap();
        // 8 is the width of the PNG written in openLaterRun, which shows the cached file was used.
        assertEquals(8, alarmIcon.getWidth());
        Bitmap clockIcon = ((BitmapDrawable) ((ImageView) row(1).findViewById(R.id.icon)).getDrawable()).getBitmap();
        Bitmap launcherIcon = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_launcher);
        // Clock has no cache file, so its icon must match ic_launcher's width.
        assertEquals(launcherIcon.getWidth(), clockIcon.getWidth());
        assertTrue(sentPaths().contains("/quicklauncher/message/get_all_apps_list"));
    }

    @Test
    public void switchSendsTheStateThenQueryAndTheReplySetsIt() throws Exception {
        openLaterRun();
        Switch onOff = (Switch) activity.findViewById(R.id.switch1);
        // The switch stays disabled until the watch has answered the feature query.
        assertFalse(onOff.isEnabled());
        // Called only to take the paths sent so far, so the next assertion sees just what the
        // switch sends.
        sentPaths();
        onOff.setChecked(true);
        // The order matters: the state change goes first, then the query whose reply confirms it.
        assertEquals(List.of("/quicklauncher/feature/enable", "/quicklauncher/feature/query"), sentPaths());
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());

        // An enable reply checks and enables the switch, enables Apply and dismisses the spinner.
        watchReplies("/quicklauncher/feature/enable");
        assertTrue(onOff.isChecked());
        assertTrue(onOff.isEnabled());
        assertTrue(activity.findViewById(R.id.applyBtn).isEnabled());
        assertFalse(spinner.isShowing());

        // A disable reply unchecks the switch and disables Apply again.
        watchReplies("/quicklauncher/feature/disable");
        assertFalse(onOff.isChecked());
        assertFalse(activity.findViewById(R.id.applyBtn).isEnabled());

        // With no watch connected, the spinner comes back on toggling and can still be dismissed
        // with Back.
        WatchLink.disconnect("watch-1");
        onOff.setChecked(true);
        assertTrue(spinner.isShowing());
        spinner.onBackPressed();
        assertFalse(spinner.isShowing());
    }

    @Test
    public void aNewerScreenStillSendsOnceAnOlderOneIsDestroyed() throws Exception {
        // Built before the later-run preferences exist, so this screen is a first-run one;
        // destroying it must not stop the newer screen's sending.
        ActivityController<QuickLaunchActivity> older = Robolectric.buildActivity(QuickLaunchActivity.class).setup();
        openLaterRun();
        older.destroy();
        sentPaths();
        ((Switch) activity.findViewById(R.id.switch1)).setChecked(true);
        assertEquals(List.of("/quicklauncher/feature/enable", "/quicklauncher/feature/query"), sentPaths());
    }

    @Test
    public void dropMovesTheRowAndTheApp() throws Exception {
        openLaterRun();
        // The drop listener is read from DragSortListView's private field, so the test can drop
        // without simulating a drag.
        DragSortListView.DropListener drop = ReflectionHelpers.getField(list, "mDropListener");
        // Moves Alarm from position 0 to 2: the rows become Clock, Maps, Alarm, and Alarm's stored
        // index becomes 2.
        drop.drop(0, 2);
        assertEquals("Alarm", name(row(2)));
        assertEquals(List.of("Clock", "Maps", "Alarm"), managerOrder());
        assertEquals(2, PhoneMicroAppManager.getInstance(app).getAllMicroList().get(2).getIndex());
    }

    @Test
    public void checkboxChangesTheShowFlagAndBackThenWarns() throws Exception {
        openLaterRun();
        // With no edits, Back finishes at once without a dialog.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        openLaterRun();
        // Clock was saved hidden; one click flips it to shown in both the manager and the row.
        row(1).findViewById(R.id.checkbox).performClick();
        assertTrue(PhoneMicroAppManager.getInstance(app).getAllMicroList().get(1).isShow());
        assertTrue(shown(row(1)));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // After an edit, Back keeps the activity open and shows this dialog; its positive button
        // leaves.
        AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(leave.isShowing());
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void applySavesAndSendsTheListWhenConnectedAndOn() throws Exception {
        openLaterRun();
        // Tells the listener service about the peer, which Apply needs before it sends instead of
        // opening ConnectionActivity.
        Robolectric.buildService(QuickLauncherDataListenerService.class).create().get()
                .onPeerConnected(WatchLink.connect("watch-1"));
        // The feature is switched on here; applySaves requires both a connection and this state.
        watchReplies("/quicklauncher/feature/enable");
        row(1).findViewById(R.id.checkbox).performClick();
        // Drops any data items put so far, so only Apply's item is checked below.
        WatchLink.takeDataItems();

        ((Button) activity.findViewById(R.id.applyBtn)).performClick();
        // Apply writes the edited flag back to the config file.
        assertTrue(MicroAppManager.getMicroAppsFromConfig(app).get(1).isShow());
        List<DataItem> items = WatchLink.takeDataItems();
        assertEquals(List.of("/quicklauncher/dataitem/di_update_config_list"), putPaths(items));
        String json = WatchLink.dataMapOf(items.get(0)).getString("microapp_app_json");
        // All three apps are in the JSON, hidden state included.
        assertEquals(3, MicroAppManager.jsonToMicroApps(json).size());
        // After Apply the edits count as saved, so Back leaves without the dialog.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void applyWithoutAWatchOpensTheConnectionScreen() throws Exception {
        openLaterRun();
        // Clears start records from the activity's own start, so the next one read is Apply's.
        shadowOf(app).clearNextStartedActivities();
        ((Button) activity.findViewById(R.id.applyBtn)).performClick();
        // ConnectionActivity is started for a result.
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ConnectionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(WatchLink.takeDataItems().isEmpty());
    }
}
