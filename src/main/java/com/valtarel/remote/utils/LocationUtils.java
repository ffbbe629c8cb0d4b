package com.valtarel.remote.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.amap.mapapi.core.GeoPoint;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.UserVehicleBE;

public class LocationUtils {

    /**
     * Fallback returned by getCurrentDeviceLocation when no provider has a last known fix. It
     * starts with no coordinates set, and setCurrentDeviceLocation replaces it.
     */
    private static Location deviceLocation = new Location(
            "NETWORK_PROVIDER");

    /**
     * @param latitude
     *            The latitude.
     * @param longitude
     *            The longitude.
     * @return True is the location is a valid one -> no Null values, not both
     *         values 0.0 and the latitude and longitude values are within the
     *         limits -> latitude value between [ -90.0 ; 90.0 ], longitude
     *         value between [ -180.0 ; 180.0 ]
     */
    public static boolean isValidLocation(final Double latitude,
            final Double longitude) {
        // Bounds are inclusive, so 90.0 and -180.0 pass. Exactly (0.0, 0.0) is rejected as an
        // unset position, while a point with only one coordinate at 0 is accepted.
        return latitude != null && longitude != null &&
                !(latitude < -90.0) && !(latitude > 90.0) &&
                !(longitude < -180.0) && !(longitude > 180.0) &&
                !(longitude == 0D && latitude == 0D);
    }

    /**
     * @param location
     *            The location.
     * @return True is the location is a valid one (-> no Null values, not both
     *         values 0.0 and the latitude and longitude values are within the
     *         limits -> latitude value between [ -90.0 ; 90.0 ], longitude
     *         value between [ -180.0 ; 180.0 ])
     */
    public static boolean isValidLocation(final GeoPoint location) {
        if (location == null) {
            return false;
        } else {
            // GeoPoint stores microdegrees as integers. For example, 48137000 becomes 48.137
            // degrees.
            final double latitude = location.getLatitudeE6() / 1E6;
            final double longitude = location.getLongitudeE6() / 1E6;
            return isValidLocation(latitude, longitude);
        }
    }

    /**
     * @param vehicle
     *            The vehicle.
     * @return True if the vehicle location is valid ones with
     *         isValidLocation(...) else false if the vehicle is null.
     */
    public static boolean hasValidLocation(final UserVehicleBE vehicle) {
        return vehicle == null ? false : isValidLocation(
                vehicle.getLocationLatitude(), vehicle.getLocationLongitude());
    }

    /**
     * Never requests a new fix, so the result may be stale. It falls back to the cached location,
     * which is null only if null was set.
     */
    public static Location getCurrentDeviceLocation(
            final MyBmwRemoteApp application) {
        Location currentLocation;
        final LocationManager locationManager = (LocationManager) application
                .getSystemService(Context.LOCATION_SERVICE);

        final Criteria criteria = new Criteria();
        // Passing false lets a disabled provider be chosen, which keeps a last known fix usable.
        final String provider = locationManager
                .getBestProvider(criteria, false);
        currentLocation = locationManager.getLastKnownLocation(provider);
        if (currentLocation == null) {
            currentLocation = deviceLocation;
        }

        return currentLocation;
    }

    public static void setCurrentDeviceLocation(final Location location) {
        LocationUtils.deviceLocation = location;
    }

}
