/*
 * Stateless static helpers for the map screens. They compute the corners of the visible area and
 * fit the view around a set of placemarks. They convert between GeoPoint microdegrees, screen
 * pixels and 256-pixel tile indices. They also turn a placemark transfer object into an info
 * message with optional address, phone and URL. Methods that take a MapView read its current
 * center, spans or projection, so the results change as the map moves.
 */
package com.valtarel.remote.ui.common.map;

import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Projection;
import com.torvatec.b2v.cdalib.common.BasicPosition;
import com.torvatec.b2v.cdalib.common.MyInfoMessage;
import com.torvatec.b2v.cdalib.common.Phone;
import com.torvatec.b2v.cdalib.common.PostalAddress;
import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.transfer.BaseAddressTO;
import com.valtarel.remote.data.transfer.BasePlacemarkTO;
import com.valtarel.remote.utils.Utils;

import java.util.List;

public class MapUtils {

    /**
     * Tile edge length in pixels, used to turn pixel offsets into tile indices.
     */
    public static final int MAPTILE_SIZE = 256;
    /**
     * The south-west corner of the world (-90, -180) in microdegrees; the projection-based tile
     * index counts from its pixel position.
     */
    public static final GeoPoint ZERO_GEOPOINT = new GeoPoint(-90000000, -180000000);

    private static String getTag() {
        return Utils.getTag(MapUtils.class);
    }

    /**
     * Center minus half the span on each axis, neither wrapped nor clamped; integer halving drops
     * an odd remainder, so a latitude span of 1000001 and a center of 48000000 give 47500000.
     */
    public static GeoPoint getLowerLeft(final MapView mv) {
        GeoPoint center = mv.getMapCenter();
        int deltaLatBoundary = mv.getLatitudeSpan() / 2;
        int deltaLonBoundary = mv.getLongitudeSpan() / 2;
        return new GeoPoint(center.getLatitudeE6() - deltaLatBoundary, center.getLongitudeE6()
                - deltaLonBoundary);
    }

    /**
     * Mirror of getLowerLeft: center plus half the span on each axis.
     */
    public static GeoPoint getUpperRight(final MapView mv) {
        GeoPoint center = mv.getMapCenter();
        int deltaLatBoundary = mv.getLatitudeSpan() / 2;
        int deltaLonBoundary = mv.getLongitudeSpan() / 2;
        return new GeoPoint(center.getLatitudeE6() + deltaLatBoundary, center.getLongitudeE6()
                + deltaLonBoundary);
    }

    /**
     * Adjusts the MapView center and ZoomLevel to the placemarks extends and
     * the original center (which will always be shown). This method requires
     * that the MapView was previously initialized with a roughly valid center
     * and zoomlevel.
     * 
     * @param mv
     *            the MapView to modify
     * @param placemarks
     *            the list of Placemarks to focus on
     */
    public static void focusPlacemarks(final MapView mv, final List<Placemark> placemarks) {
        // An empty list returns without touching the map.
        if (placemarks.size() == 0) {
            Log.d(getTag(), "no placemark(s) to focus on");
            return;
        }

        // All four bounds stay null until the first placemark that has a location seeds them;
        // later placemarks only widen them.
        Integer latMin = null, latMax = null, lonMin = null, lonMax = null;
        for (Placemark pin : placemarks) {
            GeoPoint location = pin.getLocation();
            if (location == null) {
                continue;
            }
            if (latMin == null) {
                latMin = location.getLatitudeE6();
                latMax = location.getLatitudeE6();
                lonMin = location.getLongitudeE6();
                lonMax = location.getLongitudeE6();
            } else {
                latMin = Math.min(latMin, location.getLatitudeE6());
                latMax = Math.max(latMax, location.getLatitudeE6());
                lonMin = Math.min(lonMin, location.getLongitudeE6());
                lonMax = Math.max(lonMax, location.getLongitudeE6());
            }
        }

        // Still null here means no placemark had a location, so the map is left unchanged.
        if (latMin == null) {
            Log.d(getTag(), "placemarks w/o location ignored");
            return;
        }

        // consider the original center so that it stays visible
        GeoPoint center = mv.getMapCenter();
        // Example: placemarks at latitudes 48000000 and 48100000 with the center at 47900000 give
        // bounds 47900000..48100000, a span of 200000 * 1.1 = 220000, and a new center latitude of
        // 48000000.
        latMin = Math.min(latMin, center.getLatitudeE6());
        latMax = Math.max(latMax, center.getLatitudeE6());
        lonMin = Math.min(lonMin, center.getLongitudeE6());
        lonMax = Math.max(lonMax, center.getLongitudeE6());

        // we zoom now
        int latitudeSpan = (int) ((latMax - latMin) * 1.1);
        // The factor 1.1 adds a 10% margin so points on the edge are not cut off.
        int longitudeSpan = (int) ((lonMax - lonMin) * 1.1);

        // the newly centered map center will be the mean values of the extends
        GeoPoint newCenter = new GeoPoint((latMin + latMax) / 2, (lonMin + lonMax) / 2);
        Log.i(getTag(), "applying new map center " + newCenter);
        // The center is set before zoomToSpan so the span is applied around the new center.
        mv.getController().setCenter(newCenter);

        Log.i(getTag(), "zoom to span: (" + latitudeSpan + ", " + longitudeSpan + ")");
        mv.getController().zoomToSpan(latitudeSpan, longitudeSpan);
    }

