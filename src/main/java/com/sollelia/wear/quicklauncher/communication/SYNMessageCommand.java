/*
 * Answers a SYN message by sending back an ACK message that carries the same trailing payload.
 */
package com.sollelia.wear.quicklauncher.communication;

import android.content.Context;

import com.sollelia.wear.datalayer.quicklauncher.command.CommandAction;
import com.sollelia.wear.datalayer.quicklauncher.command.IMessageCommand;
import com.sollelia.wear.quicklauncher.services.SendMessageIntentService;
import com.google.android.gms.wearable.MessageEvent;

public class SYNMessageCommand implements IMessageCommand{

	@Override
	public void handMessage(Context context, MessageEvent msgEvent) {
		String path = msgEvent.getPath();
		if (path.startsWith(CommandAction.SYN_MESSAGE)) {
			StringBuilder ackSb = new StringBuilder(CommandAction.ACK_MESSAGE);
			// Whatever follows the SYN prefix is echoed: a path of SYN_MESSAGE + "7" sends
			// ACK_MESSAGE + "7", while the bare prefix sends ACK_MESSAGE alone.
			if (path.length()>CommandAction.SYN_MESSAGE.length()) {
				String payload = path.substring(CommandAction.SYN_MESSAGE.length(), path.length());
				ackSb.append(payload);
			}
			SendMessageIntentService.sendMessage(context, ackSb.toString());
		}
	}

	@Override
	public boolean isBelongTo(Context context, MessageEvent msgEvent) {
		String path = msgEvent.getPath() != null ? msgEvent.getPath() : "";
		return path.startsWith(CommandAction.SYN_MESSAGE);
	}

}
