/*
 * Contract between a placemark search and its screen. The search reports start, finish, results or
 * an error through the notify methods. It reads the address-search result limit and corner bounds,
 * and the local-search centre, radius and offset, from the getters.
 */
package com.valtarel.remote.ui.common.map;

import com.amap.mapapi.core.GeoPoint;
import com.valtarel.remote.ui.common.base.ActivityController;
import com.valtarel.remote.ui.common.base.ActivityLifecycle;

import java.util.List;

public interface PlacemarkSearchController extends ActivityController, ActivityLifecycle {
    void notifySearchIsStarted();
    void notifySearchIsFinished();
    void notifyPlacemarkSearchResult(List<Placemark> points);
    void notifyPlacemarkSearchError(Throwable error);

    Integer getAddressSearchMaxResults();
    GeoPoint getAddressSearchUpperRight();
    GeoPoint getAddressSearchLowerLeft();

    GeoPoint getLocalSearchLocation();
    /** Radius currently in km */
    Double getLocalSearchRadiusInKm();
    Integer getLocalSearchOffset();
}
