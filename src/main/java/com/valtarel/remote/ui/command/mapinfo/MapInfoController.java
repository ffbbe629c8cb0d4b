/*
 * Runs the map screen. It puts vehicle, charging-station, search-result, route and two traffic
 * overlays into the activity's map view and keeps them in step with the lifecycle, search
 * callbacks, button clicks, layer-dialog choices and vehicle position changes. onCreate loads the
 * current vehicle and the layer list. initMap builds the base overlays, and onResume attaches them
 * and rebuilds any traffic overlay whose field is still set. onPause takes the traffic overlays
 * off the map. The refresh path is a chain: a confirmation dialog, a reverse geocode of the device
 * location on a worker thread, a message to the handler, and then a remote car-position or
 * charge-state refresh.
 */
package com.valtarel.remote.ui.command.mapinfo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.geocoder.Geocoder;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.Overlay;
import com.torvatec.b2v.cdalib.common.BasicPosition;
import com.torvatec.b2v.cdalib.common.Service;
import com.valtarel.remote.R;
import com.valtarel.remote.application.Constants;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.VehicleChangeListener;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.data.internal.UserVehicleSO;
import com.valtarel.remote.data.transfer.EChargingStationPlacemarkTO;
import com.valtarel.remote.exception.ErrorCodeException;
import com.valtarel.remote.serveraccess.cdp.GetChargingStationsTask;
import com.valtarel.remote.serveraccess.cdp.GetTrafficEventsTask;
import com.valtarel.remote.serveraccess.google.DirectionsTask;
import com.valtarel.remote.serveraccess.remoteservices.RemoteServiceManager;
import com.valtarel.remote.ui.common.map.DirectionsOverlay;
import com.valtarel.remote.ui.common.map.EChargingStationOverlay;
import com.valtarel.remote.ui.common.map.GeneralMapController;
import com.valtarel.remote.ui.common.map.MapInfoModeEnum;
import com.valtarel.remote.ui.common.map.MapUtils;
import com.valtarel.remote.ui.common.map.Placemark;
import com.valtarel.remote.ui.common.map.PlacemarkImplOverlay;
import com.valtarel.remote.ui.common.map.PlacemarkSearchController;
import com.valtarel.remote.ui.common.map.TrafficEventsOverlay;
import com.valtarel.remote.ui.common.map.TrafficFlowOverlay;
import com.valtarel.remote.ui.common.map.VehicleOverlay;
import com.valtarel.remote.ui.common.views.RefreshButton;
import com.valtarel.remote.ui.common.views.SearchbarBuildingBlock;
import com.valtarel.remote.ui.common.views.TopPanel;
import com.valtarel.remote.utils.DistanceUtil;
import com.valtarel.remote.utils.Precondition;
import com.valtarel.remote.utils.UIUtils;

import java.util.Date;
import java.util.List;

/**
 * The controller is its own listener for search-bar callbacks, button clicks, vehicle changes and
 * the multi-choice layer dialog, so all of those events arrive at methods of this one object.
 */
