/*
 * Adapts a MicroApp to IAppInfo: it exposes the display name, a resized icon cached through a weak
 * reference, launch through an explicit launcher intent, and ordering by name.
 */
package com.sollelia.wear.quicklauncher.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.sollelia.wear.datalayer.quicklauncher.MicroApp;
import com.sollelia.wear.datalayer.quicklauncher.Utils;
import com.sollelia.wear.quicklauncher.ui.IAppInfo;

import java.lang.ref.WeakReference;

public class AppInfoImpl implements IAppInfo {

	private WeakReference<Drawable> mIconDrawable;
	private MicroApp mMicroApp;
	
	public AppInfoImpl(MicroApp microApp) {
		mMicroApp = microApp;
	}

	@Override
	public String getAppName() {
		return mMicroApp.getDispalyName();
	}

	@Override
	public Drawable getAppIcon(Context context) {
		// The icon is held only weakly, so after garbage collection it is loaded and resized
		// again.
		Drawable icon = mIconDrawable == null ? null : mIconDrawable.get();
		if(icon == null){
			icon = Utils.getDrawableFromMicroApp(context, mMicroApp);
			if (icon != null) {
				icon = Utils.makeSureAndroidICONSize(context.getResources(),
						icon);
			}
			mIconDrawable = new WeakReference<Drawable>(icon);
		}
		return icon;
	}

	@Override
	public void startApp(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(mMicroApp.getPackageName(), mMicroApp.getActivityName()));
		// NEW_TASK lets a non-Activity context start the activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public int compareTo(IAppInfo another) {
		// Orders by case-sensitive String comparison of display names.
		return this.getAppName().compareTo(another.getAppName());
	}

}