    /**
     * Null in gives null out; otherwise microdegrees are divided back to degrees.
     */
    public static BasicPosition geoPointToBasicPosition(final GeoPoint point) {
        BasicPosition basicPosition = null;
        if (point != null) {
            double latitude = point.getLatitudeE6() / 1E6;
            double longitude = point.getLongitudeE6() / 1E6;
            basicPosition = new BasicPosition(latitude, longitude);
        }
        return basicPosition;
    }

    public static MyInfoMessage placemarkToMyInfoMessage(final BasePlacemarkTO placemarkTO) {

        // Subject of Info Message.
        String subject = placemarkTO.getName();
        // A missing name falls back to a resource string, or to a fixed text when no app context
        // exists; a present name is trimmed.
        if (subject == null) {
            if (MyBmwRemoteApp.getAppContext() != null) {
                subject = MyBmwRemoteApp.getAppContext().getString(
                        R.string.SID_MYBMW_LS1_LOCALSEARCH_TITLE_AUTONAVI);
            }
            else {
                // Use this hardcoded value, if the app context is not available.
                subject = "Google Local Search";
            }
        }
        else {
            subject = subject.trim();
        }

        // Geoposition
        BasicPosition basicPosition = new BasicPosition(placemarkTO.getLat(), placemarkTO.getLng());
        // getLat and getLng are passed straight through as degrees, with no microdegree scaling.
        MyInfoMessage.Builder builder = new MyInfoMessage.Builder(subject, basicPosition);

        // Address (optional)
        BaseAddressTO addressTO = placemarkTO.getAddr();
        if (addressTO != null) {
            PostalAddress.Builder addressBuilder = new PostalAddress.Builder();

            String country;
            // The country code is preferred over the country name, and only one of them is set.
            if (addressTO.getCountryCode() != null) {
                country = addressTO.getCountryCode();
            }
            else {
                country = addressTO.getCountry();
            }
            if (country != null) {
                addressBuilder.country(country);
            }
            if (addressTO.getCity() != null) {
                addressBuilder.city(addressTO.getCity());
            }
            if (addressTO.getStreetNumber() != null) {
                addressBuilder.houseNumber(addressTO.getStreetNumber());
            }
            if (addressTO.getPostalCode() != null) {
                addressBuilder.postalCode(addressTO.getPostalCode());
            }
            if (addressTO.getRegion() != null) {
                addressBuilder.region(addressTO.getRegion());
            }
            if (addressTO.getStreet() != null) {
                addressBuilder.street(addressTO.getStreet());
            }

            // An address is attached whenever the transfer object has one, even if every field was
            // null.
            builder.address(addressBuilder.build());
        }

        // Phone number (optional)
        String phoneNb = null;
        // The international number wins over the plain one.
        if (placemarkTO.getInternationalPhone() != null) {
            phoneNb = placemarkTO.getInternationalPhone();
        }
        else {
            phoneNb = placemarkTO.getPhone();
        }
        if (phoneNb != null) {
            final String originalPhoneNb = phoneNb;
            final String illegalChars = "0123456789+*#ABCD,TP!W@";
            // A negated character class that matches any single character outside the allowed set.
            final String matchIllegalChars = "[^" + illegalChars + "]";

            // Validate number.
            if (phoneNb.matches("(?s).*" + matchIllegalChars + ".*")) {
                Log.i(getTag(), "Phone number " + phoneNb + " will not be send because of "
                        + "containing illegal characters. Legal characters are: \"" + illegalChars
                        + "\"");
            }
            else if (phoneNb.length() > 27) {
                // Reached only when every character is allowed; a number over 27 characters is
                // left out of the message.
                Log.i(getTag(), "Phone number " + phoneNb + " will not be send because its "
                        + "length is too long.");
            }
            else {
                if (!originalPhoneNb.equals(phoneNb)) {
                    Log.i(getTag(), "Phone number " + originalPhoneNb + " was stripped to: "
                            + phoneNb);
                }
                // The number is sent with an unknown phone type.
                builder.phone1(new Phone(phoneNb, Phone.Type.UNKNOWN));
            }
        }

        if (placemarkTO.getMail() != null) {
            builder.url(placemarkTO.getUrl());
        }

        // URL (optional).
        if (placemarkTO.getUrl() != null) {
            // A URL is added only when present.
            builder.url(placemarkTO.getUrl());
        }

        // Do not use as destination.
        builder.useAsDestination(false);

        // Category: a single space.
        builder.category(" ");

        return builder.build();
    }

