// Stand-in for the map SDK's PoiSearch (the SDK can't be had here): it searches the stand-in's place list
// (core/places.csv) instead of the SDK's online service.
package com.amap.mapapi.poisearch;

import android.content.Context;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.Place;
import com.amap.mapapi.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the places that match a query, inside the search bound if one is set.
 */
public class PoiSearch {
    private final Query query;
    private SearchBound bound;
    private int pageSize = 20;

    public PoiSearch(final Context context, final Query query) {
        this.query = query;
    }

    public void setBound(final SearchBound bound) {
        this.bound = bound;
    }

    public void setPageSize(final int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * @return the places whose name, category, street or city hold every word of the query and of its category,
     *         in the query's city if it names one, within the bound's radius
     */
    public PoiPagedResult searchPOI() throws AMapException {
        final List<PoiItem> found = new ArrayList<PoiItem>();
        for (final Place place : Place.all()) {
            if (place.matches(query.query) && place.matches(query.category)
                    && (query.city.isEmpty() || place.city().equalsIgnoreCase(query.city))
                    && (bound == null || place.distanceTo(bound.center.getLatitudeE6() / 1E6,
                            bound.center.getLongitudeE6() / 1E6) <= bound.radiusInMeters)) {
                found.add(new PoiItem(place.point, place.name, place.phone));
            }
        }
        return new PoiPagedResult(found, pageSize);
    }

    /**
     * Search text, category (empty for any) and city (empty for any).
     */
    public static class Query {
        private final String query;
        private final String category;
        private final String city;

        public Query(final String query, final String category, final String city) {
            this.query = query;
            this.category = category == null ? "" : category;
            this.city = city == null ? "" : city;
        }
    }

    /**
     * Circle around a position.
     */
    public static class SearchBound {
        private final GeoPoint center;
        private final int radiusInMeters;

        public SearchBound(final GeoPoint center, final int radiusInMeters) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }
    }
}
