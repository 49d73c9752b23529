/*
 * Mutable holder of one app's display name, index, visibility and icon.
 */
package com.sollelia.wear.quicklauncher.data;

import android.graphics.Bitmap;

public class AppItem {

	public String appName;
	
	public int index;
	
	public boolean isShow;
	
	public Bitmap icon;
}
