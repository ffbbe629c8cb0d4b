/*
 * Builds the rows of the settings screen and groups them into titled sections of a separated list.
 * The constructor stores the context and vehicle, then calls initAdapter, which asks each
 * initSection method for a list of row maps. Each non-empty list is wrapped in a SimpleListAdapter
 * that binds the TITLE, SUBTITLE and IMAGE keys to the item views. Rows are maps, mostly made by
 * ListViewItemCreator, that carry a layout resource, a string resource used as the row id, the
 * text and, for switch rows, the current state and a switch key. Application services are reached
 * through getApplication, which casts the context to SettingsActivity, so any other context type
 * fails with a ClassCastException.
 */
package com.valtarel.remote.ui.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.torvatec.b2v.cdalib.common.PushUsage;
import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.internal.UserVehicleSO;
import com.valtarel.remote.ui.common.list.ListViewItemCreator;
import com.valtarel.remote.ui.common.list.SeparatedListAdapter;
import com.valtarel.remote.ui.common.list.SimpleListAdapter;
import com.valtarel.remote.utils.CDaLibUtils;
import com.valtarel.remote.utils.Precondition;
import com.valtarel.remote.utils.Utils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the settings Activity
 */
public class SettingsListAdapter extends SeparatedListAdapter {
	/**
	 * Computed once per instance and handed out by getTag for the Log calls below.
	 */
	private final String logTag = Utils.getTag(this);

	/**
	 * Create an adapter for given SettingsActivity and VehicleSO.
	 * 
	 * @param context
	 *            Activity the sections of this adapter will belong to
	 * @param vehicle
	 *            Value object contain vehicle information
	 */
	public SettingsListAdapter(Context context, UserVehicleSO vehicle) {
		super(context);
		this.context = context;
		this.vehicle = vehicle;

		// Runs only after context and vehicle are assigned, because every section builder reads
		// them.
		initAdapter();
	}

	protected String getTag() {
		return logTag;
	}

	@Override
	protected void initAdapter() {

		// initSectionMyCar always returns two rows, so the My car section is always added.
		List<Map<String, ?>> myCar = initSectionMyCar();
		if (myCar != null && myCar.size() > 0) {
			SimpleListAdapter adpater = new SimpleListAdapter(context, myCar, new String[] { "TITLE", "SUBTITLE", "IMAGE" },
					new int[] { R.id.listview_item_title, R.id.listview_item_subtitle, R.id.listview_item_image });
			addSection(context.getString(R.string.SID_MYBMW_ANDROID_SETTINGS_MY_CAR), adpater);
		}

		// Null for a non-electric vehicle, which is why the null check is needed to leave the
		// section out.
		List<Map<String, ?>> myPOIs = initSectionMyPOIs();
		if (myPOIs != null && myPOIs.size() > 0) {
			SimpleListAdapter adpater = new SimpleListAdapter(context, myPOIs, new String[] { "TITLE", "SUBTITLE", "IMAGE" },
					new int[] { R.id.listview_item_title, R.id.listview_item_subtitle, R.id.listview_item_image });
			addSection(context.getString(R.string.SID_MYBMW_ANDROID_SETTINGS_MY_POIS), adpater);
		}

		// Never null, since initSectionAppSettings always builds a new list, so addAll below
		// cannot fail on it.
		List<Map<String, ?>> appSettings = initSectionAppSettings();
		// communication section
		List<Map<String, ?>> communication = initSectionCommunication();
		// The communication list always holds at least the history and version rows, so they end
		// up after the legal row under the application settings header.
		if (communication != null && communication.size() > 0) {
			// To avoid a header for the communication section, just add the items to the appSettings section
			appSettings.addAll(communication);
		}
		if (appSettings != null && appSettings.size() > 0) {
			SimpleListAdapter adpater = new SimpleListAdapter(context, appSettings, new String[] { "TITLE", "SUBTITLE",
					"IMAGE" }, new int[] { R.id.listview_item_title, R.id.listview_item_subtitle, R.id.listview_item_image });
			addSection(context.getString(R.string.SID_MYBMW_ANDROID_SETTINGS_APPLICATION_SETTINGS), adpater);
		}
	}

