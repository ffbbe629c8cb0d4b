/*
 * Screen for the remote door lock and unlock commands. onCreate accepts one of three service ids
 * from the intent; that id then picks the content layout, is read by the slider views and the
 * controller through getServiceId, and is returned to the caller on finish. Error dialogs are
 * shown by posting SHOW_ERROR_DLG to the handler, which displays the shared errorMsg text.
 */
package com.valtarel.remote.ui.command.doorlock;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valtarel.remote.R;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.serveraccess.remoteservices.RemoteServiceManager;
import com.valtarel.remote.ui.common.base.TemplateActivity;
import com.valtarel.remote.ui.common.views.TopPanel;
import com.valtarel.remote.utils.Precondition;

@SuppressLint("HandlerLeak")
public class RemoteDoorLockUnlockActivity extends TemplateActivity {

	private String serviceId = null;
	/**
	 * Message code the handler reacts to; any other code is ignored.
	 */
	public static final int SHOW_ERROR_DLG = 100;
	// Only in case of special behaviour, e.g. an error message is needed:
	// common handling
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_ERROR_DLG:
				AlertDialog.Builder builder;
				AlertDialog dialog;
				builder = new AlertDialog.Builder(new ContextThemeWrapper(RemoteDoorLockUnlockActivity.this, R.style.MyDialogTheme));
				// errorMsg is static and read when the message is handled, so the dialog shows
				// whatever text was set last.
				builder.setMessage(errorMsg);
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.dialog_error_dialog, (ViewGroup) findViewById(R.id.layout_root));
				builder.setView(layout);

				try {
					dialog = builder.show();
					// The OK button lives in the custom layout, so it is wired after show and
					// dismisses this dialog instance.
					Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
					final AlertDialog tempdlg = dialog;
					btn_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							tempdlg.dismiss();
						}
					});
				} catch (Exception e) {
					// Failures while showing or wiring the dialog are ignored on purpose.
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Intent intent = getIntent();
		// With no SERVICE_ID extra, serviceId stays null, which leaves the screen without a
		// content view and finish without a result extra.
		if (intent != null && intent.hasExtra("SERVICE_ID")) {
			String remoteServiceId = intent.getStringExtra("SERVICE_ID");
			if (remoteServiceId.equalsIgnoreCase("SERVICE_DOOR_LOCK_UNLOCK") || remoteServiceId.equalsIgnoreCase("SERVICE_DOOR_LOCK")
					|| remoteServiceId.equalsIgnoreCase("SERVICE_DOOR_UNLOCK")) {
				serviceId = remoteServiceId;
			} else {
				Precondition.fail(getTag() + " - unknown service id.");
			}
		}

		// serviceId and manager are set before super.onCreate, so anything that call runs can
		// already read them.
		manager = ((MyBmwRemoteApp) getApplication()).getCarDataManager();
		super.onCreate(savedInstanceState);
		
		if (isFinishing()) {
		}
	}

	@Override
	protected RemoteDoorLockUnlockController createController() {
		return new RemoteDoorLockUnlockController();
	}

	@Override
	public RemoteDoorLockUnlockController getController() {
		return (RemoteDoorLockUnlockController) super.getController();
	}

	@Override
	public void finish() {
		Intent data = new Intent();

		if (serviceId != null) {
			Bundle extras = new Bundle();
			extras.putSerializable("SERVICE_ID", serviceId);

			data.putExtras(extras);

		}

		// The result is always RESULT_OK; the extra only carries the service id when one was
		// accepted.
		setResult(RESULT_OK, data);

		super.finish();
	}

	@Override
	protected void bindViews() {
		selectContentView();
	}

	// Select the content view matching the service (two way slider or one way lock/unlock slider).
	private void selectContentView() {

		// Nothing to show if no service id was passed in.
		if (serviceId != null) {
			// The three ids accepted here are the same ones checked in onCreate, compared
			// case-insensitively.
			if (serviceId.equalsIgnoreCase("SERVICE_DOOR_LOCK_UNLOCK")) {
				setContentView(R.layout.activity_remote_door_lock_unlock);
			} else if (serviceId.equalsIgnoreCase("SERVICE_DOOR_LOCK")) {
				setContentView(R.layout.activity_remote_door_lock);
			} else if (serviceId.equalsIgnoreCase("SERVICE_DOOR_UNLOCK")) {
				setContentView(R.layout.activity_remote_door_unlock);
			} else {
				Precondition.fail(getTag() + " - unexpected service id.");
			}
			// The security hint is made visible only for a vehicle supporting DWA; otherwise it
			// keeps the layout's own visibility.
			boolean supportDWA = ((MyBmwRemoteApp) this.getApplication()).getVehicleDataFacade().getCurrentServiceVehicle().supportsDWA();
			
			if (supportDWA) {
				findViewById(R.id.securityHint).setVisibility(View.VISIBLE);
				
			}
			
			statusAdaptation();
		}
	}

	@Override
	protected void bindActions() {
		// nothing
	}

	public String getServiceId() {
		return serviceId;
	}

	@Override
	protected void adaptTopPanel() {
		TopPanel topPanel = (TopPanel) findViewById(R.id.top_panel);
		topPanel.setIcon(R.drawable.ic_menubar_command);
		topPanel.setTitle(R.string.SID_MYBMW_ANDROID_COMMAND_REMOTE_DOOR_LOCK);
		topPanel.setSupportRemoteTaskForRefreshButton(true);
		// Refresh taps are handled by the controller.
		topPanel.setOnClickListenerForRefreshButton(getController());
		this.refreshTopPanel();
	}

	@Override
	protected void adaptStatus() {
		TopPanel topPanel = (TopPanel) findViewById(R.id.top_panel);
		topPanel.setStatusVisibility(View.GONE);

	}

	public void statusAdaptation() {
		if (serviceId == null) {
		}
	}

	private static RemoteServiceManager manager;
	public static String errorMsg = "";

	

	/**
	 * The handler is created with the activity on the UI thread's looper, so messages posted from
	 * other threads still build the dialog there.
	 */
	public Handler getHandler() {
		return handler;
	}
}
