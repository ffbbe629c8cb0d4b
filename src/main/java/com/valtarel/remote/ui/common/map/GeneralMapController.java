/*
 * Drives a map screen owned by GeneralMapActivity. onCreate reads the start position, zoom,
 * satellite, compass and info-mode settings from the activity's intent, and the first onResume
 * moves the map to that start position. Location and compass tracking are switched on in onResume
 * and off in onPause, but only when the compass flag is set. Clicks, touches and finished gestures
 * make every overlay that implements PlacemarkUpdater reload and re-filter its placemarks.
 * onDestroy notifies those overlays before emptying the overlay list, and everything relies on the
 * activity having built its MapView and location overlay before onCreate runs.
 */
package com.valtarel.remote.ui.common.map;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.MyLocationOverlay;
import com.amap.mapapi.map.Overlay;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.ui.common.base.AbstractController;

import java.util.List;

public class GeneralMapController extends AbstractController<GeneralMapActivity> {
    
    /**
     * Per controller instance, so the start position is applied once per map screen, not on
     * every resume.
     */
    private boolean initialized = false;
    /**
     * Null when the intent lacks either coordinate, in which case no start position is applied.
     */
    private GeoPoint initialStartLocation;
    /**
     * Defaults to 12 when the intent has no zoom extra, and is used only together with a start
     * location.
     */
    private Integer initialZoomLevel;

    /**
     * Stays GOOGLE_LOCAL_SEARCH unless the intent sets a mode; the activity's touch overlay sets
     * NO_MODE on each finger lift.
     */
    private MapInfoModeEnum mapMode = MapInfoModeEnum.GOOGLE_LOCAL_SEARCH;
    /**
     * Read once in onCreate (default true); onResume and onPause both check it, so enabling and
     * disabling always come in pairs.
     */
    private boolean mapUseCompass;

    @Override
    public void onCreate() {
        super.onCreate();

        Intent intent = getActivity().getIntent();

        GeneralMapActivity activity = getActivity();
        MapView mapView = activity.getMapView();

        // Init start location of the map
        Double lat = (Double) intent.getSerializableExtra("INTENT_EXTRAS_MAP_INITIAL_START_LOCATION_LAT__DOUBLE");
        Double lon = (Double) intent.getSerializableExtra("INTENT_EXTRAS_MAP_INITIAL_START_LOCATION_LON__DOUBLE");
        initialStartLocation = null;
        if (lat != null && lon != null) {
            // Degrees are scaled to microdegrees and truncated toward zero, so lat 52.5 and lon
            // 13.25 become 52500000 and 13250000.
            initialStartLocation = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
        }

        // Init zoom level of the map
        initialZoomLevel = intent.getIntExtra("INTENT_EXTRAS_MAP_INITIAL_ZOOM_LEVEL__INT", 12);

        // Built-in zoom controls flag (value is not applied)
        intent.getBooleanExtra("INTENT_EXTRAS_MAP_USE_BUILT_IN_ZOOM_CONTROLS__BOOL", true);

        // Earth or satellite
        boolean mapUseSatellite = intent.getBooleanExtra("INTENT_EXTRAS_MAP_USE_SATELLITE__BOOL", false);

        // Compass
        mapUseCompass = intent.getBooleanExtra("INTENT_EXTRAS_MAP_USE_COMPASS__BOOL", true);

        // Apply the values to map
        mapView.setSatellite(mapUseSatellite);

        // Map mode
        if (intent.hasExtra("INTENT_EXTRAS_MAP_MODE")) {
            // The cast requires the extra to be a MapInfoModeEnum; any other serializable type
            // throws ClassCastException.
            setMapInfoMode((MapInfoModeEnum) intent.getSerializableExtra("INTENT_EXTRAS_MAP_MODE"));
        }

        // Runs after all intent values are stored, so the listeners and the subclass hook see
        // them.
        bindActions();
        initMap();
    }

    private void testPOIs() {
        Log.e(getTag(), "NOT ADDING ANY TEST POIS");
        Log.e(getTag(), "NOT ADDING ANY TEST POIS");
        Log.e(getTag(), "NOT ADDING ANY TEST POIS");
        Log.e(getTag(), "NOT ADDING ANY TEST POIS");
        Log.e(getTag(), "NOT ADDING ANY TEST POIS");
        Log.e(getTag(), "NOT ADDING ANY TEST POIS");
    }
    
    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, but it acts only on the first one of this controller.
        updateInitialMapLocation();
        
