/*
 * Describes one launchable activity (package, activity class, label, icon resource URI, visibility
 * flag and ordering index) and converts it to and from a flat JSONObject using the key constants
 * below. Equality uses only the activity name, so list lookups such as indexOf treat two entries
 * for the same activity as one app. Ordering sorts by index, then by display name.
 */
package com.sollelia.wear.datalayer.quicklauncher;

import android.net.Uri;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MicroApp implements Serializable, Comparable<MicroApp> {

    private String packageName;

    private String activityName;

    private Uri iconUri;

    private String dispalyName;

    private boolean isShow = true;

    /**
     * Sort key used first by compareTo; entries left at the default 0 fall back to display-name
     * order among themselves.
     */
    private int index = 0;

    /**
     * JSON keys written by toJSONObject and required by createFromJSONObject.
     */
    public static final String PACKAGE_NAME = "packageName";

    public static final String ACTIVITY_NAME = "activityName";

    public static final String DISPLAY_NAME = "displayName";

    public static final String ICON_NAME = "iconName";

    public static final String IS_SHOW = "isShow";

    public static final String INDEX = "index";

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String className) {
        this.activityName = className;
    }

    public String getDispalyName() {
        return dispalyName;
    }

    public void setDispalyName(String dispalyName) {
        this.dispalyName = dispalyName;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    public void setIndex(int id) {
        index = id;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        else if (o instanceof MicroApp) {
            MicroApp microApp = (MicroApp) o;
            // Package, label, icon, visibility and index are ignored here, so two entries for the
            // same activity with different indexes compare equal.
            return activityName.equals(microApp.activityName);
        }

        return false;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(PACKAGE_NAME, packageName);
        jsonObject.put(ACTIVITY_NAME, activityName);
        jsonObject.put(DISPLAY_NAME, dispalyName);
        // The icon URI must be set before calling, since it is dereferenced here.
        jsonObject.put(ICON_NAME, iconUri.toString());
        jsonObject.put(IS_SHOW, isShow);
        jsonObject.put(INDEX, index);
        return jsonObject;
    }

    /**
     * Inverse of toJSONObject. Every key is required, and a missing one makes the getter throw
     * JSONException.
     */
    public static MicroApp createFromJSONObject(JSONObject jsonObject)
            throws JSONException {
        MicroApp microApp = new MicroApp();
        microApp.setPackageName(jsonObject.getString(PACKAGE_NAME));
        microApp.setActivityName(jsonObject.getString(ACTIVITY_NAME));
        microApp.setDispalyName(jsonObject.getString(DISPLAY_NAME));
        microApp.setIconUri(Uri.parse(jsonObject.getString(ICON_NAME)));
        microApp.setShow(jsonObject.getBoolean(IS_SHOW));
        microApp.setIndex(jsonObject.getInt(INDEX));
        return microApp;
    }

    public Uri getIconUri() {
        return iconUri;
    }

    public int getIconId() {
        int iconId = -1;
        List<String> list = iconUri.getPathSegments();
        if (list.size() == 1) {
            iconId = Integer.parseInt(list.get(0));
        }
        return iconId;
    }

    public void setIconUri(Uri iconUri) {
        this.iconUri = iconUri;
    }

    /**
     * For example, with this index 3 and the other's 1 it returns 2, so this sorts after; with
     * equal indexes the labels decide.
     */
    public int compareTo(MicroApp another) {
        return another.getIndex() == index ? dispalyName
                .compareTo(another.getDispalyName()) : (index - another
                .getIndex());
    }
}
