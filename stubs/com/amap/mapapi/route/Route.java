// Stand-in for the map SDK's Route (the SDK can't be had here): with no routing service, a route is the straight
// line from start to end.
package com.amap.mapapi.route;

import android.content.Context;

import com.amap.mapapi.core.GeoPoint;

import java.util.Collections;
import java.util.List;

/**
 * A route made of steps, each with the points of its line.
 */
public class Route {
    private final List<Segment> steps;

    private Route(final List<Segment> steps) {
        this.steps = steps;
    }

    /**
     * @param mode
     *            driving or walking; the straight line is the same for every mode
     * @return one route with one step from start to end
     */
    public static List<Route> calculateRoute(final Context context, final FromAndTo fromAndTo, final int mode) {
        final Segment step = new Segment(new GeoPoint[] { fromAndTo.from, fromAndTo.to });
        return Collections.singletonList(new Route(Collections.singletonList(step)));
    }

    public int getStepCount() {
        return steps.size();
    }

    public Segment getStep(final int index) {
        return steps.get(index);
    }

    /**
     * Start and end of a route.
     */
    public static class FromAndTo {
        private final GeoPoint from;
        private final GeoPoint to;

        public FromAndTo(final GeoPoint from, final GeoPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    /**
     * One step of a route.
     */
    public static class Segment {
        private final GeoPoint[] shapes;

        Segment(final GeoPoint[] shapes) {
            this.shapes = shapes;
        }

        /**
         * @return the points of the step's line
         */
        public GeoPoint[] getShapes() {
            return shapes;
        }
    }
}