	private List<Map<String, ?>> initSectionMyCar() {
		List<Map<String, ?>> returnList = new LinkedList<Map<String, ?>>();

		// A missing plate shows the "not specified" text; other missing values are passed on as
		// null and left out of the row map.
		String kez = vehicle.getUserVehicleTO().getPlate();
		if (kez == null) {
			kez = context.getString(R.string.SID_MYBMW_ANDROID_GENERAL_NOT_SPECIFIED);
		}
		String vin = vehicle.getUserVehicleTO().getVin();

		// The car image is fetched from CarESI by VIN, and the row is built by hand because it
		// needs the extra MY_CAR_* keys.
		Map<String, ?> listItem = createItemForMyCarInfo(R.layout.listview_item_my_car, R.string.SID_MYBMW_ANDROID_SETTINGS_MY_CAR_ID, false,
				vehicle.getUserVehicleTO().getModel(), vehicle.getUserVehicleTO().getColour(), kez, vin,
				getApplication().getCarESI().getVehicleImageAsBitmap(vin));

		returnList.add(listItem);

		// Car pool row carrying only its id and title text, with no subtitle, icon or switch.
		listItem = ListViewItemCreator.prepareDataForBasicListViewItem(R.layout.listview_item_icon_title,
				R.string.SID_MYBMW_ANDROID_SETTINGS_CAR_POOL_ID, null, null, context.getString(R.string.SID_MYBMW_ANDROID_SETTINGS_CAR_POOL),
				null, null, null);
		returnList.add(listItem);

		return returnList;
	}

	private List<Map<String, ?>> initSectionMyPOIs() {
		// If vehicle is not electric, don't show anything
		List<Map<String, ?>> returnList = null;
		// Reads the facade's current vehicle, not the vehicle field that initSectionCommunication
		// checks.
		if (getApplication().getVehicleDataFacade().getCurrentVehicle().isElectric()) {
			returnList = new LinkedList<Map<String, ?>>();

			// Get Home Location
			Map<String, ?> listItem = createItemForHomeLocation();
			// Home is added before Work, which sets their order in the section.
			returnList.add(listItem);

			// Get Work Location
			listItem = createItemForWorkLocation();
			returnList.add(listItem);
		}

		return returnList;
	}

	private List<Map<String, ?>> initSectionAppSettings() {
		List<Map<String, ?>> returnList = new LinkedList<Map<String, ?>>();

		// item for BMW service
		Map<String, ?> bmwServiceItem = createItemForBMWService();
		returnList.add(bmwServiceItem);

		// Built before the branch because both branches append it as the last row.
		Map<String, ?> legalListItem = createItemForLegalDisclaimer();

		// In demo mode the list holds only the BMW service and legal rows. Otherwise the order is:
		// service, change user, auto login switch, PIN switch (non-US only), change PIN (only while
		// PIN is active), then legal last.
		if (getApplication().isDemoMode()) {
			returnList.add(legalListItem);
		} else {
			returnList.add(createItemForChangeUser());
			returnList.add(createItemForLoginStatus());

			// hide this switch for US users
			if (getApplication().getUserDataFacade().isUSUser() == false) {
				returnList.add(createItemForPinStatus());
			}

			// Item for changing PIN
			getApplication().getUserDataFacade().getUserSettings().isPinActive();
			// Independent of the US check, so a US user with an active PIN gets the change PIN row
			// without the PIN switch.
			if (getApplication().getUserDataFacade().getUserSettings().isPinActive()) {
				returnList.add(createItemForChangingPIN());
			}

			returnList.add(legalListItem);
		}
		// Example: not demo, non-US and PIN active gives six rows: service, change user, auto
		// login, PIN switch, change PIN and legal.
		return returnList;
	}

	private List<Map<String, ?>> initSectionCommunication() {
		List<Map<String, ?>> returnList = new LinkedList<Map<String, ?>>();
		// The push notification switch appears only when the vehicle passed to the constructor is
		// electric.
		if (vehicle.getUserVehicleTO().isElectric()) {
			returnList.add(createItemForStatusNotifications());
		}

		returnList.add(createItemForHistory());
		returnList.add(createItemForVersion());
		return returnList;
	}

