// Stand-in part for the map SDK, which can't be had here: the place list (places.csv beside this file, read from the
// class path) that the stand-in Geocoder and PoiSearch search instead of the SDK's online services.
package com.amap.mapapi.core;

import android.location.Address;
import android.location.Location;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One line of places.csv: name;category;street;postal code;city;country code;country;latitude;longitude;phone.
 */
public final class Place {
    private static List<Place> places;

    public final String name;
    public final String phone;
    public final GeoPoint point;
    private final String[] fields;

    private Place(final String[] fields) {
        this.fields = fields;
        name = fields[0];
        phone = fields.length > 9 && !fields[9].isEmpty() ? fields[9] : null;
        point = new GeoPoint((int) Math.round(latitude() * 1E6), (int) Math.round(longitude() * 1E6));
    }

    /**
     * @return all places of places.csv, read once
     */
    public static synchronized List<Place> all() throws AMapException {
        if (places == null) {
            final List<Place> read = new ArrayList<Place>();
            try (InputStream in = Place.class.getResourceAsStream("places.csv")) {
                if (in == null) {
                    throw new IOException("places.csv is not on the class path");
                }
                final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        read.add(new Place(line.split(";", -1)));
                    }
                }
            } catch (IOException | RuntimeException e) {
                throw new AMapException("place list unreadable", e);
            }
            places = read;
        }
        return places;
    }

    public double latitude() {
        return Double.parseDouble(fields[7]);
    }

    public double longitude() {
        return Double.parseDouble(fields[8]);
    }

    public String city() {
        return fields[4];
    }

    /**
     * @return true if every word of the query occurs in the name, category, street or city (any case)
     */
    public boolean matches(final String query) {
        final String text = (name + " " + fields[1] + " " + fields[2] + " " + fields[4]).toLowerCase(Locale.ROOT);
        for (final String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the distance in metres from the given position in degrees
     */
    public float distanceTo(final double lat, final double lon) {
        final float[] result = new float[1];
        Location.distanceBetween(lat, lon, latitude(), longitude(), result);
        return result[0];
    }

    /**
     * @return the place as an address: line 0 the name, line 1 street, postal code and city
     */
    public Address toAddress(final Locale locale) {
        final Address address = new Address(locale);
        address.setFeatureName(name);
        address.setAddressLine(0, name);
        address.setAddressLine(1, fields[2] + ", " + fields[3] + " " + fields[4]);
        address.setThoroughfare(fields[2]);
        address.setPostalCode(fields[3]);
        address.setLocality(fields[4]);
        address.setCountryCode(fields[5]);
        address.setCountryName(fields[6]);
        address.setLatitude(latitude());
        address.setLongitude(longitude());
        address.setPhone(phone);
        return address;
    }
}
