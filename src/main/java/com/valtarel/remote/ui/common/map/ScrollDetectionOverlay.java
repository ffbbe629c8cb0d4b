/*
 * Detects the end of map scrolling by comparing the map centre across draw passes. Each touch
 * event reports that scrolling started, and lifting the finger arms the check. Each later
 * non-shadow draw compares the centre with the previous one. Once two draws see the same centre,
 * it clears the flag and reports that scrolling finished.
 */
package com.valtarel.remote.ui.common.map;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Overlay;
import com.valtarel.remote.utils.Utils;

public class ScrollDetectionOverlay extends Overlay {

	/**
	 * Static, so the last seen centre is shared by every instance. It starts at (0,0).
	 */
	private static GeoPoint lastLatLon = new GeoPoint(0, 0);
	/**
	 * Starts true, so the first draws already check whether the centre is at rest.
	 */
	protected boolean isMapMoving = true; // map wird gerade verschoben?
	private ScrollDetectionListener listener = null;

	public void setListener(ScrollDetectionListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		// Fires on every touch event, including moves and lifts, not only the first touch.
		if (listener != null) {
			listener.onScrollingStarted();
		}
		// Action 1 is MotionEvent.ACTION_UP. After the lift the map may still glide, so drawing
		// keeps checking the centre.
		if (e.getAction() == 1) {
			isMapMoving = true;
		}
		return super.onTouchEvent(e, mapView);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The base is always drawn with shadow false, while the centre check below runs only on
		// calls with shadow false.
		super.draw(canvas, mapView, false);
		if (!shadow) {
			if (isMapMoving) {
				GeoPoint currLatLon = mapView.getMapCenter();
				// Example: a centre of E6 (52520000, 13405000) in two successive draws ends
				// scrolling. Any change only stores the new centre and waits for another draw.
				if (currLatLon.equals(lastLatLon)) {
					// Kartenmitte seit dem letzten Zeichnen unverändert: Scrollen ist beendet
					isMapMoving = false;
					if (listener != null) {
						listener.onScrollingFinished();
					}
				} else
					lastLatLon = currLatLon;
			}
		}
	}

	public void setMapMoving(boolean isMapMoving) {
		this.isMapMoving = isMapMoving;
	}

	protected String getTag() {
		return Utils.getTag(this);
	}
}
