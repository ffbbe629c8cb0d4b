/*
 * Two-way slider: on inflation it always loads the combined lock/unlock layout, skipping the
 * parent's service-id check because super is not called, then picks up the thumb.
 */
package com.valtarel.remote.ui.command.doorlock;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.valtarel.remote.R;

public class DoorLockUnlockSlider extends DoorLockOrUnlockSlider {
	
	public DoorLockUnlockSlider(Context context) {
		super(context);
	}

	public DoorLockUnlockSlider(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	@Override
	protected void onFinishInflate() {
	
		((Activity)context).getLayoutInflater().inflate(R.layout.slider_door_lock_unlock, this);
		thumb = (DoorLockUnlockThumb) ((Activity) context).findViewById(R.id.thumb);
	}
}
