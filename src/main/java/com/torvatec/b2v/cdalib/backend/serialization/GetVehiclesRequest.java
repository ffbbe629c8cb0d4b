/*
 * Final, immutable request for the vehicle list with image options background, view, height and
 * width, all as strings.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

public final class GetVehiclesRequest {

    private final String background;
    private final String view;
    private final String height;
    private final String width;

    /**
     * Takes height before width, the reverse of GetImageRequest, so positional arguments must
     * follow this order.
     */
    public GetVehiclesRequest(String background, String view, String height, String width) {
        this.background = background;
        this.view = view;
        this.height = height;
        this.width = width;
    }

    /**
     * Package-private, so background can be read only from within this package.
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
