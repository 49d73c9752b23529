/*
 * Builds IAppInfo wrappers for the micro apps that WatchMicroAppManager reports as shown, and
 * caches them in one static list.
 */
package com.sollelia.wear.quicklauncher.data;

import android.content.Context;

import com.sollelia.wear.datalayer.quicklauncher.MicroApp;
import com.sollelia.wear.datalayer.quicklauncher.MicroAppManager;
import com.sollelia.wear.quicklauncher.ui.IAppInfo;
import com.sollelia.wear.quicklauncher.utils.WatchMicroAppManager;

import java.util.LinkedList;
import java.util.List;

public class AppInfoDataProvider {
	
	private static List<IAppInfo> sAppInfos;
	private static MicroAppManager sMicroAppManager;
	
	public static List<IAppInfo> getAppInfoList(Context context){
		// A null or empty cache counts as missing, so an empty result is fetched again on every
		// call.
		if (sAppInfos == null || sAppInfos.size() <= 0) {
			return getAppInfoListNoCache(context);
		}
		return sAppInfos;
	}
	
	public static List<IAppInfo> getAppInfoListNoCache(Context context){
		
		WatchMicroAppManager watchMicroAppManager = WatchMicroAppManager.getInstance(context);
		List<MicroApp> infos = watchMicroAppManager.getShowMicapp();
		if (infos != null) {
			sAppInfos = new LinkedList<IAppInfo>();
			for (MicroApp app : infos) {
				sAppInfos.add(new AppInfoImpl(app));
			}
		} else {
			// The previous cache is left as it was when the manager returns null.
			return null;
		}
		return sAppInfos;
	}
	
}
