// Stand-in for the map SDK's MapActivity (the SDK can't be had here): the Activity that hosts a MapView.
package com.amap.mapapi.map;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    /**
     * @return true if the screen shows a route
     */
    protected abstract boolean isRouteDisplayed();
}
