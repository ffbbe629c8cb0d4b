/*
 * Mutable response holder for a single raw vehicle image, empty until setVehicleImage is called.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

public class GetImageResponse {
    private VehicleImageRaw vehicleImage;

    public VehicleImageRaw getVehicleImage() {
        return vehicleImage;
    }

    public void setVehicleImage(VehicleImageRaw vehicleImage) {
        this.vehicleImage = vehicleImage;
    }
}
