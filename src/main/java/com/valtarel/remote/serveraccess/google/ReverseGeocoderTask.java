package com.valtarel.remote.serveraccess.google;

import android.content.Context;
import android.location.Address;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.geocoder.Geocoder;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.serveraccess.common.AbstractFetchTask;
import com.valtarel.remote.utils.Precondition;

import java.util.List;
import java.util.Locale;

/**
 * For a given location initiates geocoding requests and returns a list of
 * address matching the coordinates.
 */
public class ReverseGeocoderTask extends AbstractFetchTask<List<Address>> {

	// *** constants ***
	public static final int maxReloadTries = 5;

	// *** fields ***
	private final Context context;
	private GeoPoint location;
	private Locale locale;
	private int maxResults = 1;

	/**
	 * Constructor.
	 * 
	 * @param application the application
	 */
	public ReverseGeocoderTask(MyBmwRemoteApp application) {
		super(application);
		context = application;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected List<Address> doExecute() throws Exception {
		// Precondition.fail is called when no location was set before execution.
		if (location == null) {
			Precondition.fail("Location is null!");
		}

		// apply a default locale if no locale got specified
		if (locale == null) {
			Log.i(getTag(), "Locale is null - applying default locale.");
			locale = Locale.getDefault();
		}

		// execute a new geocoder request
		Geocoder geocoder = new Geocoder(context, locale);
		
		// E6 values are integer microdegrees; 31230000 gives 31.23 degrees.
		double lat = (location.getLatitudeE6() / 1E6);
		double lon = (location.getLongitudeE6() / 1E6);
		Log.d(getTag(), "resolving address for location " + lat + "/" + lon);
		// At most maxResults addresses are returned, one by default; the list comes back from the
		// geocoder unchanged.
		List<Address> retval = geocoder.getFromLocation(lat, lon, maxResults);
		return retval;
	}

	// *** GETTER & SETTER ***

	/**
	 * Sets the target coordinates.
	 * 
	 * @param location the target coordinates
	 */
	public void setLocation(GeoPoint location) {
		this.location = location;
	}

	/**
	 * Return the target coordinates.
	 * 
	 * @return the target coordinates
	 */
	public GeoPoint getLocation() {
		return location;
	}

	/**
	 * Sets the target locale for the address retrieval.
	 * 
	 * @param locale the target locale for the address retrieval
	 */
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/**
	 * Return the target locale for the address retrieval.
	 * 
	 * @return the target locale for the address retrieval
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * Sets the maximum number of result addresses.
	 * 
	 * @param maxResults the maximum number of result addresses
	 */
	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}
}
