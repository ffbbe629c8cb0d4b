package com.valtarel.remote.ui.common.map;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.ItemizedOverlay;
import com.amap.mapapi.map.MapView;
import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Default overlay. Use this instead of subclassing {@link ItemizedOverlay} directly to avoid creating custom
 * overlays each time you want some other functionality...
 * 
 */
public abstract class AbstractOverlay extends ItemizedOverlay<OverlayItem>implements PlacemarkUpdater {
    /**
     * Pixels the bubble is lowered so it sits just over the top of the marker.
     */
    private static final int YSHIFT = 10;
    private final String logTag = Utils.getTag(this);
    protected final Drawable markerDrawable;
    private MapView mapView = null;
    private LayoutInflater inflater = null;
    /*
     * All placemarks in this overlay.
     */
    protected final List<PlacemarkOverlay> placemarks;
    /*
     * Placemarks visible on the map at the moment. Please note, that this is _not_ identical to placemarks, even if the overlay is
     * not grouping placemarks, since some placemarks are only being displayed depending on the currently selected map state (e. g.
     * POI categories in maintenance POIs)!
     */
    private List<PlacemarkOverlay> visiblePlacemarks;
    /*
     * View, that is being displayed when clicking on a placemark, if any.
     */
    private View overlayView;
    /*
     * Currently selected placemark, if any.
     */
    private PlacemarkOverlay selectedPlacemark;
    /*
     * Whether to display "detail" button in placemark overlay bubble.
     */
    protected boolean detailsAvailable = true;

    /**
     * Initialize emtpy overlay, defaults for everything. Needs to be populated manually via {@link #addPlacemark}.
     * 
     * Do not display directly. As soon as this overlay is displayed, {@link #updatePlacemarks()} will make sure to update displayed
     * elements as needed!
     * 
     * @param marker
     * @param mapView
     * @param activity
     */
    public AbstractOverlay(final Drawable marker, final MapView mapView, final Activity activity) {
        super(marker);
        markerDrawable = marker;
        placemarks = new ArrayList<PlacemarkOverlay>();
        visiblePlacemarks = new ArrayList<PlacemarkOverlay>();

        // move marker to correct location
        final int halfwidth = markerDrawable.getIntrinsicWidth() / 2;
        final int height = markerDrawable.getIntrinsicHeight();
        // Anchors the marker's bottom centre at the geo point, e.g. a 40x60 image gets bounds
        // (-20,-60,20,0).
        markerDrawable.setBounds(-halfwidth, -height, halfwidth, 0);
        this.mapView = mapView;
        inflater = activity.getLayoutInflater();
        overlayView = null;
        selectedPlacemark = null;
        // The lists are empty here, so this only sets the overlay to zero items.
        doPopulate();
    }

    protected String getTag() {
        return logTag;
    }

    @Override
    protected OverlayItem createItem(final int position) {
        // Items are indexed over visible placemarks only, matching size().
        final PlacemarkOverlay placemark = getVisiblePlacemarks().get(position);
        final GeoPoint placemarkPosition = placemark.getLocation();
        final String titleText = placemark.getTitleText();
        final String snippetText = placemark.getSnippetText();
        final OverlayItem item = new OverlayItem(placemarkPosition, titleText, snippetText);
        item.setMarker(markerDrawable);
        return item;
    }

    @Override
    public int size() {
        return getVisiblePlacemarks().size();
    }