public class MapInfoController extends GeneralMapController implements PlacemarkSearchController,
        View.OnClickListener, VehicleChangeListener, DialogInterface.OnMultiChoiceClickListener
{
    /**
     * Each VehicleOverlay is built for one vehicle object, so it is replaced whenever
     * current_vehicle is reloaded or moved.
     */
    private VehicleOverlay vehicleOverlay = null;
    private EChargingStationOverlay chargingStationOverlay = null;
    private PlacemarkImplOverlay placemarkOverlay = null;
    /**
     * Stays null until the first route arrives; isRouteDisplayed reports whether it is set.
     */
    private DirectionsOverlay directionsOverlay = null;
    /**
     * A non-null value means the layer is switched on. onPause removes the overlay from the map
     * but keeps this field, so onResume can rebuild it. Unchecking the layer sets it to null, so
     * it is not rebuilt.
     */
    private TrafficFlowOverlay trafficFlowOverlay = null;
    private TrafficEventsOverlay trafficEventsOverlay = null;
    /**
     * Holds the most recent charging-station query, so a query that is still running can be
     * redirected rather than duplicated.
     */
    private GetChargingStationsTask getStationsTask = null;
    private final GetTrafficEventsTask getTrafficEventsTask = null;
    /**
     * The search bar is created with this controller as its callback target, and the constructor
     * adds it to the lifecycle objects.
     */
    private final SearchbarBuildingBlock searchBarBuildingBlock = new SearchbarBuildingBlock(this);
    /**
     * layer_items and layer_checked_items are parallel arrays indexed by dialog position. Because
     * the same checked array is handed to the dialog each time, earlier choices show again when it
     * reopens.
     */
    private CharSequence[] layer_items = null;
    private boolean[] layer_checked_items = null;
    private UserVehicleBE current_vehicle = null;
    /**
     * Cached by initCurrentVehicle and not recomputed on read, so it reflects the vehicle as of
     * the last reload.
     */
    private boolean locationOnSupportBycurrentVehicle = false;
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    };
    /**
     * Codes for messages posted to the handler; each value is distinct, so msg.what selects at
     * most one branch there.
     */
    public static final int POISEARCH = 1000;
    public static final int ERROR = 1001;
    public static final int FIRST_LOCATION = 1002;
    public static final int REOCODER_RESULT = 3000;
    public static final int ROUTE_START_SEARCH = 2000;
    public static final int ROUTE_END_SEARCH = 2001;
    public static final int ROUTE_SEARCH_RESULT = 2002;
    public static final int ROUTE_SEARCH_ERROR = 2004;
    public static final int CURRENT_LOCATION_NULL = 2222;
    public static final int DIALOG_LAYER = 4000;
    public static final int POISEARCH_NEXT = 5000;
    public static final int BUSLINE_RESULT = 6000;
    public static final int BUSLINE_DETAIL_RESULT = 6001;
    public static final int BUSLINE_ERROR_RESULT = 6002;
    
    /**
     * @return true, if the current vehicle is electric or supports the POSITION_ON service
     */
    public boolean supportsLocationOnByCurrentVehicle()
    {
        // Returns the value cached by the last initCurrentVehicle call; a vehicle change is seen
        // only after that method runs again.
        return locationOnSupportBycurrentVehicle;
    }
    
    /**
     * Adds the search bar to the base class's lifecycle objects and sets its search type before
     * any lifecycle callback runs.
     */
    public MapInfoController()
    {
        addLifeCycleObject(searchBarBuildingBlock);
        searchBarBuildingBlock.setSearchType(SearchbarBuildingBlock.SearchType.LocalAndIfNothingFoundAddressSearch);
    }
    
    /** Called when the controller is first created. */
    @Override
    public void onCreate()
    {
        // The base class is set up first. prepareMapLayers needs the activity's strings, and
        // initCurrentVehicle fills the vehicle fields that later map calls read.
        super.onCreate();
        getApplication().registerVehicleChangeListener(this);
        prepareMapLayers();
        bindActions();
        initCurrentVehicle();
    }
    
    private void prepareMapLayers()
    {
        // The satellite and the two traffic layers are offered. layer_checked_items is sized to
        // match, and all entries start unchecked.
        layer_items = new CharSequence[] { getActivity().getString(R.string.SID_MYBMW_ANDROID_LS15_BTN_MAP_TYPE_SATELLITE),
                getActivity().getString(R.string.SID_MYBMW_ANDROID_LS2_BTN_MAP_TYPE_BMW_RTTI_TRAFFIC_FLOW),
                getActivity().getString(R.string.SID_MYBMW_ANDROID_LS2_BTN_MAP_TYPE_BMW_RTTI_TRAFFIC_EVENTS) };
        layer_checked_items = new boolean[layer_items.length];
    }
    
    @Override
    public void onRestart()
    {
        super.onRestart();
        // Registers the listener again because onStop removed it; onCreate is not called on a
        // restart.
        getApplication().registerVehicleChangeListener(this);
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        // Picks the start-up pan by mode. CAR_POSITION pans to the car and passes true so an
        // unknown car location shows no dialog. GOOGLE_LOCAL_SEARCH pans to the device. NO_MODE
        // does nothing, and any other mode fails the precondition.
        if (getMapInfoMode() == MapInfoModeEnum.CAR_POSITION)
        {
            navigateToCurrentCarPosition(true);
        }
        else if (getMapInfoMode() == MapInfoModeEnum.GOOGLE_LOCAL_SEARCH)
        {
            navigateToUserPosition();
        }
        else if (getMapInfoMode() != MapInfoModeEnum.NO_MODE)
        {
            Precondition.fail(getTag() + " - mode: " + getMapInfoMode().toString() + " wasn't considered.");
        }        
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // The base overlays are attached first. A traffic overlay whose field survived onPause
        // means that layer was on before the pause, so it is rebuilt here.
        updateMapOverlays();
        if (trafficFlowOverlay != null)
        {
            showRTTITrafficFlow();
        }
        if (trafficEventsOverlay != null)
        {
            showRTTITrafficEvents();
        }        
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        // Only the traffic overlays are taken off the map; their fields stay set so onResume knows
        // to restore them.
        hideRTTITrafficFlow();
        hideRTTITrafficEvents();
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        // The listener is unregistered in onStop and registered again in onRestart, so vehicle
        // changes are still received after a restart without a new onCreate.
        getApplication().unregisterVehicleChangeListener(this);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    
    @Override
    public void bindActions()
    {
        super.bindActions();
    }
    
    @Override
    public MapInfoActivity getActivity()
    {
        // The cast throws ClassCastException if this controller is attached to any other activity
        // type.
        return (MapInfoActivity) super.getActivity();
    }
    
    protected void updateVehicleLocation()
    {
        // Expects initMap to have created vehicleOverlay already; the overlay rereads the
        // vehicle's placemarks.
        vehicleOverlay.updatePlacemarks();
    }
    
    @Override
    protected void initMap()
    {
        // The vehicle is reloaded first because the vehicle overlay is bound to current_vehicle
        // when it is constructed. These overlays are only created here; updateMapOverlays adds
        // them to the map.
        initCurrentVehicle();
        chargingStationOverlay = new EChargingStationOverlay(getActivity().getMapView(), this);
        placemarkOverlay = new PlacemarkImplOverlay(getActivity().getMapView(), this);
        initVehicleOverlay();
    }
    
    private void initVehicleOverlay()
    {
        vehicleOverlay = new VehicleOverlay(current_vehicle, getActivity().getMapView(), this);
    }
    
    private void updateVehicleOverlay()
    {
        // The old instance is removed and a new one bound to the reloaded vehicle is appended, so
        // the vehicle is drawn above the earlier overlays. Removing an instance that is not in the
        // list leaves the list unchanged.
        List<Overlay> overlays = getActivity().getMapView().getOverlays();
        overlays.remove(vehicleOverlay);
        vehicleOverlay = new VehicleOverlay(current_vehicle, getActivity().getMapView(), this);
        overlays.add(vehicleOverlay);
        getActivity().getMapView().invalidate();
    }
    
    private void initCurrentVehicle()
    {
        // Both the vehicle and its service record come from the data facade. For example, a
        // non-electric vehicle whose service record lacks POSITION_ON gets false, and then the
        // refresh button shows the "position unresolved" error instead of the confirmation dialog.
        current_vehicle = getApplication().getVehicleDataFacade().getCurrentVehicle();
        UserVehicleSO tmpVehicleSO = getApplication().getVehicleDataFacade().getCurrentServiceVehicle();
        locationOnSupportBycurrentVehicle = current_vehicle.isElectric() || tmpVehicleSO.supportsService(Service.FineRSType.POSITION_ON);
    }
    
    public String getCurrentVehichleVIN()
    {
        // Reads the VIN of the vehicle cached by the last initCurrentVehicle call.
        return current_vehicle.getVin();
    }
    
    // ===============================
    // PlacemarkSearchController implementation
    // ===============================
    
    @Override
    public void notifyPlacemarkSearchResult(final List<Placemark> placemarks)
    {
        // An empty result only shows the "no results" dialog and leaves the map untouched.
        // Otherwise the route is taken off the map, the search placemarks are replaced, and the
        // view zooms to them.
        Log.i(getTag(), placemarks.size() + " placemarks found");
        if (placemarks.size() == 0)
        {
            UIUtils.showErrorDialog(getActivity(), R.string.SID_MYBMW_ANDROID_LS1_LOCALSEARCH_MAIN_POI_SEARCH_EMPTY);
        }
        else
        {
            List<Overlay> overlays = getActivity().getMapView().getOverlays();
            // Update DirectionsOverlay...
            if (directionsOverlay != null)
            {
                overlays.remove(directionsOverlay);
            }
            // ... and PlacemarksOverlay...
            placemarkOverlay.replacePlacemarks(placemarks);
            // ...execute replacement...
            getActivity().getMapView().invalidate();
            // ...and focus new placemarks
            MapUtils.focusPlacemarks(getActivity().getMapView(), placemarks);
        }
    }
    
    @Override
    public void notifyPlacemarkSearchError(final Throwable e)
    {
        // Known error codes get tailored messages. An HTTP failure or a search-service error is
        // shown as "nothing found". An empty search string gets its own prompt, and a search that
        // is still running is ignored silently. Every other code, and every
        // non-ErrorCodeException, reaches the generic dialog at the end, which is built from the
        // throwable.
        e.printStackTrace();
        if (e instanceof ErrorCodeException)
        {
            final ErrorCodeException ec = (ErrorCodeException) e;
            Log.e(getTag(), "placemark search did result in error " + ec.getErrorCode());
            switch (ec.getErrorCode())
            {
            // special handling for HTTP issues
                case TEC_HTTP_CALL_FAILED:
                case TEC_LOCAL_SEARCH_ERROR_RETURNED:
                    UIUtils.showErrorDialog(getActivity(),
                            R.string.SID_MYBMW_ANDROID_LS1_LOCALSEARCH_MAIN_POI_SEARCH_EMPTY);
                    return; // EXIT
                case APP_SEARCH_STRING_IS_EMPTY:
                    UIUtils.showErrorDialog(getActivity(),
                            R.string.SID_MYBMW_ANDROID_BUILDINGBLOCK_SEARCHBAR_ERROR_NO_SEARCH_STRING);
                    return; // EXIT
                case APP_SEARCH_STILL_RUNNING:
                    return; // EXIT
                default:
                    break;
            }
        }
        UIUtils.showErrorDialog(getActivity(), e);
    }
    
    @Override
    public void notifySearchIsStarted()
    {
        // The top panel may be absent from the layout, and then nothing happens. Otherwise the
        // refresh button is shown in its running state, and notifySearchIsFinished reverses these
        // steps and hides it.
        final TopPanel topPanel = (TopPanel) getActivity().findViewById(R.id.top_panel);
        if (topPanel != null)
        {
            RefreshButton refButton = topPanel.getRefreshButton();
            
            refButton.setVisibility(View.VISIBLE);
            refButton.setSupportRemoteTask(true);
            refButton.onServiceStarted();
        }
    }
    
    @Override
    public void notifySearchIsFinished()
    {
        final TopPanel topPanel = (TopPanel) getActivity().findViewById(R.id.top_panel);
        if (topPanel != null)
        {
            RefreshButton refButton = topPanel.getRefreshButton();
            
            refButton.setSupportRemoteTask(false);
            refButton.onServiceFinished();
            
            refButton.setVisibility(View.GONE);
        }
    }
    
    @Override
    public GeoPoint getLocalSearchLocation()
    {
        // Local search is centred on the point the map currently shows, not on the device
        // location.
        return getActivity().getMapView().getMapCenter();
    }
    
    @Override
    public Integer getLocalSearchOffset()
    {
        // Searches always start from the first result.
        return 0;
    }
    
    @Override
    public Double getLocalSearchRadiusInKm()
    {
        // The radius is fixed by a constant, not derived from the visible map area.
        return Constants.DEFAULTS_LOCAL_SEARCH_KILOMETER_RADIUS;
    }
    
    @Override
    public GeoPoint getAddressSearchLowerLeft()
    {
        // With both corners null, address search gets no bounding box.
        return null;
    }
    
    @Override
    public GeoPoint getAddressSearchUpperRight()
    {

        return null;
    }
    
    @Override
    public Integer getAddressSearchMaxResults()
    {
        // Address search asks for at most five results.
        return 5;
    }
    
    @Override
    public void onClick(final View view)
    {
        // The base class sees every click first. Then the buttons known here are dispatched by id,
        // and any other id is ignored.
        super.onClick(view);
        
        // check touched view
        switch (view.getId())
        {
            case R.id.buildingblock_searchbar_button_car_location:
                // The no-argument variant passes false, so an unknown car location shows an error
                // dialog when the user taps the button.
                navigateToCurrentCarPosition();
                break;
            case R.id.buildingblock_searchbar_button_map_view:
                handleChangeMapView();
                break;
            case R.id.buildingblock_searchbar_button_my_location:
                navigateToUserPosition();
                break;
            case R.id.refresh_button:
                handleRefreshView();
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onVehicleChanged()
    {
    }
    
    @Override
    public void onVehiclePositionChanged()
    {
        // The vehicle is reloaded, the map pans to it without an error dialog, and its overlay is
        // rebuilt. Then a route is requested from the device location to the vehicle with
        // isDriving set to false.
        initCurrentVehicle();
        navigateToCurrentCarPosition(true);
        updateVehicleOverlay();
        GeoPoint origin = getActivity().getLocationOverlay().getMyLocation();
        GeoPoint destination = current_vehicle.getLocation();
        displayDirectionsOverlay(origin, destination, false);
    }
    
    private void updateMapOverlays()
    {
        // Each base overlay is added only if it is not already in the list, so repeated onResume
        // calls do not stack copies. The vehicle placemarks are then refreshed after the redraw
        // request.
        List<Overlay> mapOverlays = getActivity().getMapView().getOverlays();
        
        if (!mapOverlays.contains(vehicleOverlay))
        {
            mapOverlays.add(vehicleOverlay);
        }
        if (!mapOverlays.contains(chargingStationOverlay))
        {
            mapOverlays.add(chargingStationOverlay);
        }
        if (!mapOverlays.contains(placemarkOverlay))
        {
            mapOverlays.add(placemarkOverlay);
        }
        getActivity().getMapView().invalidate();
        updateVehicleLocation();
    }
    
    public void getAddress()
    {
        // The device location is read on the calling thread before the worker starts. The geocode
        // runs on the worker, and its outcome is posted to handler, which shows dialogs on the
        // handler's thread.
        final GeoPoint currentLocation = getActivity().getLocationOverlay().getMyLocation();

        final Geocoder coder = new Geocoder(getActivity());

        Thread t = new Thread(new Runnable()
        {
            
            public void run()
            {
                try
                {
                    if (currentLocation == null)
                    {
                        
                        handler.sendMessage(Message.obtain(handler, CURRENT_LOCATION_NULL));
                    }
                    else
                    {
                        // Converts microdegrees to degrees, for example 48137000 becomes 48.137,
                        // and asks for up to three addresses. Only whether at least one address
                        // came back decides which message is sent.
                        List<Address> address = coder.getFromLocation(
                                ((double) currentLocation.getLatitudeE6()) / (double) 1E6,
                                ((double) currentLocation.getLongitudeE6()) / (double) 1E6, 3);
                        if (address != null && address.size() > 0)
                        {
                            
                            handler.sendMessage(Message.obtain(handler, REOCODER_RESULT));
                        }
                        else
                        {
                            
                            handler.sendMessage(Message.obtain(handler, ERROR));
                        }
                    }
                }
                catch (AMapException e)
                {
                    // A geocoder exception is treated like an empty result and leads to the same
                    // "not found" dialog.
                    handler.sendMessage(Message.obtain(handler, ERROR));
                }
            }
        });
        t.start();
    }
    
    /**
     * Acts on three codes. A null device location shows the no-GPS dialog, a geocode hit continues
     * with getCarLocation, and ERROR shows the "not found" dialog. Any other message is ignored.
     */
    private final Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if (msg.what == CURRENT_LOCATION_NULL)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.SID_MYBMW_LS1_OVERVIEW_LOC_NO_GPS);

                builder.setPositiveButton(R.string.SID_MYBMW_ANDROID_OK, new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
            else if (msg.what == REOCODER_RESULT)
            {
                getCarLocation();
            }
            else if (msg.what == ERROR)
            {           
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.SID_MYBMW_ANDROID_RESULT_NOT_FOUND_ERROR);

                builder.setPositiveButton(R.string.SID_MYBMW_ANDROID_OK, new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    };
    
    private void getCarLocation()
    {
        // Only one remote service may be pending or running at a time; while one is, the user sees
        // the pending message and nothing is started.
        if (getApplication().getTaskManager().isRemoteServiceActiveOrScheduled())
        {
            String exceptionMsg = getApplication().getString(R.string.SID_MYBMW_ANDROID_LS1_OVERVIEW_TEXT_SERVICE_PENDING);
            UIUtils.showErrorDialog(getActivity(), exceptionMsg);
            // termination
            return; //EXIT
        }
        String serviceId;
        // Electric vehicles refresh their position through the charge-state service and others
        // through the car-position service. The refresh button is registered for that service id
        // before the refresh starts, so it can follow the service's progress.
        if (getApplication().getVehicleDataFacade().getCurrentVehicle().isElectric())
        {
            serviceId = "SERVICE_UPDATE_SOC";
        }
        else
        {
            serviceId = "SERVICE_CAR_POSITION";
        }
        
        this.getApplication().registerAndNotifyRemoteServiceActivityListener(serviceId, getActivity().getRefreshButton());
        
        RemoteServiceManager rsm = getApplication().getCarDataManager();
        rsm.handleStartRefresh(true, getActivity());
    }
    
    private void handleRefreshView()
    {
        // Only vehicles with the cached support flag get the confirmation dialog. OK starts the
        // getAddress, handler and getCarLocation chain, and Cancel only closes the dialog. Other
        // vehicles get a log entry and the "position unresolved" error.
        if (locationOnSupportBycurrentVehicle)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.SID_MYBMW_GET_CAR_LOCATION);

            builder.setPositiveButton(R.string.SID_MYBMW_ANDROID_OK, new DialogInterface.OnClickListener()
            {

                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    getAddress();
                }
            });
            builder.setNegativeButton(R.string.SID_MYBMW_ANDROID_CANCEL, new DialogInterface.OnClickListener()
            {

                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

            builder.show();
        }
        else
        {            
            Log.i(getTag(), "Vhicle with vin: " + current_vehicle.getVin() + " does not support service "
                    + Service.FineRSType.POSITION_ON.toString());
            UIUtils.showErrorDialog(getActivity(), R.string.SID_MYBMW_ANDROID_CURRENT_CAR_POSITION_UNRESOLVED);
        }
    }
    
    private void handleChangeMapView()
    {
        // Passing this as the listener sends each toggle to the multi-choice onClick below.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.SID_MYBMW_ANDROID_MAP_INFO_LAYERS));
        builder.setMultiChoiceItems(layer_items, layer_checked_items, this);
        builder.show();
    }
    
    private void clearViewsOfTheMap()
    {
        // Turns off both the traffic and satellite display modes of the map view.
        getActivity().getMapView().setTraffic(false);
        getActivity().getMapView().setSatellite(false);
    }
    
    private void navigateToCurrentCarPosition(boolean onStartCall)
    {
        // Pans only when the vehicle has a stored location. When the location is missing, start-up
        // calls stay silent and user-triggered calls show an error.
        if (current_vehicle.getLocation() != null)
        {
            MapController mapController = getActivity().getMapView().getController();
            mapController.animateTo(current_vehicle.getLocation());
        }
        else
        {
            if (!onStartCall)
            {
                UIUtils.showErrorDialog(getActivity(), R.string.SID_MYBMW_ANDROID_LS15_VEHICLE_LOCATION_UNKNOWN,
                        R.string.SID_MYBMW_ANDROID_STATUS_CURRENT_CAR_LOCATION_LABEL);
            }
        }
    }
    
    private void navigateToCurrentCarPosition()
    {
        navigateToCurrentCarPosition(false);
    }
    
    private void navigateToUserPosition()
    {
        MapController mapController = getActivity().getMapView().getController();
        // With location services off, the no-GPS dialog is shown. Otherwise the current fix is
        // preferred, then the last fix converted from degrees to microdegrees by truncation, for
        // example 48.1371234 becomes 48137123. If there is neither, the map does not move.
        if (DistanceUtil.deviceLocationServicesEnabled(getApplication()))
        {
            if (getActivity().getLocationOverlay().getMyLocation() != null)
            {
                mapController.animateTo(getActivity().getLocationOverlay().getMyLocation());
            }
            else if (getActivity().getLocationOverlay().getLastFix() != null)
            {
                Location lastFix = getActivity().getLocationOverlay().getLastFix();
                mapController.animateTo(new GeoPoint((int) (lastFix.getLatitude() * 1e6), (int) (lastFix
                        .getLongitude() * 1e6)));
            }
        }
        else
        {
            UIUtils.showErrorDialog(getActivity(), R.string.SID_MYBMW_ANDROID_LS1_OVERVIEW_LOC_NO_GPS);
        }
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which, final boolean isChecked)
    {
        // An index outside the layer list fails the precondition.
        if (which >= layer_items.length)
        {
            Precondition.fail(getTag() + "Wrong order number of the selected element!");
        }
        // The branch is chosen by comparing the item text with the same resource strings used in
        // prepareMapLayers, not by position.
        String selectedItem = (String) layer_items[which];
        if (selectedItem.equals(getActivity().getString(R.string.SID_MYBMW_ANDROID_LS15_BTN_MAP_TYPE_SATELLITE)))
        {            
            // Satellite mode follows isChecked directly and keeps no overlay of its own.
            getActivity().getMapView().setSatellite(isChecked);
        }
        else if (selectedItem.equals(getActivity()
                .getString(R.string.SID_MYBMW_ANDROID_LS2_BTN_MAP_TYPE_BMW_RTTI_TRAFFIC_FLOW)))
        {
            // In demo mode the traffic layer cannot be enabled, and its flag is reset to false.
            // Otherwise the checked flag for this index decides the action. Unchecking also clears
            // the field, so onResume will not rebuild the overlay.
            if (getApplication().isDemoMode())
            {
                UIUtils.showErrorDialog(getActivity(), R.string.SID_MYBMW_ANDROID_LS1_DLG_DEMO_MODE_TEXT);
                layer_checked_items[which] = false;
            }
            else
            {
                if (layer_checked_items[which])
                {
                    showRTTITrafficFlow();
                }
                else
                {
                    hideRTTITrafficFlow();
                    trafficFlowOverlay = null;
                }
            }
        }
        else if (selectedItem.equals(getActivity()
                .getString(R.string.SID_MYBMW_ANDROID_LS2_BTN_MAP_TYPE_BMW_RTTI_TRAFFIC_EVENTS)))
        {
            // Same handling as the traffic-flow branch, applied to the traffic-events overlay and
            // its flag.
            if (getApplication().isDemoMode())
            {
                layer_checked_items[which] = false;
                UIUtils.showErrorDialog(getActivity(), R.string.SID_MYBMW_ANDROID_LS1_DLG_DEMO_MODE_TEXT);
            }
            else
            {
                if (layer_checked_items[which])
                {
                    showRTTITrafficEvents();
                }
                else
                {
                    hideRTTITrafficEvents();
                    trafficEventsOverlay = null;
                }
            }
        }
        else
        {
            Precondition.fail(getTag() + ": " + selectedItem + " was not considered!");
        }
        // The dialog closes after every toggle, so each opening changes one layer.
        dialog.dismiss();
    }
    
    public void displayDirectionsOverlay(final GeoPoint origin, final GeoPoint destination, final boolean isDriving)
    {
        // The route request runs as a DirectionsTask, and only its success callback changes the
        // map.
        DirectionsTask directionsTask = new DirectionsTask(getApplication(), origin, destination, isDriving)
        {
            
            @Override
            protected void onSuccess(List<GeoPoint> result)
            {
                super.onSuccess(result);
                List<Overlay> mapOverlays = getActivity().getMapView().getOverlays();
                if (directionsOverlay != null)
                {
                    // Any earlier route is removed first, so at most one directions overlay is on
                    // the map.
                    mapOverlays.remove(directionsOverlay);
                }
                directionsOverlay = new DirectionsOverlay(result);
                // Put the directions overlay below all other overlays
                mapOverlays.add(0, directionsOverlay);
                // Center map at midpoint
                int centerLatE6 = (origin.getLatitudeE6() + destination.getLatitudeE6()) / 2;
                int centerLonE6 = (origin.getLongitudeE6() + destination.getLongitudeE6()) / 2;
                GeoPoint center = new GeoPoint(centerLatE6, centerLonE6);
                getActivity().getMapView().getController().setCenter(center);
                // Zoom
                int spanLatE6 = (int) (Math.abs(origin.getLatitudeE6() - destination.getLatitudeE6()) * 1.1);
                int spanLonE6 = (int) (Math.abs(origin.getLongitudeE6() - destination.getLongitudeE6()) * 1.1);
                getActivity().getMapView().getController().zoomToSpan(spanLatE6, spanLonE6);
            }
        };
        directionsTask.execute();
    }
    
    /**
     * Loads the charging stations around the given center; a running query is redirected to the new position
     * instead of starting another one.
     */
    public void displayEChargingStationsOverlay(final GeoPoint newCenter)
    {
        // If a query exists and has not finished, a running one is given the new centre and marked
        // as changed, while a pending one is left alone and this centre is not queried. Only when
        // there is no query or the last one finished does a new task start.
        BasicPosition newCenter_bp = MapUtils.geoPointToBasicPosition(newCenter);
        if (getStationsTask != null && getStationsTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            if (getStationsTask.getStatus() == AsyncTask.Status.RUNNING)
            {
                getStationsTask.setPosition(newCenter_bp);
                getStationsTask.setQueryChanged(true);
            }
        }
        else
        {
            getStationsTask = new GetChargingStationsTask(getApplication(), newCenter_bp)
            {
                
                @Override
                protected void onSuccess(List<EChargingStationPlacemarkTO> result)
                {
                    super.onSuccess(result);
                    // The activity may be gone when the result arrives; the placemarks are
                    // replaced only while it is still attached.
                    if (getActivity() != null)
                    {
                        getActivity().getMapView().getOverlays();
                        chargingStationOverlay.replacePlacemarks(result);
                    }
                }
            };
            getStationsTask.execute();
        }
    }
    
    public void setCurrentVehiclePosition(GeoPoint myLocation)
    {
        // A null location is ignored. Otherwise the microdegrees are converted to degrees, stamped
        // with the current time, saved through the data facade, and the vehicle overlay is rebuilt
        // to show the new spot.
        if (myLocation != null)
        {
            double lat = (double) myLocation.getLatitudeE6() / 1e6;
            double lon = (double) myLocation.getLongitudeE6() / 1e6;
            
            current_vehicle.setLocation(lat, lon, new Date());
            
            getApplication().getVehicleDataFacade().saveUserVehicle(current_vehicle);
            
            updateVehicleOverlay();
        }
    }
    
    protected boolean isRouteDisplayed()
    {
        // True exactly while directionsOverlay is set, regardless of whether it is still in the
        // map's overlay list.
        return directionsOverlay != null;
    }
    
    /*
     * OVERLAYS
     */
    public void showRTTITrafficFlow()
    {
        // Any previous instance and its map tiles are removed first, so repeated calls from
        // onResume leave exactly one flow overlay. It is then inserted at index 0; whichever
        // overlay is inserted at index 0 last ends up lowest.
        final List<Overlay> mapOverlays = getActivity().getMapView().getOverlays();
        if (trafficFlowOverlay != null)
        {
            trafficFlowOverlay.removeMapTiles(getActivity().getMapView());
            mapOverlays.remove(trafficFlowOverlay);
        }
        
        trafficFlowOverlay = new TrafficFlowOverlay(getApplication());
        
        // Add overlay at the bottom, below the vehicle
        mapOverlays.add(0, trafficFlowOverlay);
        getActivity().getMapView().invalidate();
    }
    
    public void hideRTTITrafficFlow()
    {
        // Removes the flow overlay's tiles and the overlay itself but keeps the field, which
        // onResume reads to decide whether to rebuild it.
        if (trafficFlowOverlay != null)
        {
            trafficFlowOverlay.removeMapTiles(getActivity().getMapView());
            final List<Overlay> mapOverlays = getActivity().getMapView().getOverlays();
            mapOverlays.remove(trafficFlowOverlay);
        }
    }
    
    public void showRTTITrafficEvents()
    {
        // Any previous events overlay is replaced by a new one appended at the end, so it is drawn
        // above the overlays present at that moment.
        List<Overlay> mapOverlays = getActivity().getMapView().getOverlays();
        if (trafficEventsOverlay != null)
        {
            mapOverlays.remove(trafficEventsOverlay);
        }
        trafficEventsOverlay = new TrafficEventsOverlay(getApplication(), null, getActivity());
        mapOverlays.add(trafficEventsOverlay);
        getActivity().getMapView().invalidate();
    }
    
    public void hideRTTITrafficEvents()
    {
        // Removes the events overlay and redraws; the field stays set, so onResume can restore the
        // layer.
        if (trafficEventsOverlay != null)
        {
            List<Overlay> mapOverlays = getActivity().getMapView().getOverlays();
            mapOverlays.remove(trafficEventsOverlay);
            getActivity().getMapView().invalidate();
        }
    }
    
}
