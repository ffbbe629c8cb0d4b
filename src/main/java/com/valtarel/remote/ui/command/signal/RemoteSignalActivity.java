/*
 * Screen that sets up and triggers one remote signal, either horn blow or light flash, chosen by
 * the serializable extra "INTENT_EXTRAS_REMOTE_SIGNAL_TYPE". onCreate stores that type and then
 * calls updateViews. updateViews fills the info panel, the activate button and the top panel for
 * that type, and shows the saved iteration count from the user settings. Clicks on the setup,
 * activate and refresh buttons all go to a RemoteSignalController, which branches on getSignalType
 * and calls updateViews again after the setup dialog saves a new count. finish returns the
 * matching service id to the caller.
 */
package com.valtarel.remote.ui.command.signal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarel.remote.R;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.ui.common.base.TemplateActivity;
import com.valtarel.remote.ui.common.views.TopPanel;
import com.valtarel.remote.utils.Precondition;

/**
 * {@link Activity} used for setups and activation of all remote signal.
 * 
 * @see RemoteSignalController
 * @see SignalActivityTypeEnum
 */
@SuppressLint("HandlerLeak")
public class RemoteSignalActivity extends TemplateActivity{
	
	/**
	 * Message code handled by the handler below. The dialog text is read from the shared static
	 * errorMsg when the message is handled, so a sender must set errorMsg before sending the
	 * message.
	 */
	public final static int SHOW_ERROR_DLG = 100;
	public static String errorMsg = "";
	
	/**
	 * Type of remote signal activity.
	 * 
	 * @see {@link SignalActivityTypeEnum}.
	 */
	private  SignalActivityTypeEnum signalType;

	/**
	 * Handler built without a Looper argument, so it handles messages on the thread that
	 * constructs the activity. getHandler exposes it so other code can send SHOW_ERROR_DLG.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_ERROR_DLG:
				AlertDialog.Builder builder = new AlertDialog.Builder(
						new ContextThemeWrapper(RemoteSignalActivity.this,
								R.style.MyDialogTheme));
				builder.setMessage(errorMsg);
				LayoutInflater inflater = (LayoutInflater) RemoteSignalActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.dialog_error_dialog,
						(ViewGroup) RemoteSignalActivity.this
								.findViewById(R.id.layout_root));
				builder.setView(layout);
				try {
					// The OK button can only be wired after show, because its listener needs the
					// AlertDialog instance that show returns. Any exception from showing or wiring
					// is caught and ignored.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The type is stored before anything else, because RemoteSignalController.onCreate and
		// every view method here branch on getSignalType. When it is unset, they fall to
		// Precondition.fail.
		Intent intent = getIntent();
	    if (intent != null) {
	      Bundle extras = intent.getExtras();
	      if(extras.containsKey("INTENT_EXTRAS_REMOTE_SIGNAL_TYPE")){
	    	  SignalActivityTypeEnum signalType = (SignalActivityTypeEnum) extras.getSerializable("INTENT_EXTRAS_REMOTE_SIGNAL_TYPE");
	    	  setSignalType(signalType);
	      }
	    }
	    
	    setContentView(R.layout.activity_remote_signal);
		super.onCreate(savedInstanceState);

		// Views are filled only if the activity is not already finishing once super.onCreate
		// returns.
		if (!isFinishing()) {
			updateViews();
		}
	}
	
	/**
	 * Method is called when service activity is finished. This method will
	 * return as request result information what is service activity type.
	 */
	@Override
	public void finish() {
		// The result carries "SERVICE_ID" set to "SERVICE_HORN_BLOW" for BLOW_HORN or
		// "SERVICE_FLASH_LIGHT" for LIGHT_FLASH, returned with RESULT_OK. Any other type,
		// including null when no extra was passed, goes to Precondition.fail.
		Intent data = new Intent();
		Bundle extras = new Bundle();

		if (signalType == SignalActivityTypeEnum.BLOW_HORN) {
			extras.putSerializable("SERVICE_ID", "SERVICE_HORN_BLOW");
		} else if (signalType == SignalActivityTypeEnum.LIGHT_FLASH) {
			extras.putSerializable("SERVICE_ID", "SERVICE_FLASH_LIGHT");
		} else Precondition.fail("Unrecognised remote signal type!");
			
		data.putExtras(extras);
		setResult(RESULT_OK, data);
		super.finish();
	}
	
	@Override
	protected RemoteSignalController createController() {
		// getController below casts the base-class controller back to this type, which holds only
		// because this method supplies it.
		return new RemoteSignalController();
	}

	@Override
	public RemoteSignalController getController() {
		return (RemoteSignalController) super.getController();
	}

	/**
	 * Method is used to show correct Info Panel content and button for
	 * activation of blow horn or light flash.
	 * 
	 * @see {@link SignalActivityTypeEnum}.
	 */
	public void updateViews() {

		// Called from onCreate and from RemoteSignalController.onRemoteSignalIterationChanged
		// after it saves a new count. Each call rebuilds the button, title, icon and top panel and
		// re-reads the count from settings.
		if (signalType == SignalActivityTypeEnum.BLOW_HORN) {
			createViewForBlowHorn();
		} else if (signalType == SignalActivityTypeEnum.LIGHT_FLASH) {
			createViewForLightFlash();
		} else Precondition.fail("Unrecognised remote signal type!");

		adaptTopPanel();
		updateNumberOfIterationsPanel();
	}