    /**
     * Standard Web Mercator tile formula: x comes from the longitude and y from the Mercator
     * latitude, each scaled by 2^zoom. Example: lat 0, lon 0 at zoom 1 gives x = floor(180/360*2)
     * = 1 and y = floor((1 - ln(0 + 1)/π)/2*2) = 1.
     */
    public static Point geoPointToMaptileIndex(final GeoPoint location, final int zoomLevel,
            final int mapProvider) {
        double lon = location.getLongitudeE6() / 1E6;
        double lat = location.getLatitudeE6() / 1E6;
        int x = (int)(Math.floor((lon + 180) / 360 * (1 << zoomLevel)));
        int y = (int)(Math.floor((1 - Math.log(Math.tan(Math.toRadians(lat)) + 1
                / Math.cos(Math.toRadians(lat)))
                / Math.PI)
                / 2 * (1 << zoomLevel)));
        Point p = new Point();
        p.x = x;
        p.y = y;
        return p;
    }

    /**
     * Pixel position of the point on the map's current projection, written into a fresh Point.
     */
    public static Point geoPointToMapPoint(MapView mv, GeoPoint geoPoint) {
        Point p = new Point();
        mv.getProjection().toPixels(geoPoint, p);
        return p;
    }

    /**
     * Tile index measured from the pixel position of ZERO_GEOPOINT under the current projection;
     * integer division truncates toward zero, so a point 600 pixels to the right of the zero point
     * gives x = 2.
     */
    public static Point geoPointToMaptileIndex(final Projection mapProjection,
            final GeoPoint geopoint) {
        // Transform Zero Point (-90, -180) of geographic coordinates to pixel
        // coordinates.
        Point zeroPoint = mapProjection.toPixels(ZERO_GEOPOINT, null);

        // Transform Geopoint to pixel coordinates.
        Point mapPoint = mapProjection.toPixels(geopoint, null);

        // Calculate map index.
        Point mapIndex = new Point();
        mapIndex.x = (mapPoint.x - zeroPoint.x) / MAPTILE_SIZE;
        mapIndex.y = (mapPoint.y - zeroPoint.y) / MAPTILE_SIZE;

        return mapIndex;
    }

    
    public static GeoPoint maptileIndexToGeopoint(MapView mv, Point mapTileIndex) {
        // The conversion back to a GeoPoint is not implemented; always returns null.
        GeoPoint geoPoint = null;
             
        // Calculate pixel.
        int pixelX = mapTileIndex.x * MAPTILE_SIZE;
        
        return geoPoint;
    }
}
