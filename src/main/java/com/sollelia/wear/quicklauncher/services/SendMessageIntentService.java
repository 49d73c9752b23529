/*
 * Sends a Wearable message whose path is the only content to one connected node, off the main
 * thread. The static sendMessage packs the path into an intent and starts this service, and
 * onHandleIntent handles each intent on the IntentService worker thread. That is why it can block:
 * it connects a fresh GoogleApiClient, finds a peer node if none is cached yet, sends, and then
 * disconnects. The peer node id is kept in a static field, so it is shared by every send in the
 * process.
 */
package com.sollelia.wear.quicklauncher.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.sollelia.wear.quicklauncher.utils.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;

public class SendMessageIntentService extends IntentService {
	
	private static final int CONNECTION_TIME_OUT = 5;

    private static final int COMMON_API_CALL_TIME_OUT = 5;
    public static final String MESSAGE_PATH_KEY = "MESSAGE_PATH_KEY";
    /**
     * Id of the first connected node, cached here for the whole process; empty means no lookup has
     * succeeded yet, and nothing here clears it once set.
     */
    public static String PEER_NODE = "";
    
    /**
     * The message path travels as a string extra; a null or empty path still makes the service
     * connect, but nothing is sent.
     */
    public static void sendMessage(Context context, String message) {
        Intent intent = new Intent(context, SendMessageIntentService.class);
        intent.putExtra(MESSAGE_PATH_KEY, message);
        context.startService(intent);
    }

	public SendMessageIntentService() {
		super("SendMessageIntentService");
    }
	
	@Override
	protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Logger.logDebug("SendMessageIntentService handle :" + intent.getStringExtra(MESSAGE_PATH_KEY));
        GoogleApiClient apiClient = new GoogleApiClient.Builder(getApplicationContext()).addApi(Wearable.API).build();
        apiClient.connect();
        // Waits up to 5 seconds for the connection; blocking here is allowed because
        // onHandleIntent runs on a worker thread, not the main thread.
        ConnectionResult conectResult =
                apiClient.blockingConnect(CONNECTION_TIME_OUT, TimeUnit.SECONDS);
        if (!conectResult.isSuccess()) {
            Logger.logDebug("connect to google client failure");
            apiClient.disconnect();
            return;
        }
        // The node lookup runs only while no id is cached; if it fails or finds no nodes,
        // PEER_NODE stays empty and the send below still goes ahead.
        if (PEER_NODE.isEmpty()) {
            NodeApi.GetConnectedNodesResult nodesResult =
                    Wearable.NodeApi.getConnectedNodes(apiClient)
                    .await(COMMON_API_CALL_TIME_OUT, TimeUnit.SECONDS);
            if (nodesResult.getStatus().isSuccess() &&
                    nodesResult.getNodes() != null
                    && !nodesResult.getNodes().isEmpty()) {
                // Only the first node in the list is used, so with several connected nodes just
                // that one receives messages from now on.
                PEER_NODE = nodesResult.getNodes().get(0).getId();
            }
        }
        
        String path = intent.getStringExtra(MESSAGE_PATH_KEY);
        if (path != null && !path.isEmpty()) {
            // The payload is null, so the path alone carries the message; the result is waited on
            // for up to 5 seconds and only logged.
            MessageApi.SendMessageResult sendMessageResult =
                    Wearable.MessageApi.sendMessage(apiClient, PEER_NODE, path, null)
                    .await(COMMON_API_CALL_TIME_OUT, TimeUnit.SECONDS);
            Logger.logDebug("send message: "+ path + " " + sendMessageResult.getStatus().isSuccess());
        }
        // Every path that got past a successful connect ends here, so each intent uses its own
        // short-lived client.
        apiClient.disconnect();
    }

}
