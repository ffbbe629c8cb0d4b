package com.valtarel.remote.serveraccess.google;

import android.app.Activity;
import android.graphics.Bitmap;

import com.amap.mapapi.core.GeoPoint;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.serveraccess.common.AbstractFetchTask;
import com.valtarel.remote.ui.common.base.AbstractController;
import com.valtarel.remote.utils.Precondition;
import com.valtarel.remote.utils.Utils;

import java.io.IOException;
import java.net.URL;

/**
 * Loads the static map of a given location.
 */
public class StaticMapLoaderTask extends AbstractFetchTask<Bitmap> {

	/**
	 * Enum with all supported map types of Google.
	 */
	public enum MapType {
		/**
		 * The names are appended to the URL exactly as written, for example "maptype=RoadMap".
		 */
		RoadMap, Satellite, Terrain, Hybrid
	}
	
	/**
	 * Enum with all map markers supported.
	 */
	public enum MarkerColor{
		/**
		 * The names are appended exactly as written in the marker parameter, for example
		 * "color:Red".
		 */
		Black, Brown, Green, Purple, Yellow, Blue,Gray, Orange, Red, White
	}

	// *** fields ***
	private GeoPoint location;
	/**
	 * The default image is 150x150 at zoom 12, shows no marker, and has sensor=true.
	 */
	private int mapWidth = 150;
	private int mapHeight= 150;
	private int mapZoomLevel = 12;
	private boolean showMapMarker = false;
	private MapType mapType = MapType.RoadMap;
	private MarkerColor mapMarkerColor = MarkerColor.Red;
	private boolean sensor = true;

	/**
	 * Constructor.
	 * 
	 * @param controller the underlying screen controller
	 */
	public StaticMapLoaderTask(AbstractController<? extends Activity> controller) {
		super((MyBmwRemoteApp) controller.getActivity().getApplication());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Bitmap doExecute() throws Exception {
		// Precondition.fail is called when no location was set; getURL dereferences location.
		if (location == null) {
			Precondition.fail("Location is null!");
		}

		URL url = getURL();
		Bitmap retval = Utils.loadImage(url);
		return retval;
	}

	/**
	 * Builds the URL of the image to load.
	 * 
	 * @return an HTTP URL
	 * @throws IOException in case of an invalid URL or unreadable settings
	 */
	private URL getURL() throws IOException {
		
		// E6 values are integer microdegrees; 52520000 gives 52.52.
		double lat = (location.getLatitudeE6() / 1E6);
		double lon = (location.getLongitudeE6() / 1E6);
		// Parameters are concatenated without URL encoding, so only numbers, enum names and
		// booleans go into the string.
		String url = Utils.getMapServiceURL(getApplication(), "StaticMapURL")
				+ "?center=" + lat + "," + lon
				+ "&zoom=" + mapZoomLevel
				+ "&size=" + mapWidth + "x" + mapHeight
				+ "&maptype=" + mapType
				+ "&sensor=" + sensor;
		
		// The marker is placed at the map center. The "|" separator is encoded (%7C), as a raw "|"
		// is not allowed in a URL.
		if(showMapMarker){
			url += "&markers=color:" + mapMarkerColor + "%7C" + lat + "," + lon;
		}

		return new URL(url);
	}

	// *** GETTER & SETTER ***

	/**
	 * Sets the coordinates of the map center.
	 * 
	 * @param location the coordinates of the map center
	 */
	public void setLocation(GeoPoint location) {
		this.location = location;
	}

	/**
	 * Returns the coordinates of the map center.
	 * 
	 * @return the coordinates of the map center
	 */
	public GeoPoint getLocation() {
		return location;
	}

	/**
	 * Sets the width of the map.
	 * 
	 * @param mapWidth the width of the map
	 */
	public void setMapWidth(int mapWidth) {
		this.mapWidth = mapWidth;
	}

	/**
	 * Sets the height of the map.
	 * 
	 * @param mapHeight the height of the map
	 */
	public void setMapHeight(int mapHeight) {
		this.mapHeight = mapHeight;
	}

	/**
	 * Sets the zoom level of the map.
	 * 
	 * @param mapZoomLevel the zoom level of the map
	 */
	public void setMapZoomLevel(int mapZoomLevel) {
		this.mapZoomLevel = mapZoomLevel;
	}

	/**
	 * Sets whether to display a map marker at the provided coordinate or not.
	 * 
	 * @param showMapMarker flag, if marker should be shown
	 */
	public void setShowMapMarker(boolean showMapMarker) {
		this.showMapMarker = showMapMarker;
	}

	/**
	 * Sets the {@link MapType} to use.
	 * 
	 * @param mapType the {@link MapType} to use
	 */
	public void setMapType(MapType mapType) {
		this.mapType = mapType;
	}

	/**
	 * Sets the coloring of the map marker.
	 * 
	 * @param mapMarkerColor the coloring of the map marker
	 */
	public void setMapMarkerColor(MarkerColor mapMarkerColor) {
		this.mapMarkerColor = mapMarkerColor;
	}
	
	/**
	 * Sets the value of the sensor parameter to indicate a GPS sensor
	 * 
	 * @param sensor sensor on or not
	 */
	public void setSensor(boolean sensor) {
		this.sensor = sensor;
	}
}
