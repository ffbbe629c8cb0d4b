/*
 * Groups an EUserVehicleBE with home and work GeoPoint locations. All three references are set
 * once in the constructor, stored as passed without null checks and returned unchanged by the
 * getters, and the final fields cannot be reassigned.
 */
package com.valtarel.remote.serveraccess.remoteservices;

import com.amap.mapapi.core.GeoPoint;
import com.valtarel.remote.data.entities.EUserVehicleBE;

public class ESOCInfoBE {

    private final EUserVehicleBE vehicle;
    private final GeoPoint homeLocation;
    private final GeoPoint workLocation;

    public ESOCInfoBE(EUserVehicleBE eVehicle, GeoPoint homeLocation, GeoPoint workLocation) {
        this.vehicle = eVehicle;
        this.homeLocation = homeLocation;
        this.workLocation = workLocation;
    }

    public EUserVehicleBE getVehicle() {
        return vehicle;
    }

    public GeoPoint getHomeLocation() {
        return homeLocation;
    }

    public GeoPoint getWorkLocation() {
        return workLocation;
    }
}
