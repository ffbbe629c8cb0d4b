// Stand-in for the map SDK's PoiPagedResult (the SDK can't be had here): the places a PoiSearch found, in pages.
package com.amap.mapapi.poisearch;

import com.amap.mapapi.core.PoiItem;

import java.util.List;

public class PoiPagedResult {
    private final List<PoiItem> items;
    private final int pageSize;

    PoiPagedResult(final List<PoiItem> items, final int pageSize) {
        this.items = items;
        this.pageSize = Math.max(1, pageSize);
    }

    public int getPageCount() {
        return (items.size() + pageSize - 1) / pageSize;
    }

    /**
     * @param pageNumber
     *            page to return, counted from 1
     */
    public List<PoiItem> getPage(final int pageNumber) {
        final int from = (pageNumber - 1) * pageSize;
        return items.subList(from, Math.min(items.size(), from + pageSize));
    }
}
