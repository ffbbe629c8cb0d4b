/*
 * Immutable search request for charging stations around a position, carrying token, language,
 * radius, result count and phase.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

import com.torvatec.b2v.cdalib.common.BasicPosition;

public class GetChargingStationsWithAttributesRequest {
    private final String token;
    private final String language;
    private final double latitude;
    private final double longitude;
    /**
     * Stored without any check; no range or unit is enforced here.
     */
    private final double radius;
    private final int numberOfResults;
    private final String phase;

    public GetChargingStationsWithAttributesRequest(String token, String language, BasicPosition position,
                                                    double radius, int numberOfResults, String phase) {
        this.language = language;
        this.token = token;
        // The position is copied into plain latitude and longitude doubles, so a null position
        // throws NullPointerException here and later changes to the position object are not seen.
        this.latitude = position.getLatitude();
        this.longitude = position.getLongitude();
        this.numberOfResults = numberOfResults;
        this.radius = radius;
        this.phase = phase;
    }

    public String getToken() {
        return token;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getLanguage() {
        return language;
    }

    public double getRadius() {
        return radius;
    }

    public int getNumberOfResults() {
        return numberOfResults;
    }

    public String getPhase() {
        return phase;
    }
}
