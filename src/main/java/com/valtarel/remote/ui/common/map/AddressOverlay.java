package com.valtarel.remote.ui.common.map;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.location.Address;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.serveraccess.remoteservices.RemoteServiceManager;
import com.valtarel.remote.ui.common.base.AbstractController;
import com.valtarel.remote.ui.common.base.UpdateableAddressDisplay;
import com.valtarel.remote.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Overlay that resolves placemarks to a nice address after adding them.
 * 
 */
public class AddressOverlay extends StaticOverlay implements UpdateableAddressDisplay {

    // the controller this overlay is running in
    private final AbstractController<? extends Activity> controller;
    // placemarks that are waiting for their address updates
    private final List<PlacemarkOverlay> unresolvedPlacemarks;

    /***
     * 
     * @param defaultMarker
     *            marker drawable
     * @param mapView
     *            map view
     * @param places
     *            locations to add placemarks for
     * @param controller
     *            controller this overlay is running in
     */
    public AddressOverlay(final Drawable defaultMarker, final MapView mapView, final Collection<GeoPoint> places,
            final AbstractController<? extends Activity> controller) {
        // needs to be called first
        super(defaultMarker, mapView, controller.getActivity(), new ArrayList<PlacemarkOverlay>());
        this.controller = controller;
        unresolvedPlacemarks = new ArrayList<PlacemarkOverlay>();
        // Each placemark starts with placeholder text until its address arrives.
        createAndAddPlacemarks(places);
    }

    /***
     * 
     * @param defaultMarker
     *            marker drawable
     * @param mapView
     *            map view
     * @param place
     *            location to add a placemark for
     * @param controller
     *            controller this overlay is running in
     */
    public AddressOverlay(final Drawable defaultMarker, final MapView mapView, final GeoPoint place,
            final AbstractController<? extends Activity> controller) {
        // needs to be called first
        super(defaultMarker, mapView, controller.getActivity(), new ArrayList<PlacemarkOverlay>());
        this.controller = controller;
        unresolvedPlacemarks = new ArrayList<PlacemarkOverlay>();
        createAndAddPlacemark(place);
    }

    protected void createAndAddPlacemarks(final Collection<GeoPoint> locations) {
        for (final GeoPoint location : locations) {
            createAndAddPlacemark(location);
        }
    }

    protected void createAndAddPlacemark(final GeoPoint location) {
        final GeneralPlacemark placemark = new GeneralPlacemark(location, controller.getActivity().getResources()
                .getString(R.string.SID_MYBMW_ANDROID_OVERLAY_UNRESOLVED_ADDRESS_TITLE), controller.getActivity()
                .getResources().getString(R.string.SID_MYBMW_ANDROID_OVERLAY_UNRESOLVED_ADDRESS_SNIPPET));
        addPlacemark(placemark);
    }

    /**
     * Not supported in static overlay
     */
    @Override
    protected void showPlacemarkDetails(final PlacemarkOverlay placemark) {
        // not supported
    }

    /**
     * Not supported in static overlay
     */
    @Override
    public void updatePlacemarks() {
        // not supported
    }

    @Override
    protected boolean isPlacemarkVisible(final PlacemarkOverlay placemark) {
        return true;
    }

    /**
     * Automatically resolve address after proper placemark has been added
     */
    @Override
    protected void addPlacemark(final PlacemarkOverlay placemark) {
        // Null placemarks are ignored.
        if (placemark != null) {
            super.addPlacemark(placemark);
            synchronized (unresolvedPlacemarks) {
                unresolvedPlacemarks.add(placemark);
            }
            // One placemark is requested at a time, the first pending; the others wait for its answer.
            if (unresolvedPlacemarks.size() == 1) {
                updateAddresses();
            }
        }
    }

    /**
     * Automatically resolve address after proper placemarks have been added
     */
    @Override
    protected void addPlacemarks(final Collection<? extends PlacemarkOverlay> placemarks) {
        // Null or empty input does nothing, not even a repopulate.
        if (placemarks != null && placemarks.size() != 0) {
            super.addPlacemarks(placemarks);
            synchronized (unresolvedPlacemarks) {
                unresolvedPlacemarks.addAll(placemarks);
            }
            updateAddresses();
        }
    }

    private void updateAddresses() {
        // Resolves the first pending entry.
        if (unresolvedPlacemarks.isEmpty()) {
            Log.d(getTag(), "all placemark addresses were updated");
        } else {
            final PlacemarkOverlay placemark = unresolvedPlacemarks.get(0);
            final MyBmwRemoteApp app = controller.getApplication();
            // Request for this placemark's location, passing 5 and a 5000 ms value.
            RemoteServiceManager.startFindCarPositionRemoteTask(app, app, this, placemark.getLocation(), 5, 5000L);
        }
    }

    @Override
    public void notifyRemoved() {
        super.notifyRemoved();
    }

    @Override
    public void updateAddressInUI(final Object address) {
        if (address instanceof Address) {
            updateAddressInUI((Address) address);
        } else if (address instanceof String) {
            updateAddressInUI((String) address);
        }
        // Repopulates so the new text shows in the overlay items.
        populate();
        // The placemark is resolved; the next pending one is requested.
        synchronized (unresolvedPlacemarks) {
            unresolvedPlacemarks.remove(0);
        }
        updateAddresses();
    }

    private void updateAddressInUI(final Address addr) {
        // Updates the placemark being resolved; with none pending this is null and the call throws.
        final PlacemarkOverlay placemark = getPlaceMarkOverlay();
        // update temporary placemark, so the overlay gets repopulated with a nice text
        placemark.setTitleText(Utils.getStreetAddressLine(addr));
        placemark.setSnippetText(Utils.getCityAddressLine(addr));
    }

    private void updateAddressInUI(final String address) {
        final PlacemarkOverlay placemark = getPlaceMarkOverlay();
        // A plain string replaces only the snippet; the title keeps its placeholder.
        placemark.setSnippetText(address);
    }

    /**
     * Get the current placemark overlay.
     * 
     * @return placemark overlay.
     */
    private PlacemarkOverlay getPlaceMarkOverlay() {
        // The first pending placemark is the one whose address was requested.
        final PlacemarkOverlay overlay;
        if (unresolvedPlacemarks.isEmpty()) {
            Log.d(getTag(), "all placemark addresses were updated");
            overlay = null;
        } else {
            overlay = unresolvedPlacemarks.get(0);
        }
        return overlay;
    }
}
