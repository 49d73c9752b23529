/*
 * Empty bus event posted after the all-icons data item is saved.
 */
package com.sollelia.wear.quicklauncher.innercnn;

public class SyncIconFinishEvent {
	public SyncIconFinishEvent(){

	}
}
