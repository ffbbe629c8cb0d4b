/*
 * Builds the command screen's list as up to two titled sections, tools and remote control, from
 * the services the given vehicle supports. The constructor stores the context and vehicle before
 * calling initAdapter, since both section builders read them, and the context must be a
 * CommandActivity because getApplication casts it. Each builder returns row maps made by
 * ListViewItemCreator, and initAdapter wraps each non-empty list in a SimpleListAdapter that binds
 * TITLE, SUBTITLE and IMAGE to the row's title, subtitle and image views. Each row carries the
 * R.string id that CommandController switches on when the row is tapped.
 */
package com.valtarel.remote.ui.command;

import android.content.Context;

import com.torvatec.b2v.cdalib.common.Service;
import com.valtarel.remote.R;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.internal.UserVehicleSO;
import com.valtarel.remote.serveraccess.remoteservices.RemoteServiceManager;
import com.valtarel.remote.ui.common.list.ListViewItemCreator;
import com.valtarel.remote.ui.common.list.SeparatedListAdapter;
import com.valtarel.remote.ui.common.list.SimpleListAdapter;
import com.valtarel.remote.utils.Utils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CommandListAdapter extends SeparatedListAdapter {
	
	private final String logTag = Utils.getTag(this);

	private RemoteServiceManager manager = null;
	
	public CommandListAdapter(Context context, UserVehicleSO vehicle) {
		super(context);
		this.context = context;
		this.vehicle = vehicle;
		this.manager = getApplication().getCarDataManager();
		initAdapter();
	}
	
	protected String getTag() {
		return logTag;
	}
	
	public MyBmwRemoteApp getApplication() {
		MyBmwRemoteApp application = (MyBmwRemoteApp) ((CommandActivity) context).getApplication();
		return application;
	}
	
	@Override
	protected void initAdapter() {
		List<Map<String, ?>> sectionContent = initSectionTools();
		// A section is added only when it has rows. The tools section always holds the local
		// search row, so only the remote control section can be left out, which happens when the
		// vehicle supports none of lock, unlock, horn and flash.
		if (sectionContent != null && sectionContent.size() > 0) {
			SimpleListAdapter adpater = new SimpleListAdapter(context, sectionContent,
					new String[] { "TITLE", "SUBTITLE", "IMAGE" },
					new int[] { R.id.listview_item_title, R.id.listview_item_subtitle, R.id.listview_item_image });
			addSection(context.getString(R.string.SID_MYBMW_ANDROID_LS20_COMMAND_TOOLS_SECTION_TITLE), adpater);
		}
		
		sectionContent = initSectionRemoteControl();
		if (sectionContent != null && sectionContent.size() > 0) {
			SimpleListAdapter adpater = new SimpleListAdapter(context, sectionContent,
					new String[] { "TITLE", "SUBTITLE", "IMAGE" },
					new int[] { R.id.listview_item_title, R.id.listview_item_subtitle, R.id.listview_item_image });
			addSection(context.getString(R.string.SID_MYBMW_ANDROID_LS20_COMMAND_REMOTE_CONTROL_SECTION_TITLE), adpater);
		}
	}
	
	private List<Map<String, ?>> initSectionTools() {
		List<Map<String, ?>> data = new LinkedList<Map<String, ?>>();

		// Preconditioning
		if (vehicle.supportsService(Service.FineRSType.CLIMATE_ON)) {
			// Electric vehicles get the precondition-now title and other vehicles get the
			// precondition section title; either way the row's service id is SERVICE_CLIMATE.
			boolean isElectric = getApplication().getVehicleDataFacade().getCurrentVehicle().isElectric();
			data.add(ListViewItemCreator.prepareDataForBasicListViewItem(R.layout.listview_item_icon_title_subtitle_activityindicator, R.string.SID_MYBMW_ANDROID_COMMAND_PRECONDITION_ID, "SERVICE_CLIMATE",
					R.drawable.ic_listcell_preconditioning_selector, isElectric ? context.getString(R.string.SID_MYBMW_ANDROID_LS15_ECOMMAND_PRECOND_NOW) : context.getString(R.string.SID_MYBMW_ANDROID_LS15_ECOMMAND_SECTION_PRECOND), null, null, null));
		}

		// Local Search
		data.add(ListViewItemCreator.prepareDataForBasicListViewItem(R.layout.listview_item_icon_title_subtitle_activityindicator, R.string.SID_MYBMW_ANDROID_COMMAND_GOOGLE_LOCAL_SEARCH_ID, null,
				R.drawable.ic_listcell_google_localsearch_selector, context.getString(R.string.SID_MYBMW_LS1_LOCALSEARCH_TITLE_AUTONAVI), null, null, null));
		// The local search row is added for every vehicle and has no service id, so this list
		// never comes back empty.
		return data;
	}
	
	private List<Map<String, ?>> initSectionRemoteControl() {
		List<Map<String, ?>> data = new LinkedList<Map<String, ?>>();

		// Lock/Unlock Vehicle
		String tmp = null;
		Integer id = null;
		// Picks at most one door row: with both lock and unlock the combined id is used, otherwise
		// whichever single service exists, and with neither, tmp and id stay null and no door row
		// is added. The title is the same lock text in every case.
		if (vehicle.supportsService(Service.FineRSType.LOCK_DOOR) && vehicle.supportsService(Service.FineRSType.UNLOCK_DOOR)) { 
			tmp = "SERVICE_DOOR_LOCK_UNLOCK";
			id = R.string.SID_MYBMW_ANDROID_COMMAND_REMOTE_DOOR_LOCK_UNLOCK_ID;
		} else if (vehicle.supportsService(Service.FineRSType.LOCK_DOOR)) {
			tmp = "SERVICE_DOOR_LOCK";
			id = R.string.SID_MYBMW_ANDROID_COMMAND_REMOTE_DOOR_LOCK_ID;
		} else if (vehicle.supportsService(Service.FineRSType.UNLOCK_DOOR)) {
			tmp = "SERVICE_DOOR_UNLOCK";
			id = R.string.SID_MYBMW_ANDROID_COMMAND_REMOTE_DOOR_UNLOCK_ID;
		}
		if (tmp != null && id != null) {
			data.add(ListViewItemCreator.prepareDataForBasicListViewItem(R.layout.listview_item_icon_title_subtitle_activityindicator, id, 
					tmp, R.drawable.ic_listcell_remote_doorlock_selector, context.getString(R.string.SID_MYBMW_ANDROID_COMMAND_REMOTE_DOOR_LOCK), null, null, null));
		}
		
		// Blow Horn
		if (vehicle.supportsService(Service.FineRSType.BLOW_HORN)) {
			// The horn and flash rows each need their own supported service, and their ids lead
			// CommandController to RemoteSignalActivity with the matching signal type.
			data.add(ListViewItemCreator.prepareDataForBasicListViewItem(R.layout.listview_item_icon_title_subtitle_activityindicator, R.string.SID_MYBMW_ANDROID_COMMAND_REMOTE_BLOW_HORN_ID, "SERVICE_HORN_BLOW",
					R.drawable.ic_listcell_remote_horn_blow_selector, context.getString(R.string.SID_MYBMW_ANDROID_COMMAND_REMOTE_BLOW_HORN), null, null, null));
		
		}

		// Light Flash
		if (vehicle.supportsService(Service.FineRSType.FLASH_LIGHT)) {
			data.add(ListViewItemCreator.prepareDataForBasicListViewItem(R.layout.listview_item_icon_title_subtitle_activityindicator, R.string.SID_MYBMW_ANDROID_COMMAND_REMOTE_LIGHT_FLASH_ID, "SERVICE_FLASH_LIGHT",
					R.drawable.ic_listcell_remote_lightflash_selector, context.getString(R.string.SID_MYBMW_ANDROID_COMMAND_REMOTE_LIGHT_FLASH), null, null, null));
		}


		// Rows come back in door, horn, flash order, and this is the order the SimpleListAdapter
		// receives them in.
		return data;
	}

}
