/*
 * Builds the bounding-box query string and traffic events URL for one map tile given by its
 * corners. Corner coordinates arrive in micro-degrees and are turned into decimal degrees. The URL
 * is the configured "TrafficURL" service address plus the fixed "?mod=evt" query and the box. The
 * tile also keeps a grid index and a corner point that callers can read and replace.
 */
package com.valtarel.remote.ui.common.map;

import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.TrafficEventPlacemark;
import com.valtarel.remote.serveraccess.cdp.GetTrafficFlowTask;
import com.valtarel.remote.utils.Utils;

import java.io.IOException;
import java.net.URL;
import java.util.List;

public class TrafficEventsMapTile {

	/**
	 * Grid position of this tile, supplied by the caller.
	 */
	private Point index = null;

	private final List<TrafficEventPlacemark> events = null;

	private String params = null;

	private final GetTrafficFlowTask task = null;

	private MyBmwRemoteApp application = null;

	private GeoPoint topLeft = null;

	private final MapView mapView;

	private URL trafficUrl;

	/**
	 * Bestimmt die BBOX-Parameter und die Traffic-URL für die gegebenen Positionen
	 * @param app
	 * @param mv MapView
	 * @param index
	 * @param topLeft Top linke Position
	 * @param bottomRight Bottom rechte Position
	 */
	public TrafficEventsMapTile(MyBmwRemoteApp app, MapView mv, Point index, GeoPoint topLeft,
			GeoPoint bottomRight) {
		this.index = index;
		this.application = app;
		this.mapView = mv;

		try {
			// Dividing the E6 integer by 1e6 gives degrees, e.g. 48137154 becomes 48.137154.
			double topLeftLat = (double) topLeft.getLatitudeE6() / 1e6;
			double topLeftLon = (double) topLeft.getLongitudeE6() / 1e6;

			double bottomRightLat = (double) bottomRight.getLatitudeE6() / 1e6;
			double bottomRightLon = (double) bottomRight.getLongitudeE6() / 1e6;

			this.topLeft = new GeoPoint(bottomRight.getLatitudeE6(), topLeft.getLongitudeE6());

			// A null locale applies no localization, so decimals use a dot even under locales that
			// write a comma. The order is top-left lon, top-left lat, bottom-right lon,
			// bottom-right lat, with six decimals.
			params = String.format((java.util.Locale) null, "&BBOX=%.6f,%.6f,%.6f,%.6f", topLeftLon, topLeftLat, bottomRightLon,
					bottomRightLat);

			// Example result: the service address followed by
			// "?mod=evt&BBOX=11.500000,48.200000,11.700000,48.100000".
			String urlStr = Utils.getMapServiceURL(app, "TrafficURL") + "?mod=evt" + params;
			Log.i("Traffic URL", urlStr);

			trafficUrl = new URL(urlStr);

		} catch (IOException e) {
			// A bad URL or unreadable settings leave trafficUrl null instead of failing construction.
			this.trafficUrl = null;
		}

	}

	public Point getIndex() {
		return index;
	}

	public void setIndex(Point index) {
		this.index = index;
	}

	public GeoPoint getTopLeft() {
		return topLeft;
	}

	public void setTopLeft(GeoPoint topLeft) {
		this.topLeft = topLeft;
	}

}
