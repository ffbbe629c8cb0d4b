/*
 * Draws half-transparent 256-pixel traffic tiles over a map, caching one TrafficFlowMapTile per
 * column/row index in a synchronized map. Tiles are drawn only when the geo point under the view's
 * top-left pixel matches the one from the previous draw; a zoom change or a zoom below 10 empties
 * the cache instead. drawMapTiles creates the missing tiles for the visible index range and, once
 * the cache reaches MAX_TILES_NUMBER, cleanTiles drops the distant ones.
 */
package com.valtarel.remote.ui.common.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Overlay;
import com.valtarel.remote.application.MyBmwRemoteApp;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TrafficFlowOverlay extends Overlay {
    /**
     * The keep window in cleanTiles holds at most 9 x 11 = 99 tiles, so one trim brings the cache
     * back below this threshold.
     */
    public static int                  MAX_TILES_NUMBER = 100;

    private Map<String, TrafficFlowMapTile> tiles            = null;

    private int                        currentZoomLevel = 0;
    private GeoPoint                   lastLocation     = null;
    private final MyBmwRemoteApp       application;

    public TrafficFlowOverlay(MyBmwRemoteApp application) {
        this.application = application;
        tiles = Collections.synchronizedMap(new HashMap<String, TrafficFlowMapTile>());
    }

    @Override
    public void draw(Canvas canvas, MapView mv, boolean shadow) {
        super.draw(canvas, mv, shadow);

        // When the map has moved, this draw only records the new point; tiles appear on a later
        // draw where the point stays the same.
        GeoPoint currLocation = mv.getProjection().fromPixels(0, 0);
        if (lastLocation != null && lastLocation.equals(currLocation)) {
            int zoomLevel = mv.getZoomLevel();
            if (zoomLevel != currentZoomLevel) {
                currentZoomLevel = zoomLevel;
                removeMapTiles(mv);
            }

            if (currentZoomLevel < 10) {
                removeMapTiles(mv);
            } else {
                drawMapTiles(mv, canvas);
            }
        } else {
            lastLocation = currLocation;
        }

    }

    public void drawMapTiles(MapView mv, Canvas canvas) {
        // Set transparency
        Paint paint = new Paint();
        paint.setAlpha(125); // From 0 to 255

        // Get all tiles which need to be drawn
        Point point = new Point();
        Point zeroPoint = mv.getProjection().toPixels(MapUtils.ZERO_GEOPOINT, null);
        // Column and row counts from the projected zero point to the view's top-left corner, found
        // by truncating division by the tile size.
        point.x = -zeroPoint.x / 256;
        point.y = -zeroPoint.y / 256;
        // Pixel offset of tile indexLeftX's left edge; for example, zeroPoint.x = -600 gives
        // point.x = 2 and deltaX = -600 + 512 = -88.
        int deltaX = zeroPoint.x + point.x * 256;
        int deltaY = zeroPoint.y + point.y * 256;
        int indexLeftX = point.x;
        int indexBottomY = point.y;
        // With width 480 and zeroPoint.x = -600, this gives (480 + 600) / 256 = 4 as the
        // right-most column index.
        point.x = (mv.getWidth() - zeroPoint.x) / 256;
        point.y = (mv.getHeight() - zeroPoint.y) / 256;
        int indexRightX = point.x;
        int indexTopY = point.y;

        /*
         * The next two loops add one more lines to fill the rest part of the
         * map.
         */
        for (int j = indexBottomY - 1; j <= indexTopY; j++) {
            for (int i = indexLeftX - 1; i <= indexRightX; i++) {
                // In that example, i = 1..4 gives left edges -344, -88, 168 and 424.
                int leftX = (i - indexLeftX) * 256 + deltaX;
                int topY = (j - indexBottomY) * 256 + deltaY;
                int rightX = leftX + 256 - 1;
                int bottomY = topY + 256 - 1;
                GeoPoint tileTopLeft = mv.getProjection().fromPixels(leftX, topY);
                GeoPoint tileBottomRight = mv.getProjection().fromPixels(rightX, bottomY);
                // Each key gets one tile, built on first sight and reused on later draws.
                String key = new StringBuilder(String.valueOf(i)).append("#").append(j).toString();

                TrafficFlowMapTile mapTile;
                if (tiles.containsKey(key)) {
                    mapTile = tiles.get(key);
                } else {
                    Point tileIndex = new Point(i, j);
                    mapTile = new TrafficFlowMapTile(application, mv, tileIndex, tileTopLeft, tileBottomRight);
                    tiles.put(key, mapTile);
                }

                Bitmap tmpBitmap = mapTile.getBitmap();
                // Tiles without a bitmap are skipped; placement re-projects the tile's stored
                // top-left geo point instead of using leftX/topY.
                if (tmpBitmap != null) {
                    Point leftUpperPixel = mv.getProjection().toPixels(mapTile.getTopLeft(), null);
                    canvas.drawBitmap(tmpBitmap, leftUpperPixel.x, leftUpperPixel.y, paint);
                }
            }
        }

        if (tiles.size() >= MAX_TILES_NUMBER) {
            int centerX = (indexLeftX + indexRightX) / 2;
            int centerY = (indexBottomY + indexTopY) / 2;
            cleanTiles(centerX, centerY);
            mv.invalidate();
        }
    }

    public void cleanTiles(int centerX, int centerY) {
        if (tiles != null && !tiles.isEmpty()) {
            // A synchronizedMap needs this manual lock while its values view is iterated.
            synchronized (tiles) {
                Iterator<TrafficFlowMapTile> itr = tiles.values().iterator();
                while (itr.hasNext()) {
                    // These lookups assume getIndexAsStr returns the same "i#j" string that was
                    // used as the map key.
                    String key = itr.next().getIndexAsStr();
                    int mapTileX = tiles.get(key).getIndex().x;
                    int mapTileY = tiles.get(key).getIndex().y;
                    boolean isRemove = true;
                    // Keeps 4 columns and 5 rows on either side of the center; with center (10,
                    // 7), tile (14, 12) stays and tile (15, 7) is dropped.
                    if (Math.abs(mapTileX - centerX) <= 4 && Math.abs(mapTileY - centerY) <= 5) {
                       isRemove = false;
                    }
                    
                    // Drop tiles that are far away from the center
                    if (isRemove) {
                        tiles.get(key).removeBitmap();
                        itr.remove();
                    }

                }
            }
        }
    }

    public void removeMapTiles(MapView mv) {
        if (tiles != null && !tiles.isEmpty()) {
            synchronized (tiles) {
                Iterator<TrafficFlowMapTile> itr = tiles.values().iterator();
                while (itr.hasNext()) {
                    String key = itr.next().getIndexAsStr();
                    tiles.get(key).removeBitmap();
                }
                tiles.clear();
            }
        }
        
        mv.invalidate();
    }

}