        // Tracking runs only while the screen is in the foreground; onPause turns it off under the
        // same flag.
        if (mapUseCompass){
            MyLocationOverlay locationOverlay = getActivity().getLocationOverlay();
            locationOverlay.enableMyLocation();
            locationOverlay.enableCompass();
        }
        
        testPOIs();
    }

    @Override
    public void onPause() {
        super.onPause();
        
        if (mapUseCompass){
            MyLocationOverlay locationOverlay = getActivity().getLocationOverlay();
            locationOverlay.disableMyLocation();
            locationOverlay.disableCompass();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The PlacemarkUpdater overlays get notifyRemoved while they are still attached, and then
        // the whole list is emptied, including the location and touch overlays the activity added.
        clearOverlays();
    }

    public MapInfoModeEnum getMapInfoMode() {
        return mapMode;
    }

    public void setMapInfoMode(MapInfoModeEnum mode) {
        mapMode = mode;
    }
    
    @SuppressWarnings("deprecation")
    public void bindActions() {
        MapView mapView = getActivity().getMapView();
        
        mapView.getZoomButtonsController();

        // A click on the map view refreshes the placemark overlays.
        View.OnClickListener cl = new View.OnClickListener() {
            public void onClick(View v) {
                updatePlacemarkOverlays();
            }
        };
        mapView.setOnClickListener(cl);

        // Every touch event refreshes them too; returning false leaves the event to the map, so
        // panning and zooming still work.
        View.OnTouchListener tl = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                updatePlacemarkOverlays();
                return false;
            }
        };
        mapView.setOnTouchListener(tl);

    }
    
    /**
     * Empty hook for subclasses; it runs at the end of onCreate.
     */
    protected void initMap() {
    }
    
    private void updateInitialMapLocation() {
        if (!initialized) {
            initialized = true;
            // Without a start location the map is not moved here.
            if (initialStartLocation == null) {
                Log.d(getTag(), "Zooming to user location when known");
                getActivity().getLocationOverlay();
            } else {
                Log.d(getTag(), "Zooming to custom location "
                        + initialStartLocation.toString());
                // Zoom is set before animating so the map ends at the intended scale over the
                // start point.
                getActivity().getMapView().getController().setZoom(initialZoomLevel);

                // This will also update the first time
                getActivity().getMapView().getController().animateTo(initialStartLocation);
                updatePlacemarkOverlays();
            }
        }
    }
    
    /**
     * Does nothing once the activity is gone; for each PlacemarkUpdater overlay it reloads
     * placemarks first and then recomputes their visibility.
     */
    private void updatePlacemarkOverlays() {
        GeneralMapActivity activity = getActivity();
        if (activity != null) {
            MapView mapView = activity.getMapView();
            Log.d(getTag(), "trigger update of placemarks " + mapView.getMapCenter());
            List<Overlay> overlays = mapView.getOverlays();
            for (Overlay overlay : overlays) {
                if (overlay instanceof PlacemarkUpdater) {
                    PlacemarkUpdater pmu = (PlacemarkUpdater) overlay;
                    pmu.updatePlacemarks();
                    pmu.updatePlacemarkVisibility();
                }
            }
        }
    }
    
    private void clearOverlays() {
        GeneralMapActivity activity = getActivity();
        if (activity != null) {
            MapView mapView = activity.getMapView();
            List<Overlay> overlays = mapView.getOverlays();
            for (Overlay overlay : overlays) {
                if (overlay instanceof PlacemarkUpdater) {
                    PlacemarkUpdater pmu = (PlacemarkUpdater) overlay;
                    pmu.notifyRemoved();
                }
            }
            mapView.getOverlays().clear();
        } 
    }

    /**
     * Called from the activity's dispatchTouchEvent for every window touch, so a drag that ends
     * anywhere on screen refreshes the placemarks once.
     */
    public void mapDispatchTouchEvent(MotionEvent ev) {
        
        // only complete touch cycles (ACTION_UP) trigger the overlay update
        if (ev.getAction() == MotionEvent.ACTION_UP)
            updatePlacemarkOverlays();
        
    }
}
