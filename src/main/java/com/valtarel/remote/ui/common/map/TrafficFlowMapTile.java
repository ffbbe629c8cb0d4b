/*
 * Holds one map tile's traffic flow image, which is loaded for the tile's bounding box and
 * refreshed once it ages out. The constructor fixes the query box. getBitmap returns whatever
 * image is cached and starts a load when there is none or it is older than MAX_VALID_TIME. The
 * load's callback stores the image and redraws the map so a later draw picks it up. removeBitmap
 * frees the image or cancels a running load.
 */
package com.valtarel.remote.ui.common.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.serveraccess.cdp.GetTrafficFlowTask;
import com.valtarel.remote.utils.Utils;

public class TrafficFlowMapTile {
	/**
	 * Gültigkeitsdauer einer geladenen TrafficFlow-Bitmap
	 */
	public static final long MAX_VALID_TIME = 180000; // 3 min

	private Point index = null;

	private Bitmap bitmap = null;

	private String params = null;

	private GetTrafficFlowTask task = null;

	private MyBmwRemoteApp application = null;

	private GeoPoint topLeft = null;

	/**
	 * Time of the last successful load in milliseconds, 0 until the first load.
	 */
	private long timeStamp = 0;

	private final MapView mapView;

	/**
	 * Bestimmt die BBOX-Parameter, mit denen die Bitmap dieser MapTile vom Server geladen wird
	 * @param app
	 * @param mv MapView
	 * @param index
	 * @param topLeft Top linke Position
	 * @param bottomRight Bottom rechte Position
	 */
	public TrafficFlowMapTile(MyBmwRemoteApp app, MapView mv, Point index, GeoPoint topLeft,
			GeoPoint bottomRight) {
		this.index = index;
		this.application = app;
		this.mapView = mv;

		double topLeftLat = (double) topLeft.getLatitudeE6() / 1e6;
		double topLeftLon = (double) topLeft.getLongitudeE6() / 1e6;

		double bottomRightLat = (double) bottomRight.getLatitudeE6() / 1e6;
		double bottomRightLon = (double) bottomRight.getLongitudeE6() / 1e6;

		this.topLeft = new GeoPoint(topLeft.getLatitudeE6(), topLeft.getLongitudeE6());

		// Box order is west lon, south lat, east lon, north lat when topLeft is the north-west
		// corner. Corners (48.2, 11.5) and (48.1, 11.7) give
		// "&BBOX=11.500000,48.100000,11.700000,48.200000". The null locale keeps a dot separator.
		params = String.format((java.util.Locale) null, "&BBOX=%.6f,%.6f,%.6f,%.6f", topLeftLon, bottomRightLat,
				bottomRightLon, topLeftLat);
	}

	public Bitmap getBitmap() {
		// Example: for an image loaded at time t, at t+200000 ms its age exceeds 180000. The image
		// is recycled and null is returned while a new load runs, so callers must handle null.
		if (bitmap == null || System.currentTimeMillis() - timeStamp > MAX_VALID_TIME) {
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}

			// Only one load runs at a time. A running task is left alone, and a finished or
			// never-started one is replaced.
			if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
				task = new GetTrafficFlowTask(application, params) {
					@Override
					protected void onSuccess(Bitmap result) {
						super.onSuccess(result);

						bitmap = result;
						timeStamp = System.currentTimeMillis();

						// MapView invalidieren, um Bitmap direkt zu zeichnen.
						mapView.invalidate();
					}

					@Override
					protected void onCancelled() {
						super.onCancelled();

						// Frees an image that is still held when the load is cancelled.
						if (bitmap != null) {
							bitmap.recycle();
							bitmap = null;
						}
					}
				};
				task.execute();
			}
		}

		return bitmap;
	}

	public Point getIndex() {
		return index;
	}

	public void setIndex(Point index) {
		this.index = index;
	}

	public String getIndexAsStr() {
		// Index (3,5) yields "3#5", and a null index yields null.
		return index != null ? new StringBuilder(String.valueOf(index.x)).append("#").append(index.y)
				.toString() : null;
	}

	public GeoPoint getTopLeft() {
		return topLeft;
	}

	public void setTopLeft(GeoPoint topLeft) {
		this.topLeft = topLeft;
	}

	/**
	 * Bitmap aus dieser Tile-Instanz entfernen # Speicher frei machen
	 */
	public void removeBitmap() {
		// If an image is held it is recycled. Otherwise a running load is cancelled with
		// interruption allowed.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;

		} else if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}

	}

	private String getTag() {
		return Utils.getTag(this);
	}
}