	/**
	 * @param listViewItemResourceId
	 *            The resource id of the type of listview to create
	 */
	private Map<String, ?> createItemForMyCarInfo(Integer listViewItemResourceId, Integer id, Boolean checkVisible, String myCarType,
			String myCarColour, String myCarKez, String myCarVin, Bitmap myCarImage) {
		// check preconditions
		Precondition.notNull(listViewItemResourceId, "listItemResourceId");
		// All three are checked through Precondition before they are stored.
		Precondition.notNull(id, "id");
		Precondition.notNull(checkVisible, "checkVisible");

		Map<String, Object> item = new HashMap<String, Object>();

		// These three keys are always set; the MY_CAR_* keys below appear only for non-null
		// values, so an absent key means no data for that field.
		item.put("LIST_VIEW_ITEM_ID", listViewItemResourceId);
		item.put("ID", id);
		item.put("CHECK_VISIBLE", checkVisible);

		if (myCarType != null) {
			item.put("MY_CAR_TYPE", myCarType);
		}
		if (myCarColour != null) {
			item.put("MY_CAR_COLOUR", myCarColour);
		}
		if (myCarKez != null) {
			item.put("MY_CAR_KEZ", myCarKez);
		}
		if (myCarVin != null) {
			item.put("MY_CAR_VIN", myCarVin);
		}
		if (myCarImage != null) {
			item.put("MY_CAR_IMAGE", myCarImage);
		}

		return item;
	}

	private Map<String, ?> createItemForWorkLocation() {
		return ListViewItemCreator.prepareDataForBasicListViewItem(R.layout.listview_item_icon_title,
				R.string.SID_MYBMW_ANDROID_SETTINGS_MY_POIS_WORK_ID, null, R.drawable.ic_listcell_location_office, context
						.getString((R.string.SID_MYBMW_ANDROID_LS15_LOCATIONSELECTOR_TITLE_WORK_LOCATION)), null, null, null);
	}

	private Map<String, ?> createItemForHomeLocation() {
		return ListViewItemCreator.prepareDataForBasicListViewItem(R.layout.listview_item_icon_title,
				R.string.SID_MYBMW_ANDROID_SETTINGS_MY_POIS_HOME_ID, null, R.drawable.ic_listcell_location_home, context
						.getString((R.string.SID_MYBMW_ANDROID_LS15_LOCATIONSELECTOR_TITLE_HOME_LOCATION)), null, null, null);
	}

	/**
	 * lat and lon do not go into the map; only the id and the resolved title text are used.
	 */
	private Map<String, ?> createItemForLocation(Double lat, Double lon, Integer id, Integer title) {
		return ListViewItemCreator.prepareDataForBasicListViewItem(R.layout.listview_item_icon_title_subtitle, id, null, null,
				context.getString((title)), null, null, null);

	}

	private Map<String, ?> createItemForBMWService() {
		return ListViewItemCreator.prepareDataForBasicListViewItem(R.layout.listview_item_icon_title,
				R.string.SID_MYBMW_ANDROID_SETTINGS_APP_SETTINGS_BMW_SERVICE_ID, null, null, context
						.getString(R.string.SID_MYBMW_ANDROID_SETTINGS_APP_SETTINGS_BMW_SERVICE), null, null, null);
	}

	private Map<String, ?> createItemForLegalDisclaimer() {
		return ListViewItemCreator.prepareDataForBasicListViewItem(R.layout.listview_item_icon_title,
				R.string.SID_MYBMW_ANDROID_SETTINGS_APP_SETTINGS_LEGAL_ID, null, null, context
						.getString((R.string.SID_MYBMW_ANDROID_SETTINGS_APP_SETTINGS_LEGAL_AUTONAVI)), null, null, null);
	}

	private Map<String, ?> createItemForChangeUser() {
		String userid = getApplication().getUserDataFacade().getUserLoginName();
		// A missing login name becomes an empty subtitle, so the row still has subtitle text.
		if(userid == null){
			userid = "";
		}
		return ListViewItemCreator.prepareDataForBasicListViewItem(R.layout.listview_item_icon_title_subtitle,
				R.string.SID_MYBMW_ANDROID_SETTINGS_APP_SETTINGS_CHANGE_USER_ID, null, null, context
						.getString(R.string.SID_MYBMW_ANDROID_LS1_SETTINGS_ROW_CHANGE_USER), userid, null, null);
	}

	private Map<String, ?> createItemForLoginStatus() {
		// The switch starts from the stored auto login setting, and "SWITCH_AUTO_LOGIN" is the key
		// stored with the switch in its row map.
		return ListViewItemCreator.prepareDataForSwitchListViewItem(R.layout.listview_item_icon_title_switch,
				R.string.SID_MYBMW_ANDROID_SETTINGS_APP_SETTINGS_AUTO_LOGIN_ID, null, null, context
						.getString((R.string.SID_MYBMW_ANDROID_LS2_SETTINGS_ROW_USE_PIN)), null, getApplication().getUserDataFacade()
						.getUserSettings().isAutoLogin(), "SWITCH_AUTO_LOGIN");
	}

