/*
 * Decides asynchronously whether a Wear peer is reachable and reports the answer to a listener
 * through a shared Handler. If no Bluetooth device is bonded, it reports disconnected at once.
 * Otherwise it asks the Wearable Node API for connected nodes and counts a non-empty list as
 * connected. Every outcome, including the early exit, goes through fireConnectionChanged, so the
 * listener is never called from inside beginSyncPeer itself.
 */
package com.sollelia.wear.quicklauncher.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ConnectionsUtils {
    private static final String TAG = "ConnectionsUtils";

    public interface ConnectionChangedListener {
        void onConnectionChanged(boolean isConnected);
    }

    /**
     * Built during class initialisation with no looper argument, so it binds to the looper of the
     * thread that first loads this class; every listener callback runs on that thread.
     */
    private static Handler mHandler = new Handler();

    public static void beginSyncPeer(final Context context, final GoogleApiClient googleApiClient,
                                     final ConnectionChangedListener connectionChangedListener) {
        // The application context is passed so the shared helper does not keep an Activity alive.
        BluetoothHelper bluetoothHelper = BluetoothHelper.getBluetoothHelperInstance(context.getApplicationContext());
        if (!bluetoothHelper.hasPairedBluetoothDevice()) {
            fireConnectionChanged(connectionChangedListener, false);
            return;
        }
        Log.d(TAG, "hasPairedBluetoothDevice");
        PendingResult<NodeApi.GetConnectedNodesResult> connectedNodes = Wearable.NodeApi.getConnectedNodes(googleApiClient);
        // The callback is given a wait of up to 10 seconds for the node query.
        connectedNodes.setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {

            @Override
            public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                Log.d(TAG, "onResult");
                onGetConnectedResults(context.getApplicationContext(), getConnectedNodesResult, connectionChangedListener);
            }
        }, 10, TimeUnit.SECONDS);
    }

    private static void onGetConnectedResults(Context context, NodeApi.GetConnectedNodesResult getConnectedNodesResult,
                                              ConnectionChangedListener connectionChangedListener) {
        List<Node> connectedNodes = getConnectedNodesResult.getNodes();
        boolean isConnected = false;
        // A null or empty node list counts as disconnected.
        if(connectedNodes != null && connectedNodes.size() > 0) {
            isConnected = true;
        }
        fireConnectionChanged(connectionChangedListener, isConnected);
    }

    private static void fireConnectionChanged(final ConnectionChangedListener connectionChangedListener, final boolean connected) {
        Log.d(TAG, "fireConnectionChanged");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null listener is allowed: the runnable is still posted but does nothing.
                if (connectionChangedListener != null) {
                    connectionChangedListener.onConnectionChanged(connected);
                }
            }
        });
    }
}
