package com.valtarel.remote.serveraccess.google;

import android.location.Address;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.geocoder.Geocoder;
import com.valtarel.remote.serveraccess.common.AbstractFetchTask;
import com.valtarel.remote.ui.common.base.ActivityController;
import com.valtarel.remote.utils.Precondition;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Task for obtaining a list of addresses for a location name
 */

public class GeocoderTask extends AbstractFetchTask<List<Address>> {

    /** The controller of the activity which is executing the task */
    private final ActivityController controller;
    /** The query defining the location */
    private String locationName;
    /** The preferred locale */
    private Locale locale;
    /** The lower-left and upper-right coordinates */
    private GeoPoint lowerLeftCoordinate, upperRightCoordinate;
    /** The number of desired results */
    private int maxResults = 1;
    

    
    /**
     * Constructor
     * 
     * @param controller
     *            the controller of the activity which is starting the task. It
     *            will be used to obtain both the application and the activity.
     */
    public GeocoderTask(ActivityController controller) {
        // The controller is kept so the activity can be fetched when the geocoder is built.
        super(controller.getApplication());
        this.controller = controller;

    }

    /**
     * Executes the computation in a background task. In this method a Geocoder
     * is used to retrieve the desired location.
     * 
     * @return the list of locations corresponding to the query (an empty list
     *         in case something went wrong)
     */
    @Override
    protected List<Address> doExecute() throws Exception {

        // 0. Check location name
        if (locationName == null) {
            Precondition.fail("Location is null!");
        }

        // 1. Creating the geocoder
        Geocoder geocoder = locale == null ? new Geocoder(controller.getActivity())
                : new Geocoder(controller.getActivity(), locale);

        // 2. Calling the API
        List<Address> retval = new ArrayList<Address>();
        try {

            // 2.a If lower-left and upper-right coordinates are both set,
            // search within these bounds
            if (lowerLeftCoordinate != null && upperRightCoordinate != null) {
                // Bounds are converted from microdegrees to degrees and only used when both
                // corners are set; one corner alone falls back to the unbounded search.
                retval = geocoder.getFromLocationName(locationName, maxResults,
                        lowerLeftCoordinate.getLatitudeE6() / 1E6,
                        lowerLeftCoordinate.getLongitudeE6() / 1E6,
                        upperRightCoordinate.getLatitudeE6() / 1E6,
                        upperRightCoordinate.getLongitudeE6() / 1E6);
            }
            // 2.b Otherwise, use the other method, disregarding the bounds
            else {
                retval = geocoder.getFromLocationName(locationName, maxResults);
            }
            // 3. Post-processing of the results
            if(retval == null || retval.isEmpty()) {
                // May return null when the geocoder returns null.
                return retval; //no location found
            }
            // These values are computed but never read; an empty-result check above keeps get(0)
            // from throwing.
            @SuppressWarnings("unused")
			int lat = (int) (retval.get(0).getLatitude() * 1E6);
            @SuppressWarnings("unused")
			int lon = (int) (retval.get(0).getLongitude() * 1E6);
        } catch(Exception e) {
            // on failure the results gathered so far are returned
        }
        // Any exception yields the list held at that point, usually the initial empty list.
        return retval;
    }

    /**
     * Sets the name of the place or surrounding area
     * 
     * @param locationName
     *            the name of the place or area
     */
    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    /**
     * Sets the preferred locale
     * 
     * @param locale
     *            the preferred locale
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Sets the maximum number of results
     * 
     * @param maxResults
     *            the maximum number of results. Must be > 0
     */
    public void setMaxResults(int maxResults) {
        // Defaults to 1 when never set.
        this.maxResults = maxResults;
    }

    /**
     * Sets the lower-left and upper-right coordinates defining the bounds of
     * the search
     * 
     * @param lowerLeftCoordinate
     *            the lower-left coordinate
     * @param upperRightCoordinate
     *            the upper-right coordinate
     */
    public void setCoordinates(GeoPoint lowerLeftCoordinate,
            GeoPoint upperRightCoordinate) {
        this.lowerLeftCoordinate = lowerLeftCoordinate;
        this.upperRightCoordinate = upperRightCoordinate;
    }

}
