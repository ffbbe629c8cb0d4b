/*
 * Runs the precondition screen. It starts immediate climate, precondition or charging remote
 * tasks, and lets the user set precondition or charge timers through a time-picker dialog.
 * Inactive timers are saved locally, while changes to active timers are sent to the vehicle
 * through RemoteServiceManager. The activity's remote service type (CLIMATE or CHARGE) decides
 * which timer getTimer returns and which save or remote call is used, so it must be set before the
 * dialog opens or a switch is toggled. selectedTimerId is shared by the item-click, add, time-set,
 * switch and removal paths, and deleting an activated clima timer waits until its deactivation
 * service has finished.
 */
package com.valtarel.remote.ui.command.precondition;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.VehicleDataChangeListener;
import com.valtarel.remote.data.entities.CClimaVehicleTimerBE;
import com.valtarel.remote.data.entities.CUserVehicleBE;
import com.valtarel.remote.data.entities.EUserVehicleBE;
import com.valtarel.remote.data.entities.RemoteServiceTypeEnum;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.data.entities.VehicleTimerBE;
import com.valtarel.remote.data.internal.UserVehicleSO;
import com.valtarel.remote.serveraccess.remoteservices.RemoteServiceActivityListener;
import com.valtarel.remote.serveraccess.remoteservices.RemoteServiceManager;
import com.valtarel.remote.ui.common.base.TemplateController;
import com.valtarel.remote.utils.DateUtils;
import com.valtarel.remote.utils.Precondition;
import com.valtarel.remote.utils.UIUtils;

import java.util.Date;
import java.util.Iterator;

