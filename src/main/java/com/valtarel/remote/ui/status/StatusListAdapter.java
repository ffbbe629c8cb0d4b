/*
 * Builds the status screen's list as a single section of rows, each a map from ListViewItemCreator
 * bound by a SimpleListAdapter to title, subtitle and image views. A row is added only when its
 * reading is non-null, in this order: battery temperature for electric vehicles or cooler
 * temperature for others, then indoor and outdoor temperature, mileage, battery-check voltage for
 * non-electric vehicles, and next service. The constructor stores the context and vehicle before
 * initAdapter runs, and initList reads that vehicle.
 */
package com.valtarel.remote.ui.status;

import android.content.Context;

import com.valtarel.remote.R;
import com.valtarel.remote.data.entities.CUserVehicleBE;
import com.valtarel.remote.data.entities.EUserVehicleBE;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.data.internal.UserVehicleSO;
import com.valtarel.remote.ui.common.list.ListViewItemCreator;
import com.valtarel.remote.ui.common.list.SeparatedListAdapter;
import com.valtarel.remote.ui.common.list.SimpleListAdapter;
import com.valtarel.remote.utils.MeasurementUtils;
import com.valtarel.remote.utils.Utils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class StatusListAdapter extends SeparatedListAdapter {

	// logging
	private final String logTag = Utils.getTag(this);

	public StatusListAdapter(Context context, UserVehicleSO vehicle) {
		super(context);
		this.context = context;
		this.vehicle = vehicle;
		// initAdapter reads context and vehicle, so both must be assigned before this call.
		initAdapter();
	}

	protected String getTag() {
		return logTag;
	}

	@Override
	protected void initAdapter() {

		List<Map<String, ?>> statusList = initList();

		// A null vehicle or a vehicle with no non-null readings adds no section, which leaves the
		// list empty.
		if (statusList != null && statusList.size() > 0) {
			// Keys and view ids pair up by position: TITLE to the title view, SUBTITLE to the
			// subtitle view, IMAGE to the image view.
			SimpleListAdapter adpater =
					new SimpleListAdapter(context, statusList, new String[] { "TITLE",
							"SUBTITLE", "IMAGE" }, new int[] {
							R.id.listview_item_title, R.id.listview_item_subtitle, R.id.listview_item_image });
			addSection("EMPTY_HEADER", adpater);
		}

	}

	private List<Map<String, ?>> initList() {
		// Stays null when there is no vehicle; initAdapter treats that the same as an empty list.
		List<Map<String, ?>> statusList = null;

		if (vehicle != null) {

			List<Map<String, ?>> l = new LinkedList<Map<String, ?>>();

			UserVehicleBE userVehicleTO = vehicle.getUserVehicleTO();
			// isElectric picks the subtype; electric vehicles are cast to EUserVehicleBE and all
			// others to CUserVehicleBE, so any other pairing throws ClassCastException.
			if (userVehicleTO.isElectric()) {
				EUserVehicleBE eUserVehicleTO = (EUserVehicleBE) userVehicleTO;

				if (eUserVehicleTO.getTemperatureBattery() != null) {
					// The arguments are the row layout, the row id string, the icon, the title
					// text and the Celsius value formatted in the user's temperature units.
					l.add(ListViewItemCreator.prepareDataForBasicListViewItem(
							R.layout.listview_item_icon_title_text_inactive, R.string.SID_MYBMW_ANDROID_STATUS_BATTERY_TEMP_ID,
							null, R.drawable.icon_battery,
							this.context.getString(R.string.SID_MYBMW_ANDROID_STATUS_BATTERY_TEMP), null,
							MeasurementUtils.getTemperatureStringInUserUnitsForCelsius(eUserVehicleTO.getTemperatureBattery(), context),
							null));
				}
			} else {
				CUserVehicleBE cUserVehicleTO = (CUserVehicleBE) userVehicleTO;

				if (cUserVehicleTO.getTemperatureCooler() != null) {
					l.add(ListViewItemCreator.prepareDataForBasicListViewItem(
							R.layout.listview_item_icon_title_text_inactive, R.string.SID_MYBMW_ANDROID_STATUS_COOLER_TEMP_ID,
							null, R.drawable.icon_cooler,
							this.context.getString(R.string.SID_MYBMW_ANDROID_STATUS_COOLER_TEMP), null,
							MeasurementUtils.getTemperatureStringInUserUnitsForCelsius(cUserVehicleTO.getTemperatureCooler(), context),
							null));
				}
			}

			if (userVehicleTO.getTemperatureIndoor() != null) {
				l.add(ListViewItemCreator.prepareDataForBasicListViewItem(
						R.layout.listview_item_icon_title_text_inactive, R.string.SID_MYBMW_ANDROID_STATUS_INSIDE_TEMP_ID,
						null, R.drawable.icon_inside_temp,
						this.context.getString(R.string.SID_MYBMW_ANDROID_LS20_STATUS_INSIDE_TEMP), null,
						MeasurementUtils.getTemperatureStringInUserUnitsForCelsius(userVehicleTO.getTemperatureIndoor(), context),
						null));
			}

			if (userVehicleTO.getTemperatureOutdoor() != null) {
				l.add(ListViewItemCreator.prepareDataForBasicListViewItem(
						R.layout.listview_item_icon_title_text_inactive, R.string.SID_MYBMW_ANDROID_STATUS_OUTSIDE_TEMP_ID,
						null, R.drawable.icon_outside_temp,
						this.context.getString(R.string.SID_MYBMW_ANDROID_LS20_STATUS_OUTSIDE_TEMP), null,
						MeasurementUtils.getTemperatureStringInUserUnitsForCelsius(userVehicleTO.getTemperatureOutdoor(),
								context), null));
			}

			// Mileage is stored in kilometres and converted to the user's distance units for
			// display.
			if (userVehicleTO.getMileage() != null) {
				l.add(ListViewItemCreator.prepareDataForBasicListViewItem(
						R.layout.listview_item_icon_title_text_inactive, R.string.SID_MYBMW_ANDROID_STATUS_MILESGE_ID, null,
						R.drawable.icon_mileage, this.context
								.getString(R.string.SID_MYBMW_ANDROID_LS20_STATUS_MILEAGE), null,
						MeasurementUtils.getDistanceStringInUserUnitsForKm(userVehicleTO.getMileage(),
								context), null));
			}

			// The electric check comes first and short-circuits, so the cast is never done for
			// electric vehicles. The battery check value is the battery's voltage.
			if (!userVehicleTO.isElectric() && ((CUserVehicleBE) userVehicleTO).getBatteryCheck() != null) {
				// Formats to one decimal place, so 12.46 becomes "12.5 V"; String.format without a
				// locale uses the default one, which may print a comma as the separator.
				l.add(ListViewItemCreator.prepareDataForBasicListViewItem(
						R.layout.listview_item_icon_title_text_inactive, R.string.SID_MYBMW_ANDROID_STATUS_BATTERY_CHECK_ID,
						null, R.drawable.icon_battery, this.context
								.getString(R.string.SID_MYBMW_ANDROID_LS20_STATUS_BATTERY_CHECK), null,
						String.format("%.1f V", ((CUserVehicleBE) userVehicleTO).getBatteryCheck()), null));
			}

			// No icon is passed. The next-service value is formatted as a distance in km in the
			// user's units.
			if (userVehicleTO.getNextService() != null) {
				l.add(ListViewItemCreator
						.prepareDataForBasicListViewItem(R.layout.listview_item_icon_title_text_inactive,
								R.string.SID_MYBMW_ANDROID_STATUS_CAR_SRVICE_INFO_ID, null, null, this.context
										.getString(R.string.SID_MYBMW_ANDROID_STATUS_CAR_SRVICE_INFO), null,
								MeasurementUtils.getDistanceStringInUserUnitsForKm(userVehicleTO.getNextService(),
										context), null));
			}

			// The list is returned only when a vehicle exists, even if no rows were added to it.
			statusList = l;
		}

		return statusList;
	}

}