	@Override
	protected void bindActions() {

		// Only the setup button is bound here. The activate button gets its listener in
		// createViewForBlowHorn or createViewForLightFlash, together with its type-specific text.
		ImageButton imgBtn = (ImageButton) findViewById(R.id.activity_remote_signal_button_setup);
		imgBtn.setOnClickListener(getController());
	}

	@Override
	protected void bindViews() {
	}

	public void setSignalType(SignalActivityTypeEnum signalType) {
		this.signalType = signalType;
	}

	public SignalActivityTypeEnum getSignalType() {
		return this.signalType;
	}

	/**
	 * Method is used to show content for blow horn activation, action button
	 * title and button.
	 */
	private void createViewForBlowHorn() {

		// The activate and setup buttons share the same controller as listener, and its onClick
		// tells them apart by view id.
		Button activateButton = (Button) findViewById(R.id.activity_remote_signal_button_activate);
		activateButton
				.setText(R.string.SID_MYBMW_ANDROID_REMOTE_SIGNAL_ACTIVATE_BLOW_HORN);
		activateButton.setOnClickListener(getController());

		TextView textView = getSignalTitleTextView();
		if (textView != null) {
			textView.setText(getString(R.string.SID_MYBMW_ANDROID_LS1_HISTORY_CELL_HEADLINE_HORNBLOW));
		}

		ImageView signalImage = getSignalInfoPanelIcon();
		if (signalImage != null) {
			signalImage.setImageResource(R.drawable.ic_infopanel_horn);
		}
	}

	/**
	 * Method is used to show content for light flash activation, action button
	 * title and button.
	 */
	private void createViewForLightFlash() {

		Button activateButton = (Button) findViewById(R.id.activity_remote_signal_button_activate);
		activateButton
				.setText(R.string.SID_MYBMW_ANDROID_REMOTE_SIGNAL_ACTIVATE_LIGHT_FLASH);
		activateButton.setOnClickListener(getController());

		TextView textView = getSignalTitleTextView();
		if (textView != null) {
			textView.setText(getString(R.string.SID_MYBMW_ANDROID_LS1_HISTORY_CELL_HEADLINE_FLASHLIGHT));
		}

		ImageView signalImage = getSignalInfoPanelIcon();
		if (signalImage != null) {
			signalImage.setImageResource(R.drawable.ic_infopanel_lightflash);
		}
	}

	@Override
	protected void adaptTopPanel() {

		TopPanel topPanel = (TopPanel) findViewById(R.id.top_panel);
		topPanel.setIcon(R.drawable.ic_menubar_command);
		topPanel.setTitleTypeface(Typeface.DEFAULT_BOLD);
		topPanel.setSupportRemoteTaskForRefreshButton(true);
		// Refresh clicks also go to the controller's onClick.
		topPanel.setOnClickListenerForRefreshButton(getController());

		// The title follows the signal type, and an unrecognised type goes to Precondition.fail
		// before refreshTopPanel runs.
		if (signalType == SignalActivityTypeEnum.BLOW_HORN) {
			topPanel.setTitle(R.string.SID_MYBMW_ANDROID_COMMAND_REMOTE_BLOW_HORN);
		} else if (signalType == SignalActivityTypeEnum.LIGHT_FLASH) {
			topPanel.setTitle(R.string.SID_MYBMW_ANDROID_COMMAND_REMOTE_LIGHT_FLASH);
		} else Precondition.fail("Unrecognised remote signal type!");

		refreshTopPanel();
	}

	@Override
	protected void adaptStatus() {
		TopPanel topPanel = (TopPanel) findViewById(R.id.top_panel);
		topPanel.setStatusVisibility(TopPanel.GONE);
	}
	
	/**
	 * Method is used to update number of iterations panel which is shown
	 * above button for remote signal activation.
	 */
	private void updateNumberOfIterationsPanel() {
		TextView textView = getNumberOfIterationsTextView();
		Integer nuberOfIter = 0;

		// The count comes from the saved user settings, not from the controller's field. It
		// therefore shows what was last saved, and stays 0 if the type is unrecognised and
		// Precondition.fail returns.
		if (signalType == SignalActivityTypeEnum.BLOW_HORN) {
			nuberOfIter = ((MyBmwRemoteApp) getApplication()).getUserDataFacade()
					.getUserSettings().getNumHornBlows();
		} else if (signalType == SignalActivityTypeEnum.LIGHT_FLASH) {
			nuberOfIter = ((MyBmwRemoteApp) getApplication()).getUserDataFacade()
					.getUserSettings().getNumFlashLights();
		} else Precondition.fail("Unrecognised remote signal type!");

		// For a saved horn count of 3, the text becomes "3 " followed by the localized iterations
		// string.
		textView.setText(new StringBuilder(nuberOfIter.toString()).append(" ")
				.append(getString(R.string.SID_MYBMW_ANDROID_REMOTE_SIGNAL_ITERATIONS)).toString());
	}

	private TextView getNumberOfIterationsTextView() {
		return (TextView) findViewById(R.id.activity_remote_signal_info_panel_status_iterations);
	}
	
	private TextView getSignalTitleTextView() {
		return (TextView) findViewById(R.id.activity_remote_signal_info_panel_signal_title);
	}

	private ImageView getSignalInfoPanelIcon() {
		return (ImageView) findViewById(R.id.activity_remote_signal_info_panel_icon);
	}
	
	public Handler getHandler() {
		return handler;
	}

}
