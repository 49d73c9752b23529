/*
 * Checks, under Robolectric's Bluetooth shadows, that beginSyncPeer reports connected only once a
 * node is on WatchLink, since a bonded watch alone is not enough. It also checks that
 * BluetoothHelper reads the adapter state, the bonded devices and the device class on each call.
 * Devices are bonded with a BluetoothClass built by reflection from a class int.
 */
package com.sollelia.wear.quicklauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.WatchLink;
import com.sollelia.wear.quicklauncher.utils.BluetoothHelper;
import com.sollelia.wear.quicklauncher.utils.ConnectionsUtils;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** ConnectionsUtils.beginSyncPeer and BluetoothHelper. */
public class BluetoothTest extends AppTestCase {

    private static BluetoothDevice bond(String address, int deviceClass) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // BluetoothClass has no public constructor, so its int constructor is called reflectively
        // to set the class that the helper inspects.
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, deviceClass)));
        return device;
    }

    private List<Boolean> syncPeer() {
        // Callbacks are collected rather than asserted inside the listener, so the caller can
        // check both how many fired and when.
        final List<Boolean> heard = new ArrayList<Boolean>();
        ConnectionsUtils.beginSyncPeer(app, new GoogleApiClient.Builder(app).build(),
                new ConnectionsUtils.ConnectionChangedListener() {
                    @Override
                    public void onConnectionChanged(boolean isConnected) {
                        heard.add(isConnected);
                    }
                });
        // Nothing may be reported synchronously; the answer must arrive through the main looper.
        assertTrue(heard.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        return heard;
    }

    @Test
    public void beginSyncPeerTellsWhetherAWatchIsReachable() {
        // A one-element list checks both that exactly one callback fired and what it said.
        assertEquals(List.of(false), syncPeer());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                Set.of(bond("00:11:22:33:44:55", BluetoothClass.Device.WEARABLE_WRIST_WATCH)));
        // A paired wrist watch without a WatchLink node still reports false.
        assertEquals(List.of(false), syncPeer());
        WatchLink.connect("watch-1");
        assertEquals(List.of(true), syncPeer());
    }

    @Test
    public void helperFollowsTheAdapterAndItsBondedDevices() {
        // The helper is fetched once and keeps following the adapter as it changes, so it does not
        // cache the state.
        BluetoothHelper helper = BluetoothHelper.getBluetoothHelperInstance(app);
        bluetooth(false);
        assertFalse(helper.isBluetoothOpen());
        bluetooth(true);
        assertTrue(helper.isBluetoothOpen());
        assertFalse(helper.hasPairedBluetoothDevice());

        BluetoothDevice headset = bond("00:11:22:33:44:55", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(headset));
        // Any bonded device counts as paired, but only the wrist-watch device class counts as a
        // paired watch.
        assertTrue(helper.hasPairedBluetoothDevice());
        assertFalse(helper.hasPairedWatchDevice());
        assertEquals(headset, helper.queryDeviceThroughBluetoothAddress("00:11:22:33:44:55"));
        // An address that no bonded device has, and the empty string, both give null.
        assertNull(helper.queryDeviceThroughBluetoothAddress("00:11:22:33:44:66"));
        assertNull(helper.queryDeviceThroughBluetoothAddress(""));

        BluetoothDevice watch = bond("00:11:22:33:44:66", BluetoothClass.Device.WEARABLE_WRIST_WATCH);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(headset, watch));
        assertTrue(helper.hasPairedWatchDevice());
    }
}
