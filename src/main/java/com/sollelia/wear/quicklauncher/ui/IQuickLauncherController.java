/*
 * Lets callers expand or collapse the launcher, optionally animated, and query its state.
 */
package com.sollelia.wear.quicklauncher.ui;

public interface IQuickLauncherController {
	void expandLauncher(boolean animation);
	void collapseLauncher(boolean animation);
	boolean isLauncherExpanded();
}
