/*
 * Contract for one launchable app entry: its name, its icon, how it starts, and ordering between
 * entries.
 */
package com.sollelia.wear.quicklauncher.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface IAppInfo extends Comparable<IAppInfo>{
	public void startApp(Context context);
	public String getAppName();
	public Drawable getAppIcon(Context context);
}
