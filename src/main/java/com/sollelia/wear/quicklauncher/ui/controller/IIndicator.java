/*
 * IndicatorController asks which dot a pager position lights and how many dots to draw.
 */
package com.sollelia.wear.quicklauncher.ui.controller;

/**
 * Maps pager positions to indicator dots.
 */
public interface IIndicator {
	int getCurrentIndex(int position);
	int getCount();
}
