/*
 * Stores whether the quick launcher is enabled in private SharedPreferences and serves it through
 * a weakly held instance that is recreated on demand. Changing the flag writes it and sends a
 * local STATE_ACTION broadcast, which lets the running service stop itself; enabling also starts
 * the service. QuickLauncherStateMessageCommand maps remote enable, disable and query messages
 * onto these calls.
 */
package com.sollelia.wear.quicklauncher.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.sollelia.wear.datalayer.quicklauncher.command.CommandAction;
import com.sollelia.wear.datalayer.quicklauncher.command.IMessageCommand;
import com.sollelia.wear.quicklauncher.QuickLauncherService;
import com.sollelia.wear.quicklauncher.services.SendMessageIntentService;
import com.google.android.gms.wearable.MessageEvent;

import java.lang.ref.WeakReference;

public class QuickLauncherConfigInfo {
	private static final String CONFIG_NAME = "QUICK_LAUNCHER_CONFG_INFO";
	private static final String CONFIG_ENABLE = "enable";
	private static WeakReference<QuickLauncherConfigInfo> sQuickLauncherConfigInfoWeak;
	public static final String STATE_ACTION = "com.sollelia.wear.quicklauncher.action.state";
	
	/**
	 * Synchronized so that concurrent callers share one instance while it stays reachable; once it
	 * is collected, the next call makes a new one.
	 */
	static public synchronized QuickLauncherConfigInfo getQuickLauncherConfigInfoInstance(Context context){
		QuickLauncherConfigInfo config = sQuickLauncherConfigInfoWeak != null ? sQuickLauncherConfigInfoWeak
				.get() : null;
		if (config == null) {
			config = new QuickLauncherConfigInfo(context);
			sQuickLauncherConfigInfoWeak = new WeakReference<QuickLauncherConfigInfo>(
					config);
		}
		return config;
	}
	private Context mContext;
	private QuickLauncherConfigInfo(Context context){
		mContext = context.getApplicationContext();
	}

	public boolean isQuickLauncherEnable(){
		SharedPreferences sp = getConfig();
		// A missing key means enabled.
		return sp.getBoolean(CONFIG_ENABLE, true);
	}

	void setQuickLauncherEnable(boolean enable){
		if(enable != isQuickLauncherEnable()){
			// commit writes synchronously before the broadcast, so a receiver that re-reads the
			// flag sees the new value.
			getConfig().edit().putBoolean(CONFIG_ENABLE, enable).commit();
			
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(STATE_ACTION));
			
		}
		// This runs even when the flag was already on, so an enable request also starts a stopped
		// service.
		if(enable){
			QuickLauncherService.startUp(mContext);
		}
	}
	
	private SharedPreferences getConfig(){
		return mContext.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
	}
	
	public static class QuickLauncherStateMessageCommand implements IMessageCommand{

		@Override
		public void handMessage(Context context, MessageEvent msgEvent) {
			String path = msgEvent.getPath() != null ? msgEvent.getPath() : "";
			
			QuickLauncherConfigInfo quickLauncherConfigInfo = QuickLauncherConfigInfo.getQuickLauncherConfigInfoInstance(context.getApplicationContext());
			// Only three exact paths act, and other paths under the feature prefix do nothing; a
			// query replies with the current state as an enable or disable message.
			if (path.equals(CommandAction.QUICKLAUNCHER_FEATURE_DISABLE)) {
				quickLauncherConfigInfo.setQuickLauncherEnable(false);
			}else if(path.equals(CommandAction.QUICKLAUNCHER_FEATURE_ENABLE)){
				quickLauncherConfigInfo.setQuickLauncherEnable(true);
			}else if(path.equals(CommandAction.QUICKLAUNCHER_FEATURE_QUERY)){
				if (quickLauncherConfigInfo.isQuickLauncherEnable()) {
					SendMessageIntentService.sendMessage(context, CommandAction.QUICKLAUNCHER_FEATURE_ENABLE);
				}else{
					SendMessageIntentService.sendMessage(context, CommandAction.QUICKLAUNCHER_FEATURE_DISABLE);
				}
			}
		}

		@Override
		public boolean isBelongTo(Context context, MessageEvent msgEvent) {
			String path = msgEvent.getPath() != null ? msgEvent.getPath() : "";
			return path.startsWith(CommandAction.QUICKLAUNCHER_FEATURE);
		}
		
	}
}
