/*
 * Builds the sectioned list of timer and temperature rows for a vehicle's preconditioning screen.
 * The constructor stores the context, vehicle and edit flag and then calls initAdapter, which
 * branches on whether the vehicle is electric: electric vehicles get up to three sections
 * (temperatures, charging timer, preconditioning timer), others get one section with a row per
 * dated preconditioning timer. Each row is a map from ListViewItemCreator, bound by
 * SimpleListAdapter through the TITLE, SUBTITLE and IMAGE keys to the matching view ids. In edit
 * mode, getView wires each row's checkbox to the activity's controller and shows whether the
 * matching timer is marked for deletion.
 */
package com.valtarel.remote.ui.command.precondition;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.valtarel.remote.R;
import com.valtarel.remote.data.entities.CClimaVehicleTimerBE;
import com.valtarel.remote.data.entities.CUserVehicleBE;
import com.valtarel.remote.data.entities.EUserVehicleBE;
import com.valtarel.remote.data.entities.VehicleTimerBE;
import com.valtarel.remote.data.internal.UserVehicleSO;
import com.valtarel.remote.ui.common.list.ListViewItemCreator;
import com.valtarel.remote.ui.common.list.SeparatedListAdapter;
import com.valtarel.remote.ui.common.list.SimpleListAdapter;
import com.valtarel.remote.utils.DateUtils;
import com.valtarel.remote.utils.MeasurementUtils;
import com.valtarel.remote.utils.Precondition;
import com.valtarel.remote.utils.Utils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PreconditionListAdapter extends SeparatedListAdapter {

	/**
	 * Only affects non-electric vehicles: it picks the row layout with a checkbox and turns on the
	 * checkbox wiring in getView.
	 */
	private final boolean editMode;

	/**
	 * editMode must be assigned before initAdapter runs, because building the non-electric rows
	 * reads it to choose the layout.
	 */
	public PreconditionListAdapter(Context context, UserVehicleSO vehicle, boolean editMode) {
		super(context);
		this.context = context;
		this.vehicle = vehicle;
		this.editMode = editMode;
		initAdapter();
	}

	@Override
	protected void initAdapter() {
		
		// This flag also decides which entity type the later casts of getUserVehicleTO expect:
		// EUserVehicleBE on the electric path, CUserVehicleBE otherwise.
		if(vehicle.getUserVehicleTO().isElectric()) { 
			initAdapterForEVehicel(); 
		}else {
			initAdapterForCVehicel();
		}
	}

	private void initAdapterForEVehicel() {
		
		// -- THERMOMETER SECTION --
		List<Map<String, Object>> temperatureList = initSectionTemperture();
		// A null or empty list adds no section, so no header is shown without rows.
		if (temperatureList !=null && temperatureList.size() > 0) {
			SimpleListAdapter thermometerAdapter = new SimpleListAdapter(context, temperatureList, 
					new String[] { "TITLE", "SUBTITLE", "IMAGE" },
					new int[] { R.id.listview_item_title, R.id.listview_item_subtitle, R.id.listview_item_image });
			// Uses the literal key EMPTY_HEADER instead of a localized title, as does the single
			// non-electric section.
			addSection("EMPTY_HEADER", thermometerAdapter);
		}
		
		// -- CHARGING SECTION --
		List<Map<String, Object>> chargingList = initSectionCharging();
		if (chargingList !=null && chargingList.size() > 0) {
			SimpleListAdapter chargingAdapter = new SimpleListAdapter(context, chargingList, 
					new String[] { "TITLE", "SUBTITLE", "IMAGE" },
					new int[] { R.id.listview_item_title, R.id.listview_item_subtitle, R.id.listview_item_image });
			// The header text changes while the vehicle is charging; see getSectionChargingTitle.
			addSection(context.getString(getSectionChargingTitle()), chargingAdapter);
		}
		
		// -- PRECONDITION SECTION --
		List<Map<String, Object>> preconList = initSectionPreconditionForEVhicel();
		if (preconList !=null && preconList.size() > 0) {
			SimpleListAdapter preconAdapter = new SimpleListAdapter(context, preconList, 
					new String[] { "TITLE", "SUBTITLE", "IMAGE" },
					new int[] { R.id.listview_item_title, R.id.listview_item_subtitle, R.id.listview_item_image });
			addSection(context.getString(getSectionPreconditionTitle()), preconAdapter);
		}
	}
	
	private void initAdapterForCVehicel(){		
		List<Map<String, Object>> timerList = initSectionPreconditionForCVehicles();
		// Ensure that there's at least one timer to display
		if ( timerList !=null && timerList.size() > 0) {
			SimpleListAdapter preconAdapter = new SimpleListAdapter(context, timerList, 
					new String[] { "TITLE", "SUBTITLE", "IMAGE" },
					new int[] { R.id.listview_item_title, R.id.listview_item_subtitle, R.id.listview_item_image });
			addSection("EMPTY_HEADER", preconAdapter);
		}		
		
	}
	
	/**
	 * Returns null for non-electric vehicles and otherwise a one-element list holding the combined
	 * temperature row.
	 */
	private List<Map<String, Object>> initSectionTemperture() {
		List<Map<String, Object>> list = null;
		
		if (!vehicle.getUserVehicleTO().isElectric()) { return list; }
		
		list = new LinkedList<Map<String, Object>>();
		list.add(initTemperatureSection());
		
		return list;
	}

	/**
	 * Yields at most one row, and only when the vehicle has a preconditioning timer with a date;
	 * otherwise the list is empty and the section is left out.
	 */
	private List<Map<String, Object>> initSectionPreconditionForEVhicel() {
		List<Map<String, Object>> list = new LinkedList<Map<String, Object>>();
			
		String time = context.getString(R.string.SID_MYBMW_ANDROID_PRECONDITION_TITLE_UNKNOWN_TIME);
		Boolean isChecked = false;
		Boolean isActive = false;
		EUserVehicleBE eVehicle = (EUserVehicleBE) vehicle.getUserVehicleTO();
		
		if (eVehicle.getPrecondTimer() != null && eVehicle.getPrecondTimer().getDate() != null) {
			isChecked = eVehicle.getPrecondTimer().isActive();
			isActive = true;
			time = DateUtils.formatTimeToString(context, eVehicle.getPrecondTimer().getDate());
			Map<String, Object> item = ListViewItemCreator.prepareDataForSwitchActivityListViewItem(
				R.layout.listview_item_icon_title_switch_activityindicator,
				R.string.SID_MYBMW_ANDROID_PRECONDITION_TIMER, null,
				R.drawable.ic_listcell_preconditioning_time, time, null, isChecked,
				isActive, "PRECONDITION_TIMER", eVehicle.getPrecondTimer().getId());
			list.add(item);
		}
		return list;		
	}
	
	/**
	 * Returns an empty list when the timer list is null or empty, which leaves the adapter with no
	 * sections.
	 */
	private List<Map<String, Object>> initSectionPreconditionForCVehicles() {
		List<Map<String, Object>> list = new LinkedList<Map<String, Object>>();
				
		String time = context.getString(R.string.SID_MYBMW_ANDROID_PRECONDITION_TITLE_UNKNOWN_TIME);
		Boolean isChecked = false;
		Boolean isActive = false;
		
		// Ensure that we have precondition timers to process
		if (((CUserVehicleBE) vehicle.getUserVehicleTO()).getPrecondTimers() == null ||
				((CUserVehicleBE) vehicle.getUserVehicleTO()).getPrecondTimers().size() <= 0) {
			return list;
		} 
		
		// Iterate through all precondition timers and build a new item for each
		for(VehicleTimerBE vehicleTimer: ((CUserVehicleBE) vehicle.getUserVehicleTO()).getPrecondTimers()) {
			// Undated timers get no row, so the row count can be lower than the timer count; for
			// example three timers with the middle one undated give two rows.
			if (vehicleTimer.getDate() != null) {
				isChecked = vehicleTimer.isActive();
				isActive = true;
				time = DateUtils.formatTimeToString(context, vehicleTimer.getDate());
				// Edit mode switches to the layout carrying the checkbox that getView looks up.
				Map<String, Object> item = ListViewItemCreator.prepareDataForSwitchActivityListViewItem(editMode 
					? R.layout.listview_item_icon_title_switch_activityindicator_checkbox 
							: R.layout.listview_item_icon_title_switch_activityindicator,
					R.string.SID_MYBMW_ANDROID_PRECONDITION_TIMER, null,
					R.drawable.ic_listcell_preconditioning_time, time, null, isChecked,
					isActive, "PRECONDITION_TIMER", vehicleTimer.getId());
				list.add(item);
			}
		}		
		return list;
	}
	
	/**
	 * Chooses the active-section title while preconditioning is running.
	 */
	private int getSectionPreconditionTitle(){
		return vehicle.getUserVehicleTO().isPreconditionActive() ? R.string.SID_MYBMW_ANDROID_LS15_ECOMMAND_SECTION_PRECOND_ACTIVE
				: R.string.SID_MYBMW_ANDROID_LS15_ECOMMAND_SECTION_PRECOND;
	}

	/**
	 * Packs up to three temperature rows into one animated item; any reading that is missing is
	 * passed as null.
	 */
	private Map<String, Object> initTemperatureSection() {
		Map<String, Object> indoor = null;
		Map<String, Object> outdoor = null;
		Map<String, Object> battery = null;
		
		EUserVehicleBE eVehicle = (EUserVehicleBE) vehicle.getUserVehicleTO();
		if (eVehicle.getTemperatureIndoor() != null) {
			String text = MeasurementUtils.getTemperatureStringInUserUnitsForCelsius(eVehicle.getTemperatureIndoor(), context);
			// The label follows the formatted temperature after one space, giving the reading in
			// the user's units then the inside label.
			text += " " + context.getString(R.string.SID_MYBMW_ANDROID_PRECONDITION_TITLE_TEMPERATURE_INSIDE);
			indoor = ListViewItemCreator.prepareDataForBasicListViewItem(
					R.layout.listview_item_icon_title, R.string.SID_MYBMW_ANDROID_PRECONDITION_MULTIVIEW, null,
					R.drawable.ic_listcell_temp_inside, text, null, null, null);
		}
		if (eVehicle.getTemperatureOutdoor() != null) {
			String text = MeasurementUtils.getTemperatureStringInUserUnitsForCelsius(eVehicle.getTemperatureOutdoor(), context);
			text += " " + context.getString(R.string.SID_MYBMW_ANDROID_PRECONDITION_TITLE_TEMPERATURE_OUTSIDE);
			outdoor = ListViewItemCreator.prepareDataForBasicListViewItem(
					R.layout.listview_item_icon_title,
					R.string.SID_MYBMW_ANDROID_PRECONDITION_MULTIVIEW, null, R.drawable.ic_listcell_temp_outside,
					text, null, null, null);
		}
		if (eVehicle.getTemperatureBattery() != null) {
			String text = MeasurementUtils.getTemperatureStringInUserUnitsForCelsius(eVehicle.getTemperatureBattery(), context);
			text += " " + context.getString(R.string.SID_MYBMW_ANDROID_LS15_ECOMMAND_TEMPERATURE_BATTERY);
			battery = ListViewItemCreator.prepareDataForBasicListViewItem(
					R.layout.listview_item_icon_title,
					R.string.SID_MYBMW_ANDROID_PRECONDITION_MULTIVIEW, null, R.drawable.ic_listcell_temp_battery,
					text, null, null, null);
		}
		return ListViewItemCreator.prepareDataForAnimatedListViewItem(indoor, outdoor, battery);
	}
	
	/**
	 * An electric vehicle always gets exactly one charging row, even without a usable timer, so
	 * the section is always shown for it.
	 */
	private List<Map<String, Object>> initSectionCharging(){
		List<Map<String, Object>> list = null;
		
		if (vehicle.getUserVehicleTO().isElectric()) {
			list = new LinkedList<Map<String, Object>>();
			String status = context.getString(R.string.SID_MYBMW_ANDROID_PRECONDITION_TITLE_UNKNOWN_TIME);			
			Boolean isChecked = false;
			Boolean isActive = false;
			// Without a dated second timer the row keeps the unknown-time text, unchecked and
			// inactive, with id 0.
			int timerId = 0;
			if (vehicle.getUserVehicleTO().getTimer2() != null && vehicle.getUserVehicleTO().getTimer2().getDate() != null) {
				isChecked = vehicle.getUserVehicleTO().getTimer2().isActive();
				isActive = true;
				status = DateUtils.formatTimeToString(context, vehicle.getUserVehicleTO().getTimer2().getDate());
				timerId = vehicle.getUserVehicleTO().getTimer2().getId(); 
			}
			Map<String, Object> item = ListViewItemCreator.prepareDataForSwitchActivityListViewItem(
					R.layout.listview_item_icon_title_switch_activityindicator,
					R.string.SID_MYBMW_ANDROID_CHARGE_TIMER, null,
					R.drawable.ic_listcell_charging_time, status, null, isChecked,
					isActive, "CHARGE_TIMER", timerId);
			list.add(item);
		}
		return list;
	}
	
	/**
	 * Reached only from the electric branch; a non-electric vehicle triggers Precondition.fail
	 * before the title is chosen.
	 */
	private int getSectionChargingTitle(){
		if (!vehicle.getUserVehicleTO().isElectric()) {
			Precondition.fail("Charging section shpuld be invisible for e-vehicles.");
		}
		return vehicle.getUserVehicleTO().isCurrentlyCharging() ? R.string.SID_MYBMW_ANDROID_LS15_ECOMMAND_SECTION_CHARGE_ACTIVE:
			R.string.SID_MYBMW_ANDROID_LS15_ECOMMAND_SECTION_CHARGE;
	}
	
	private final String logTag = Utils.getTag(this);
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass builds the row; this method only adds checkbox handling on top.
		View itemView = super.getView(position, convertView, parent);
		
		if (!editMode) return itemView;
		
		// The checkbox exists only in the edit-mode layout, so electric rows and headers return
		// here unchanged.
		CheckBox cb = (CheckBox) itemView.findViewById(R.id.listview_item_switch_check_box);
		// Ensure that view has checkbox button (comes only when in edit mode)
		if (cb == null) return itemView;
		
		// Requires the adapter's context to be a PreconditionActivity; any other context fails
		// this cast.
		cb.setOnClickListener(((PreconditionActivity) context).getController());
		
		// Ensure that vehicle timers list has been initialized
		if (((CUserVehicleBE) vehicle.getUserVehicleTO()).getPrecondTimers() == null ||
				 position > ((CUserVehicleBE) vehicle.getUserVehicleTO()).getPrecondTimers().size())
					return itemView;
		
		// Reads the timer at position - 1 from the full timer list, which also includes undated
		// timers that got no row.
		CClimaVehicleTimerBE preconditionTimer = (CClimaVehicleTimerBE) ((CUserVehicleBE) vehicle.getUserVehicleTO()).getPrecondTimers().get(position - 1);
		cb.setChecked(preconditionTimer.isMarkedToBeDeleted());
		// The timer id stored as the tag is available to the controller when the checkbox is
		// clicked.
		cb.setTag(preconditionTimer.getId());
		
		return itemView;
	}
}
