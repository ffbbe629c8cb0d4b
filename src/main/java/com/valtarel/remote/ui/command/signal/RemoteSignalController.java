package com.valtarel.remote.ui.command.signal;

import android.view.View;

import com.valtarel.remote.R;
import com.valtarel.remote.data.facade.UserDataFacade;
import com.valtarel.remote.ui.common.base.TemplateController;
import com.valtarel.remote.utils.Precondition;

/**
 * {@link TemplateController} used for remote signal activities.
 * 
 * @see RemoteSignalActivity
 */
public class RemoteSignalController extends TemplateController implements View.OnClickListener, RemoteSignalListener {

	/**
	 * Fields used to define max number of iterations of remote signal.
	 */
	private final static int MAX_NUMBER_OF_BLOW_HORN_SIGNAL = 5;
	/**
	 * Upper limits passed to the setup dialog: 5 horn blows, 8 light flashes.
	 */
	private final static int MAX_NUMBER_OF_LIGHT_FLASH_SIGNAL = 8;

	/** Default value of number of iterations of remote signal. */
	private Integer numberOfIterations = 0;

	/**
	 * The dialog that is showed when click on setup icon.
	 * 
	 * @see RemoteSignalSetupDialog
	 */
	private RemoteSignalSetupDialog dialog;

	@Override
	public void onCreate() {
		super.onCreate();
		// The stored count must be loaded before the dialog is built, since the dialog starts from
		// numberOfIterations.
		setCurrentNumberOfIterations();

		if (((RemoteSignalActivity) getActivity()).getSignalType() == SignalActivityTypeEnum.BLOW_HORN) {
			dialog = new RemoteSignalSetupDialog(getActivity(), numberOfIterations, MAX_NUMBER_OF_BLOW_HORN_SIGNAL,
					SignalActivityTypeEnum.BLOW_HORN);
		} else if (((RemoteSignalActivity) getActivity()).getSignalType() == SignalActivityTypeEnum.LIGHT_FLASH) {
			dialog = new RemoteSignalSetupDialog(getActivity(), numberOfIterations, MAX_NUMBER_OF_LIGHT_FLASH_SIGNAL,
					SignalActivityTypeEnum.LIGHT_FLASH);
		} else
			Precondition.fail("Unrecognised remote signal type!");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {

		/** Action when setting icon is clicked. */
		case R.id.activity_remote_signal_button_setup:
			// The dialog controller is reset to the saved count before each showing, so a
			// cancelled edit does not carry over.
			dialog.getController().setNumberOfRemoteSignalIterations(numberOfIterations);
			dialog.show();
			break;

		/** Action when action (activation) button is clicked. */
		case R.id.activity_remote_signal_button_activate:
			if (((RemoteSignalActivity) getActivity()).getSignalType() == SignalActivityTypeEnum.BLOW_HORN) {
				// The activating activity is handed to the car data manager, which runs the remote
				// command.
				getApplication().getCarDataManager().startBlowHornRemoteTask(getActivity());
			} else if (((RemoteSignalActivity) getActivity()).getSignalType() == SignalActivityTypeEnum.LIGHT_FLASH) {
				getApplication().getCarDataManager().startFlashLightRemoteTask(getActivity());
			} else
				Precondition.fail("Unrecognised remote signal type!");

			break;
		}
	}

	/**
	 * Method is used to find actual value of number of iterations and set it's
	 * value in field numberOfIterations.
	 */
	private void setCurrentNumberOfIterations() {
		UserDataFacade userDataFacade = getApplication().getUserDataFacade();
		if (((RemoteSignalActivity) getActivity()).getSignalType() == SignalActivityTypeEnum.BLOW_HORN) {
			numberOfIterations = userDataFacade.getUserSettings().getNumHornBlows();
		} else if (((RemoteSignalActivity) getActivity()).getSignalType() == SignalActivityTypeEnum.LIGHT_FLASH) {
			numberOfIterations = userDataFacade.getUserSettings().getNumFlashLights();
		} else
			Precondition.fail("Unrecognised remote signal type!");
	}

	/**
	 * Method will calls another methods to check, if is neccessary to update
	 * value of number of iterations and if is necessary, call method to update
	 * number of iterations.
	 */
	private void checkAndUpdateOfRemoteSignalIteration() {
		if (checkIfUpdateOfRemoteSignalIterationIsNecessary()) {
			updateOfRemoteSignalIteration();
		}
	}

	/**
	 * Method is used for checking if is necessary to update number of
	 * iterations.
	 * 
	 * @return Returns true if is necessary to update value of number of
	 *         iterations.
	 * 
	 */
	private boolean checkIfUpdateOfRemoteSignalIterationIsNecessary() {

		UserDataFacade userDataFacade = getApplication().getUserDataFacade();
		int currentNumberOfIterations = 0;

		if (((RemoteSignalActivity) getActivity()).getSignalType() == SignalActivityTypeEnum.BLOW_HORN) {
			currentNumberOfIterations = userDataFacade.getUserSettings().getNumHornBlows();
		} else if (((RemoteSignalActivity) getActivity()).getSignalType() == SignalActivityTypeEnum.LIGHT_FLASH) {
			currentNumberOfIterations = userDataFacade.getUserSettings().getNumFlashLights();
		} else
			Precondition.fail("Unrecognised remote signal type!");

		// Compares the chosen count with the stored setting; settings are written only when they
		// differ.
		return currentNumberOfIterations != numberOfIterations;
	}

	/** Method is used to update number of iterations. */
	private void updateOfRemoteSignalIteration() {
		UserDataFacade userDataFacade = getApplication().getUserDataFacade();
		if (((RemoteSignalActivity) getActivity()).getSignalType() == SignalActivityTypeEnum.BLOW_HORN) {
			userDataFacade.getUserSettings().setNumHornBlows(numberOfIterations);
		} else if (((RemoteSignalActivity) getActivity()).getSignalType() == SignalActivityTypeEnum.LIGHT_FLASH) {
			userDataFacade.getUserSettings().setNumFlashLights(numberOfIterations);
		} else
			Precondition.fail("Unrecognised remote signal type!");

		// The new count is persisted right after the in-memory settings change.
		userDataFacade.saveUserSettings();
	}
	
	@Override
	public void onRemoteSignalIterationChanged(Integer numberOfIterations) {
		// Called by the setup dialog's Set button; the activity is redrawn even when nothing was
		// saved.
		this.numberOfIterations = numberOfIterations;
		checkAndUpdateOfRemoteSignalIteration();
		((RemoteSignalActivity) getActivity()).updateViews();
	}

}
