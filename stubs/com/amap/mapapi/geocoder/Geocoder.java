// Stand-in for the map SDK's Geocoder (the SDK can't be had here): it searches the stand-in's place list
// (core/places.csv) instead of the SDK's online service.
package com.amap.mapapi.geocoder;

import android.content.Context;
import android.location.Address;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.Place;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Turns place names into addresses and positions into the addresses of the nearest places.
 */
public class Geocoder {
    /**
     * Places farther than this many metres from a position are no address for it.
     */
    private static final float MAX_REVERSE_DISTANCE = 50000f;

    /**
     * The language of the addresses; the place list holds one spelling of each place.
     */
    private final Locale locale;

    public Geocoder(final Context context) {
        this(context, Locale.getDefault());
    }

    public Geocoder(final Context context, final Locale locale) {
        this.locale = locale;
    }

    /**
     * @return the addresses of the places nearest to the position, nearest first, within 50 km
     */
    public List<Address> getFromLocation(final double latitude, final double longitude, final int maxResults)
            throws AMapException {
        final List<Place> near = new ArrayList<Place>();
        for (final Place place : Place.all()) {
            if (place.distanceTo(latitude, longitude) <= MAX_REVERSE_DISTANCE) {
                near.add(place);
            }
        }
        Collections.sort(near, new Comparator<Place>() {
            @Override
            public int compare(final Place a, final Place b) {
                return Float.compare(a.distanceTo(latitude, longitude), b.distanceTo(latitude, longitude));
            }
        });
        return toAddresses(near, maxResults);
    }

    /**
     * @return the addresses of the places whose name, category, street or city hold every word of the name
     */
    public List<Address> getFromLocationName(final String locationName, final int maxResults) throws AMapException {
        return getFromLocationName(locationName, maxResults, -90, -180, 90, 180);
    }

    /**
     * Like {@link #getFromLocationName(String, int)}, for places inside the given bounds (degrees) only.
     */
    public List<Address> getFromLocationName(final String locationName, final int maxResults,
            final double lowerLeftLatitude, final double lowerLeftLongitude, final double upperRightLatitude,
            final double upperRightLongitude) throws AMapException {
        final List<Place> found = new ArrayList<Place>();
        for (final Place place : Place.all()) {
            if (place.matches(locationName) && place.latitude() >= lowerLeftLatitude
                    && place.latitude() <= upperRightLatitude && place.longitude() >= lowerLeftLongitude
                    && place.longitude() <= upperRightLongitude) {
                found.add(place);
            }
        }
        return toAddresses(found, maxResults);
    }

    private List<Address> toAddresses(final List<Place> places, final int maxResults) {
        final List<Address> addresses = new ArrayList<Address>();
        for (int i = 0; i < places.size() && i < maxResults; i++) {
            addresses.add(places.get(i).toAddress(locale));
        }
        return addresses;
    }
}
