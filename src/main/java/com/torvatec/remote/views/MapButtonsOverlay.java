/*
 * Horizontal overlay of map buttons that forwards every click to one MapOverlayButtonsListener and
 * shows the vehicle finder state. The finder area stacks four views: the normal button, a
 * background, a spinning arrow and a disabled button. notifyRsStateChanged reads
 * RemoteServiceManager to pick which of them are visible. showVehicleHasVehicleFinder swaps that
 * area for a save-position button, and updateVehicleFinderTimerstampIfAny puts the last position
 * time on the text button. onMapLayerTypeChanged adjusts the text style of that button to the map
 * layer.
 */
package com.torvatec.remote.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torvatec.remote.AnimRes;
import com.torvatec.remote.IdRes;
import com.torvatec.remote.LayoutRes;
import com.torvatec.remote.StringRes;
import com.torvatec.remote.StyleRes;
import com.torvatec.remote.remoteservices.RemoteServiceManager;

import de.torvatec.android.common.util.L;
import de.torvatec.android.remote.model.dto.VehicleStatus;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MapButtonsOverlay extends LinearLayout {

	public interface MapOverlayButtonsListener {

		void onShowUserPositionButtonClicked();

		void onShowVehiclePositionButtonClicked();

		void onStartVehicleFinderButtonClicked();

		void onSaveCurrentVehiclePositionClicked();
	}

	/**
	 * Views found in the inflated layout; the casts assume those ids are Buttons and a
	 * FrameLayout.
	 */
	Button userPositionBtn;
	Button vehiclePositionBtn;
	Button vehicleFinderTextBtn;
	Button vehicleFinderBtn;
    Button vehicleFinderBtnBackground;
	Button vehicleFinderBtnArrowToSpin;
    Button vehicleFinderBtnDisabled;
    Button saveCurrentPositionBtn;
	FrameLayout vehicleFinderBtnArea;

	Context context;

	MapOverlayButtonsListener listener;

	public MapButtonsOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing attachToRoot as true adds the layout's children directly under this
		// LinearLayout.
		inflater.inflate(LayoutRes.layout_map_buttons_overlay, this, true);

		userPositionBtn = (Button) findViewById(IdRes.map_user_position_btn);
		vehiclePositionBtn = (Button) findViewById(IdRes.map_vehicle_position_btn);
		vehicleFinderTextBtn = (Button) findViewById(IdRes.map_vehicle_finder_text_btn);
        saveCurrentPositionBtn = (Button) findViewById(IdRes.map_save_current_position_btn);
        vehicleFinderBtn = (Button) findViewById(IdRes.map_vehicle_finder_btn);
        vehicleFinderBtnBackground = (Button) findViewById(IdRes.map_vehicle_finder_btn_background);
        vehicleFinderBtnArrowToSpin = (Button) findViewById(IdRes.map_vehicle_finder_btn_arrow_to_spin);
        vehicleFinderBtnDisabled = (Button) findViewById(IdRes.map_vehicle_finder_btn_disabled);
		vehicleFinderBtnArea = (FrameLayout) findViewById(IdRes.map_vehicle_finder_btn_area);


		setParentLayoutParams();

		// In layout preview only the views are set up; no click listeners are attached.
		if (isInEditMode()) {
			return;
		}

		setButtonActions();
	}

	/**
	 * Three states: running shows the spinning arrow and hides the disabled button; stopped and
	 * disabled shows only the disabled button; stopped and not disabled shows the normal button.
	 */
	public void notifyRsStateChanged() {
		boolean disabled = RemoteServiceManager.getInstance().isVehicleFinderDisabled();
		if (RemoteServiceManager.getInstance().isVehicleFinderRunning()) {
			animateVehicleFinderBtn(true);

            showVehicleFinderButtonDisabled(false);

        } else {
            if (disabled) {
                // Order matters: animateVehicleFinderBtn(false) makes the normal button visible,
                // and the next call hides it again behind the disabled button.
                animateVehicleFinderBtn(false);
                showVehicleFinderButtonDisabled(true);
			} else {
				//inactive --> not limited
                animateVehicleFinderBtn(false);

                showVehicleFinderButtonDisabled(false);
			}
		}
	}

	public void showVehicleHasVehicleFinder(boolean isPresent) {
		int visibility = VISIBLE;
		int saveCurrentPosVisibiltiy = GONE;
		// Exactly one of the finder controls and the save-position button is shown: a present
		// finder hides save, an absent one shows it.
		if (!isPresent) {
			visibility = GONE;
			saveCurrentPosVisibiltiy = VISIBLE;
		}
		vehicleFinderBtnArea.setVisibility(visibility);
		vehicleFinderTextBtn.setVisibility(visibility);

        saveCurrentPositionBtn.setVisibility(saveCurrentPosVisibiltiy);
	}

	private void setParentLayoutParams() {
		setOrientation(HORIZONTAL);
	}

	private void setButtonActions() {
		// Handlers call the listener without a null check, so setListener must be called before
		// the user can click.
		userPositionBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onShowUserPositionButtonClicked();
			}
		});

		vehiclePositionBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onShowVehiclePositionButtonClicked();
			}
		});

		// Four views (normal, spinning arrow, text and disabled) all start the finder, so a click
		// in any finder state reaches the same callback.
		vehicleFinderBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onStartVehicleFinderButtonClicked();
			}
		});

		vehicleFinderBtnArrowToSpin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onStartVehicleFinderButtonClicked();
			}
		});

		vehicleFinderTextBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onStartVehicleFinderButtonClicked();
			}
		});

        vehicleFinderBtnDisabled.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                listener.onStartVehicleFinderButtonClicked();
			}
		});


        saveCurrentPositionBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSaveCurrentVehiclePositionClicked();
            }
        });
	}

	/**
	 * Passing true hides the normal and disabled buttons and spins the arrow over its background.
	 * Passing false restores the normal button and stops the spin, but leaves the disabled button
	 * as it is for showVehicleFinderButtonDisabled to set.
	 */
	private void animateVehicleFinderBtn(boolean animate) {

		if (animate) {
			Animation animation = AnimationUtils.loadAnimation(context, AnimRes.rotate);

			vehicleFinderBtn.setVisibility(GONE);
            vehicleFinderBtnDisabled.setVisibility(GONE);
            vehicleFinderBtnBackground.setVisibility(VISIBLE);
			vehicleFinderBtnArrowToSpin.setVisibility(VISIBLE);

			vehicleFinderBtnArrowToSpin.startAnimation(animation);
		} else {
			vehicleFinderBtn.setVisibility(VISIBLE);
            vehicleFinderBtnBackground.setVisibility(GONE);
            vehicleFinderBtnArrowToSpin.setVisibility(GONE);
			vehicleFinderBtnArrowToSpin.clearAnimation();
		}

	}

    private void showVehicleFinderButtonDisabled(boolean show) {
        if (show) {
            // Showing the disabled button hides all three other finder views; hiding it touches
            // only itself.
            vehicleFinderBtnDisabled.setVisibility(VISIBLE);
            vehicleFinderBtn.setVisibility(GONE);
            vehicleFinderBtnBackground.setVisibility(GONE);
            vehicleFinderBtnArrowToSpin.setVisibility(GONE);
        } else {
            vehicleFinderBtnDisabled.setVisibility(GONE);
        }
    }

	public void updateVehicleFinderTimerstampIfAny(VehicleStatus vehicleStatus) {

		String displayDateTime = getDisplayDate(vehicleStatus);
		// A missing status, a missing update time or an unparseable time all yield null and the
		// no-position text.
		if (displayDateTime == null) {
			vehicleFinderTextBtn.setText(StringRes.SID_MYBMW_VF_NO_CAR_POSITION_YET);
		} else {
			String intro = context.getString(StringRes.SID_MYBMW_UPDATE_CAR_POSITION_INFO);
			vehicleFinderTextBtn.setText(intro + " " + displayDateTime);
		}

	}

	/**
	 * @return -> null if there is no info to display else a formatted date
	 */
	private String getDisplayDate(VehicleStatus vehicleStatus) {

		if (vehicleStatus == null) {
			return null;
		}

		String serverDateTime = vehicleStatus.getUpdateTime();
		if (serverDateTime == null) {
			return null;
		}

		Date convertedDate = null;
		// ZZZ reads a numeric offset such as +0100; every T in the string is replaced, so a value
		// shaped yyyy-MM-ddTHH:mm:ss+0100 matches this pattern.
		SimpleDateFormat dateFormatServer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZZZ", Locale.getDefault());
		try {
			serverDateTime = serverDateTime.replace("T", " ");
			convertedDate = dateFormatServer.parse(serverDateTime);
		} catch (ParseException e) {
			// A parse failure is logged and falls through to the null check below.
			L.logException(e);
		}

		if (convertedDate == null) {
			return null;
		}

		// Output uses the device locale's short date and time style.
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
		String toDisplay = df.format(convertedDate);

		return toDisplay;
	}

	public void setListener(MapOverlayButtonsListener listener) {
		this.listener = listener;
	}

	public void onMapLayerTypeChanged(int layerType) {

		// Layer types 2 and 4 get the inverted shadow style; every other value gets the normal
		// one.
		switch (layerType) {
		case 2:
		case 4:
			vehicleFinderTextBtn.setTextAppearance(getContext(), StyleRes.TextShadowInverted);
			break;

		default:
			vehicleFinderTextBtn.setTextAppearance(getContext(), StyleRes.TextShadow);
			break;
		}

	}
}
