/*
 * Hosts the one-way door slider: once inflated from XML it fills itself with the lock or unlock
 * slider layout chosen by the hosting activity's service id, then keeps a reference to the thumb
 * view. It must sit inside a RemoteDoorLockUnlockActivity whose controller already exists when the
 * view is built.
 */
package com.valtarel.remote.ui.command.doorlock;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valtarel.remote.R;
import com.valtarel.remote.utils.Precondition;

public class DoorLockOrUnlockSlider extends LinearLayout {
	final protected Context context;
	protected DoorLockUnlockThumb thumb;
	protected final RemoteDoorLockUnlockController controller;

	public DoorLockOrUnlockSlider(Context context) {
		super(context);
		this.context = context;
		controller = ((RemoteDoorLockUnlockActivity) context).getController();

	}

	public DoorLockOrUnlockSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		controller = ((RemoteDoorLockUnlockActivity) context).getController();
	}

	@Override
	protected void onFinishInflate() {

		// Matching is case-insensitive; any id other than the two one-way services goes to
		// Precondition.fail, and no layout is inflated in that branch.
		if (controller.getActivity().getServiceId().equalsIgnoreCase("SERVICE_DOOR_LOCK")) {
			((Activity) context).getLayoutInflater().inflate(R.layout.slider_door_lock, this);

		} else if (controller.getActivity().getServiceId().equalsIgnoreCase("SERVICE_DOOR_UNLOCK")) {
			((Activity) context).getLayoutInflater().inflate(R.layout.slider_door_unlock, this);
		} else {
			String serviceId = controller.getActivity().getServiceId();
			Precondition.fail("Service: "+serviceId+" was not considered!");
		}

		thumb = (DoorLockUnlockThumb) ((Activity) context).findViewById(R.id.thumb);
	}
}