public class  PreconditionController extends TemplateController implements View.OnClickListener,
TimePickerDialog.OnTimeSetListener, VehicleDataChangeListener, RemoteServiceActivityListener,
AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {

	/**
	 * Id passed to showDialog, dismissDialog and removeDialog, and the only id onCreateDialog
	 * builds a dialog for.
	 */
	private static final int TIME_DIALOG_ID = 0;
	/**
	 * Sentinel in selectedTimerId: onTimeSet then creates a new CClimaVehicleTimerBE, and
	 * getPrecondTimer skips the id lookup.
	 */
	private static final int NEW_TIMER_ID = -1;
	/**
	 * Stored in activtedClimaTimerId when a switch is turned off, to mark that no clima timer is
	 * activated.
	 */
	private static final int INACTIVE_TIMER_ID = -1;
	
	/**
	 * Id of the timer the dialog or switch acts on. It is taken from a row's view tag, set to
	 * NEW_TIMER_ID by addTimer, or set through setSelectedTimerId.
	 */
	private int selectedTimerId = 0;
	/**
	 * Compared in removeTimers to decide whether a marked timer must first be deactivated remotely
	 * rather than removed at once.
	 */
	private int activtedClimaTimerId = -1; //saves the activated clima timer ID
	/**
	 * -1 means no deletion is pending; removeTimers sets it, and onServiceFinished consumes it and
	 * resets it.
	 */
	private int climaTimerIdToBeDeleted = -1;//saves the clima timer id which is to be deleted and saved as deactived (but with flag isMarkedToBeDeleted = true)
	
	private boolean inEditMode; //to delete the element
	/**
	 * Set before showDialog and cleared in onDismiss; onTimeSet calls dismissDialog only while it
	 * is still true.
	 */
	private boolean isDialogOpened = false; 

	/**
	 * Start the precondition now
	 */

	public void actionPreconditionNow() {
		// Electric vehicles use the precondition-start-now task; all other vehicles take the
		// climate-now path below.
		UserVehicleBE vehicleTO = getApplication().getVehicleDataFacade().getCurrentVehicle();
		if (vehicleTO.isElectric()) {
			getActivity().setRemoteServiceType(RemoteServiceTypeEnum.PRECON_START_NOW);
			//set the service listener, as it will trigger the button, 
			//it will trigger the progress bar on it and remove over it
			getApplication().registerAndNotifyRemoteServiceActivityListener("SERVICE_PRECON_START_NOW", this);
			final RemoteServiceManager carDataManager = getApplication().getCarDataManager();
			carDataManager.startPreconNowRemoteTask(getActivity());
		} else {
			UserVehicleSO vehicleSO = getApplication().getVehicleDataFacade().getCurrentServiceVehicle();
			VehicleTimerBE climateNowTimer = new VehicleTimerBE(true, null);			
			// For a com unit type of "TCB_NBT" (case ignored), a timer ten minutes ahead is first
			// sent via startSetPreconditionTimerNBT, and then the climate-now task below is
			// started as well.
			if(vehicleSO.getVehicleComUnitType().equalsIgnoreCase("TCB_NBT")) {								
				Date date = new Date(); 
				// Date normalises overflowing minutes, so at 14:55 the value 65 rolls over to
				// 15:05.
				date.setMinutes(date.getMinutes() + 10);
				climateNowTimer.setDate(date);
				// Inactive placeholder with a null date, used as the old timer when the vehicle
				// has no active precondition timer.
				VehicleTimerBE oldTimer = new VehicleTimerBE(false, null);				
				if(((CUserVehicleBE)getApplication().getVehicleDataFacade().getCurrentVehicle()).getActivePrecondTimer() != null) {
					oldTimer = ((CUserVehicleBE)getApplication().getVehicleDataFacade().getCurrentVehicle()).getActivePrecondTimer();
				}
				getActivity().setRemoteServiceType(RemoteServiceTypeEnum.CLIMATE);
				getApplication().registerAndNotifyRemoteServiceActivityListener("SERVICE_CLIMATE", this);
				final RemoteServiceManager carDataManager = getApplication().getCarDataManager();				
				carDataManager.startSetPreconditionTimerNBT(getActivity(), oldTimer, climateNowTimer);				
			}			
			// Reached by every non-electric vehicle, including after the NBT branch, and leaves
			// the service type at CLIMATE_NOW.
			getActivity().setRemoteServiceType(RemoteServiceTypeEnum.CLIMATE_NOW);
			getApplication().registerAndNotifyRemoteServiceActivityListener("SERVICE_CLIMATE", this);
			final RemoteServiceManager carDataManager = getApplication().getCarDataManager();
			carDataManager.startClimateNowRemoteTask(getActivity());
		}
	}

	/**
	 * Toggles charging: a vehicle that is currently charging gets the stop task, and any other
	 * gets the start task.
	 */
	public void actionChargeNowOrStopCharging() {

		// Guards the cast on the next line, so only EUserVehicleBE vehicles reach the charging
		// tasks.
		Precondition.instanceOf(getApplication().getVehicleDataFacade().getCurrentVehicle(), EUserVehicleBE.class, "currentVehicle");
		EUserVehicleBE vehicle = (EUserVehicleBE) getApplication().getVehicleDataFacade().getCurrentVehicle();

		if (vehicle.isCurrentlyCharging()) {

			// Stop charging task
			getActivity().setRemoteServiceType(RemoteServiceTypeEnum.CHARGE_STOP_NOW);			
			getApplication().registerAndNotifyRemoteServiceActivityListener("SERVICE_CHARGE_STOP_NOW", this);
			
			final RemoteServiceManager carDataManager = getApplication().getCarDataManager();
			carDataManager.startChargeStopNowRemoteTask(getActivity());
		}
		else {
			// Start charging task
			getActivity().setRemoteServiceType(RemoteServiceTypeEnum.CHARGE_START_NOW);
			getApplication().registerAndNotifyRemoteServiceActivityListener("SERVICE_CHARGE_START_NOW", this);
			
			final RemoteServiceManager carDataManager = getApplication().getCarDataManager();
			carDataManager.startChargeStartNowRemoteTask(getActivity());
		}
	}

	/**
	 * Returns null for any id other than TIME_DIALOG_ID.
	 */
	public Dialog onCreateDialog(final int id) {
		TimePickerDialog dialog = null;
		switch (id) {
		case TIME_DIALOG_ID:
			isDialogOpened = true;
			dialog = createTimePickerDialog();			
			break;
		}

		return dialog;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered for SERVICE_CLIMATE from creation until onDestroy unregisters it, whereas
		// vehicle data changes are only listened to between onStart and onStop.
		getApplication().registerAndNotifyRemoteServiceActivityListener("SERVICE_CLIMATE", this);
	}

	@Override
	public void onStart() {
		super.onStart();
		getApplication().registerVehicleDataChangeListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		getApplication().unregisterVehicleDataChangeListener(this);
	}

	@Override
	public void onDestroy() {
		getApplication().unregisterRemoteServiceActivityListener(this);
		super.onDestroy();
	}

	/**
	 * Returns false and shows the pending-service error dialog whenever any remote service is
	 * active or scheduled.
	 */
	protected boolean isStartingRemoteService() {
		boolean isStartingRemoteService = true;
		if (getApplication().getTaskManager().isRemoteServiceActiveOrScheduled()) {
			String exceptionMsg = getApplication().getString(R.string.SID_MYBMW_ANDROID_LS1_OVERVIEW_TEXT_SERVICE_PENDING);
			UIUtils.showErrorDialog(getActivity(), exceptionMsg);
			isStartingRemoteService = false;
		}

		return isStartingRemoteService;
	}

	@Override
	public PreconditionActivity getActivity() {
		return (PreconditionActivity) super.getActivity();
	}


	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Edit mode ignores clicks entirely. Because of short-circuiting, isStartingRemoteService
		// and its error dialog are only reached outside edit mode.
		if ( (getEditMode() == true) ||  
			 ( (getEditMode() == false) && !isStartingRemoteService()) ) {
			return;
		}

		// The row's tag holds the timer id; when there is no tag, the previous selectedTimerId
		// stays in use.
		if (view.getTag() != null)
			selectedTimerId = (Integer) view.getTag();

		// The view id is compared with string resource ids, so list rows must use these values as
		// their ids to be handled.
		switch (view.getId()) {
		case R.string.SID_MYBMW_ANDROID_PRECONDITION_TIMER: {

			// The charge branch below also checks and registers under the SERVICE_CLIMATE key, not
			// a charge-specific one.
			if (!getApplication().getTaskManager().isRemoteServiceActiveOrScheduled("SERVICE_CLIMATE")) {
				getActivity().setRemoteServiceType(RemoteServiceTypeEnum.CLIMATE);
				getApplication().registerAndNotifyRemoteServiceActivityListener("SERVICE_CLIMATE", this);
				// The clicked row itself must implement RemoteServiceActivityListener, otherwise
				// this cast throws.
				getApplication().registerAndNotifyRemoteServiceActivityListener("SERVICE_CLIMATE", (RemoteServiceActivityListener) view);
				isDialogOpened = true;
				getActivity().showDialog(TIME_DIALOG_ID);
			}

			break;
		}
		case R.string.SID_MYBMW_ANDROID_CHARGE_TIMER: {

			if (!getApplication().getTaskManager().isRemoteServiceActiveOrScheduled("SERVICE_CLIMATE")) {
				getActivity().setRemoteServiceType(RemoteServiceTypeEnum.CHARGE);
				getApplication().registerAndNotifyRemoteServiceActivityListener("SERVICE_CLIMATE", this);
				getApplication().registerAndNotifyRemoteServiceActivityListener("SERVICE_CLIMATE", (RemoteServiceActivityListener) view);

				isDialogOpened = true;
				getActivity().showDialog(TIME_DIALOG_ID);
			}

			break;
		}
		}
	}

	@Override
	public void onClick(View view) {
		// In edit mode a timer checkbox marks or unmarks its timer for deletion, and the mark is
		// saved at once; removeTimers acts on it later.
		if (view instanceof CheckBox) {
			CheckBox checkbox = (CheckBox) view;
			if(checkbox.getTag() != null) {
				int timerId = (Integer) checkbox.getTag();				
				CUserVehicleBE vehicleTO = (CUserVehicleBE) getApplication().getVehicleDataFacade().getCurrentVehicle();				
				CClimaVehicleTimerBE timer = vehicleTO.getPrecondTimer(timerId);				
				if(timer != null) {
					timer.setMarkedToBeDeleted(checkbox.isChecked());		
					getApplication().getVehicleDataFacade().savePrecondTimer(vehicleTO, timer);
				}				
			}
		}
		// Every click, checkbox or not, is also passed to the base controller.
		super.onClick(view);
	}

	/**
	 * New timers are always clima timers, so the type is forced to CLIMATE before getTimer or
	 * saveTimer runs.
	 */
	public void addTimer(View view) {
		Log.i(getTag(), "adding new timmer");
		selectedTimerId = NEW_TIMER_ID;
		getActivity().setRemoteServiceType(RemoteServiceTypeEnum.CLIMATE);
		isDialogOpened = true;
		getActivity().showDialog(TIME_DIALOG_ID);
	}

	/**
	 * Save the picked time to the selected timer, or start startSetPreconditionTimer or startSetChargeTimer if it is active
	 */
	public void onTimeSet(TimePicker timePicker, int hour, int minute) {
		// The date is today at the picked hour and minute. An active timer is sent to the vehicle;
		// a new, missing or inactive timer is only saved locally.
		Date date = new Date();
		date.setHours(hour);
		date.setMinutes(minute);
		if (selectedTimerId == NEW_TIMER_ID) { //if the timer id is new
			UserVehicleBE vehicleTO = getApplication().getVehicleDataFacade().getCurrentVehicle();
			// A new timer is created inactive and bound to the current CUserVehicleBE.
			CClimaVehicleTimerBE newTimer = new CClimaVehicleTimerBE(false, date, (CUserVehicleBE) vehicleTO);
			saveTimer(newTimer);
		} else {
			VehicleTimerBE timer = getTimer();
			if (timer == null) {
				saveTimer(new VehicleTimerBE(false, date));
			} else if (!timer.isActive()) {
				timer.setDate(date);
				saveTimer(timer);
			} else {
				prepareTimerAndStartSetPreconditionTimerTask(hour, minute, timer.isActive());
			}
		}
		// Skipped when onDismiss has already cleared the flag, so dismissDialog is not called a
		// second time.
		if(isDialogOpened) {
			getActivity().dismissDialog(TIME_DIALOG_ID);
		}
	}

	public void onServiceStarted() {
		// The toggle is hidden for timer services, and the progress bar below is shown for every
		// service type.
		if (getActivity().getRemoteServiceType() == RemoteServiceTypeEnum.CLIMATE ||
				getActivity().getRemoteServiceType() == RemoteServiceTypeEnum.CHARGE) {
			ToggleButton switchButton = getActivity().getPreconditionToggleButton();
			if (switchButton != null)
				switchButton.setVisibility(View.INVISIBLE);
		}

		// Add the progress bar
		final ProgressBar progresBar = getActivity().getPreconditionProgressBar();
		if (progresBar != null)
			progresBar.setVisibility(View.VISIBLE);
	}

	public void onServiceFinished() {
		// The toggle is shown again only after a CLIMATE service, while the progress bar is hidden
		// after any service.
		if(getActivity().getRemoteServiceType() == RemoteServiceTypeEnum.CLIMATE) {
			final ToggleButton switchButton = getActivity().getPreconditionToggleButton();
			if (switchButton != null)
				switchButton.setVisibility(View.VISIBLE);
		}
		final ProgressBar progresBar = getActivity().getPreconditionProgressBar();
		if (progresBar != null)
			progresBar.setVisibility(View.INVISIBLE);
		if(climaTimerIdToBeDeleted != -1) {//if a timer is supposed to be deleted
			CUserVehicleBE vehicleTO = ((CUserVehicleBE) getApplication().getVehicleDataFacade().getCurrentVehicle());
			CClimaVehicleTimerBE timer = vehicleTO.getPrecondTimer(climaTimerIdToBeDeleted);
			// The timer is removed only if the deactivation took effect; the pending id is cleared
			// either way, so removal is not retried.
			if( (timer != null) && !timer.isActive()) {
				getApplication().getVehicleDataFacade().removePrecondTimer(timer);
			}			
			climaTimerIdToBeDeleted = -1;
		}
		// Refreshes the vehicle first, so that status, bottom panel and list reflect the service
		// result.
		getActivity().reloadUserVehicle();
		getActivity().adaptPreconditionStatus();
		getActivity().adaptBottomPanelAbility();
		getActivity().reloadList(false);
	}

	public void setSelectedTimerId(int timerId) {
		selectedTimerId = timerId;
	}
	

	public Integer getSelectedTimerId() {
		return selectedTimerId;
	}
	
	public void setActivtedClimaTimerId(int timerId) {
		activtedClimaTimerId = timerId;
	}

	public Integer getActivtedClimaTimerId() {
		return activtedClimaTimerId;
	}
	
	public void setEditMode(boolean editMode) {
		inEditMode = editMode;
	}
	
	public boolean getEditMode() {
		return inEditMode;
	}

	/**
	 * Registers this controller and, when it implements the listener, the row two levels up (the
	 * switch's grandparent view) before sending the toggled state.
	 */
	public void actionSwitch(View view) {
		if (view.getId() == R.id.listview_item_switch) {			
			getApplication().registerAndNotifyRemoteServiceActivityListener("SERVICE_CLIMATE", this);
			if((view.getParent() != null) && (view.getParent().getParent() != null) &&
			(view.getParent().getParent() instanceof RemoteServiceActivityListener))	{
				RemoteServiceActivityListener remoteActivityListener = (RemoteServiceActivityListener) view.getParent().getParent();				
				getApplication().registerAndNotifyRemoteServiceActivityListener("SERVICE_CLIMATE", remoteActivityListener);
			}
			
			VehicleTimerBE timer = getTimer();
			// Precondition.fail reports the problem, and the return keeps a null timer from being
			// dereferenced.
			if ( (timer == null) || (timer.getDate() == null) ) {
				Precondition.fail("Timer and its date can not be null!");
				return;
			}
			boolean isActive = ((ToggleButton) view).isChecked();
			if(isActive) {
				// Records which clima timer is on, so removeTimers knows it must deactivate that
				// timer before deleting it.
				setActivtedClimaTimerId(selectedTimerId);
			} else {
				setActivtedClimaTimerId(INACTIVE_TIMER_ID);
			}
			Date date = timer.getDate();
			// Keeps the timer's stored hour and minute and sends only the new active state.
			prepareTimerAndStartSetPreconditionTimerTask(date.getHours(), date.getMinutes(), isActive);			
		}
	}
		
	private TimePickerDialog createTimePickerDialog() {
		// The dialog opens at the timer's time, or at the current time when there is no timer or
		// no date.
		VehicleTimerBE timer = getTimer();
		int hours;
		int minutes;
		if( (timer == null) || (timer.getDate() == null) ) { //if null, get a new date
			Date date = new Date();
			hours = date.getHours();
			minutes = date.getMinutes();
		} else {
			hours = timer.getDate().getHours();
			minutes = timer.getDate().getMinutes();
		}		
		return createTimePickerDialog(hours, minutes);
	}

	private TimePickerDialog createTimePickerDialog(final int hours, final int minutes) {
		final TimePickerDialog dialog;

		// A 12-hour or 24-hour picker is chosen according to DateUtils.isAmPmTimeFormat.
		if (DateUtils.isAmPmTimeFormat(getApplication())) {
			dialog = new TimePickerDialog(getActivity(), this, hours, minutes, false);
		}
		else {
			dialog = new TimePickerDialog(getActivity(), this, hours, minutes, true);
		}

		dialog.setTitle(R.string.SID_MYBMW_ANDROID_SET_TIME_TITLE);
		// onDismiss then clears isDialogOpened and removes the dialog, so the next showDialog
		// builds a fresh one with the current timer's time.
		dialog.setOnDismissListener(this);

		return dialog;
	}

	private void prepareTimerAndStartSetPreconditionTimerTask(int hour, int minute, boolean isActive) {
		VehicleTimerBE oldTimer = getTimer();
		// Only hour and minute are set; the seconds and milliseconds of this moment remain, so
		// picking the current minute usually counts as past below.
		Date date = new Date();
		date.setHours(hour);
		date.setMinutes(minute);
		/*
		 * Setting an OFF time (e.g., 22:00) that is before the current time (e.g., 23:00) means OFF time on next day. 
		 */
		if (date.before(new Date())) {
			// Adds 86,400,000 ms (one day): with the time now at 23:00, a pick of 22:00 becomes
			// 22:00 tomorrow.
			date = new Date(date.getTime() + 1000 * 60 * 60 * 24);
		}
		VehicleTimerBE newTimer;
		// The new timer keeps the class of the old one; a CClimaVehicleTimerBE stays bound to the
		// current vehicle.
		if(oldTimer != null) { //timer exists, either active or inactive
			if(oldTimer instanceof CClimaVehicleTimerBE) { //CId clima vehicle timer
				UserVehicleBE vehicleTO = getApplication().getVehicleDataFacade().getCurrentVehicle();
				newTimer = new CClimaVehicleTimerBE(isActive, date, (CUserVehicleBE) vehicleTO);
			} else {
				newTimer = new VehicleTimerBE(isActive, date);
			}
		} else { //timer does not exist yet
			// Without an existing timer only an inactive one may be created; NEW_TIMER_ID selects
			// the clima timer class.
			Precondition.check(!isActive , "New timer must be inactive!");
			if(selectedTimerId == NEW_TIMER_ID) { //CId cars  
				UserVehicleBE vehicleTO = getApplication().getVehicleDataFacade().getCurrentVehicle();
				newTimer = new CClimaVehicleTimerBE(isActive, date, (CUserVehicleBE) vehicleTO);
			} else {
				newTimer = new VehicleTimerBE(isActive, date);
			}
		}
		// Both timers are handed over so the remote task receives the replaced timer together with
		// its successor.
		startSetTimer(newTimer, oldTimer);
	}

	private void startSetTimer(VehicleTimerBE timer, VehicleTimerBE oldTimer) {
		// Only CLIMATE and CHARGE are accepted; any other type reaches Precondition.fail, and no
		// task is started.
		RemoteServiceTypeEnum type = getActivity().getRemoteServiceType();		
		final RemoteServiceManager carDataManager = getApplication().getCarDataManager();
		if(type == RemoteServiceTypeEnum.CLIMATE) {
			carDataManager.startSetPreconditionTimer(getActivity(), timer, oldTimer);
		} else if(type == RemoteServiceTypeEnum.CHARGE) {
			carDataManager.startSetChargeTimer(getActivity(), timer, oldTimer);
		}  else {
			Precondition.fail("Remote service type: " + type + " is not allowed while starting set timer remote tesk!");		
		}
	}

	private void saveTimer(VehicleTimerBE timer) {
		UserVehicleBE vehicleTO = getApplication().getVehicleDataFacade().getCurrentVehicle();
		// Nothing is saved or refreshed when there is no current vehicle.
		if (vehicleTO != null) {
			RemoteServiceTypeEnum type = getActivity().getRemoteServiceType();
			// Electric and non-electric vehicles both reach savePrecondTimer; only CHARGE uses
			// saveChargeTimer.
			if (type == RemoteServiceTypeEnum.CLIMATE) {
				// car is an electric vehicle
				if (vehicleTO.isElectric()) {
					getApplication().getVehicleDataFacade().savePrecondTimer(vehicleTO, timer);
				} else { // CId vehicles
					getApplication().getVehicleDataFacade().savePrecondTimer(vehicleTO, timer);
				}
			} else if (type == RemoteServiceTypeEnum.CHARGE) {
				getApplication().getVehicleDataFacade().saveChargeTimer(vehicleTO, timer);				
			} else {
				Precondition.fail("Remote service type: " + type + " is not allowed while saving timer!");				
			}
			// Refreshing from the facade lets the list show the saved timer.
			getActivity().reloadUserVehicle();
			getActivity().adaptPreconditionStatus();
			getActivity().reloadList(false);
		}
	}

	/**
	 * Returns null when no timer matches the selected id. Callers must handle this.
	 */
	private VehicleTimerBE getTimer() {
		VehicleTimerBE timer = null;
		// May return null: for other service types after Precondition.fail, or when the lookup
		// finds no timer.
		RemoteServiceTypeEnum type = getActivity().getRemoteServiceType();
		if (type == RemoteServiceTypeEnum.CLIMATE) {
			timer = getPrecondTimer();
		} else if (type == RemoteServiceTypeEnum.CHARGE) {
			timer = getChargeTimer();
		} else {
			Precondition.fail("Remote service type: " + type + " is not allowed while setting timer!");
		}		
		return timer;
	}

	private VehicleTimerBE getPrecondTimer() {
		VehicleTimerBE timer = null;
		UserVehicleBE vehicleTO = getApplication().getVehicleDataFacade().getCurrentVehicle();
		// car is an electric vehicle
		if (vehicleTO.isElectric()) {
			timer = ((EUserVehicleBE) vehicleTO).getPrecondTimer();
			return timer;
		} else if(getSelectedTimerId() != NEW_TIMER_ID) { // CId vehicles: look up the selected clima timer
			// Linear search by id; it returns null if no timer has the selected id, and also
			// returns null when the selected id is NEW_TIMER_ID.
			Iterator<CClimaVehicleTimerBE> iterator = ((CUserVehicleBE) vehicleTO).getPrecondTimers().iterator();
			while(iterator.hasNext()) {
				timer = iterator.next();
				if(timer.getId() == getSelectedTimerId())
					return timer;
			}			
			return null;
		}
		return timer;
	}

	private VehicleTimerBE getChargeTimer() {
		UserVehicleBE vehicleTO = getApplication().getVehicleDataFacade().getCurrentVehicle();
		// Checked before the cast, since only electric vehicles carry a charge timer.
		Precondition.check(vehicleTO.isElectric(), "Charge timer is used only for E-Vehicles!");
		return ((EUserVehicleBE) vehicleTO).getChargeTimer();
	}

	public void onVehicleDataChanged() {
		// Vehicle data changes can arrive when no activity is attached, so it is checked first.
		if (getActivity() != null)
			getActivity().adaptToVehicleData();
	}

	public void onDismiss(DialogInterface dialog) {
		isDialogOpened = false;
		// dismissDialog throws when the dialog is no longer shown; the exception is swallowed so
		// that both calls are attempted without crashing.
		try {
			getActivity().dismissDialog(TIME_DIALOG_ID);
			getActivity().removeDialog(TIME_DIALOG_ID);
		} catch(Exception ex) {
			//dialog is already dismissed. Do nothing
		}
	}
	
	public void onCreateOptionsMenu(final Menu menu) {
		UserVehicleBE vehicleTO = getApplication().getVehicleDataFacade().getCurrentVehicle();
		// Only non-electric vehicles get the options menu with its delete item.
		if (vehicleTO.isElectric()==false) {		
			final MenuInflater inflater = new MenuInflater(getApplication());
			inflater.inflate(R.menu.options_menu, menu);
			super.onCreateOptionsMenu(menu);
		}

	}
	
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;		
		switch (item.getItemId()) {
		// reloadList(true) and the edit-mode bottom panel switch the list into deletion mode.
		case R.id.options_menu_delete: {
			getActivity().reloadList(true);
			getActivity().adaptBottomPanelForEditMode(true);								
			break;
		}
		// Returning false lets unhandled items continue to default processing.
		default: result = false; 
		}		
		return result;
	}
	
	/*
	 * Delete timers marked to be deleted by their IDs
	 */
	protected void removeTimers() {
		// 0 means no activated timer was found; this check guards the deactivation below.
		Integer timerIdToBeDeactivated = 0;
		CClimaVehicleTimerBE timerToDelete = null;		
		boolean reloadList = false;
		CUserVehicleBE vehicleTO = (CUserVehicleBE) getApplication().getVehicleDataFacade().getCurrentVehicle();
		for(CClimaVehicleTimerBE timer: vehicleTO.getPrecondTimers()) {
			if(timer.isMarkedToBeDeleted()) {
				reloadList = true;
				//if timer which is to be deleted is activated, deactivate it first
				//and delete it after the service has finished
				if( (timer.getId() == getActivtedClimaTimerId())) {
					timerIdToBeDeactivated = timer.getId();
					timerToDelete = timer;
					// The +1 skips the list's first child, and this row must implement
					// RemoteServiceActivityListener to be registered.
					int index = vehicleTO.getPrecondTimers().indexOf(timer) + 1;
					View listItem = getActivity().getListView().getChildAt(index);
					getApplication().registerAndNotifyRemoteServiceActivityListener(
							"SERVICE_CLIMATE", (RemoteServiceActivityListener) listItem);
				} else {
					//delete the timer since it is not active
					getApplication().getVehicleDataFacade().removePrecondTimer(timer);
				}
			}
		}
		if(reloadList)
			getActivity().reloadList(false);
		
		// Runs only when a marked timer matched the activated id and has a date to resend.
		if((timerIdToBeDeactivated != 0) && (timerToDelete != null) && (timerToDelete.getDate() != null)) { //safety check 
			Log.i(getTag(), "deactivate timer and delete it");
			getApplication().registerAndNotifyRemoteServiceActivityListener("SERVICE_CLIMATE", this);
			boolean isActive = false; //deactivate it
			int hour = timerToDelete.getDate().getHours();
			int minute = timerToDelete.getDate().getMinutes();			
			// The timer's id and the CLIMATE type are set first, because getTimer inside the task
			// preparation depends on them.
			selectedTimerId = timerIdToBeDeactivated;
			getActivity().setRemoteServiceType(RemoteServiceTypeEnum.CLIMATE);			
			// Makes onServiceFinished delete this timer once the deactivation service has
			// finished.
			climaTimerIdToBeDeleted = timerIdToBeDeactivated; 
			prepareTimerAndStartSetPreconditionTimerTask(hour, minute, isActive); //it will activate the onServiceFinished, which will activate the deleting						
		}		
	}
		
} // end class
