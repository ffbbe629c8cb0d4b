package com.valtarel.remote.ui.command.poidetails;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.torvatec.b2v.cdalib.common.Vehicle;
import com.valtarel.remote.R;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.ui.common.list.ListViewItemCreator;
import com.valtarel.remote.ui.setup.vehiclelist.VehicleListActivity;
import com.valtarel.remote.utils.Precondition;
import com.valtarel.remote.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is the data binding adapter for the list of vehicles.
 */
public class POIListAdapter extends BaseAdapter {

	/** Tag for logging. */
	private final String logTag = Utils.getTag(this);

	private final Context	context;
	private final ArrayList<UserVehicleBE> 	vehicles;
	private final String	vin;

	/**
	 * Constructor.
	 * @param context The hosting activity.
	 * @param vehicles List of registered vehicles.
	 * @param vin VIN whose check box is shown checked, or null.
	 */
	public POIListAdapter(final Context context, final ArrayList<UserVehicleBE> vehicles, String vin) {
		this.context = context;
		this.vehicles = vehicles;
		this.vin = vin;

	}

	/**
	 * Returns the tag for logging.
	 * @return Tag for logging
	 */
	protected String getTag() {
		return logTag;
	}

	/**
	 * Returns count of vehicles.
	 * @return Count of vehicles
	 */
	public int getCount() {
		return vehicles.size();
	}

	/**
	 * Returns the vehicle that is placed <code>position</code> in list.
	 * @param position Position in list.
	 * @return Vehicle at the given position
	 */
	public UserVehicleBE getItem(final int position) {
		return vehicles.get(position);
	}

	/**
	 * Returns 0 for every position.
	 * @param position Position in list
	 * @return Always 0
	 */
	public long getItemId(final int position) {
		// Every row reports id 0, so stable ids cannot distinguish items.
		return 0;
	}

	/**
	 * Creates a single view for a vehicle.
	 * @param position Position in list
	 * @param convertView Old list item view to be converted
	 * @param parent  The parent list view
	 * @return The view of a single registered vehicle.
	 */
	@SuppressWarnings("unchecked")
	public View getView(final int position, View convertView, final ViewGroup parent) {

		Vehicle vehicle = null;
		// The context must be an Activity (and, below, a VehicleListActivity), or these casts
		// throw ClassCastException.
		final MyBmwRemoteApp app = (MyBmwRemoteApp) ((Activity) this.context).getApplication();
		final UserVehicleBE vehicleBE = getItem(position);

		if ((app != null) && (vehicleBE != null)) {
			vehicle = app.getVehicleDataFacade().getVehicle(vehicleBE.getVin());
		}

		// Throws when the app or item is null or the facade has no vehicle for this VIN, so every
		// listed VIN must be known to the facade.
		Precondition.notNull(vehicle, "vehicle");

		// A recycled view is reused only if its id equals the layout id; otherwise a fresh row is
		// inflated so fill never touches a foreign layout.
		if ((convertView == null) || (convertView.getId() != R.layout.listview_item_my_car)) {
			final LayoutInflater layoutInflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.listview_item_my_car, parent, false);
		} //end if: no view to reuse

		final Map<String, Object> data = ListViewItemCreator.prepareDataForMyCarListViewItem(
				R.layout.listview_item_my_car,
				R.string.SID_MYBMW_ANDROID_SETTINGS_MY_CAR_ID,
				true,
				vehicle.getModel(),
				vehicle.getColor(),
				vehicle.getPlate(),
				Utils.getVin7(vehicle.getVin()));

		// The cast relies on prepareDataForMyCarListViewItem returning a HashMap; the warning is
		// suppressed for this.
		ListViewItemCreator.fillListViewItem(convertView, R.layout.listview_item_my_car, (HashMap<String, Object>) data, this.context);

		//sets check box, if it is the vin that belongs to the clicked POI
		final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.listview_item_my_car_check_box);
		if (checkBox != null) {
			checkBox.setOnClickListener(((VehicleListActivity) this.context).getController());
			// The VIN tag is what extractVin reads back when the controller handles the click.
			checkBox.setTag(vehicle.getVin());
			// The box is only ever set to checked, never cleared, so a recycled row may keep a
			// check from an earlier position.
			if (this.vin != null) {
				if (vehicle.getVin().equalsIgnoreCase(this.vin)) {
					checkBox.setChecked(true);
				} //end if
			} //end if
		} //end if

		final ImageView itemImage = (ImageView) convertView.findViewById(R.id.listview_item_image);
		if (itemImage != null) {
			itemImage.setOnClickListener(((VehicleListActivity) this.context).getController());
			// The image carries its position as an Integer, whereas the check box carries a String
			// VIN; extractVin tells them apart by view type.
			itemImage.setTag(position);
		} //end if

		return convertView;
	}
	/**
	 * Extracts vin from OnClick-Listener's caller to distinguish views.
	 * @param v View to get tag from.
	 * @return VIN or
	 * null
	 */
	public String extractVin(View v) {
		String result = null;

		// Only check boxes carry a VIN tag; any other view yields null.
		if (v instanceof CheckBox) {
			result = (String) v.getTag();
		} //end if

		return result;
	}

}
