/*
 * Converts a MicroApp into an AppItem. It copies the display name, index and show flag and loads
 * the icon through PhoneMicroAppManager for the given context. The member named like the class has
 * a return type, so it is an ordinary method.
 */
package com.sollelia.wear.quicklauncher.data;

import android.content.Context;

import com.sollelia.wear.datalayer.quicklauncher.MicroApp;
import com.sollelia.wear.quicklauncher.utils.PhoneMicroAppManager;

public class AppItemAdapter {

	public AppItem AppItemAdapter(Context context, MicroApp microApp) {
		AppItem item = new AppItem();
		item.appName = microApp.getDispalyName();
		item.index = microApp.getIndex();
		item.isShow = microApp.isShow();
		item.icon = PhoneMicroAppManager.getInstance(context).getIconByMicroApp(microApp);
		return item;
	}
}
