/*
 * Stores a single peer-connected flag in a private SharedPreferences file, reached through a
 * lazily created shared instance that keeps the first context it was given.
 */
package com.sollelia.wear.quicklauncher.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PeerInfoProvider {
    private static final String CONFIG_NAME = "PEER_INFO_CONFIG";
    private static final String PEER_INFO_CONN = "PEER_INFO_CONN";

    private static PeerInfoProvider sPeerInfoProvider;
    private Context mContext;

    /**
     * Creates the instance once with a check inside a lock; later calls ignore their context
     * argument.
     */
    public static PeerInfoProvider getPeerInfoProviderInstance(Context context) {
        if (sPeerInfoProvider == null) {
            synchronized (PeerInfoProvider.class) {
                if (sPeerInfoProvider == null) {
                    sPeerInfoProvider = new PeerInfoProvider(context);
                }
            }
        }
        return sPeerInfoProvider;
    }

    private PeerInfoProvider(Context context) {
        mContext = context;
    }

    public boolean isPeerConnected() {
        // Reads false until setPeerConnected has stored a value.
        return getConfig().getBoolean(PEER_INFO_CONN, false);
    }

    public void setPeerConnected(boolean connected) {
        // commit writes synchronously, so the calling thread blocks until the disk write finishes.
        getConfig().edit().putBoolean(PEER_INFO_CONN, connected).commit();
    }

    private SharedPreferences getConfig() {
        return mContext.getSharedPreferences(CONFIG_NAME,  Context.MODE_PRIVATE);
    }
}
