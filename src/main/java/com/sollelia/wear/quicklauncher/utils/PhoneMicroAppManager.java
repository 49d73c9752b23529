/*
 * Keeps the phone's ordered list of micro apps in step with the stored config and with the Wear
 * data layer. The list is loaded from config at construction and merged with app lists that arrive
 * as JSON. The UI reorders or toggles entries, and the list is then persisted and published as a
 * data item. Icons are PNG files in the cache directory, named after each app's activity, and apps
 * without one are published in an icon request. Changes to the list run under the instance
 * monitor, and local broadcasts tell the UI to refresh.
 */
package com.sollelia.wear.quicklauncher.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.sollelia.wear.datalayer.quicklauncher.MicroApp;
import com.sollelia.wear.datalayer.quicklauncher.MicroAppManager;
import com.sollelia.wear.datalayer.quicklauncher.QuickLauncherConfig;
import com.sollelia.wear.datalayer.quicklauncher.SendMessageService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PhoneMicroAppManager {

    public static final String TAG = PhoneMicroAppManager.class.getName();
    /**
     * Extra key for the icon-name array in QL_ACTION_UPDATE_ICONS broadcasts.
     */
    public static final String ICONS_NAMES = "icon_names";

    /**
     * Set by getInstance and cleared by reset; getInstance reads and writes it only while holding
     * the class lock.
     */
    static volatile PhoneMicroAppManager phoneMicroAppManager = null;

    Context mContext;

    /**
     * The working list, sorted after every load and merge; each change made in this class runs
     * while holding this instance's monitor.
     */
    private ArrayList<MicroApp> microAppArrayList = new ArrayList<>();

    /**
     * Always takes the class lock, so concurrent first calls create exactly one instance, and that
     * instance loads the stored list in its constructor. The first context is kept for the
     * manager's lifetime.
     */
    public static PhoneMicroAppManager getInstance(Context context) {
        synchronized (PhoneMicroAppManager.class) {
            if (phoneMicroAppManager == null) {
                phoneMicroAppManager = new PhoneMicroAppManager(context);
            }
        }
        return phoneMicroAppManager;
    }

    /**
     * Clears only the shared reference; this object stays usable, and the next getInstance builds
     * and reloads a new manager.
     */
    public void reset() {
        phoneMicroAppManager = null;
    }

    private PhoneMicroAppManager(Context context) {
        mContext = context;
        load();
    }

    /**
     * Asks for the full app list by starting SendMessageService with the get-all-apps action;
     * nothing comes back through this method.
     */
    public void syncMicroApp() {
        Intent intent = new Intent(mContext, SendMessageService.class);
        intent.putExtra(SendMessageService.KEY_ACTION, QuickLauncherConfig.QL_MSG_GET_ALL_APPS);
        mContext.startService(intent);
    }

    public void load() {
        synchronized (this) {
            // Clearing first means a reload replaces the entries rather than duplicating them.
            microAppArrayList.clear();
            List<MicroApp> tmp = MicroAppManager.getMicroAppsFromConfig(mContext);
            Collections.sort(tmp);
            for (MicroApp microApp : tmp) {
                microAppArrayList.add(microApp);
            }
        }
    }

    /**
     * Persists under the lock, then sends the config, which takes the lock again.
     */
    public void save() {
        synchronized (this) {
            MicroAppManager.saveMicroAppsToConfig(mContext, microAppArrayList);
        }
        sendConfig();
    }

    /**
     * Merges an incoming JSON app list into the current one. getSyncMicroApps splits the
     * difference into apps to add and apps to remove. Additions not already present are appended
     * with an index equal to the incoming list's size; with 5 incoming apps, for example, each new
     * app gets index 5. Removals are then applied and the list is re-sorted. The method ends by
     * requesting missing icons and broadcasting, without persisting.
     */
    public synchronized void onAppUpdate(String configApps) {
        List<MicroApp> newServiceApps = MicroAppManager.jsonToMicroApps(configApps);

        HashMap<String, List<MicroApp>> addRmApps = MicroAppManager.getSyncMicroApps(microAppArrayList, newServiceApps);

        List<MicroApp> waitAddApps = addRmApps.get(MicroAppManager.ADD_APPS);
        List<MicroApp> waitRmApps = addRmApps.get(MicroAppManager.REMOVE_APPS);

        // Java monitors are reentrant, so re-entering the lock this synchronized method already
        // holds does not block.
        synchronized (this) {
            for (MicroApp microApp : waitAddApps) {
                // indexOf uses MicroApp.equals, so an app that is already present is not added
                // twice.
                if (microAppArrayList.indexOf(microApp) == -1) {
                    microApp.setIndex(newServiceApps.size());
                    microAppArrayList.add(microApp);
                }
            }
            for (MicroApp microApp : waitRmApps) {
                if (microAppArrayList.indexOf(microApp) != -1) {
                    microAppArrayList.remove(microApp);
                }
            }
            Collections.sort(microAppArrayList);
        }
        // Runs after the merge, so newly added apps that have no cached PNG are included in the
        // icon request.
        getIcons();
        updateBroadCast();
        Log.d(TAG, "sending Local Broadcast Message. add app size = " + waitAddApps.size() + ", rm app size = " + waitRmApps.size());
    }

    public void updateBroadCast() {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(QuickLauncherConfig.QL_ACTION_UPDATE_APPS));
    }

    /**
     * Initialize when first sync microapps from server, without updateBroadcast()
     */
    public synchronized void onFirstAppUpdate(String configApps) {
        // Does the same merge as onAppUpdate, but finishes by persisting and publishing the config
        // through save instead of requesting icons.
        List<MicroApp> newServiceApps = MicroAppManager.jsonToMicroApps(configApps);

        HashMap<String, List<MicroApp>> addRmApps = MicroAppManager.getSyncMicroApps(microAppArrayList, newServiceApps);

        List<MicroApp> waitAddApps = addRmApps.get(MicroAppManager.ADD_APPS);
        List<MicroApp> waitRmApps = addRmApps.get(MicroAppManager.REMOVE_APPS);

        synchronized (this) {
            for (MicroApp microApp : waitAddApps) {
                if (microAppArrayList.indexOf(microApp) == -1) {
                    microApp.setIndex(newServiceApps.size());
                    microAppArrayList.add(microApp);
                }
            }
            for (MicroApp microApp : waitRmApps) {
                if (microAppArrayList.indexOf(microApp) != -1) {
                    microAppArrayList.remove(microApp);
                }
            }
            Collections.sort(microAppArrayList);
        }
        // Runs while this method still holds the monitor, so both save's lock and sendConfig's
        // lock re-enter without blocking.
        save();
    }

    /**
     * Passes the names of newly received icons to local listeners under the ICONS_NAMES extra.
     */
    public void onIconUpdate(String[] iconsName) {
        Intent intent = new Intent(QuickLauncherConfig.QL_ACTION_UPDATE_ICONS);
        intent.putExtra(ICONS_NAMES, iconsName);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Publishes a data item on the icon-request path holding the apps as JSON. The QL_KEY_RANDOM
     * timestamp makes each request's contents differ, so the data layer treats a repeated request
     * as a change.
     */
    public void getUpdateIcons(List<MicroApp> microApps) {
        PutDataMapRequest dataMap = PutDataMapRequest.create(QuickLauncherConfig.QL_DI_GET_UPDATE_APP_ICONS);
        String appsConfig = MicroAppManager.microAppsToJson(microApps);
        DataMap config = dataMap.getDataMap();
        config.putLong(QuickLauncherConfig.QL_KEY_RANDOM, System.currentTimeMillis());
        config.putString(QuickLauncherConfig.QL_KEY_APP_JSON, appsConfig);
        sendDataItem(dataMap);
        Log.d(TAG, "sending Data Item ," + appsConfig);
    }

    /**
     * Gathers every app with no cached icon file and requests them; an empty list is still sent.
     */
    public synchronized void getIcons() {
        List<MicroApp> tmp = new ArrayList<>();
        for(MicroApp microApp : microAppArrayList) {
            if(!iconExists(microApp)) {
                tmp.add(microApp);
            }
        }
        Log.d(TAG, "getIcons, icon size = " + tmp.size());
        getUpdateIcons(tmp);
    }

    /**
     * Builds and connects a new GoogleApiClient for each send; connect() returns before the
     * connection is made. The result callback disconnects the client whether the put succeeded or
     * not, so each send opens and releases its own connection.
     */
    private void sendDataItem(PutDataMapRequest dataMap) {
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(mContext).addApi(Wearable.API).build();
        googleApiClient.connect();
        PutDataRequest request = dataMap.asPutDataRequest();
        PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi
                .putDataItem(googleApiClient, request);
        pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void onResult(DataApi.DataItemResult dataItemResult) {
                if (dataItemResult.getStatus().isSuccess()) {
                    Log.d(TAG, "sendDataItem successful ");
                } else {
                    Log.d(TAG, " sendDataItem failed:" + dataItemResult.getStatus());
                }
                if (googleApiClient.isConnected()) {
                    googleApiClient.disconnect();
                }
            }
        });
    }

    /**
     * Synchronized, so the JSON snapshot is taken while no other method of this class is changing
     * the list; it uses the config-list path and the same timestamp key as icon requests.
     */
    public synchronized void sendConfig() {
        PutDataMapRequest dataMap = PutDataMapRequest.create(QuickLauncherConfig.QL_DI_UPDATE_CONFIG_LIST);
        String appsConfig = MicroAppManager.microAppsToJson(microAppArrayList);
        DataMap config = dataMap.getDataMap();
        config.putLong(QuickLauncherConfig.QL_KEY_RANDOM, System.currentTimeMillis());
        config.putString(QuickLauncherConfig.QL_KEY_APP_JSON, appsConfig);
        sendDataItem(dataMap);
    }

    /**
     * Creates the icons folder under the app cache directory if it is missing, and returns the
     * path either way.
     */
    public String getIconDir() {
        String dirPath = mContext.getCacheDir().getAbsolutePath()+"/icons";
        File dir = new File(dirPath);
        if(!dir.exists()) {
            dir.mkdir();
        }
        return dirPath;
    }

    /**
     * Returns null when the activity-named PNG is missing; BitmapFactory.decodeFile also returns
     * null for a file it cannot decode.
     */
    public Bitmap getIconByMicroApp(MicroApp microApp) {
        String iconPath = getIconDir()+"/"+microApp.getActivityName()+".png";
        File iconFile = new File(iconPath);
        if(!iconFile.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(iconPath);
    }

    /**
     * The file name depends only on the activity name, so apps that share an activity name share
     * one icon file.
     */
    public boolean iconExists(MicroApp microApp) {
        String iconPath = getIconDir()+"/"+microApp.getActivityName()+".png";
        File iconFile = new File(iconPath);
        return iconFile.exists();//if true,exists
    }

    /**
     * Sets the flag on the list's own element, found by equals, rather than on the object passed
     * in; an app not in the list is ignored.
     */
    public void adjustMicroAppShowStatus(MicroApp microApp, boolean isShow) {
        synchronized (this) {
            int index = microAppArrayList.indexOf(microApp);
            if(index != -1) {
                microAppArrayList.get(index).setShow(isShow);
            }
        }
    }

    /**
     * Moves or inserts an app at position to, clamped to 0..size, then renumbers every index to
     * match its position. Example: for [A,B,C], moving A to 5 clamps to 3; after A is removed the
     * size is 2, so A goes in at 2, giving [B,C,A] with indices 0,1,2. No sort follows, so this
     * order stands.
     */
    public void adjustMicroAppIndex(MicroApp microApp, int to) {
        synchronized (this) {
            int oldIndex = microAppArrayList.indexOf(microApp);
            if(to < 0) {
                to = 0;
            }
            if(to > microAppArrayList.size()) {
                to = microAppArrayList.size();
            }
            if (oldIndex == -1) {
                microAppArrayList.add(to, microApp);
            } else {
                microAppArrayList.remove(microApp);
                // the list shrank by one, so clamp again
                microAppArrayList.add(Math.min(to, microAppArrayList.size()), microApp);
            }
            // Renumbering makes each element's stored index equal to its position in the list.
            int i = 0;
            for(MicroApp item : microAppArrayList) {
                item.setIndex(i);
                i++;
            }
        }
    }

    /**
     * Returns the internal list itself rather than a copy, so it reflects later changes.
     */
    public List<MicroApp> getAllMicroList() {
        return microAppArrayList;
    }
}
