package com.valtarel.remote.serveraccess.google;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.route.Route;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.serveraccess.common.AbstractFetchTask;
import com.valtarel.remote.ui.command.mapinfo.MapInfoActivity;
import com.valtarel.remote.utils.Precondition;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Task for obtaining the directions between two locations. Returns a list of
 * GeoPoint to be used in the map overlay
 * 
 */
public class DirectionsTask extends AbstractFetchTask<List<GeoPoint>> {

    /** The JSON output */
    public static final String OUTPUT_JSON = "json";

    /** The XML output */
    public static final String OUTPUT_XML = "xml";

    // The directions service URL
    private static final String SERVICE_URL = "http://maps.google.com/maps/api/directions/";

    /**
     * The output format used in the call in the request.
     */
    private static final String OUTPUT_FORMAT = OUTPUT_JSON;

    /** The sensor URL parameter */
    public static final String URL_PARAMETER_SENSOR = "sensor";
    /** The origin URL parameter */
    public static final String URL_PARAMETER_ORIGIN = "origin";
    /** The destination URL parameter */
    public static final String URL_PARAMETER_DESTINATION = "destination";

    // The sensor value, true because coming from a mobile device
    private static final String URL_PARAMETER_SENSOR_VALUE = "true";

    /** The origin and destination */
    private final GeoPoint origin, destination;
    
    //Transport mode, either by car, or on foot
    private boolean isDriving = true;

    /**
     * Constructor
     * 
     * @param application
     *            the application
     * @param origin
     *            the starting location
     * @param destination
     *            the end location
     * @param isDriving
     *            Whether directions want to be driven or walked.
     */
    public DirectionsTask(MyBmwRemoteApp application, GeoPoint origin, GeoPoint destination, boolean isDriving) {
    	// Null origin or destination is accepted here and only rejected when the task runs.
    	super(application);
    	
        this.origin = origin;
        this.destination = destination;
        this.isDriving = isDriving;
    }

    /**
     * Creates the parameters of the request
     * 
     * @return the list with the parameters of the request
     */
    protected List<NameValuePair> buildParameters() {

    	// Parameters are only built by this method; doExecute does not use them and routes through
    	// AMAP instead.
    	List<NameValuePair> retval = new ArrayList<NameValuePair>();

        String origin_param = buildGeoPointParam(origin);
        String destination_param = buildGeoPointParam(destination);

        retval.add(new BasicNameValuePair(URL_PARAMETER_ORIGIN, origin_param));
        retval.add(new BasicNameValuePair(URL_PARAMETER_DESTINATION,
                destination_param));
        retval.add(new BasicNameValuePair(URL_PARAMETER_SENSOR,
                URL_PARAMETER_SENSOR_VALUE));

        return retval;

    }

    /**
     * Helper method for converting a GeoPoint to a String parameter value
     * (latitude and longitude in degrees separated by a comma)
     */
    private String buildGeoPointParam(GeoPoint point) {

        // GeoPoint stores microdegrees, so 48137000 becomes 48.137.
        double lat = point.getLatitudeE6() / 1E6;
        double lon = point.getLongitudeE6() / 1E6;

        // Produces "lat,lon", for example "48.137,11.575".
        String retval = new StringBuilder(String.valueOf(lat)).append(",")
                .append(lon).toString();

        return retval;

    }

    /**
     * Executes the computation in a background task. Fails if one (or
     * both) of the two locations is null.
     * 
     * @return the list of GeoPoint to be plotted on the map to create the route
     *         (empty if the route cannot be calculated)
     */
    @Override
    protected List<GeoPoint> doExecute() throws Exception {

        // 0. Check location
        if (origin == null) {
            Precondition.fail("Origin location is null!");
        }

        if (destination == null) {
            Precondition.fail("Destination location is null!");
        }

        
		/**
		 * AMAP route request using from and to. This performs a blocking
		 * call through the network, so it must not run on the UI thread.
		 * The mode selects driving or walking directions.
		 */
		com.amap.mapapi.route.Route.FromAndTo fromAndTo = new com.amap.mapapi.route.Route.FromAndTo(origin, destination);
		// Driving uses mode 10, anything else mode 23.
		int mode = 23;
		if (isDriving)
			mode = 10;
		// Needs MapInfoActivity.instance to be set before the task runs.
		java.util.List<com.amap.mapapi.route.Route> routes = com.amap.mapapi.route.Route
		.calculateRoute(MapInfoActivity.instance, fromAndTo, mode);
		List<GeoPoint> retval = new ArrayList<GeoPoint>();
		// No route yields an empty list rather than null.
		if ((routes == null) || (routes.size() <= 0))
			return retval;
		// Only the first route is used; its steps' shapes are concatenated in order, so points
		// shared between consecutive steps may appear twice.
		com.amap.mapapi.route.Route route = routes.get(0);
		if (route != null) {
			int stepCount = route.getStepCount();
			for (int i = 0; i < stepCount; i++) {
				for (int j = 0; j < route.getStep(i).getShapes().length; j++) {
					retval.add(new GeoPoint(route.getStep(i).getShapes()[j]
							.getLatitudeE6(), route.getStep(i).getShapes()[j]
							.getLongitudeE6()));
				}
			}
		}
        return retval;

    }

}
