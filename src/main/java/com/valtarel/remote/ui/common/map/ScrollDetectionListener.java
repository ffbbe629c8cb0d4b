/*
 * Callbacks that ScrollDetectionOverlay fires when the map is touched and when the map centre
 * stops changing.
 */
package com.valtarel.remote.ui.common.map;

public interface ScrollDetectionListener {

	public void onScrollingStarted();
	public void onScrollingFinished();
}