	/**
	 * Create an Item for the PIN status
	 * 
	 * @return Map for listview item
	 */
	private Map<String, ?> createItemForPinStatus() {
		// The switch starts from the current PIN setting and is stored with the key
		// "SWITCH_PIN_REQUEST".
		return ListViewItemCreator.prepareDataForSwitchListViewItem(R.layout.listview_item_icon_title_switch,
				R.string.SID_MYBMW_ANDROID_SETTINGS_APP_SETTINGS_PIN_REQUEST_ID, null, null, context
						.getString((R.string.SID_MYBMW_ANDROID_LS1_SETTINGS_ROW_USE_PIN)), null, getApplication().getUserDataFacade()
						.getUserSettings().isPinActive(), "SWITCH_PIN_REQUEST");
	}

	private Map<String, ?> createItemForChangingPIN() {
		return ListViewItemCreator.prepareDataForBasicListViewItem(R.layout.listview_item_icon_title,
				R.string.SID_MYBMW_ANDROID_SETTINGS_APP_SETTINGS_CHANGE_PIN_ID, null, null, context
						.getString(R.string.SID_MYBMW_ANDROID_LS1_SETTINGS_ROW_CHANGE_PIN), null, null, null);
	}

	private Map<String, ?> createItemForStatusNotifications() {
		// Only PushUsage.RS_CDP_PUSH_USAGE_ON shows the switch as on; every other value shows it
		// off.
		boolean notifications = getApplication().getUserDataFacade().getUserSettings().getPushUsage() == PushUsage.RS_CDP_PUSH_USAGE_ON;
		return ListViewItemCreator.prepareDataForSwitchListViewItem(R.layout.listview_item_icon_title_switch,
				R.string.SID_MYBMW_ANDROID_SETTINGS_APP_SETTINGS_COMMUNICATION_NOTIFICATION_ID, null, null, context
						.getString((R.string.SID_MYBMW_ANDROID_LS15_SETTINGS_ROW_USE_PUSH)), null, notifications,
				"SWITCH_PIN_USAGE");
	}

	private Map<String, ?> createItemForHistory() {
		return ListViewItemCreator.prepareDataForBasicListViewItem(R.layout.listview_item_icon_title,
				R.string.SID_MYBMW_ANDROID_SETTINGS_APP_SETTINGS_COMMUNICATION_HISTORY_ID, null, null, context
						.getString((R.string.SID_MYBMW_ANDROID_LS2_SETTINGS_SECTION_HISTORY)), null, null, null);
	}

	private Map<String, ?> createItemForVersion() {
		// Example: title "Version", app version "2.1", CarESI version "3.0" in an int environment
		// gives "Version 2.1/3.0 (int)".
		String version = context.getString(R.string.SID_MYBMW_ANDROID_LS2_SETTINGS_SECTION_VERSION);

		try {
			// The lookup uses a fixed package name; if it is not found, the app version is left
			// out and only a log entry is written.
			String versionName = getApplication().getPackageManager().getPackageInfo("com.valtarel.remote", 0).versionName;
			version += " " + versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.i(getTag(), "Versionsnummer");
		}
		// The CarESI version is appended whether or not the package lookup succeeded.
		version += "/" + getApplication().getCarESI().getVersion();
		// susi is still null at the check below, so in an int environment it becomes "int" and the
		// suffix is " (int)"; otherwise no suffix is added.
		String susi = null;

		// add int indicator
		if (CDaLibUtils.isIntEnvironment(getApplication())) {
			if (susi != null) {
				susi += ", int";
			} else {
				susi = "int";
			}
		}

		if (susi != null) {
			version += " (" + susi + ")";
		}

		// Uses the inactive layout and id -1, which is not a string resource id, unlike the other
		// rows.
		return ListViewItemCreator.prepareDataForBasicListViewItem(R.layout.listview_item_icon_title_inactive, -1, null, null, version,
				null, null, null);
	}

	private MyBmwRemoteApp getApplication() {
		// With a null context this logs and returns null instead of casting.
		if (context == null) {
			Log.i(getTag(), "Context is null");
			return null;
		} else {
			// The activity's application object is cast to MyBmwRemoteApp to reach the facades,
			// CarESI and the package manager.
			return (MyBmwRemoteApp) ((SettingsActivity) context).getApplication();
		}
	}
}
