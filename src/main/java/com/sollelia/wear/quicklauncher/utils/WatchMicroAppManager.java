/*
 * A process-wide singleton holding a Context. It merges the apps MicroAppManager finds on the
 * device with the saved config to produce the list that the watch shows.
 */
package com.sollelia.wear.quicklauncher.utils;

import android.content.Context;

import com.sollelia.wear.datalayer.quicklauncher.MicroApp;
import com.sollelia.wear.datalayer.quicklauncher.MicroAppManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Watch-side list of the launcher apps: the installed ones, with the show flag and order of the
 * saved config.
 */
public class WatchMicroAppManager {

    /**
     * The tests reset this field by reflection under this exact name.
     */
    static volatile WatchMicroAppManager watchMicroAppManager = null;

    Context mContext;

    public static WatchMicroAppManager getInstance(Context context) {
        // The lock is taken on every call, not only the first, and the first caller's context is
        // kept for all later ones.
        synchronized (WatchMicroAppManager.class) {
            if (watchMicroAppManager == null) {
                watchMicroAppManager = new WatchMicroAppManager(context);
            }
        }
        return watchMicroAppManager;
    }

    private WatchMicroAppManager(Context context) {
        mContext = context;
    }

    /**
     * The launcher apps installed now, each taking its show flag and index from the saved config
     * where it is there; hidden ones are left out, the rest sorted in MicroApp's order.
     */
    public List<MicroApp> getShowMicapp() {
        List<MicroApp> config = MicroAppManager.getMicroAppsFromConfig(mContext);
        List<MicroApp> showApps = new ArrayList<MicroApp>();
        for (MicroApp microApp : MicroAppManager.getAllMicroAppFromDevice(mContext)) {
            // indexOf matches by MicroApp's equals, so a config entry need not be the same object
            // as the device entry.
            int saved = config.indexOf(microApp);
            if (saved != -1) {
                microApp.setShow(config.get(saved).isShow());
                microApp.setIndex(config.get(saved).getIndex());
            }
            // An app missing from the config keeps the show flag and index it was built with from
            // the device.
            if (microApp.isShow()) {
                showApps.add(microApp);
            }
        }
        // compareTo orders by index and then by name, as MicroAppTest checks.
        Collections.sort(showApps);
        return showApps;
    }
}
