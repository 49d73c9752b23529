/*
 * Empty bus event posted when a QL_MSG_ACK message is received.
 */
package com.sollelia.wear.quicklauncher.innercnn;

public class MicroAppAckEvent {
	public MicroAppAckEvent() {
		
	}
}
