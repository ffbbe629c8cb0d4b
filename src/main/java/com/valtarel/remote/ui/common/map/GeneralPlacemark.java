/*
 * Holds one placemark's fixed location together with a title and snippet that can be changed, and
 * renders them for logging, converting the coordinates from microdegrees back to degrees.
 */
package com.valtarel.remote.ui.common.map;

import com.amap.mapapi.core.GeoPoint;

public class GeneralPlacemark implements PlacemarkOverlay {

    /**
     * Final: only the two texts can change after construction.
     */
    private final GeoPoint location;
    private String titleText;
    private String snippetText;

    public GeneralPlacemark(GeoPoint location, String titleText, String snippetText) {
        this.location = location;
        this.titleText = titleText;
        this.snippetText = snippetText;
    }

    public GeoPoint getLocation() {
        return location;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getSnippetText() {
        return snippetText;
    }

    @Override
    public String toString() {
        // Needs a non-null location; for example, 52500000 becomes 52.5.
        double latD = location.getLatitudeE6() / 1E6;
        double lonD = location.getLongitudeE6() / 1E6;
        return titleText + ", " + snippetText + " (" + latD + "/" + lonD + ")";
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setSnippetText(String snippetText) {
        this.snippetText = snippetText;
    }
    
    
}
