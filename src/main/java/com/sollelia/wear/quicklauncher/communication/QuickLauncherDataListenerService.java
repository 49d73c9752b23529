/*
 * Turns Wearable Data Layer callbacks into local events, broadcasts and stored app data. Peer
 * connects and disconnects update PeerInfoProvider and post a PeerConnectionEvent. Each incoming
 * message goes to InnerMessageHandler, and a few paths are also rebroadcast as intents or posted
 * as a MicroAppAckEvent. Changed data items are routed by URI path: app lists arrive as JSON and
 * go to PhoneMicroAppManager, while icons arrive as assets that are decoded and written as PNG
 * files into the manager's icon directory. The first-apps and all-icons handlers post
 * SyncAppsFinishEvent and SyncIconFinishEvent, which move ConnectionActivity's sync sequence
 * forward.
 */
package com.sollelia.wear.quicklauncher.communication;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.sollelia.wear.datalayer.quicklauncher.QuickLauncherConfig;
import com.sollelia.wear.datalayer.quicklauncher.command.CommandAction;
import com.sollelia.wear.quicklauncher.innercnn.MicroAppAckEvent;
import com.sollelia.wear.quicklauncher.innercnn.PeerConnectionEvent;
import com.sollelia.wear.quicklauncher.innercnn.SyncAppsFinishEvent;
import com.sollelia.wear.quicklauncher.innercnn.SyncIconFinishEvent;
import com.sollelia.wear.quicklauncher.utils.InnerCNNHelper;
import com.sollelia.wear.quicklauncher.utils.PeerInfoProvider;
import com.sollelia.wear.quicklauncher.utils.PhoneMicroAppManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class QuickLauncherDataListenerService extends WearableListenerService {

    static final String TAG = QuickLauncherDataListenerService.class.getName();

    /**
     * Seconds that blockingConnect may wait, applied once per icon asset, so one icon can stall
     * for up to 3 s before it is skipped.
     */
    static final int TIME_OUT = 3;

    @Override
    public void onPeerConnected(Node peer) {
        super.onPeerConnected(peer);
        PeerInfoProvider peerInfoProvider =
                PeerInfoProvider.getPeerInfoProviderInstance(getApplicationContext());
        // The flag is set before the event is posted, so a subscriber that reads PeerInfoProvider
        // while handling the event already sees true.
        peerInfoProvider.setPeerConnected(true);
        InnerCNNHelper.postMainThread(new PeerConnectionEvent(true));
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        super.onPeerDisconnected(peer);
        PeerInfoProvider peerInfoProvider =
        PeerInfoProvider.getPeerInfoProviderInstance(getApplicationContext());
        // Same order as on connect: the provider reads false before subscribers get the event.
        peerInfoProvider.setPeerConnected(false);
        InnerCNNHelper.postMainThread(new PeerConnectionEvent(false));
    }


    /**
     * Only the path is read; any payload is ignored. Each message goes to the watch's command
     * handler first; the paths listed below are the phone's.
     */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        final String message = messageEvent.getPath();
        // Every path reaches this handler, including the ones matched below, so one message can
        // trigger both the handler and a broadcast or event here.
        InnerMessageHandler.getInnerMessageQueueInstance(getApplicationContext()).handleMessage(messageEvent);

        Log.d("Dave","message come: " + messageEvent.getPath());
        if (message.equals(CommandAction.ACK_MESSAGE)) {
            // The intent's action is the message path itself, so receivers register for the path
            // string as their action.
            getApplicationContext().sendBroadcast(new Intent(message));
        }

        if (message.equals(QuickLauncherConfig.QL_MSG_ACK)) {
            // This event stops ConnectionActivity from resending its ack and makes it request the
            // first app list.
            InnerCNNHelper.postMainThread(new MicroAppAckEvent());
        }

        // QUICKLAUNCHER_FEATURE_QUERY is not matched here and gets no broadcast.
        if (message.equals(CommandAction.QUICKLAUNCHER_FEATURE_DISABLE) ||
                message.equals(CommandAction.QUICKLAUNCHER_FEATURE_ENABLE)) {
            getApplicationContext().sendBroadcast(new Intent(message));
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        super.onDataChanged(dataEvents);

        // Paths are compared exactly, and unmatched paths are ignored. The event type is not
        // checked, so a deleted item at a known path goes through the same handler.
        for (DataEvent event : dataEvents) {
            String path = event.getDataItem().getUri().getPath();
            Log.d(TAG, "onDateChange: " + path);
            if (path == null || path == "") {
                continue;
            }
            if (path.equals(QuickLauncherConfig.QL_DI_All_APPS)) {
                onDIAllApps(event);
            } else if (path.equals(QuickLauncherConfig.QL_DI_UPDATE_APP_ICONS)) {
                onDIUpdateIcons(event);
            } else if (path.equals(QuickLauncherConfig.QL_DI_FIRST_APPS)) {
                onFirstAppUpdate(event);
            } else if (path.equals(QuickLauncherConfig.QL_DI_ALL_ICONS)) {
                onFirstIconFinish(event);
            }

        }
    }

    /**
     * Hands the JSON under QL_KEY_APP_JSON to the manager, then posts SyncAppsFinishEvent, which
     * makes ConnectionActivity ask for all icons. The JSON is passed through as read, including
     * null when the key is absent.
     */
    private void onFirstAppUpdate(DataEvent event) {
        PhoneMicroAppManager manager = PhoneMicroAppManager.getInstance(getApplicationContext());
        DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
        String jsonStr = dataMapItem.getDataMap().getString(QuickLauncherConfig.QL_KEY_APP_JSON);

        manager.onFirstAppUpdate(jsonStr);
        InnerCNNHelper.postMainThread(new SyncAppsFinishEvent());

    }

    /**
     * Saves each icon under its key, then disconnects the client. An icon that fails with
     * IOException is logged and skipped. SyncIconFinishEvent is still posted after the loop, and
     * it lets ConnectionActivity finish.
     */
    private void onFirstIconFinish(DataEvent event) {
        //get google api
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API).build();
        //get data
        DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
        // Each key names both an Asset entry in this same DataMap and the file name the icon is
        // saved under.
        final String[] iconKeys = dataMapItem.getDataMap().getStringArray(QuickLauncherConfig.QL_KEY_ICON_KEY);

        for (String key : iconKeys) {
            Log.d(TAG, "save icon: " + key);
            Asset asset = dataMapItem.getDataMap().getAsset(key);
            try {
                Bitmap bitmap = crateBitmapFromAsset(googleApiClient,asset);
                saveBitmapToFile(bitmap,key);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        googleApiClient.disconnect();
        InnerCNNHelper.postMainThread(new SyncIconFinishEvent());

        PhoneMicroAppManager manager = PhoneMicroAppManager.getInstance(getApplicationContext());
        // Runs after SyncIconFinishEvent has been posted, so ConnectionActivity may already be
        // finishing when the manager broadcasts.
        manager.updateBroadCast();
    }

    /**
     * Unlike onFirstAppUpdate, this only forwards the JSON and posts no finish event, so it does
     * not advance ConnectionActivity.
     */
    private void onDIAllApps(DataEvent event) {
        //get app manager
        PhoneMicroAppManager manager = PhoneMicroAppManager.getInstance(getApplicationContext());
        //get data
        DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
        String jsonStr = dataMapItem.getDataMap().getString(QuickLauncherConfig.QL_KEY_APP_JSON);
        manager.onAppUpdate(jsonStr);

        Log.d(TAG, "onDIAllApps()");
    }

    private void onDIUpdateIcons(DataEvent event) {
        //get google api
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();

        //get data
        DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
        // Uses the same save loop as onFirstIconFinish, but notifies the manager with the key list
        // instead of posting an event.
        final String[] iconKeys = dataMapItem.getDataMap().getStringArray(QuickLauncherConfig.QL_KEY_ICON_KEY);

        for (String key : iconKeys) {
            Log.d(TAG, "save icon: " + key);
            Asset asset = dataMapItem.getDataMap().getAsset(key);
            try {
                Bitmap bitmap = crateBitmapFromAsset(googleApiClient, asset);
                saveBitmapToFile(bitmap,key);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        googleApiClient.disconnect();

        PhoneMicroAppManager manager = PhoneMicroAppManager.getInstance(getApplicationContext());

        // Called only after the loop has tried every key. The array still contains keys whose icon
        // was skipped or failed to save.
        manager.onIconUpdate(iconKeys);
    }

    /**
     * A null bitmap comes from a connect failure, a missing stream or undecodable data in
     * crateBitmapFromAsset; it is logged here and produces no file.
     */
    private void saveBitmapToFile(Bitmap bitmap, String keyName) throws IOException {
        if (bitmap == null || keyName == null) {
            Log.d(TAG, "Bitmap is null can't to save");
            return;
        }

        // Rejects keys containing a path separator, so the file is always created directly inside
        // the icon directory; a key like "a/b" is skipped.
        if (keyName.indexOf('/') >= 0 || keyName.indexOf(File.separatorChar) >= 0) {
            Log.d(TAG, "Icon key is not a plain file name: " + keyName);
            return;
        }

        String dirPath = PhoneMicroAppManager.getInstance(getApplicationContext()).getIconDir();
        Log.d(TAG,"icon path: " + dirPath + "/" + keyName);

        // For example, key "mail" becomes mail.png in the directory returned by getIconDir.
        File imgFile = new File(dirPath,keyName + ".png");
        // createNewFile returns false when the file already exists. The stream opened next
        // truncates it, so an existing icon is overwritten.
        imgFile.createNewFile();

        FileOutputStream fOut = null;

        try {
            fOut = new FileOutputStream(imgFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Writes the whole bitmap as PNG. The stream is flushed and closed only on this path, and
        // IOException goes up to the caller's loop.
        bitmap.compress(Bitmap.CompressFormat.PNG,100,fOut);
        fOut.flush();
        fOut.close();
    }

    /**
     * Returns null instead of throwing when the connection or the asset stream fails, so the
     * caller skips that icon. Only stream close raises IOException.
     */
    Bitmap crateBitmapFromAsset(GoogleApiClient googleApiClient, Asset asset) throws IOException {

        if (asset == null) {
            throw new IllegalArgumentException("asset is null");
        }

        // Blocks the calling thread for up to TIME_OUT seconds. It is called again for every
        // asset, with the same client.
        final ConnectionResult cnnResult =
                googleApiClient.blockingConnect(TIME_OUT, TimeUnit.SECONDS);

        if (!cnnResult.isSuccess()) {
            Log.d(TAG,"connect failed");
            return null;
        }

        // await() has no timeout and blocks until the asset's file descriptor result arrives.
        final DataApi.GetFdForAssetResult result =
                Wearable.DataApi.getFdForAsset(googleApiClient, asset).await();

        InputStream assetInputStream = result.getInputStream();

        if (assetInputStream == null) {
            Log.d(TAG, "load asset failed ");
            return null;
        }

        // decodeStream yields null for data that is not an image, which saveBitmapToFile then
        // skips.
        Bitmap bitmap = BitmapFactory.decodeStream(assetInputStream);
        assetInputStream.close();
        return bitmap;
    }
}
