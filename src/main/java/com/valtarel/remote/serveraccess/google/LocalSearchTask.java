/*
 * Runs a point-of-interest search around a location and turns each hit into a Placemark. doExecute
 * checks that location and query are set, runs a PoiSearch bounded to 2000 around the location
 * with 20 results per page, and copies the title, point and phone of each item on the first page
 * into a new Placemark. buildParameters separately builds HTTP name/value pairs from the same
 * location, query, radius and offset fields, so the radius and offset setters affect only those
 * pairs.
 */
package com.valtarel.remote.serveraccess.google;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.PoiItem;
import com.amap.mapapi.poisearch.PoiPagedResult;
import com.amap.mapapi.poisearch.PoiSearch;
import com.valtarel.remote.application.Constants;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.serveraccess.common.AbstractFetchTask;
import com.valtarel.remote.ui.command.mapinfo.MapInfoActivity;
import com.valtarel.remote.ui.common.map.Placemark;
import com.valtarel.remote.utils.Precondition;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Searches for the closest pois (e.g. charging stations) around a location
 * and returns them as a {@link List} of {@link Placemark}.
 */
public class LocalSearchTask extends AbstractFetchTask<List<Placemark>> {

	// *** constants ***
	private static final String SERVICE_URL = "http://www.google.com/local";

	private static final String URL_PARAMETER_START = "start";
	private static final String URL_PARAMETER_QUERY = "q";
	private static final String URL_PARAMETER_RADIUS = "radius";
	private static final String URL_PARAMETER_SLL = "sll";

	/**
	 * Each constant name/value pair below is added verbatim to every list that buildParameters
	 * returns; only sll, q, radius and start vary per task.
	 */
	private static final String URL_PARAMETER_CLIENT = "client";
	private static final String URL_PARAMETER_CLIENT_VALUE = "local-bmw-click-tracking";

	private static final String URL_PARAMETER_OUTPUT = "output";
	private static final String URL_PARAMETER_OUTPUT_VALUE = "xml_no_dtd";

	private static final String URL_PARAMETER_USERAGENT = "useragent";
	private static final String URL_PARAMETER_USERAGENT_VALUE = "iBMWRemote";

	private static final String URL_PARAMETER_IE = "ie";
	private static final String URL_PARAMETER_IE_VALUE = "utf-8";

	private static final String URL_PARAMETER_OE = "oe";
	private static final String URL_PARAMETER_OE_VALUE = "utf-8";

	// *** fields ***
	private final GeoPoint location;
	private final String query;
	/**
	 * Starts at 0 and is sent as the start parameter, so the first results are requested unless
	 * setOffset changes it.
	 */
	private Integer offset = 0;
	/**
	 * Kept in kilometers; buildParameters converts it to miles only when the pair is built.
	 */
	private Double radiusInKilometers = Constants.DEFAULTS_LOCAL_SEARCH_KILOMETER_RADIUS;

	/**
	 * Constructor.
	 * 
	 * @param application the application
	 * @param location geo coordinates for the search
	 * @param query search string (may contain non-url-encoded characters)
	 */
	public LocalSearchTask(MyBmwRemoteApp application, GeoPoint location, String query) {
		super(application);
		this.location = location;
		this.query = query;
	}

	/**
	 * Builds the request parameters for the local search.
	 * 
	 * @return the request parameters
	 */
	protected List<NameValuePair> buildParameters() {
		
		// E6 values are integer microdegrees; dividing by the double literal 1E6 avoids integer
		// truncation, e.g. 48137154 becomes 48.137154.
		double lat = (location.getLatitudeE6() / 1E6);
		double lon = (location.getLongitudeE6() / 1E6);
		// Produces "lat,lon", e.g. "48.137154,11.576124" for the sll pair.
		String sll = new StringBuilder().append(lat).append(",").append(lon).toString();
		// Dividing by the factor yields the miles figure; a null radius set through the setter
		// fails here on unboxing.
		Double radiusInMiles = (radiusInKilometers / Constants.KILOMETERS_TO_MILES_FACTOR);
		
		List<NameValuePair> retval = new ArrayList<NameValuePair>();
		retval.add(new BasicNameValuePair(URL_PARAMETER_CLIENT, URL_PARAMETER_CLIENT_VALUE));
		retval.add(new BasicNameValuePair(URL_PARAMETER_SLL, sll));
		retval.add(new BasicNameValuePair(URL_PARAMETER_OUTPUT, URL_PARAMETER_OUTPUT_VALUE));
		retval.add(new BasicNameValuePair(URL_PARAMETER_QUERY, query));
		retval.add(new BasicNameValuePair(URL_PARAMETER_USERAGENT, URL_PARAMETER_USERAGENT_VALUE));
		retval.add(new BasicNameValuePair(URL_PARAMETER_IE, URL_PARAMETER_IE_VALUE));
		retval.add(new BasicNameValuePair(URL_PARAMETER_OE, URL_PARAMETER_OE_VALUE));
		retval.add(new BasicNameValuePair(URL_PARAMETER_RADIUS, radiusInMiles.toString()));
		retval.add(new BasicNameValuePair(URL_PARAMETER_START, offset.toString()));
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected List<Placemark> doExecute() throws Exception {
		
		if (location == null) {
			Precondition.fail("Location is null!");
		}
		if (query == null) {
			Precondition.fail("Query is null!");
		}
		
	
		List<Placemark> placemarkList = new ArrayList<Placemark>();
		try {
		      // The Android context comes from the static MapInfoActivity.instance, not from the
		      // application passed to the constructor.
		      PoiSearch poiSearch = new PoiSearch(MapInfoActivity.instance, new PoiSearch.Query(query,"",""));

		      poiSearch.setBound(new PoiSearch.SearchBound(location, 2000));
		      poiSearch.setPageSize(20);
		      PoiPagedResult result = poiSearch.searchPOI();
		      // A missing result or zero pages yields an empty list rather than null, so callers
		      // can iterate the result directly.
		      if (result == null || result.getPageCount() <= 0) {
		        return placemarkList;
		      }
		      // Only the first page is read, so at most the 20 items set by setPageSize are
		      // returned however many pages exist.
		      List<PoiItem> item_list = result.getPage(1);

		      for( PoiItem item1 : item_list ) {
		        Placemark placemark = new Placemark();

                // The same title fills both the name and the displayed title text.
                placemark.setName(item1.getTitle());
		        placemark.setTitleText(item1.getTitle());

		        // The item's point is kept as is, so each placemark uses the same coordinate type
		        // as the search location.
		        placemark.setLocation(item1.getPoint());
		        placemark.setPhone(item1.getTel());
		        placemarkList.add(placemark);

		      }
		} catch (Exception e) {
			// a failed search is reported to the caller
			throw e;
		}
		return placemarkList;
	}

	// *** GETTER & SETTER ***

	/**
	 * Sets the maximum radius for results.
	 * 
	 * @param radiusInKilometers the maximum radius for results in kilometers
	 */
	public void setRadiusInKilometers(Double radiusInKilometers) {
		this.radiusInKilometers = radiusInKilometers;
	}

	/**
	 * Result offset (for paging).
	 * 
	 * @param offset result offset (for paging)
	 */
	public void setOffset(Integer offset) {
		// Read only by buildParameters through offset.toString(), so a null offset fails there.
		this.offset = offset;
	}

}
