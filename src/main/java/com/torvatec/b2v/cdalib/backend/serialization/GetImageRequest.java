/*
 * Immutable request for a vehicle image by VIN, with background, view, width and height all passed
 * as strings.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

public class GetImageRequest {

    private final String vin;
    private final String background;
    private final String view;
    private final String width;
    private final String height;

    /**
     * Takes width before height, so positional arguments must follow that order.
     */
    public GetImageRequest(String vin, String background, String view, String width, String height) {
        this.vin = vin;
        this.background = background;
        this.view = view;
        this.width = width;
        this.height = height;
    }

    public String getVin() {
        return vin;
    }

    /**
     * Package-private, unlike the other getters, so only code in this package can read the
     * background.
     */
    String getBackground() {
        return background;
    }

    public String getView() {
        return view;
    }

    public String getHeight() {
        return height;
    }

    public String getWidth() {
        return width;
    }
}
