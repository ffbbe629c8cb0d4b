/*
 * Shows traffic events as tappable markers and keeps them loaded for the area around the visible
 * map. On each draw it checks zoom and viewport. Below zoom 10 it drops all events. When the
 * viewport leaves the cached box, it requests events for a box three screens wide and high. The
 * request's success callback rebuilds the items, turning each description into a title and snippet
 * and each style into an icon, then repopulates and redraws. Tapping a marker opens a bubble on
 * the map, and tapping elsewhere closes it.
 */
package com.valtarel.remote.ui.common.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.ItemizedOverlay;
import com.amap.mapapi.map.MapView;
import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.TrafficEventList;
import com.valtarel.remote.data.entities.TrafficEventPlacemark;
import com.valtarel.remote.serveraccess.cdp.GetTrafficEventsTask;
import com.valtarel.remote.ui.command.mapinfo.MapInfoActivity;
import com.valtarel.remote.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TrafficEventsOverlay extends ItemizedOverlay<OverlayItem> {

	/**
	 * Backing list for the overlay items. size and createItem read it, so it must be filled before
	 * each populate call.
	 */
	private final List<OverlayItem> events = new ArrayList<OverlayItem>();
	private MapView mapView;
	private OverlayItem selectedItem;
	private View overlayView;
	private final String logTag = Utils.getTag(this);
	private final MyBmwRemoteApp application;

	private LayoutInflater inflater = null;

	/**
	 * Last seen top-left map point, which draw2 updates together with currentZoomLevel.
	 */
	private GeoPoint lastLocation = null;
	private int currentZoomLevel = 0;

	/**
	 * Corners of the box the last event request covered. Null means nothing is cached, which
	 * forces a new request on the next draw.
	 */
	private GeoPoint bbTopLeft = null;
	private GeoPoint bbBottomRight = null;

	protected String getTag() {
		return logTag;
	}

	/**
	 * Füge das vom Server empfangene EventsGruppen-Objekt den Event-Arrays hinzu
	 * @param eventList Durch den Server empfangene Event-Liste.
	 */
	private void populateEvents(TrafficEventList eventList) {
		// Each event becomes one item whose title and snippet come from its split description.
		for (TrafficEventPlacemark event : eventList.getEvents()) {
			String description = event.getDescription();
			String descrArr[] = prepareSnipplet(description);

			OverlayItem eventItem;
			// With two or more parts, the first is the title and the second the snippet. Any parts
			// after the second are dropped.
			if (descrArr.length > 1) {
				eventItem = new OverlayItem(event.getPoint(), descrArr[0], descrArr[1]);
			} else {
				// Falls keine Trennung, dann erst einmal nur eine Zeile ohne Snipplet anzeigen
				eventItem = new OverlayItem(event.getPoint(), descrArr[0], "");
				Log.i(getTag(), "Description from Server: " + description);
			}

			// Event mit dem jeweiligen Icon verbinden
			Drawable eventIcon = new BitmapDrawable((Bitmap) eventList.getIcons().get(event.getStyleId()));
			eventIcon
					.setBounds(0, 0, eventIcon.getIntrinsicWidth(), eventIcon.getIntrinsicHeight());
			eventItem.setMarker(eventIcon);

			events.add(eventItem);
		}
		// Resetting the focus index before populate keeps an index from the previous list from
		// being used.
		setLastFocusedIndex(-1);
		populate(); // muss am Ende bei itemOverlay
	}

	/**
	 * Beschriftung für Event-Snipplet:
	 */
	private String[] prepareSnipplet(String description) {
		// Example: "<p><strong>Jam</strong> 5 km</p><p>Lane closed</p>" becomes
		// "<p><strong>Jam</strong> 5 km, Lane closed</p>". It splits at </strong> into
		// "<p><strong>Jam" and " 5 km, Lane closed</p>". Tag removal then yields "Jam" and " 5 km,
		// Lane closed".
		String snippletArr[] = description.replace("</p><p>", ", ").split("</strong>");
		// The non-greedy pattern removes each tag on its own, instead of everything between the
		// first < and the last >.
		snippletArr[0] = snippletArr[0].replaceAll("\\<.*?>", "");
		if (snippletArr.length > 1) {
			snippletArr[1] = snippletArr[1].replaceAll("\\<.*?>", "");
		}
		return snippletArr;
	}

	public TrafficEventsOverlay(MyBmwRemoteApp application, Drawable defaultMarker,
			Activity activity) {
		super(defaultMarker);

		this.application = application;

		// Without a given activity, the overlay falls back to the active one only when that is a
		// MapInfoActivity. Otherwise inflater stays null.
		if (activity == null && application.getActiveActivity() instanceof MapInfoActivity) {
			activity = application.getActiveActivity();
		}
		if (activity != null) {
			this.inflater = activity.getLayoutInflater();
		}

		// Einmal anfangs populieren
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return events.get(i);
	}

	/**
	 * Requests nothing. It stores the geo point at pixel (0,0) when that point changed, and
	 * otherwise picks up the current zoom level.
	 */
	public void draw2(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, false);
		if (this.mapView == null) {
			this.mapView = mapView;
		}

		GeoPoint currLocation = mapView.getProjection().fromPixels(0, 0);
		if (this.lastLocation == null || !this.lastLocation.equals(currLocation)) {
			this.lastLocation = currLocation;
		} else {
			int zoomLevel = mapView.getZoomLevel();
			if (zoomLevel != this.currentZoomLevel) {
				this.currentZoomLevel = zoomLevel;
			}
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {

		super.draw(canvas, mapView, false);

		if (this.mapView == null) {
			this.mapView = mapView;
		}

		// The visible viewport in E6 units is the centre plus or minus half the spans. For
		// example, centre lon 11500000 with span 200000 gives 11400000 to 11600000.
		int mapCenterLat = mapView.getMapCenter().getLatitudeE6();
		int mapCenterLon = mapView.getMapCenter().getLongitudeE6();
		int leftLonE6 = mapCenterLon - mapView.getLongitudeSpan() / 2;
		int rightLonE6 = mapCenterLon + mapView.getLongitudeSpan() / 2;
		int bottomLatE6 = mapCenterLat - mapView.getLatitudeSpan() / 2;
		int topLatE6 = mapCenterLat + mapView.getLatitudeSpan() / 2;

		int zoomLevel = mapView.getZoomLevel();
		if (zoomLevel != this.currentZoomLevel) {
			this.currentZoomLevel = zoomLevel;
		}

		// Below zoom 10 the overlay shows nothing: the items and the open bubble are cleared.
		if (this.currentZoomLevel < 10) {
			// Alle Events entfernen und keine neuen aktualisieren
			events.clear();

			// Falls OverlayView offen hat, dann auch schliessen
			closeOverlayView();

			// Dropping the cached box guarantees a fresh request once the zoom returns to 10 or
			// more.
			bbBottomRight = null;
			bbTopLeft = null;

			setLastFocusedIndex(-1);
			populate();
		}

		// Prüfe ob neu BBOX-Werte für den Server berechnet werden müssen => 2.Mapview +/- Mapview
		else if (bbBottomRight == null
				|| bbTopLeft == null
				|| // BBOX-Werte wurden nicht bestimmt
				leftLonE6 < bbTopLeft.getLongitudeE6()
				|| rightLonE6 > bbBottomRight.getLongitudeE6()
				|| bottomLatE6 < bbBottomRight.getLatitudeE6()
				|| topLatE6 > bbTopLeft.getLatitudeE6()) {

			// Anfrage neue Events vom Server
			mapView.getLatitudeSpan();

			// The new box reaches one screen width left and right of the view and one screen
			// height above and below it, so the view can pan a full screen in any direction before
			// refetching. For example, a 480x800 view asks for pixels x -480..960 and y
			// -800..1600.
			int width = mapView.getWidth();
			int height = mapView.getHeight();
			int epsLeft = -width;
			int epsRight = width * 2;
			int epsTop = -height;
			int epsBottom = height * 2;

			// =>
			// X: 0 - width  --> [-width - 2 * width]
			// =>
			// X: middle - width/2  --> [middle - 3*width/2 - middle + 3*width/2]

			bbTopLeft = mapView.getProjection().fromPixels(epsLeft, epsTop);
			// fromPixels turns the pixel corners into geo points. The top-left pixel corner is the
			// north-west corner, and the bottom-right one is south-east. Storing them now, before
			// any answer arrives, keeps the following draws inside the box from sending more
			// requests.
			bbBottomRight = mapView.getProjection().fromPixels(epsRight, epsBottom);

			double leftLon = (double) bbTopLeft.getLongitudeE6() / 1e6;
			double topLat = (double) bbTopLeft.getLatitudeE6() / 1e6;
			double rightLon = (double) bbBottomRight.getLongitudeE6() / 1e6;
			double bottomLat = (double) bbBottomRight.getLatitudeE6() / 1e6;

			// Box order is west, south, east, north. %f prints six decimals, and the null locale
			// keeps a dot separator.
			String params = String.format((java.util.Locale) null, "&BBOX=%f,%f,%f,%f", leftLon, bottomLat, rightLon,
					topLat);

			// The success callback clears the old items before adding new ones. With no events, it
			// still resets focus and repopulates so the empty list takes effect.
			GetTrafficEventsTask getTrafficEventsTask = new GetTrafficEventsTask(application, params) {
				@Override
				protected void onSuccess(TrafficEventList newEvents) {
					super.onSuccess(newEvents);

					events.clear();
					if (newEvents != null && newEvents.getEvents() != null) {
						// Neue Liste populieren
						populateEvents(newEvents);
					} else {
						setLastFocusedIndex(-1);
						populate();
					}
					// MapView invalidieren, um Events direkt zu zeichnen.
					getMapView().invalidate();
				}
			};
			// Events appear only after the callback's invalidate causes a redraw.
			getTrafficEventsTask.execute();
		}

	}

	@Override
	protected boolean onTap(int index) {
		Log.i(getTag(), "tapped on " + index);
		OverlayItem item = events.get(index);

		// Tapping the already selected item does nothing, so its bubble stays open. A different
		// item replaces the bubble.
		if (!item.equals(this.selectedItem)) {
			this.selectedItem = item;
			closeOverlayView();
			this.overlayView = createOverlayView(item);

			// offsetX is half the marker's intrinsic width. The bubble is placed at the item's
			// point with this horizontal offset and bottom-centre gravity.
			int offsetX = events.get(index).getMarker(2)
					.getIntrinsicWidth() / 2;
			int offsetY = 0;

			MapView.LayoutParams layoutParams = new MapView.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint(), offsetX,
					offsetY, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

			mapView.addView(this.overlayView, layoutParams);
			mapView.invalidate();
		}

		// Returns true to mark the tap as handled.
		return true;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		if (this.mapView == null) {
			this.mapView = mapView;
		}

		// A tap that hits no item closes any open bubble.
		if (!super.onTap(p, mapView)) {
			// war kein treffer
			closeOverlayView();
		}
		return super.onTap(p, mapView);
	}

	@Override
	public int size() {
		// ItemizedOverlay reads the item count here, in step with createItem.
		return events.size();
	}

	protected View createOverlayView(OverlayItem item) {
		// Needs inflater, which the constructor sets only when an activity was found.
		View retval = inflater.inflate(R.layout.map_overlay_bubble_details, null);

		View button = retval.findViewById(R.id.map_overlay_button);
		// The layout's button is hidden, so event bubbles show only title and snippet.
		button.setVisibility(View.GONE);

		TextView title = (TextView) retval.findViewById(R.id.map_overlay_title_text);
		title.setText(item.getTitle());
		TextView text = (TextView) retval.findViewById(R.id.map_overlay_snippet_text);
		text.setText(item.getSnippet());

		return retval;

	}

	private void closeOverlayView() {
		if (null != this.overlayView) {
			mapView.removeView(this.overlayView);
			mapView.invalidate();
		}
		// Clearing selectedItem lets the same item open its bubble again on the next tap.
		this.selectedItem = null;
	}

	public MapView getMapView() {
		return mapView;
	}

}
