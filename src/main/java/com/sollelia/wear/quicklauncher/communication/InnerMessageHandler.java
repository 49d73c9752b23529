/*
 * Routes incoming MessageEvents to IMessageCommand handlers held in a process-wide singleton. A
 * static table seeds three handlers keyed by command path, and these are copied into a concurrent
 * map that callers may extend or trim. handleMessage first looks for a handler registered under
 * the exact path and, failing that, asks each registered handler in turn whether it claims the
 * event.
 */
package com.sollelia.wear.quicklauncher.communication;

import android.content.Context;

import com.sollelia.wear.datalayer.quicklauncher.command.CommandAction;
import com.sollelia.wear.datalayer.quicklauncher.command.IMessageCommand;
import com.sollelia.wear.quicklauncher.QuickLauncherService;
import com.sollelia.wear.quicklauncher.data.QuickLauncherConfigInfo;
import com.sollelia.wear.quicklauncher.utils.Logger;
import com.google.android.gms.wearable.MessageEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InnerMessageHandler {
	
	private static InnerMessageHandler sInnerMessageHandler;
	private static HashMap<String, IMessageCommand> sPreCommand = new HashMap<String, IMessageCommand>();
	/**
	 * Context from the first getInnerMessageQueueInstance call; contexts passed by later callers
	 * are ignored.
	 */
	private Context mContext;
	static {
		sPreCommand.put(CommandAction.START_UP_QUICKLAUNCHER, new QuickLauncherService.StartUpCommand());
		sPreCommand.put(CommandAction.SYN_MESSAGE, new SYNMessageCommand());
		sPreCommand.put(CommandAction.QUICKLAUNCHER_FEATURE, new QuickLauncherConfigInfo.QuickLauncherStateMessageCommand());
	}

	private ConcurrentHashMap<String, IMessageCommand> mMsgCommandQueue;
	
	public static InnerMessageHandler getInnerMessageQueueInstance(Context context){
		if (sInnerMessageHandler == null) {
			synchronized (InnerMessageHandler.class) {
				// The second null check inside the lock keeps two racing threads from building two
				// instances.
				if (sInnerMessageHandler == null) {
					sInnerMessageHandler = new InnerMessageHandler(context);
				}
			}
		}
		return sInnerMessageHandler;
	}
	
	public void handleMessage(MessageEvent event){
		IMessageCommand cmd = getMessageCmd(event.getPath());
		// No exact key matched, for example a path of SYN_MESSAGE plus a suffix; the scan then
		// finds SYNMessageCommand through its prefix test. Map iteration order is unspecified, so
		// if several handlers claim a path, which one runs is not fixed.
		if (cmd == null) {
			Set<String> msgActions = mMsgCommandQueue.keySet();
			Iterator<String> actionItor = msgActions.iterator();
			while (actionItor.hasNext()) {
				String key = actionItor.next();
				IMessageCommand cmdTmp= mMsgCommandQueue.get(key);
				if (cmdTmp != null && cmdTmp.isBelongTo(mContext,event)) {
					cmdTmp.handMessage(mContext,event);
					Logger.logDebug("Find the message handler for :" + event.getPath());
					// Only the first handler that claims the event runs.
					break;
				}
				
			}
			
		}else{
			
			cmd.handMessage(mContext, event);
			Logger.logDebug("Find the message handler for :" + event.getPath());
		}
	}
	
	private InnerMessageHandler(Context context) {
		mContext = context;
		mMsgCommandQueue = new ConcurrentHashMap<String, IMessageCommand>();
		mMsgCommandQueue.putAll(sPreCommand);
	}

	/**
	 * A null name or command is ignored; an existing entry under the same name is replaced.
	 */
	public void addMessageCommand(String msgName, IMessageCommand command) {
		if (command != null && msgName != null) {
			if (mMsgCommandQueue.containsKey(msgName)) {
				mMsgCommandQueue.remove(msgName);
				mMsgCommandQueue.put(msgName, command);
			} else {
				mMsgCommandQueue.put(msgName, command);
			}
		}
	}
	
	public void removeMessageCommand(String msgName){
		if (mMsgCommandQueue.containsKey(msgName))
			mMsgCommandQueue.remove(msgName);
	}
	
	IMessageCommand getMessageCmd(String msgName){
		return mMsgCommandQueue.containsKey(msgName) ? mMsgCommandQueue
				.get(msgName) : null;
	}

}
