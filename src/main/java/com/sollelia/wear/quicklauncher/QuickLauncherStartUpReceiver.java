/*
 * Starts QuickLauncherService only when the stored enable flag is on; which broadcasts reach this
 * receiver is set outside this code.
 */
package com.sollelia.wear.quicklauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sollelia.wear.quicklauncher.data.QuickLauncherConfigInfo;

public class QuickLauncherStartUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	if (QuickLauncherConfigInfo.getQuickLauncherConfigInfoInstance(context).isQuickLauncherEnable()) {
               QuickLauncherService.startUp(context);
    	}
    }
}
