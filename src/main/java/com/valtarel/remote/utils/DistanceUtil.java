package com.valtarel.remote.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.amap.mapapi.core.GeoPoint;
import com.valtarel.remote.application.Constants;

/**
 * Distances between map points and the rule how far the vehicle may be from the user for its
 * position to be shown.
 */
public abstract class DistanceUtil
{
    /**
     * The vehicle's position is shown only when it is at most this far from the user.
     */
    private static final double MAX_ALLOWED_DISTANCE_KM = 1.0d;

    /**
     * True if the device can locate itself, through GPS or the network.
     */
    public static boolean deviceLocationServicesEnabled(Context context)
    {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // getSystemService may return null. Either provider being on is enough.
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * The distance between two points over the earth's surface, in kilometres for unit 0 and in
     * miles for any other unit.
     */
    public static double calculateDistance(GeoPoint from, GeoPoint to, int unit)
    {
        float[] results = new float[1];
        // GeoPoint holds micro-degrees, so dividing by 1E6 gives degrees: 39915000 becomes 39.915.
        // Location.distanceBetween writes the distance in metres into results[0].
        Location.distanceBetween(from.getLatitudeE6() / 1E6, from.getLongitudeE6() / 1E6,
                to.getLatitudeE6() / 1E6, to.getLongitudeE6() / 1E6, results);
        // The result is in metres, so 2500 m becomes 2.5 km.
        double km = results[0] / 1000d;
        // Only unit 0 gives kilometres. Any other value, negative ones included, gives miles.
        return unit == 0 ? km : km / Constants.KILOMETERS_TO_MILES_FACTOR;
    }

    /**
     * True if both positions are known and the vehicle is at most
     * {@link #MAX_ALLOWED_DISTANCE_KM} from the user.
     */
    public static boolean isDistanceAllowed(Context context, GeoPoint vehiclePosition, Location userLocation)
    {
        // If either position is unknown, nothing is computed and the position stays hidden.
        if (vehiclePosition == null || userLocation == null)
        {
            return false;
        }
        // The int cast drops anything below a micro-degree, which is about 0.1 m of latitude. That
        // is negligible against the 1 km limit.
        GeoPoint userPosition = new GeoPoint((int) (userLocation.getLatitude() * 1E6),
                (int) (userLocation.getLongitude() * 1E6));
        // The limit is inclusive, so a vehicle exactly 1.0 km away is still shown.
        return calculateDistance(vehiclePosition, userPosition, 0) <= MAX_ALLOWED_DISTANCE_KM;
    }
}
