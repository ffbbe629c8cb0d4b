/*
 * Shows the remote commands for the current vehicle as a list with a top panel, and reloads that
 * list when a remote service finishes. CommandController takes list item clicks, refresh button
 * clicks and activity results. To show an error dialog, a caller sets the static errorMsg first
 * and then sends SHOW_ERROR_DLG through the handler that getHandler returns. On resume the
 * activity listens for "SERVICE_CLIMATE", and on destroy it unregisters.
 */
package com.valtarel.remote.ui.command;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarel.remote.R;
import com.valtarel.remote.application.AppStateEnum;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.data.internal.UserVehicleSO;
import com.valtarel.remote.serveraccess.remoteservices.RemoteServiceActivityListener;
import com.valtarel.remote.ui.common.base.TemplateActivity;
import com.valtarel.remote.ui.common.views.TopPanel;
import com.valtarel.remote.utils.ErrorUtils;

/**
 * 控制界面
 * 
 * 
 */
@SuppressLint("HandlerLeak")
public class CommandActivity extends TemplateActivity implements
		RemoteServiceActivityListener {

	/* 显示错误信息对话框 */
	public final static int SHOW_ERROR_DLG = 100;

	/** * Handler for showing the error dialog */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		// Runs on the thread that owns the handler, which is the thread that created the activity.
		@Override
		public void handleMessage(Message msg) {
			// Only SHOW_ERROR_DLG is handled; any other message code is ignored.
			switch (msg.what) {
			case SHOW_ERROR_DLG:
				/*
				 * 弹出错误信息
				 */
				AlertDialog.Builder builder = new AlertDialog.Builder(
						new ContextThemeWrapper(CommandActivity.this,
								R.style.MyDialogTheme));

				// errorMsg is read when the message is handled, not when it is sent. If errorMsg
				// changes in between, the newer text is shown.
				builder.setMessage(errorMsg);

				LayoutInflater inflater = (LayoutInflater) CommandActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// This custom layout provides the OK button that is wired up below.
				View layout = inflater.inflate(R.layout.dialog_error_dialog,
						(ViewGroup) findViewById(R.id.layout_root));

				builder.setView(layout);

				try {
					// The dialog is shown before the button is wired, so the click handler has a
					// dialog reference to dismiss.
					final AlertDialog dialog = builder.show();

					Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
					btn_ok.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				} catch (Exception e) {
				}
				break;
			}
		}
	};

	/**
	 * Static, so one value is shared by every instance. Set it before posting SHOW_ERROR_DLG.
	 */
	public static String errorMsg = "";

	/** * CommandListAdapter. */
	private CommandListAdapter adapter;

	/** * CommandListView. */
	public ListView commandListview;

	/**
	 * Set once in onCreate and not refreshed on resume.
	 */
	private UserVehicleBE currentVehicle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(getTag(), "CommandActivity.onCreate: debug log");
		ErrorUtils.logTasksDebugInfo(this);
		// The layout and the current vehicle are set up before super.onCreate, so they already
		// exist during any base class setup in that call.
		setContentView(R.layout.activity_command_tab);
		initCurrentVehicle();
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
		}
	}

	@Override
	protected CommandController createController() {
		return new CommandController();
	}

	@Override
	public CommandController getController() {
		// This cast holds because createController always returns a CommandController.
		return (CommandController) super.getController();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		((MyBmwRemoteApp) getApplication()).registerAndNotifyRemoteServiceActivityListener(
				"SERVICE_CLIMATE", this);
		// If a climate service is already active or scheduled, a start notification is replayed to
		// the listeners just registered.
		if (((MyBmwRemoteApp) getApplication()).getTaskManager()
				.isRemoteServiceActiveOrScheduled("SERVICE_CLIMATE")) {
			((MyBmwRemoteApp) getApplication())
					.notifyRemoteServiceActivityListenerServiceStarted("SERVICE_CLIMATE");
		}

		AppStateEnum appState = ((MyBmwRemoteApp) getApplication())
				.getAppState();

		// only reload if the user is not logged out
		if (appState != AppStateEnum.LOGGED_OUT) {
			// While logged out the list is not reloaded, so it keeps whatever it showed before.
			reloadList();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregister
		((MyBmwRemoteApp) getApplication())
				.unregisterRemoteServiceActivityListener(this);
		((MyBmwRemoteApp) getApplication())
				.unregisterRemoteServiceActivityListener("SERVICE_HORN_BLOW");
		((MyBmwRemoteApp) getApplication())
				.unregisterRemoteServiceActivityListener("SERVICE_FLASH_LIGHT");
		((MyBmwRemoteApp) getApplication())
				.unregisterRemoteServiceActivityListener("SERVICE_DOOR_LOCK");
		((MyBmwRemoteApp) getApplication())
				.unregisterRemoteServiceActivityListener("SERVICE_DOOR_LOCK_UNLOCK");
		((MyBmwRemoteApp) getApplication())
				.unregisterRemoteServiceActivityListener("SERVICE_CLIMATE");
		((MyBmwRemoteApp) getApplication())
				.unregisterRemoteServiceActivityListener("SERVICE_CHARGE_START_NOW");
		((MyBmwRemoteApp) getApplication())
				.unregisterRemoteServiceActivityListener("SERVICE_CHARGE_STOP_NOW");
		((MyBmwRemoteApp) getApplication())
				.unregisterRemoteServiceActivityListener("SERVICE_PRECON_START_NOW");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			Bundle extras = data.getExtras();
			// Results without a SERVICE_ID extra are ignored. Otherwise the top panel is refreshed
			// and the service id is passed to the controller.
			if (extras != null && extras.containsKey("SERVICE_ID")) {
				String serviceId = (String) extras.getSerializable("SERVICE_ID");
				refreshTopPanel();
				getController().handleActivityResult(serviceId);
			}
		}
		
	}

	public UserVehicleBE getCurrentUserVehicle() {
		return currentVehicle;
	}

	public void adaptListViewItemForPrecondition(String subtitle) {
		// The row is found by a view id equal to the precondition string resource id. If that row
		// or its subtitle view is missing, nothing changes.
		View listItem = commandListview
				.findViewById(R.string.SID_MYBMW_ANDROID_COMMAND_PRECONDITION_ID);
		if (listItem != null) {
			TextView textView = (TextView) listItem
					.findViewById(R.id.listview_item_subtitle);
			if (textView != null) {
				textView.setText(subtitle);
			}
		}
	}

	/***
	 * initialization of the currentVehicle
	 */
	private void initCurrentVehicle() {
		// Fetch the current vehicle
		currentVehicle = ((MyBmwRemoteApp) getApplication())
				.getVehicleDataFacade().getCurrentVehicle();
	}

	@Override
	protected void bindViews() {
		commandListview = (ListView) findViewById(R.id.listview_command);
		// Clicks on list items go to the controller, which is an item click listener.
		commandListview.setOnItemClickListener(getController());
		adaptTopPanel();
	}

	@Override
	protected void bindActions() {
	}

	@Override
	protected void adaptTopPanel() {
		TopPanel topPanel = (TopPanel) findViewById(R.id.top_panel);
		if (topPanel != null) {
			topPanel.setTitle(R.string.SID_MYBMW_ANDROID_TAB_COMMAND);
			topPanel.setIcon(R.drawable.btn_command_menubar);
			// The refresh button is marked as supporting remote tasks, and its clicks go to the
			// controller.
			topPanel.setSupportRemoteTaskForRefreshButton(true);
			topPanel.setOnClickListenerForRefreshButton(getController());

			// Adapt the task handling in the top panel
			refreshTopPanel();
		}
	}

	protected void reloadList() {

		UserVehicleSO serviceVehicle = ((MyBmwRemoteApp) getApplication())
				.getVehicleDataFacade().getCurrentServiceVehicle();
		// Each reload builds a new adapter from the current service vehicle and replaces the old
		// one.
		adapter = new CommandListAdapter(this, serviceVehicle);
		commandListview.setAdapter(adapter);

		adapter.notifyDataSetChanged();

		// force update ..
		adaptStatus();

	}

	@Override
	public void onServiceStarted() {
		/* nothing should be implemented */
	}

	@Override
	public void onServiceFinished() {
		// The list is rebuilt after a service finishes, so the rows show the vehicle's latest
		// service data.
		reloadList();
	}

	/**
	 * Lets other classes post SHOW_ERROR_DLG to this activity's handler.
	 */
	public Handler getHandler() {
		return handler;
	}
}
