/*
 * What a map overlay needs from a placemark: a location, plus title and snippet texts it can read
 * and set.
 */
package com.valtarel.remote.ui.common.map;

import com.amap.mapapi.core.GeoPoint;

public interface PlacemarkOverlay {
    void setTitleText(String title);
    String getTitleText();

    void setSnippetText(String snippet);
    String getSnippetText();

    GeoPoint getLocation();

}
