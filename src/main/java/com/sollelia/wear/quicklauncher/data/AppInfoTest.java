/*
 * Fixed IAppInfo with a constant name and the app's launcher icon; startApp does nothing, and the
 * class is visible only within this package.
 */
package com.sollelia.wear.quicklauncher.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.sollelia.wear.quicklauncher.R;
import com.sollelia.wear.quicklauncher.ui.IAppInfo;

class AppInfoTest implements IAppInfo {

	@Override
	public String getAppName() {
		return "ZEN watch";
	}

	@Override
	public Drawable getAppIcon(Context context) {
		return context.getResources().getDrawable(R.drawable.ic_launcher);
	}

	@Override
	public void startApp(Context context) {
	}

	@Override
	public int compareTo(IAppInfo another) {
		return this.getAppName().compareTo(another.getAppName());
	}
	

}
