/*
 * Contract for overlays whose placemarks can be reloaded, re-checked for visibility, and told they
 * were removed.
 */
package com.valtarel.remote.ui.common.map;

public interface PlacemarkUpdater {
    void updatePlacemarks();
    void updatePlacemarkVisibility();
    void notifyRemoved();
}
