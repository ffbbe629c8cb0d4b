// Stand-in for the map SDK's AMapException (the SDK can't be had here): a failed search or route request.
package com.amap.mapapi.core;

public class AMapException extends Exception {
    private static final long serialVersionUID = 1L;

    public AMapException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
