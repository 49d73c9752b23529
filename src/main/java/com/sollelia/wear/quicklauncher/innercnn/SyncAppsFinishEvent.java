/*
 * Empty bus event posted after the first-apps JSON is handed over.
 */
package com.sollelia.wear.quicklauncher.innercnn;

public class SyncAppsFinishEvent {
	public SyncAppsFinishEvent(){

	}
}
