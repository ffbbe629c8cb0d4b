// Stand-in for the map SDK's PoiItem (the SDK can't be had here): one place found by a PoiSearch.
package com.amap.mapapi.core;

public class PoiItem {
    private final GeoPoint point;
    private final String title;
    private final String tel;

    public PoiItem(final GeoPoint point, final String title, final String tel) {
        this.point = point;
        this.title = title;
        this.tel = tel;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getTel() {
        return tel;
    }
}
