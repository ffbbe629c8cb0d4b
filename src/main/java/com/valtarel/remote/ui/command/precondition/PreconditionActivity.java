/*
 * Runs the screen for vehicle preconditioning timers and, for electric vehicles, the
 * precondition-now and charge-now controls. It picks one of two layouts from the current service
 * vehicle's electric flag, refreshes the views from vehicle data, and hands user actions to a
 * PreconditionController. The shared field climateServiceType records which kind of remote service
 * the last action started. Together with the controller's selected timer id, it decides which
 * toggle or progress bar the lookup methods return. Error dialogs go through the handler, which
 * reads the static errorMsg, so that text must be set before SHOW_ERROR_DLG is sent.
 */
package com.valtarel.remote.ui.command.precondition;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torvatec.b2v.cdalib.common.Service;
import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.CClimaVehicleTimerBE;
import com.valtarel.remote.data.entities.CUserVehicleBE;
import com.valtarel.remote.data.entities.EUserVehicleBE;
import com.valtarel.remote.data.entities.RemoteServiceTypeEnum;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.data.internal.UserVehicleSO;
import com.valtarel.remote.ui.common.base.TemplateActivity;
import com.valtarel.remote.ui.common.views.RemoteServiceListViewItem;
import com.valtarel.remote.ui.common.views.TopPanel;
import com.valtarel.remote.utils.DateUtils;
import com.valtarel.remote.utils.Precondition;

import java.util.Date;

@SuppressLint("HandlerLeak")
public class  PreconditionActivity extends TemplateActivity
{
	/**
	 * Rebuilt on every reloadList call, so it always reflects the vehicle data as it was at the
	 * last reload.
	 */
	private PreconditionListAdapter adapter;
	/**
	 * Null until bindListView runs; the view lookups return null until then.
	 */
	private ListView listview;
	/**
	 * Snapshot taken in onCreate and reloadUserVehicle, unlike getCurrentVehicleSO, which asks the
	 * facade again on each call.
	 */
	private UserVehicleBE vehicle;

	/**
	 * Starts as CLIMATE_NOW. addTimer and actionSwitch overwrite it, and
	 * getPreconditionProgressBar and getPreconditionToggleButton branch on it.
	 */
	private RemoteServiceTypeEnum climateServiceType = RemoteServiceTypeEnum.CLIMATE_NOW;

	//string recieved as Intent Extra's
	private String serviceId = null;
	/**
	 * Static, so it is shared by every instance and survives the activity; the handler shows
	 * whatever value it holds when the message arrives.
	 */
	public static String errorMsg="";
	public static final int SHOW_ERROR_DLG = 100;


	/**
	 * A Handler built with no looper argument handles messages on the thread that created the
	 * activity, so other threads can post SHOW_ERROR_DLG and the dialog is still built on that
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(final Message msg)
		{
			switch (msg.what) {

			case SHOW_ERROR_DLG:
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(PreconditionActivity.this, R.style.MyDialogTheme));
				builder.setMessage(errorMsg);

				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				// The custom layout carries its own OK button, wired below to dismiss the dialog.
				View layout = inflater.inflate(R.layout.dialog_error_dialog, (ViewGroup) findViewById(R.id.layout_root));
				builder.setView(layout);
				try{
					// Any exception from showing the dialog or wiring the button is swallowed, so
					// a failure only means no dialog appears.
					final AlertDialog dialog = builder.show();
					Button btn_ok = (Button)layout.findViewById(R.id.btn_ok);
					btn_ok.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();

						}
					});
				}catch (Exception e) {
					// the dialog could not be shown; ignore
				}
				break;

			}
		}
	};

	/**
	 * getController casts the base class's controller to PreconditionController, which holds
	 * because this factory creates it.
	 */
	@Override
	protected PreconditionController createController()
	{
		return new PreconditionController();
	}

