package com.valtarel.remote.ui.command.signal;

import android.view.View;

import com.valtarel.remote.R;
import com.valtarel.remote.ui.common.base.AbstractDialog;
import com.valtarel.remote.ui.common.base.AbstractDialogController;
import com.valtarel.remote.utils.Precondition;

/**
 * Customised {@link AbstractDialogController} used for {@link RemoteSignalSetupDialog}.
 * 
 * @see RemoteSignalSetupDialog
 * @see RemoteSignalController
 */
public class RemoteSignalSetupDialogController extends AbstractDialogController {

	/** The minimum number of the remote signal iterations. */
	private final static Integer minNumberOfRSIterations = 1;
	/** The maximum number of the remote signal iterations. */
	private Integer maxNumberOfRSIterations;
	/** The current number of the remote signal iterations. */
	private Integer numberOfRSIterations;
	/** Type of a signal */
	private SignalActivityTypeEnum signalType;
	
	/**
	 * Only one listener is kept; adding another replaces it.
	 */
	private RemoteSignalListener signalObserver;

	public RemoteSignalSetupDialogController(AbstractDialog dialog) {
		super(dialog);
	}

	/**
	 * Get the current number of the remote signal iterations
	 */
	public Integer getNumberOfRemoteSignalIterations() {
		return numberOfRSIterations;
	}

	/**
	 * Method is used for setting new value of iterations.
	 * 
	 * @param numberOfIterations
	 */
	public void setNumberOfRemoteSignalIterations(Integer numberOfIterations) {

		numberOfRSIterations = numberOfIterations;
	}
	
	public void addRemoteSignalListener(RemoteSignalListener listener) {
		signalObserver = listener;
	}

	/**
	 * Method is used for setting maximum possible iterations number.
	 * 
	 * @param maxNumberOfRSIterations
	 *            A number of max number of iterations
	 */
	public void setMaxNumberOfRSIterations(Integer maxNumberOfRSIterations) {
		this.maxNumberOfRSIterations = maxNumberOfRSIterations;
	}

	/**
	 * Method returns maximum possible iterations number.
	 */
	public Integer getMaxNumberOfRSIterations() {
		return maxNumberOfRSIterations;
	}

	/**
	 * Method is used for setting the type of a signal, blow horn or light
	 * flash.
	 * 
	 * @param signalType
	 *            {@link SignalActivityTypeEnum}
	 */
	public void setSignalType(SignalActivityTypeEnum signalType) {
		this.signalType = signalType;
	}

	/**
	 * Method returns a type of signal, blow horn or light flash.
	 */
	public SignalActivityTypeEnum getSignalType() {
		return signalType;
	}

	@Override
	protected RemoteSignalSetupDialog getDialog() {
		return (RemoteSignalSetupDialog) super.getDialog();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dialog_remote_signal_button_plus:
			changeNumberOfRemoteSignalIteration(1);
			getDialog().refreshNumberOfRemoteSignalIteration();
			break;
		case R.id.dialog_remote_signal_button_minus:
			changeNumberOfRemoteSignalIteration(-1);
			getDialog().refreshNumberOfRemoteSignalIteration();
			break;
		case R.id.dialog_remote_signal_button_set:
			// The count is reported only on Set; Cancel leaves the listener uninformed.
			if (signalObserver != null) signalObserver.onRemoteSignalIterationChanged(numberOfRSIterations);
			hideDialog();
			break;
		case R.id.dialog_remote_signal_button_cancel:
			cancelDialog();
			break;
		}
	}

	/**
	 * Method is used for incrementing or decrementing actual value of number of
	 * iterations.
	 * 
	 * @param number
	 *            Change of the iterations number, 1 or -1
	 */
	private void changeNumberOfRemoteSignalIteration(int number) {
		// Steps other than +1 or -1 are rejected.
		Precondition.check(number == 1 || number == -1, "Number of remote signal iterations can be changed only in 1");
		
		if (number < 0) {
			decreaseNumberOfRemoteSignalIteration();
		} else {
			increaseNumberOfRemoteSignalIteration();
		}
	}

	/**
	 * Method is used for decrementing value of actual number of iterations.
	 */
	private void decreaseNumberOfRemoteSignalIteration() {

		// Integer values are compared by reference here; this relies on small Integer values being
		// cached, so 1 matches the minimum.
		if (getNumberOfRemoteSignalIterations() != minNumberOfRSIterations) {
			setNumberOfRemoteSignalIterations(getNumberOfRemoteSignalIterations() - 1);
		}
	}

	/**
	 * Method is used for incrementing value of actual number of iterations.
	 */
	private void increaseNumberOfRemoteSignalIteration() {

		// The count stops at the maximum, e.g. 5 for horn blows, and the plus button has no effect
		// after that.
		if (getNumberOfRemoteSignalIterations() != getMaxNumberOfRSIterations()) {
			setNumberOfRemoteSignalIterations(getNumberOfRemoteSignalIterations() + 1);
		}
	}

}
