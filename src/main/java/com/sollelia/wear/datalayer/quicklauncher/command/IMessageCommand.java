/*
 * Contract for remote-message handlers: isBelongTo tests whether a MessageEvent is theirs, and
 * handMessage then acts on it.
 */
package com.sollelia.wear.datalayer.quicklauncher.command;

import android.content.Context;

import com.google.android.gms.wearable.MessageEvent;

/**
 * Handler interface for messages from remote
 */
public interface IMessageCommand {
	void handMessage(Context context, MessageEvent msgEvent);
	boolean isBelongTo(Context context, MessageEvent msgEvent);
}