    @Override
    protected boolean onTap(final int index) {
        // index refers to the visible placemark list.
        Log.i(getTag(), "tapped on " + index);
        final PlacemarkOverlay placemark = getVisiblePlacemarks().get(index);
        // Tapping the already selected placemark leaves its bubble open.
        if (!placemark.equals(selectedPlacemark)) {
            // remove everything else, if any
            closeOverlayView();
            // show current pin (or proximity radius)
            overlayView = createOverlayView(placemark);
            // Moves the bubble up by the marker height, e.g. a 60 px marker gives -60 + 10 = -50.
            final int offsetY = -markerDrawable.getIntrinsicHeight() + YSHIFT;
            // account for marker offset; bubble is anchored at its bottom center (81)
            final MapView.LayoutParams layoutParams = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                    MapView.LayoutParams.WRAP_CONTENT, placemark.getLocation(), 0, offsetY, 81);
            mapView.addView(overlayView, layoutParams);
            mapView.invalidate();
            selectedPlacemark = placemark;
        }
        return true;
    }

    @Override
    public boolean onTap(final GeoPoint p, final MapView mapView) {
        // Any tap on the map closes an open bubble before the base handling runs.
        closeOverlayView();
        return super.onTap(p, mapView);
    }

    private void closeOverlayView() {
        boolean invalidate = false;
        // do not use mapView.removeAllViews!
        for (int index = mapView.getChildCount() - 1; index >= 0; index--) {
            mapView.removeViewAt(index);
            invalidate = true;
        }
        if (invalidate) {
            mapView.invalidate();
        }
        // Cleared even if no view was removed, so the next tap on any placemark opens a bubble.
        selectedPlacemark = null;
    }

    /**
     * returns the displayed overlay bubble view for the specified placemark
     * 
     * @param placemark
     * @return bubble view
     */
    protected View createOverlayView(final PlacemarkOverlay placemark) {
        final View retval = getInflater().inflate(getOverlayBubbleId(), null);
        final View buttonView = retval.findViewById(R.id.map_overlay_button);
        // Layouts without a details button are allowed.
        if (buttonView != null) {
            if (!detailsAvailable) {
                // The button is hidden but still wired, so showing it again needs no extra setup.
                buttonView.setVisibility(View.GONE);
            }
            buttonView.setClickable(true);
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    showPlacemarkDetails(placemark);
                }
            });
        }
        // The bubble layout must contain both text views or this throws.
        final TextView title = (TextView) retval.findViewById(R.id.map_overlay_title_text);
        title.setText(placemark.getTitleText());
        final TextView text = (TextView) retval.findViewById(R.id.map_overlay_snippet_text);
        text.setText(placemark.getSnippetText());
        return retval;
    }

    /**
     * @return resource id of ballon layout
     */
    protected int getOverlayBubbleId() {
        return R.layout.map_overlay_bubble_details;
    }

    /**
     * Show details for placemark.
     * 
     * @param placemark
     *            placemark to show details for.
     */
    protected abstract void showPlacemarkDetails(PlacemarkOverlay placemark);

    protected List<PlacemarkOverlay> getPlacemarks() {
        return placemarks;
    }

    protected List<PlacemarkOverlay> getVisiblePlacemarks() {
        return visiblePlacemarks;
    }

    protected MapView getMapView() {
        return mapView;
    }

    protected LayoutInflater getInflater() {
        return inflater;
    }

    /**
     * Update the placemark visibilities
     */
    @Override
    public void updatePlacemarkVisibility() {
        final List<PlacemarkOverlay> visiblePlacemarks = new ArrayList<PlacemarkOverlay>();
        // Rebuilds from all placemarks, keeping their order.
        for (final PlacemarkOverlay placemark : placemarks) {
            if (isPlacemarkVisible(placemark)) {
                visiblePlacemarks.add(placemark);
            }
        }
        // deselect, if required
        if (selectedPlacemark != null && !visiblePlacemarks.contains(selectedPlacemark)) {
            closeOverlayView();
        }
        this.visiblePlacemarks = visiblePlacemarks;
        doPopulate();
    }

    /**
     * Decides, whether a placemark is visible at the moment.
     * 
     * @param placemark
     *            to get the visibility state in the current state
     * @return true if placemark is visible, false otherwise
     */
    protected abstract boolean isPlacemarkVisible(PlacemarkOverlay placemark);

    /**
     * Add placemarks and repopulate the overlay.
     */
    protected void addPlacemarks(final Collection<? extends PlacemarkOverlay> placemarks) {
        for (final PlacemarkOverlay entry : placemarks) {
            addPlacemark(entry);
        }
        // Drops the last focus index, which may point past the new item list.
        setLastFocusedIndex(-1);
        doPopulate();
    }

    /**
     * Add a placemark without repopulating the overlay. Remember to invoke {@link #doPopulate()} afterwards!
     */
    protected void addPlacemarkNoPopulate(final PlacemarkOverlay placemark) {
        // Duplicates, by equals, are ignored.
        if (!placemarks.contains(placemark)) {
            placemarks.add(placemark);
            if (isPlacemarkVisible(placemark)) {
                visiblePlacemarks.add(placemark);
            }
        }
    }

    /**
     * Add a placemark and show it immediately (i. e. call {@link #doPopulate()})!
     * 
     * @param placemark
     */
    protected void addPlacemark(final PlacemarkOverlay placemark) {
        addPlacemarkNoPopulate(placemark);
        // Invisible placemarks skip repopulating since the drawn items do not change.
        if (isPlacemarkVisible(placemark)) {
            doPopulate();
        }
    }

    /***
     * Remove all placemarks.
     */
    protected void clearPlacemarks() {
        placemarks.clear();
        visiblePlacemarks.clear();
        doPopulate();
    }

    /**
     * Replace all placemarks at once with _new_ placemarks.
     */
    protected void replacePlacemarks(final List<PlacemarkOverlay> placemarks) {
        // Clearing first means addPlacemarks cannot skip entries as duplicates of old ones.
        this.placemarks.clear();
        visiblePlacemarks.clear();
        addPlacemarks(placemarks);
    }

    @Override
    public void notifyRemoved() {
        Log.d(getTag(), "itemized overlay is removed from map");
    }

    /**
     * Most of the time you don't need to invoke this method. It's only for e. g. refreshing a dynamic overlay after changing the
     * layout. Wouldn't need to refresh the whole overlay just to remove the now invalid details overlay view after having done
     * that.
     */
    protected void doPopulate() {
        super.populate();
        // Calls both the base populate and this class's populate, which may be overridden.
        populate();
    }

    /**
     * Override draw so the map doesn't shadow markers.
     */
    @Override
    public void draw(final Canvas canvas, final MapView mapView, final boolean shadow) {
        // Shadow pass is always suppressed.
        super.draw(canvas, mapView, false);
    }

    @Override
    public abstract void updatePlacemarks();
}
