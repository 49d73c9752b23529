/*
 * Wraps the device's Bluetooth adapter behind a weakly held shared instance and answers whether
 * Bluetooth is on, which devices are bonded, and whether any bonded device reports the wrist-watch
 * class. The adapter is taken once, at construction. When the hardware has no adapter, the queries
 * report false or null. Callers get the helper through the static factory. The enable request
 * needs an Activity, because the user's answer comes back through that activity's
 * onActivityResult.
 */
package com.sollelia.wear.quicklauncher.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Set;

public class BluetoothHelper {

    /**
     * Comes from BluetoothManager and can be null on hardware without Bluetooth, so the queries
     * check it first.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Request code passed to startActivityForResult; callers match it against the code delivered
     * to onActivityResult.
     */
    public static int REQUEST_BLUETOOTH_ENABLE = 0x10000000;

    // Get singleton object of BluetoothHelper
    private Context mContext;
    /**
     * Held weakly, so the helper can be collected once nothing else refers to it; the factory then
     * builds a fresh one.
     */
    private static WeakReference<BluetoothHelper> sBluetoothHelper;
    /**
     * Does a fast unsynchronized read, then re-reads under the class lock, so threads racing past
     * a cleared reference share one instance. The helper keeps the context from the call that
     * created it, so later contexts are ignored while it lives.
     */
    public static BluetoothHelper getBluetoothHelperInstance(Context context) {
        BluetoothHelper ret = sBluetoothHelper == null ? null : sBluetoothHelper.get();
        if (ret == null) {
            synchronized(BluetoothHelper.class) {
                BluetoothHelper tmp = sBluetoothHelper==null ? null : sBluetoothHelper.get();
                ret = tmp == null ? new BluetoothHelper(context) : tmp;
                // Rewraps even when tmp was found, which leaves the same object in a new
                // reference.
                sBluetoothHelper = new WeakReference<BluetoothHelper>(ret);
            }
        }
        return ret;
    }

    private BluetoothHelper(Context context) {
        mContext = context;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);//检测本地蓝牙设备
        mBluetoothAdapter = manager.getAdapter();
    }

    /*
        Check whether the bluetooth is open
     */
    public boolean isBluetoothOpen() {
        return mBluetoothAdapter != null ? mBluetoothAdapter.isEnabled() : false;
    }

    /**
     * Request open bluetooth
     */
    public void requestOpenBluetooth(Activity activity) {
        // A null activity makes this do nothing, since the system dialog needs an activity to
        // report back to.
        if (activity != null) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, REQUEST_BLUETOOTH_ENABLE);
        }
    }

    public Set<BluetoothDevice> getPairedBluetoothDevices() {
        if (mBluetoothAdapter != null) {
            return mBluetoothAdapter.getBondedDevices();
        } else {
            return null;
        }
    }

    /**
     * Scans the bonded devices in turn with exact, case-sensitive string equality. Returns null
     * for a null or empty address, a missing adapter, or no match.
     */
    public BluetoothDevice queryDeviceThroughBluetoothAddress(String address) {
        if (address  == null || address.isEmpty()) {
            return null;
        }
        BluetoothDevice ret = null;
        Set<BluetoothDevice> pairedDevices = getPairedBluetoothDevices();
        if (pairedDevices != null && pairedDevices.size() != 0) {
            for (BluetoothDevice device : pairedDevices) {
                if (device.getAddress().equals(address)) {
                    ret = device;
                    break;
                }
            }
        }
        return ret;
    }

    public boolean hasPairedBluetoothDevice() {
        Set<BluetoothDevice> pariredDevs = getPairedBluetoothDevices();
        return pariredDevs != null && !pariredDevs.isEmpty();
    }

    public String getBluetoothAddress() {
        return mBluetoothAdapter.getAddress();
    }

    /**
     * Turns true as soon as one bonded device's class is exactly WEARABLE_WRIST_WATCH; devices
     * that report no class are skipped.
     */
    public boolean hasPairedWatchDevice() {
        Set<BluetoothDevice> pairedDevices = getPairedBluetoothDevices();
        boolean ret = false;
        if (pairedDevices != null && pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                BluetoothClass cls = device.getBluetoothClass();
                if (cls != null && cls.getDeviceClass() == BluetoothClass.Device.WEARABLE_WRIST_WATCH) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }
}
