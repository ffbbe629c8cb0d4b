/*
 * Setup dialog that lets the user step a signal's iteration count with plus and minus buttons,
 * then confirm it with Set or drop it with Cancel. The constructor first loads the current count,
 * the maximum and the signal type into a RemoteSignalSetupDialogController. It also registers the
 * hosting RemoteSignalActivity's controller as that controller's listener, and then builds the
 * views from this state. Button clicks go to the dialog controller, which calls
 * refreshNumberOfRemoteSignalIteration to redraw the number and, on Set, hands the count to the
 * listener.
 */
package com.valtarel.remote.ui.command.signal;

import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarel.remote.R;
import com.valtarel.remote.ui.common.base.AbstractDialog;
import com.valtarel.remote.utils.Precondition;

/**
 * Class represents customized {@link AbstractDialog} which specifies dialog
 * which is called when click to set iterations of remote signal button(setup
 * button).
 * 
 * @see RemoteSignalController
 */
public class RemoteSignalSetupDialog extends AbstractDialog {

	/**
	 * Constructor used for inicialisation controller and VIEW
	 * 
	 * @param context
	 * @param numberOfIterations
	 *            Actual number of iterations
	 * @param maxNumberOfIterations
	 *            Maximum number of possible iterations
	 * @param signalType
	 *            a type of signal - blow horn or light flash
	 * 
	 * @see {@link SignalActivityTypeEnum}
	 */
	public RemoteSignalSetupDialog(Context context, Integer numberOfIterations, Integer maxNumberOfIterations, 
			SignalActivityTypeEnum signalType) {
		super(context, R.style.MyDialogTheme);

		// initController must run before initView, because initView reads the signal type from the
		// controller to pick the title and icon.
		initController(numberOfIterations, maxNumberOfIterations, signalType);
		initView();
	}
	
	@Override
	protected void createController() {
		// initController reads and fills this controller, so it must already be assigned when the
		// constructor reaches initController.
		controller = new RemoteSignalSetupDialogController(this);
	}

	@Override
	public RemoteSignalSetupDialogController getController() {
		return (RemoteSignalSetupDialogController) super.getController();
	}

	@Override
	public void show() {
		super.show();
		// The number is redrawn after showing because RemoteSignalController sets the count just
		// before calling show. For example, stepping from 3 to 4 and pressing Cancel leaves the
		// activity's count at 3, so the next opening shows 3 again.
		refreshNumberOfRemoteSignalIteration();
	}

	// Narrows the return type to RemoteSignalActivity.
	@Override
	protected RemoteSignalActivity getActivityContext() {
		return (RemoteSignalActivity) super.getActivityContext();
	}

	private void initController(Integer numberOfIterations, Integer maxNumberOfIterations, 
			SignalActivityTypeEnum signalType) {
		
		getController().setNumberOfRemoteSignalIterations(numberOfIterations);
		getController().setMaxNumberOfRSIterations(maxNumberOfIterations);
		getController().setSignalType(signalType);
		
		// The context must be a RemoteSignalActivity or this cast fails. Its controller receives
		// the count confirmed with Set.
		RemoteSignalListener listener = getActivityContext().getController();
		((RemoteSignalSetupDialogController) controller).addRemoteSignalListener(listener);
	}

	private void initView() {
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_remote_signal);

		RemoteSignalSetupDialogController controller = getController();

		TextView text = (TextView) findViewById(R.id.dialog_remote_signal_title);

		if (controller.getSignalType() == SignalActivityTypeEnum.BLOW_HORN) {
			text.setText(R.string.SID_MYBMW_ANDROID_REMOTE_SIGNAL_DIALOG_BLOW_HORN_TITLE);
		} else if ((controller.getSignalType() == SignalActivityTypeEnum.LIGHT_FLASH)) {
			text.setText(R.string.SID_MYBMW_ANDROID_REMOTE_SIGNAL_DIALOG_LIGHT_FLASH_TITLE);
		} else
			Precondition.fail("Unrecognised remote signal type!");

		ImageView imageView = (ImageView) findViewById(R.id.dialog_remote_signal_icon);
		if (imageView != null) {

			if (controller.getSignalType() == SignalActivityTypeEnum.BLOW_HORN) {
				imageView.setImageResource(R.drawable.ic_infopanel_horn);
			} else if ((controller.getSignalType() == SignalActivityTypeEnum.LIGHT_FLASH)) {
				imageView.setImageResource(R.drawable.ic_infopanel_lightflash);
			} else
				Precondition.fail("Unrecognised remote signal type!");
		}

		// All four buttons use the dialog controller as listener, which tells them apart by view
		// id.
		Button button = (Button) findViewById(R.id.dialog_remote_signal_button_cancel);
		button.setOnClickListener(getController());

		Button button1 = (Button) findViewById(R.id.dialog_remote_signal_button_minus);
		button1.setOnClickListener(getController());

		Button button2 = (Button) findViewById(R.id.dialog_remote_signal_button_plus);
		button2.setOnClickListener(getController());

		Button button3 = (Button) findViewById(R.id.dialog_remote_signal_button_set);
		button3.setOnClickListener(getController());

		refreshNumberOfRemoteSignalIteration();
	}

	/**
	 * Method is used for refreshing iterations number value in dialog.
	 */
	public void refreshNumberOfRemoteSignalIteration() {

		RemoteSignalSetupDialogController controller = getController();

		TextView text = (TextView) findViewById(R.id.dialog_remote_signal_txt_number);
		// Shows the controller's current count as text. It runs from initView, on show, and after
		// each plus or minus click.
		text.setText(controller.getNumberOfRemoteSignalIterations().toString());
		text.refreshDrawableState();
	}
}
