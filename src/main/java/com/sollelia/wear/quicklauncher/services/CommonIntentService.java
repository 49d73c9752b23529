package com.sollelia.wear.quicklauncher.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.sollelia.wear.datalayer.quicklauncher.QuickLauncherConfig;
import com.sollelia.wear.quicklauncher.innercnn.PeerConnectionEvent;
import com.sollelia.wear.quicklauncher.utils.InnerCNNHelper;
import com.sollelia.wear.quicklauncher.utils.PeerInfoProvider;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;

/**
 * Started service that hands each start request to one background HandlerThread. Requests
 * therefore run one at a time in arrival order, and the blocking Google API calls stay off the
 * main thread.
 */
public class CommonIntentService extends Service {
    public final static String TAG = "CommonIntentService";
    private final static String REQUEST_PEER_INFO_CNN = "REQUEST_PEER_INFO_CNN";
    private final static long WAIT_TIME = 10;

    public static void requestToGetPeerConnectedInfo(Context context) {
        Intent intent = new Intent(REQUEST_PEER_INFO_CNN);
        intent.setClass(context, CommonIntentService.class);
        context.startService(intent);
    }

    public static void requestAck(Context context) {
        requestAction(context, QuickLauncherConfig.QL_MSG_ACK);
    }

    public static void requestLoadGuide(Context context) {
        requestAction(context, QuickLauncherConfig.QL_MSG_LAUNCH_GUIDE);
    }

    public static void requestFirstSync(Context context) {
        requestAction(context, QuickLauncherConfig.QL_MSG_GET_FIRST_APPS);
    }

    public static void requestAction(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setClass(context, CommonIntentService.class);
        context.startService(intent);
    }

    private GoogleApiClient mGoogleApiClient;

    private volatile ServiceHandler mServiceHandler;
    private volatile Looper mServiceLooper;

    @Override
    public void onCreate() {
        super.onCreate();

        HandlerThread thread = new HandlerThread(TAG);
        thread.start();

        // The looper must exist before ServiceHandler is built. getLooper() waits until the
        // started thread has prepared it.
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Message msg = mServiceHandler.obtainMessage();
        // arg1 carries the startId next to the intent; handleMessage stops the service with it
        // once the intent is handled.
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // If the process dies after a start, the system restarts the service and delivers the
        // intent again. A request can therefore be handled more than once.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();

        if (action == null || action.isEmpty()) {
            return;
        }

        // This is a prefix match, so any action that begins with REQUEST_PEER_INFO_CNN runs the
        // peer check.
        if (action.startsWith(REQUEST_PEER_INFO_CNN)) {
            requestToGetPeerConnectedInfo();
        } else if (action.equals(QuickLauncherConfig.QL_MSG_LAUNCH_GUIDE)) {
            launchGuid();
        } else if (action.equals(QuickLauncherConfig.QL_MSG_ACK)) {
            sendAckMessage();
        } else if (action.equals(QuickLauncherConfig.QL_MSG_GET_FIRST_APPS)) {
            sendMessage(QuickLauncherConfig.QL_MSG_GET_FIRST_APPS);
        } else if (action.equals(QuickLauncherConfig.QL_MSG_GET_ALL_ICONS)) {
            sendMessage(QuickLauncherConfig.QL_MSG_GET_ALL_ICONS);
        }
    }

    /**
     * May be blocked if DEVICE not ready!
     */
    protected void requestToGetPeerConnectedInfo() {
        GoogleApiClient client = getGoogleApiClient();
        boolean result = false;

        if (client != null) {
            // Waits at most WAIT_TIME (10) seconds. After a timeout the status is not a success,
            // so result stays false.
            NodeApi.GetConnectedNodesResult connectedNodes = Wearable.NodeApi.getConnectedNodes
                    (client).await(WAIT_TIME, TimeUnit.SECONDS);
            if (connectedNodes.getStatus().isSuccess()
                    && connectedNodes.getNodes() != null
                    && !connectedNodes.getNodes().isEmpty()) {
                result = true;
            }
        } else {
            Log.d(TAG, "null google client!");
        }

        PeerInfoProvider provider = PeerInfoProvider.getPeerInfoProviderInstance(getApplicationContext());
        // The provider is written only when the value changes, but the event below is posted on
        // every check.
        if (provider.isPeerConnected() != result) {
            provider.setPeerConnected(result);
        }

        InnerCNNHelper.postMainThread(new PeerConnectionEvent(result));
        Log.d(TAG, "connected result :" + result);
    }

    private GoogleApiClient getGoogleApiClient() {
        // The client is built and connected on first use, and again after a failed connect.
        // blockingConnect can hold the worker for up to 30 seconds, so the first peer check can
        // take about 40 seconds. On a failed connect this call returns null.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                    .addApi(Wearable.API)
                    .build();
            ConnectionResult result = mGoogleApiClient.blockingConnect(30, TimeUnit.SECONDS);
            if (!result.isSuccess()) {
                Log.d(TAG, "Failed to connect to GoogleApiClient.");
                // Not kept, so the next call builds and connects a new client.
                mGoogleApiClient = null;
                return null;
            }
        }
        return mGoogleApiClient;
    }


    private void sendAckMessage() {
        sendMessage(QuickLauncherConfig.QL_MSG_ACK);
    }

    private void launchGuid() {
        sendMessage(QuickLauncherConfig.QL_MSG_LAUNCH_GUIDE);
    }

    public void sendMessage(String msg) {
        GoogleApiClient client = getGoogleApiClient();
        if (client != null) {
            // Sends to each connected node with an empty payload; the path alone carries the
            // request. Each send is waited for, as the service may stop and disconnect the client
            // once this request is done. The outcome is only logged, and nothing retries.
            for (Node node : Wearable.NodeApi.getConnectedNodes(client).await(WAIT_TIME, TimeUnit.SECONDS).getNodes()) {
                MessageApi.SendMessageResult sendMessageResult = Wearable.MessageApi
                        .sendMessage(client, node.getId(), msg, new byte[0]).await(WAIT_TIME, TimeUnit.SECONDS);
                if (!sendMessageResult.getStatus().isSuccess()) {
                    Log.e(TAG, "Failed to connect to Google Api Client with status: "
                            + sendMessageResult.getStatus());
                } else {

                    Log.d(TAG, "Successful send message");
                }
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper ends the worker thread and drops any queued requests not yet
        // handled.
        mServiceLooper.quit();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient = null;
    }

    /**
     * Runs each queued intent on the worker thread, then stops the service unless a later start
     * request is still queued.
     */
    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onHandleIntent((Intent) msg.obj);
            stopSelf(msg.arg1);
        }
    }

}
