/*
 * Runs the quick launcher as a started service that cannot be bound. On creation it reads the
 * stored enable flag. If the flag is on, it builds a DragWindow that hosts the MainLauncher view,
 * keeps both for release, and listens for local state broadcasts and display changes. If a state
 * broadcast finds the feature disabled, the service stops, and onDestroy unregisters the listeners
 * and releases the resources. StartUpCommand lets a remote message start the service.
 */
package com.sollelia.wear.quicklauncher;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;

import com.sollelia.wear.datalayer.quicklauncher.command.CommandAction;
import com.sollelia.wear.datalayer.quicklauncher.command.IMessageCommand;
import com.sollelia.wear.quicklauncher.data.QuickLauncherConfigInfo;
import com.sollelia.wear.quicklauncher.ui.DragWindow;
import com.sollelia.wear.quicklauncher.ui.IReleaseable;
import com.sollelia.wear.quicklauncher.ui.MainLauncher;
import com.google.android.gms.wearable.MessageEvent;

import java.util.LinkedList;
import java.util.List;

public class QuickLauncherService extends Service {
	/**
	 * Everything that onDestroy must release, in creation order; null when the feature was
	 * disabled at creation.
	 */
	private List<IReleaseable> mResources;
	
	private DragWindow mDragWindow;
	private MainLauncher mMainLauncher;
	private DisplayManager mDisplayManager;
	
	/**
	 * Calling this while the service already runs does not rerun onCreate, so the UI is built once
	 * per service lifetime.
	 */
	public static void startUp(Context context){
		context.startService(new Intent(context, QuickLauncherService.class));
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		if (!(QuickLauncherConfigInfo.getQuickLauncherConfigInfoInstance(getApplicationContext()).isQuickLauncherEnable())) {
			// Clearing the receiver marks it as never registered, so onDestroy skips unregistering
			// it.
			mCommonReceiver = null;
			stopSelf();
		}else{
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mCommonReceiver, 
					new IntentFilter(QuickLauncherConfigInfo.STATE_ACTION));
			mResources = new LinkedList<IReleaseable>();
			
			mDragWindow = new DragWindow(getApplicationContext());
			mDragWindow.setUpDragWindow();
			mResources.add(mDragWindow);
			
			mMainLauncher = new MainLauncher(getApplicationContext());
			mMainLauncher.initUI();
			// initUI must have run first so that the main view and its layout params exist for the
			// drag window to host.
			mDragWindow.setHostedTarget(mMainLauncher.getMainView(), 
			mMainLauncher.getMainLayoutParams());
			mResources.add(mMainLauncher);
			
			mDisplayManager = (DisplayManager) getSystemService(
															Context.DISPLAY_SERVICE);
			// Callbacks are posted to the main looper, so screen-off handling runs on the UI
			// thread.
			mDisplayManager.registerDisplayListener(mDisplayListener, new Handler(
																Looper.getMainLooper()));
		}
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(mDisplayManager != null){
			mDisplayManager.unregisterDisplayListener(mDisplayListener);
		}
		
		// Null when onCreate took the disabled branch, in which case no UI was built.
		if(mResources != null){
			for(IReleaseable res : mResources){
				res.release();
			}
			mResources.clear();
			mResources = null;
		}
		if(mCommonReceiver != null){
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mCommonReceiver);
		}
		mCommonReceiver = null;
	}
	
	private DisplayManager.DisplayListener mDisplayListener = new DisplayManager.DisplayListener() {
	    @Override
	    public void onDisplayAdded(int displayId) { }

	    @Override
	    public void onDisplayRemoved(int displayId) { }

	    @Override
	    public void onDisplayChanged(int displayId) {
	        Display display = mDisplayManager.getDisplay(displayId);
	        // Only a display that still exists and has left STATE_ON counts as screen off; for
	        // example, STATE_OFF or STATE_DOZE tells the launcher false.
	        if (display == null || display.getState() == Display.STATE_ON) return;
	        if(mMainLauncher != null){
	        	mMainLauncher.onScreenStateChange(false);
	        }
	    }
	};
	
	private BroadcastReceiver mCommonReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-reads the stored flag on each state broadcast; enabling needs no action here
			// because the config starts the service itself.
			if (!(QuickLauncherConfigInfo.getQuickLauncherConfigInfoInstance(getApplicationContext()).isQuickLauncherEnable()))
				stopSelf();
		}
	};
	
	public static class StartUpCommand implements IMessageCommand{

		@Override
		public void handMessage(Context context, MessageEvent msgEvent) {
			QuickLauncherService.startUp(context);
		}

		@Override
		public boolean isBelongTo(Context context, MessageEvent msgEvent) {
			// A null path becomes empty, so the exact comparison simply fails.
			String path = msgEvent.getPath() != null ? msgEvent.getPath() : "";
			return path.equals(CommandAction.START_UP_QUICKLAUNCHER);
		}
		
	}
}
