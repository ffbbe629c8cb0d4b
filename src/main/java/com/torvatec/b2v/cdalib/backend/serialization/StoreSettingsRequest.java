/*
 * Immutable request object that holds a language, a token and two positions. The constructor
 * flattens each position into separate latitude and longitude doubles, so the object keeps plain
 * numbers rather than position references.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

import com.torvatec.b2v.cdalib.common.BasicPosition;

public class StoreSettingsRequest {

    private final String language;

    private final String token;

    private final double homeGpsPositionLatitude;

    private final double homeGpsPositionLongitude;

    private final double workGpsPositionLatitude;

    private final double workGpsPositionLongitude;

    public StoreSettingsRequest(String language, String token, BasicPosition homeGPSPosition,
            BasicPosition workGPSPosition) {
        this.language = language;
        this.token = token;
        // Both positions must be non-null, because their coordinates are read here; a null home or
        // work position fails with a NullPointerException before the object exists.
        this.homeGpsPositionLatitude = homeGPSPosition.getLatitude();
        this.homeGpsPositionLongitude = homeGPSPosition.getLongitude();
        this.workGpsPositionLatitude = workGPSPosition.getLatitude();
        this.workGpsPositionLongitude = workGPSPosition.getLongitude();
    }

    public double getHomeGpsPositionLatitude() {
        return homeGpsPositionLatitude;
    }

    public double getHomeGpsPositionLongitude() {
        return homeGpsPositionLongitude;
    }

    public double getWorkGpsPositionLatitude() {
        return workGpsPositionLatitude;
    }

    public double getWorkGpsPositionLongitude() {
        return workGpsPositionLongitude;
    }

    public String getLanguage() {
        return language;
    }

    public String getToken() {
        return token;
    }

}
