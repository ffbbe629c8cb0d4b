/*
 * Immutable request for StatDynPOI data around a coordinate, holding latitude, longitude, radius
 * and a result limit.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

public class GetStatDynPOIDataRequest {

    private final double latitude;
    private final double longitude;
    private final double radius;
    private final double maxResults;

    public GetStatDynPOIDataRequest(double Dlat, double Dlon, double Radius, int MaxResults) {
        this.latitude = Dlat;
        this.longitude = Dlon;
        this.radius = Radius;
        // The int limit is widened to double when stored and returned as double, e.g. 10 becomes
        // 10.0.
        this.maxResults = MaxResults;
    }

    /**
     * The getters are named getDlat and getDlon after the constructor parameters, not after the
     * latitude and longitude fields.
     */
    public double getDlat() {
        return latitude;
    }

    public double getDlon() {
        return longitude;
    }

    public double getRadius() {
        return radius;
    }

    public double getMaxResults() {
        return maxResults;
    }
}