	@Override
	public PreconditionController getController()
	{
		return (PreconditionController) super.getController();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		// The extra is kept so that finish can hand the same SERVICE_ID back to the caller.
		Intent intent = getIntent();
		if(intent != null && intent.hasExtra("SERVICE_ID")) {
			serviceId = intent.getStringExtra("SERVICE_ID");
		}
		this.vehicle = ((MyBmwRemoteApp) getApplication()).getVehicleDataFacade().getCurrentVehicle();
		// The layout is inflated before super.onCreate runs, so the views already exist when the
		// base class's onCreate executes. The layout choice needs the facade to already hold a
		// current service vehicle.
		setContentView();
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void finish()
	{
		// The result is always RESULT_OK; the SERVICE_ID extra is added only when one was
		// received.
		Intent data = new Intent();
		if (serviceId != null) {
			Bundle extras = new Bundle();
			extras.putSerializable("SERVICE_ID", serviceId);
			data.putExtras(extras);
		}
		setResult(RESULT_OK, data);
		((MyBmwRemoteApp) getApplication()).unregisterRemoteServiceActivityListener("SERVICE_CLIMATE");
		super.finish();
	}

	/**
	 * Dialog creation is left entirely to the controller.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		return getController().onCreateDialog(id);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// No menu while remote services cannot be started
		if (!getController().isStartingRemoteService()) {
			// Returning false keeps the options menu from being shown.
			return false;
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void bindViews()
	{
		// Order matters: each step uses the layout's views. The bottom-panel visibility rule
		// applies only to conventional vehicles, while the button enablement inside
		// adaptBottomPanelAbility acts only on electric ones.
		adaptTopPanel();
		adaptPreconditionStatus();
		if (!getCurrentVehicleSO().getUserVehicleTO().isElectric()) {
			adaptBottomPanelVisiblity();
		}
		adaptBottomPanelAbility();
		bindListView();
	}

	@Override
	protected void bindActions()
	{
		// Non-electric vehicles are cast to CUserVehicleBE. Only the first active timer found is
		// passed to the controller.
		if (!getCurrentVehicleSO().getUserVehicleTO().isElectric()) {
			CUserVehicleBE vehicle = (CUserVehicleBE) getCurrentVehicleSO().getUserVehicleTO();
			for (CClimaVehicleTimerBE timer : vehicle.getPrecondTimers()) {
				if (timer.isActive()) {
					getController().setActivtedClimaTimerId(timer.getId());
					break;
				}
			}
		}
	}

	protected void bindListView()
	{
		listview = (ListView) findViewById(R.id.activity_precondition_listview);
		listview.setOnItemClickListener(getController());
		// The listview must be looked up first, because reloadList calls setAdapter on it.
		reloadList(false);		
	}

	public void editAction(View view)
	{
		switch (view.getId()) {
		case R.id.activity_precondition_button_delete:
			// The controller removes the timers. The panel then returns to its normal state, which
			// also clears the controller's edit flag.
			getController().removeTimers();
			adaptBottomPanelForEditMode(false);
			break;

		case R.id.activity_precondition_button_cancel:
			// Delete marks are cleared and saved before the list is rebuilt, so the rebuilt list
			// shows the unmarked timers.
			cancelDeletionOfAllTimers();
			reloadList(false);
			adaptBottomPanelForEditMode(false);
			break;

		default:
			break;
		}
	}

	// add a new timer
	public void addTimer(View v)
	{
		// If the user cannot start remote services, simply ignore the request
		if (!getController().isStartingRemoteService()) {
			return;
		}
		Log.i(getTag(), "adding new timmer");
		// Setting CLIMATE makes later toggle and progress-bar lookups search for
		// PRECONDITION_TIMER tags.
		this.setRemoteServiceType(RemoteServiceTypeEnum.CLIMATE);
		getController().addTimer(v);
	}

	@Override
	protected void adaptTopPanel()
	{
		TopPanel topPanel;
		int titleResId;
		int refreshBtnVisibility;

		topPanel = (TopPanel) findViewById(R.id.top_panel);
		if (topPanel != null) {
			// Conventional vehicles get the precondition title with the refresh button hidden;
			// electric vehicles get the ecommand title with the refresh button visible. Refresh
			// clicks go to the controller in both cases.
			titleResId = R.string.SID_MYBMW_ANDROID_LS20_PRECONDITION_TITLE;
			refreshBtnVisibility = View.INVISIBLE;

			if (getCurrentVehicleSO().getUserVehicleTO().isElectric()) {
				titleResId = R.string.SID_MYBMW_ANDROID_LS15_ECOMMAND_TITLE;
				refreshBtnVisibility = View.VISIBLE;
			}
			topPanel.setTitle(titleResId);
			topPanel.setIcon(R.drawable.ic_menubar_command);
			topPanel.setRefreshButtonVisibility(refreshBtnVisibility);
			topPanel.setSupportRemoteTaskForRefreshButton(true);
			topPanel.setOnClickListenerForRefreshButton(getController());
			refreshTopPanel();	
		}
	}

	// make the timer switch on or off
	public void actionSwitch(View view)
	{
		String tag;

		// If we are in edit mode, simply ignore the request
		if (getController().getEditMode()) {
			// While editing, switch taps do nothing.
			return;
		}

		// If the user cannot start remote services, simply ignore the request
		// and perform a rollback
		if (!getController().isStartingRemoteService()) {
			// The toggle has already changed state when the click reaches this method, so flipping
			// it back restores what the user saw before.
			ToggleButton toggle = (ToggleButton) view;
			toggle.setChecked(!toggle.isChecked());
			return;
		}

		if (view.getId() == R.id.listview_item_switch && view.getTag() != null) {
			// Remember the selected timer
			if ((view.getParent() != null) &&
				(view.getParent().getParent() != null) &&
				(view.getParent().getParent() instanceof RemoteServiceListViewItem) &&
				(((View) view.getParent().getParent()).getTag() != null)) {
				// The timer id comes from the tag of the RemoteServiceListViewItem two levels
				// above the switch.
				Integer timerId = (Integer) ((View) view.getParent().getParent()).getTag();
				getController().setSelectedTimerId(timerId);
			}
			tag = (String) view.getTag();
			// Switch tags have the form prefix plus view class name plus timer id. For example, a
			// ToggleButton for timer 7 is tagged "PRECONDITION_TIMER" +
			// "android.widget.ToggleButton" + "7", so the contains check matches it and selects
			// CLIMATE.
			if (tag.contains("PRECONDITION_TIMER" + view.getClass().getName())) {
				setRemoteServiceType(RemoteServiceTypeEnum.CLIMATE);
				getController().actionSwitch(view);
			} else if (tag.contains("CHARGE_TIMER" + view.getClass().getName())) {
				setRemoteServiceType(RemoteServiceTypeEnum.CHARGE);
				getController().actionSwitch(view);
			}
		}
	}

	public void actionPreconditionNow(View view)
	{
		// If the user cannot start remote services, simply ignore the request
		if (!getController().isStartingRemoteService()) {
			return;
		}

		String title = getResources().getString(R.string.SID_MYBMW_ANDROID_LS20_PRECONDITION_DIALOG);
		String okBtnText = getResources().getString(R.string.SID_MYBMW_ANDROID_LS20_PERFORM_PRECOND_NOW);
		String noBtnText = getResources().getString(R.string.SID_MYBMW_ANDROID_LS1_BTN_CANCEL);

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme));

		// Tapping outside cannot close the dialog; only the perform or cancel button does, and
		// only perform reaches the controller.
		builder.setMessage(title).setCancelable(false)
			.setPositiveButton(okBtnText, new DialogInterface.OnClickListener()
			{
				public void onClick(final DialogInterface dialog, final int id)
				{
					getController().actionPreconditionNow();
				}
			})
			.setNegativeButton(noBtnText, new DialogInterface.OnClickListener()
			{
				public void onClick(final DialogInterface dialog, final int id)
				{
					dialog.cancel();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void actionChargeNow(View view)
	{
		// If the user cannot start remote services, simply ignore the request
		if (!getController().isStartingRemoteService()) {
			return;
		}

		// The controller decides whether this starts charging or stops it.
		getController().actionChargeNowOrStopCharging();
	}

	protected void adaptPreconditionStatus()
	{
		RelativeLayout statusLayout;
		TextView statusTextView;

		// With no vehicle, only a log entry is written. For conventional vehicles the status
		// layout is left as the layout defines it.
		if (vehicle == null) {
			Log.e(getTag(), "Current user vehicle can't be bull!");
		} else if (vehicle.isElectric()) {				
			statusLayout = (RelativeLayout) findViewById(R.id.activity_precondition_status);
			statusLayout.setVisibility(View.VISIBLE);
			statusTextView = (TextView) findViewById(R.id.activity_precondition_status_title);
			if (statusTextView != null) {
				statusTextView.setText(getStatusTitle());
			}
		}
	}

	protected void adaptBottomPanelAbility()
	{
		// Both buttons are adapted only for electric vehicles.
		if (vehicle.isElectric()) {
			adaptPreconditionNowAbility();
			adaptChargeNowAbility();
		}
	}

	protected void reloadUserVehicle()
	{
		this.vehicle = ((MyBmwRemoteApp) getApplication()).getVehicleDataFacade().getCurrentVehicle();
	}

	protected ToggleButton getPreconditionToggleButton()
	{
		ToggleButton toggleBtn = null;

		if (listview != null) {
			Integer selectedTimerId = getController().getSelectedTimerId();
			if (getRemoteServiceType() == RemoteServiceTypeEnum.CLIMATE) {
				// Rebuilds the tag the list items carry. For example, CHARGE with selected timer 3
				// searches for "CHARGE_TIMER" + "android.widget.ToggleButton" + "3". The result is
				// null when the list is unbound or the type is neither CLIMATE nor CHARGE.
				toggleBtn = (ToggleButton) listview.findViewWithTag(
					"PRECONDITION_TIMER" + ToggleButton.class.getName() + selectedTimerId.toString());
			} else if (getRemoteServiceType() == RemoteServiceTypeEnum.CHARGE) {
				toggleBtn = (ToggleButton) listview.findViewWithTag(
					"CHARGE_TIMER" + ToggleButton.class.getName() + selectedTimerId.toString());
			}
		}
		return toggleBtn;
	}

	protected ProgressBar getPreconditionProgressBar()
	{
		ProgressBar progressBar = null;

		if (listview != null) {
			Integer selectedTimerId = getController().getSelectedTimerId();
			// Timer types resolve to the progress bar inside the matching list row. The start-now
			// types use fixed bottom-panel bars, and any other type goes to Precondition.fail.
			if (getRemoteServiceType() == RemoteServiceTypeEnum.CLIMATE) {
				progressBar = (ProgressBar) listview.findViewWithTag(
					"PRECONDITION_TIMER" + ProgressBar.class.getName() + selectedTimerId.toString());
			} else if (getRemoteServiceType() == RemoteServiceTypeEnum.CHARGE) {
				progressBar = (ProgressBar) listview.findViewWithTag(
					"CHARGE_TIMER" + ProgressBar.class.getName() + selectedTimerId.toString());
			} else if (getRemoteServiceType() == RemoteServiceTypeEnum.CLIMATE_NOW || getRemoteServiceType() == RemoteServiceTypeEnum.PRECON_START_NOW) {
				progressBar = (ProgressBar) findViewById(R.id.precondition_now_progress);
			} else if (getRemoteServiceType() == RemoteServiceTypeEnum.CHARGE_START_NOW || getRemoteServiceType() == RemoteServiceTypeEnum.CHARGE_STOP_NOW) {
				progressBar = (ProgressBar) findViewById(R.id.charge_now_progress);
			} else {
				Precondition.fail("Remote service type: " + getRemoteServiceType() + " was not expected!");
			}
		}
		return progressBar;
	}

	protected RemoteServiceTypeEnum getRemoteServiceType()
	{
		return climateServiceType;
	}

	protected void setRemoteServiceType(final RemoteServiceTypeEnum remoteServiceType)
	{
		this.climateServiceType = remoteServiceType;
	}

	private void cancelDeletionOfAllTimers()
	{
		// Only CUserVehicleBE vehicles have precondition timers; for other vehicles nothing
		// changes. Each timer is saved one by one after its mark is cleared.
		UserVehicleBE vehicle = ((MyBmwRemoteApp) getApplication()).getVehicleDataFacade().getCurrentVehicle();
		if(vehicle instanceof CUserVehicleBE){
			for(CClimaVehicleTimerBE timer : ((CUserVehicleBE)vehicle).getPrecondTimers())
			{
				timer.setMarkedToBeDeleted(false);
				((MyBmwRemoteApp) getApplication()).getVehicleDataFacade().savePrecondTimer(vehicle, timer);
			}
		}
	}

	protected void reloadList(boolean editMode) {

		UserVehicleSO vehicleSO = ((MyBmwRemoteApp) getApplication()).getVehicleDataFacade().getCurrentServiceVehicle();
		// Before the list is built, active timers that have already run are switched off and
		// saved. This applies only to non-electric vehicles.
		if (!vehicleSO.getUserVehicleTO().isElectric()) {
			CUserVehicleBE vehicel = ((CUserVehicleBE)vehicleSO.getUserVehicleTO());
			for(CClimaVehicleTimerBE timer : vehicel.getPrecondTimers())
			{
				//check if a date is expired
				if(timer.isActive()){
	
					int secondsSinceTimerExecution = DateUtils.getNumberOfSecondsFromDateTillNow(timer.getDate());
					// 24*60*60 is 86400 seconds, so a count of at least one day deactivates the
					// timer outright.
					boolean timerExpired = secondsSinceTimerExecution>=24*60*60;
					
					if(timerExpired){
						timer.setActive(false);
						((MyBmwRemoteApp) getApplication()).getVehicleDataFacade().savePrecondTimer(vehicel, timer);
					}
					else{
						Date currentDate = new Date();
						int timerHour = timer.getDate().getHours();
						int timerMinutes = timer.getDate().getMinutes();
						// Within that day, a positive count plus a current local time-of-day at or
						// past the timer's hour and minute also counts as expired. For example,
						// with a count of 36000, a timer time of 08:30 and a clock of 18:30, the
						// hour 18 is greater than 8, so the timer is deactivated.
						boolean timerExpiredTechnical = secondsSinceTimerExecution>0 && (currentDate.getHours()>timerHour || ( currentDate.getHours()==timerHour && currentDate.getMinutes()>=timerMinutes)  ) ;
						if(timerExpiredTechnical){
							timer.setActive(false);
							((MyBmwRemoteApp) getApplication()).getVehicleDataFacade().savePrecondTimer(vehicel, timer);
						}
					}
				}
			}
		}
		// A new adapter built from the current service vehicle and the edit flag replaces the old
		// one.
		adapter = new PreconditionListAdapter(this, vehicleSO, editMode);
		adapter.notifyDataSetChanged();
		listview.setAdapter(adapter);
	}

	protected void adaptToVehicleData()
	{
		// Refreshes the list, the status, the charge button and the status text, in that order,
		// after vehicle data changes.
		reloadList(false);
		adaptStatus();
		adaptChargeNowAbility();
		adaptPreconditionStatus();
	}

	protected ListView getListView()
	{
		return listview;
	}

	private void adaptBottomPanelVisiblity()
	{
		RelativeLayout bottomPanelLayout;
		UserVehicleSO vehicleSO;

		bottomPanelLayout = (RelativeLayout) findViewById(R.id.activity_precondition_bottom_panel);
		// The panel is only ever made visible here; when the conditions fail, its visibility is
		// left as the layout defines it.
		vehicleSO = getCurrentVehicleSO();
		// Only F-series vehicles with a combox unit that support climate-on show the panel
		if(vehicleSO.supportsService(Service.FineRSType.CLIMATE_ON) &&
			(vehicleSO.getVehicleModelRage() != null) && vehicleSO.getVehicleModelRage().startsWith("F") &&
			(vehicleSO.getVehicleComUnitType() != null) && vehicleSO.getVehicleComUnitType().equalsIgnoreCase("combox")) {
			bottomPanelLayout.setVisibility(View.VISIBLE);
		}
	}

	private void adaptPreconditionNowAbility()
	{
		Button btn = (Button) findViewById(R.id.activity_precondition_button_precondition_now);
		if (btn != null) {
			// A missing button is tolerated, which happens when the layout has no such view.
			if (getCurrentVehicleSO().getUserVehicleTO().canStartPreconditioning()) {
				btn.setEnabled(true);
			} else {
				btn.setEnabled(false);
			}
		}
	}

	protected void adaptBottomPanelForEditMode(final boolean editMode)
	{
		LinearLayout editRootLayout = (LinearLayout) findViewById(R.id.activity_precondition_bottom_panel_edit);
		RelativeLayout preconditionNowLayout = (RelativeLayout) findViewById(R.id.activity_precondition_bottom_panel);

		// The controller's flag is set first, so actionSwitch starts ignoring taps as soon as edit
		// mode begins.
		getController().setEditMode(editMode);

		if (editMode) {
			editRootLayout.setVisibility(View.VISIBLE);
			preconditionNowLayout.setVisibility(View.INVISIBLE);

		} else {
			editRootLayout.setVisibility(View.INVISIBLE);
			// Leaving edit mode reapplies button enablement before the precondition-now panel is
			// shown again.
			adaptBottomPanelAbility();
			preconditionNowLayout.setVisibility(View.VISIBLE);
		}
	}

	private void adaptChargeNowAbility()
	{
		Button btn = (Button) findViewById(R.id.activity_precondition_button_charge_now);
		if (btn != null) {
			// The button is enabled only while the vehicle is plugged in. Its label shows
			// stop-charging while charging and charge-now otherwise.
			if (getCurrentVehicleSO().getUserVehicleTO().isCurrentlyPluggedIn()) {
				btn.setEnabled(true);
			} else {
				btn.setEnabled(false);
			}

			if (getCurrentVehicleSO().getUserVehicleTO().isCurrentlyCharging()) {
				btn.setText(R.string.SID_MYBMW_ANDROID_LS15_ECOMMAND_PERFORM_STOP_CHARGING);
			} else {
				btn.setText(R.string.SID_MYBMW_ANDROID_LS15_ECOMMAND_PERFORM_CHARGE_NOW);
			}
		}
	}

	private void setContentView()
	{
		// Every later view lookup uses ids from whichever of these two layouts is chosen here.
		if(getCurrentVehicleSO().getUserVehicleTO().isElectric())
			setContentView(R.layout.activity_ecommand);
		else
			setContentView(R.layout.activity_precondition_conventional);
	}

	private UserVehicleSO getCurrentVehicleSO()
	{
		return ((MyBmwRemoteApp) getApplication()).getVehicleDataFacade().getCurrentServiceVehicle();
	}

	private int getStatusTitle()
	{
		int resId;

		// The cast to EUserVehicleBE is only reached from adaptPreconditionStatus's electric
		// branch.
		if (((EUserVehicleBE) vehicle).isCurrentlyPluggedIn()) {
			resId = R.string.SID_MYBMW_ANDROID_LS15_ECOMMAND_VEHICLE_PLUGGED_IN;
		} else {
			resId = R.string.SID_MYBMW_ANDROID_LS15_ECOMMAND_VEHICLE_NOT_PLUGGED_IN;
		}
		return resId;
	}

	/**
	 * Lets other code post SHOW_ERROR_DLG, after setting errorMsg, to show the error dialog on
	 * this screen.
	 */
	public Handler getHandler() {
		return handler;
	}

}
