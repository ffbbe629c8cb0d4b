package com.valtarel.remote.serveraccess.google;

import com.amap.mapapi.core.GeoPoint;
import com.valtarel.remote.application.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for parsing the results of a Google Directions APIs
 * direction query. <br/>
 * Only the overview polyline of the first route is parsed.
 * 
 */
public class DirectionsParser {

    /** The tag for logging */
    private static String getTag() {
        return DirectionsParser.class.toString();
    }

    /** Tag routes */
    public static final String JSON_KEY_ROUTES = "routes";
    /** Tag overview_polyline */
    public static final String JSON_KEY_OVERVIEW_POLYLINE = "overview_polyline";
    /** Tag points */
    public static final String JSON_KEY_POINTS = "points";

    /**
     * Parses the directions result retrieved by the Google Directions APIs and
     * converts it into a list of geopoints which can be used to plot the
     * directions. The parsing is based on the JSON result and takes ONLY the
     * overview_polyline (routes[0].overview_polyline.points).
     * 
     * @param result
     *            the JSON result of the Google Directions query
     * @return a List of GeoPoints, or null if the result cannot be parsed
     */
    public static List<GeoPoint> parse(String result) {

        Log.d(getTag(), "Parsing directions");

        JSONObject json;
        String points = null;
        List<GeoPoint> retval = null;

        // Missing "routes", an empty routes array or a missing polyline all throw JSONException
        // and end in a null return.
        try {
            // 1. get the JSONObject
            json = new JSONObject(result);

            // 2. get routes
            JSONArray resArray = json.getJSONArray(JSON_KEY_ROUTES);

            // 3. take the first route (no options)
            JSONObject res = resArray.getJSONObject(0);

            // 4. get the overview polyline
            points = res.getJSONObject(JSON_KEY_OVERVIEW_POLYLINE).getString(
                    JSON_KEY_POINTS);

            // 5. parse polyline and get the grid of point
            retval = parsePoints(points);

        } catch (JSONException e) {
            e.printStackTrace();
            // null is returned on failure
        }

        return retval;

    }

    /**
     * Decode an encoded polyline taken from Google Directions APIs as JSON
     * string to a list of GeoPoints.
     */
    private static List<GeoPoint> parsePoints(String points_str) {

        Log.d(getTag(), "Parsing directions");

        // The string is consumed in pairs of varints, latitude then longitude, each a delta from
        // the previous point; a string cut mid-pair throws StringIndexOutOfBoundsException, which
        // parse() does not catch.
        int len = points_str.length();
        int index = 0;
        int lat = 0;
        int lng = 0;
        List<GeoPoint> retval = new ArrayList<GeoPoint>();
        int shift = 0;
        int result = 0;
        int b = 0;

        while (index < len) {
            b = 0;
            shift = 0;
            result = 0;
            do {
                // Each character carries 5 payload bits plus a continuation bit (0x20) after
                // subtracting 63; e.g. '_' is 95, minus 63 gives 32, so 0x20 set and payload 0.
                b = points_str.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // Zigzag sign: an odd result is negative, so 3 decodes to ~1 = -2 and 2 decodes to 1;
            // the running sum turns deltas into absolute values.
            lat += ((result & 1) != 0 ? ~(result >> 1) : result >> 1);

            shift = 0;
            result = 0;
            do {
                b = points_str.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lng += ((result & 1) != 0 ? ~(result >> 1) : result >> 1);

            // encoded values are in 1E5 degrees, GeoPoint expects 1E6
            GeoPoint tmp_geopoint = new GeoPoint(lat * 10, lng * 10);
            retval.add(tmp_geopoint);

        }

        return retval;

    }

}
