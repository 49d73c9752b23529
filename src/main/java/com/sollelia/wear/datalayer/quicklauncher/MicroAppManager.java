/*
 * Collects launcher activities from the package manager, keeps an instance list reconciled against
 * a fresh list, computes add and remove differences between two lists, and stores lists as JSON in
 * a private app file. Static helpers form the storage path: microAppsToJson wraps the entries in
 * an object under the "microapps" key and saveMicroAppsToConfig writes it, while
 * getMicroAppsFromConfig reads the file back and jsonToMicroApps rebuilds the entries. Every list
 * comparison goes through MicroApp.equals, so entries match by activity name alone.
 */
package com.sollelia.wear.datalayer.quicklauncher;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MicroAppManager {

    /**
     * Key of the array inside the stored JSON object.
     */
    private static final String MICROAPPS = "microapps";

    /**
     * File name in the app's private storage, shared by the read and write methods.
     */
    public static final String QUICKLAUNCHER_MICROAPPS = "quicklauncher_micro_apps";

    /**
     * Keys of the map returned by getSyncMicroApps.
     */
    public static final String REMOVE_APPS = "remove_apps";

    public static final String ADD_APPS = "add_apps";

    /**
     * Instance state; starts empty and is changed only by syncMicroApps.
     */
    private ArrayList<MicroApp> microAppArrayList = new ArrayList<MicroApp>();

    /**
     * Lists every activity that handles MAIN with category LAUNCHER, except those in the package
     * com.sollelia.wear.quicklauncher.
     */
    public static List<MicroApp> getAllMicroAppFromDevice(Context context) {
        List<MicroApp> allMicroApps = new ArrayList<MicroApp>();
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);

        List<ResolveInfo> activities = pm
                .queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        for (ResolveInfo info : activities) {
            // Skip the quick launcher itself
            if (!info.activityInfo.packageName
                    .equals("com.sollelia.wear.quicklauncher")) {
                MicroApp microApp = new MicroApp();
                microApp.setPackageName(info.activityInfo.packageName);
                microApp.setActivityName(info.activityInfo.name);
                microApp.setDispalyName(info.activityInfo
                        .loadLabel(pm).toString());
                Uri.Builder builder = new Uri.Builder();
                builder.scheme(ContentResolver.SCHEME_ANDROID_RESOURCE);
                builder.authority(info.activityInfo.packageName);
                builder.appendPath(Integer.toString(info.getIconResource()));
                Uri imageUri = builder.build();
                microApp.setIconUri(imageUri);
                allMicroApps.add(microApp);
            }
        }

        return allMicroApps;
    }

    /**
     * Makes the stored list match microAppList in membership while keeping surviving entries in
     * their order: new ones are appended and missing ones removed. For example, stored [A,B] with
     * input [B,C] becomes [B,C] and returns true. An input that holds the same unstored activity
     * twice appends it twice.
     */
    public boolean syncMicroApps(List<MicroApp> microAppList) {
        ArrayList<MicroApp> addMicroApp = new ArrayList<MicroApp>();

        for (MicroApp microApp : microAppList) {
            if (microAppArrayList.indexOf(microApp) == -1) {
                addMicroApp.add(microApp);
            }
        }

        for (MicroApp microApp : addMicroApp) {
            microAppArrayList.add(microApp);
        }

        // Removals are collected first because removing from microAppArrayList while iterating it
        // would throw ConcurrentModificationException.
        ArrayList<MicroApp> rmMicroApp = new ArrayList<MicroApp>();
        for (MicroApp microApp : microAppArrayList) {
            if (microAppList.indexOf(microApp) == -1) {
                rmMicroApp.add(microApp);
            }
        }

        for (MicroApp microApp : rmMicroApp) {
            microAppArrayList.remove(microApp);
        }

        return addMicroApp.size() != 0 || rmMicroApp.size() != 0;
    }

    /**
     * Returns the entries of targetApps absent from srcApps under ADD_APPS and the entries of
     * srcApps absent from targetApps under REMOVE_APPS, without changing either input. Both keys
     * are always present, possibly with empty lists.
     */
    public static HashMap<String, List<MicroApp>> getSyncMicroApps(
            List<MicroApp> srcApps, List<MicroApp> targetApps) {
        HashMap<String, List<MicroApp>> updateApps = new HashMap<String, List<MicroApp>>();
        ArrayList<MicroApp> addMicroApp = new ArrayList<MicroApp>();

        for (MicroApp microApp : targetApps) {
            if (srcApps.indexOf(microApp) == -1) {
                addMicroApp.add(microApp);
            }
        }

        ArrayList<MicroApp> rmMicroApp = new ArrayList<MicroApp>();
        for (MicroApp microApp : srcApps) {
            if (targetApps.indexOf(microApp) == -1) {
                rmMicroApp.add(microApp);
            }
        }

        updateApps.put(ADD_APPS, addMicroApp);
        updateApps.put(REMOVE_APPS, rmMicroApp);

        return updateApps;
    }

    public static List<MicroApp> getMicroAppsFromConfig(Context context) {
        List<MicroApp> microAppList = new ArrayList<MicroApp>();
        // Reads the file in one call with a buffer sized from available(). A missing file is
        // logged and yields an empty list.
        try (FileInputStream in = context.openFileInput(QUICKLAUNCHER_MICROAPPS)) {
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            String res = EncodingUtils.getString(buffer, "UTF-8");
            // Parse errors are caught inside jsonToMicroApps, so malformed content also yields
            // whatever entries were read.
            microAppList = jsonToMicroApps(res);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return microAppList;
    }

    /**
     * MODE_PRIVATE replaces any earlier file content. Any exception is logged and swallowed, so
     * callers get no failure signal.
     */
    public static void saveMicroAppsToConfig(Context context,
                                             List<MicroApp> microApps) {
        try {
            FileOutputStream fos = context.openFileOutput(
                    QUICKLAUNCHER_MICROAPPS, Context.MODE_PRIVATE);
            fos.write(microAppsToJson(microApps).getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getSize() {
        return microAppArrayList.size();
    }

    /**
     * An entry whose toJSONObject throws JSONException is left out, so the array can be shorter
     * than the input. The output looks like {"microapps":[{...},...]}.
     */
    public static String microAppsToJson(List<MicroApp> microAppArrayList) {
        JSONObject jsonMicroAppsObject = new JSONObject();
        JSONArray jsonMicroApps = new JSONArray();
        for (MicroApp microApp : microAppArrayList) {
            try {
                jsonMicroApps.put(microApp.toJSONObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            jsonMicroAppsObject.put(MICROAPPS, jsonMicroApps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonMicroAppsObject.toString();
    }

    /**
     * A null string or an absent or null "microapps" key gives an empty list. A JSONException
     * stops parsing, but the entries added before it stay in the returned list.
     */
    public static List<MicroApp> jsonToMicroApps(String json) {
        List<MicroApp> microAppList = new ArrayList<MicroApp>();
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (!jsonObject.isNull(MICROAPPS)) {
                    // The array value is taken as its JSON text and parsed again into a JSONArray.
                    String microapps = jsonObject.getString(MICROAPPS);
                    JSONArray jsonArray = new JSONArray(microapps);
                    int arrayLength = jsonArray.length();
                    for (int i = 0; i < arrayLength; ++i) {
                        jsonObject = jsonArray.getJSONObject(i);
                        MicroApp microApp = MicroApp
                                .createFromJSONObject(jsonObject);
                        microAppList.add(microApp);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return microAppList;
    }
}
