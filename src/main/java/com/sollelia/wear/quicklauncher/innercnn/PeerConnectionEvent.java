/*
 * Bus event carrying whether the peer just connected (true) or disconnected.
 */
package com.sollelia.wear.quicklauncher.innercnn;

public class PeerConnectionEvent{
	private boolean mStatus;
	public PeerConnectionEvent(boolean cnn){
		mStatus = cnn;
	}
	
	public boolean isPeerConnected(){
		return mStatus;
	} 
}
