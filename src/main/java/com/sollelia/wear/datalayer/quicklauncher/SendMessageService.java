/*
 * Runs on the IntentService worker thread, connecting a GoogleApiClient to the Wearable API for
 * each intent and then either putting one data item or sending one message. A non-empty
 * SEND_DATA_ITEM extra names the data-item path and SEND_DATA_ITEM_CONFIG supplies its payload.
 * Otherwise KEY_ACTION is the message path and MSG_EXTRA the bytes sent to every connected node.
 * Each blocking step waits at most timeOut seconds, and after a successful connection the client
 * is disconnected once the send returns.
 */
package com.sollelia.wear.datalayer.quicklauncher;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;

public class SendMessageService extends IntentService {
    // Constants
    static final String TAG = "MessageService";

    /**
     * Extra holding the data-item path; when present and non-empty it selects the data-item
     * branch.
     */
    public static final String SEND_DATA_ITEM = "data_item";
    /**
     * Extra holding the string payload, also used as the key it is stored under in the DataMap.
     */
    public static final String SEND_DATA_ITEM_CONFIG = "data_config";
    public static final String FAILED_SHOW = "error_string";
    public static final String FAILED_DO_VIBRA = "do_vibra";
    /**
     * Extra holding the message text, and the extra holding the message path.
     */
    public static final String MSG_EXTRA = "msg_extra";
    public static final String KEY_ACTION = "key_action";
    public static final String SHOW_TOAST = "show_toast";



    /**
     * Seconds allowed for connecting and, separately, for each await.
     */
    int timeOut = 5;

    public SendMessageService() {
        super("MessageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GoogleApiClient apiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();

        apiClient.connect();
        //made this blocking since this intent is running in a worker thread
        ConnectionResult connectionResult = apiClient.blockingConnect(timeOut, TimeUnit.SECONDS);

        // On a failed connection nothing is sent; the intent is only logged and dropped.
        if (!connectionResult.isSuccess()) {
            Log.e(TAG, "onReceive, failed to connect to GoogleApiClient.");
        } else {
            String dataItem = intent.getStringExtra(SEND_DATA_ITEM);
            // An empty path is treated like an absent one, so such an intent is sent as a message
            // instead.
            if (dataItem != null && dataItem.length() != 0) {
                try {
                    sendDataItem(intent, apiClient, dataItem);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                sendMessage(intent, apiClient);
            }
            apiClient.disconnect();
        }

    }

    /**
     * Sends to each connected node and waits for each result, as the client is disconnected once
     * this returns. The payload is MSG_EXTRA encoded in the platform default charset. It is an
     * empty array when the extra is absent or empty.
     */
    private void sendMessage(Intent intent, GoogleApiClient apiClient) {
        String keyString = intent.getStringExtra(KEY_ACTION);
        String msg_extra = intent.getStringExtra(MSG_EXTRA);
        byte[] aExtra = new byte[0];
        if (msg_extra != null && msg_extra.length() != 0) {
            aExtra = msg_extra.getBytes();
        }

        // Nodes are looked up at send time. With none connected, the loop does nothing and logs
        // nothing.
        for (Node node : Wearable.NodeApi.getConnectedNodes(apiClient).await(timeOut, TimeUnit.SECONDS).getNodes()) {
            MessageApi.SendMessageResult sendMessageResult = Wearable.MessageApi.sendMessage(apiClient,
                    node.getId(), keyString, aExtra).await(timeOut, TimeUnit.SECONDS);

            if (!sendMessageResult.getStatus().isSuccess()) {
                Log.e(TAG,
                        "Failed to connect to Google Api Client with status: "
                                + sendMessageResult.getStatus());
            } else {
                Log.d(TAG, "Successful send message");
            }
        }
    }

    /**
     * Nothing is put when the config extra is missing or empty, so an intent carrying only a path
     * sends nothing.
     */
    private void sendDataItem(Intent intent, GoogleApiClient googleApiClient, String dataItem) throws InterruptedException {

        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(dataItem);
        String aAppConfig = intent.getStringExtra(SEND_DATA_ITEM_CONFIG);
        if (aAppConfig != null && aAppConfig.length() != 0) {

            DataMap dataMap = putDataMapRequest.getDataMap();
            dataMap.putString(SEND_DATA_ITEM_CONFIG, aAppConfig);
            dataMap.putLong("time_key", System.currentTimeMillis()); //Timestamp makes each request a changed data item
            PutDataRequest putDataRequest = putDataMapRequest.asPutDataRequest();

            PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi
                    .putDataItem(googleApiClient, putDataRequest);

            // Waited for before the client is disconnected. The outcome is only logged. Failures
            // are not retried or reported to the caller.
            DataApi.DataItemResult dataItemResult = pendingResult.await(timeOut, TimeUnit.SECONDS);
            if (dataItemResult.getStatus().isSuccess()) {
                Log.d(TAG, "dataitem send successful");
            } else {
                Log.d(TAG,"dataitem  failed:"+dataItemResult.getStatus());
            }
        }
    }

}
