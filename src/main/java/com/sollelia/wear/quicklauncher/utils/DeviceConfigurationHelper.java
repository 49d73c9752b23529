/*
 * Returns the boolean resource quicklauncher_orientation_port as Android resolves it for the
 * current configuration, so its value can change with resource qualifiers.
 */
package com.sollelia.wear.quicklauncher.utils;

import android.content.Context;

import com.sollelia.wear.quicklauncher.R;

public class DeviceConfigurationHelper {
    private static final String TAG = "QuickLauncher**DeviceConfigurationHelper**";

    public static boolean getMode(Context context) {
        return context.getResources().getBoolean(R.bool.quicklauncher_orientation_port);
    }
}
