/*
 * Single-method contract for objects that give up what they hold on demand.
 */
package com.sollelia.wear.quicklauncher.ui;

public interface IReleaseable {
	void release();
}
