package com.valtarel.remote.ui.status.estatus;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.EUserVehicleBE;
import com.valtarel.remote.data.entities.UserSettingsBE;
import com.valtarel.remote.ui.common.base.AbstractActivity;
import com.valtarel.remote.ui.status.FuelRangeBar;
import com.valtarel.remote.utils.DistanceUtil;
import com.valtarel.remote.utils.MeasurementUtils;
import com.valtarel.remote.utils.Precondition;

public class FuelRangeBarWithLocations extends FuelRangeBar {
	// needed in some cases, because of expensive instantiation the activity
	// layout hasn't been initialize
	// correctly and must be reloaded
	private boolean initOnLayout = false;

	private static int CONST_DISTANCE = 15;
	private static int OUT_OF_RANGE_DISTANCE = 30;
	private static double OUT_OF_RANGE_PERCENTAGE = 0.86;

	/**
	 * Enum for determine the range-bar-state
	 * 
	 */
	private enum LocationRangeState {
		InRange, OutOfRange, HomeOutOfRange, WorkOutOfRange
	}

	private LocationRangeState locationRange = LocationRangeState.InRange;
	private double homeDistance = 0;
	private double workDistance = 0;

	// user settings
	private UserSettingsBE userSettings;

	public FuelRangeBarWithLocations(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUserSettings();
		initLocationRangeState();
	}

	public FuelRangeBarWithLocations(Context context) {
		super(context);
		initUserSettings();
		initLocationRangeState();
	}

	@Override
	protected void onFinishInflate() {
		((Activity) context).getLayoutInflater().inflate(
				R.layout.fuel_rangebar_battery, this);
		// Call this modifiers, because well be in the first instantiation and
		// layout changes the views wouldn't be
		// autonatically set correct here
		adaptFuelRangeBarBackground();
		// These adaptations depend on locationRange and the distances, which the constructor has
		// already computed by the time inflation finishes.
		adaptFuelRangeBarFilling();
		adaptRangeBarBars();
		adaptTitelsOfLocations();
		adaptVisibilityOfLocations();
	}

	/**
	 * For a good performance adapting and instantiation of the layout will be
	 * here done; because this is the second phase of creation where after the
	 * first phase should (if it is correct) don't will be some regular layout
	 * changes be done. This note is important because, when we do changes after
	 * the instantiation of the layout, we have to check this screen on some
	 * other displays.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// A requested re-initialization also adapts the bar and its locations in the base class.
		super.onLayout(changed || getInitOnLayout(), left, top, right, bottom);

		// Runs once per request from setInitOnLayout(true). It re-reads the settings, recomputes
		// the state and reapplies every adaptation, then clears the flag so later layout passes
		// skip this work.
		if (getInitOnLayout()) {
			// must be initialized, because it (by the expensive instantiation
			// of the whole layout) isn't
			// actualized correctly

			// and then adapt the range-bars given parameters
			initUserSettings();

			initLocationRangeState();

			adaptFuelRangeBarBackground();
			adaptFuelRangeBarFilling();
			adaptRangeBarBars();
			adaptTitelsOfLocations();
			adaptVisibilityOfLocations();

			// The flag must be cleared after the adaptations; otherwise every layout pass would
			// repeat them.
			setInitOnLayout(false);
		}
	}

	@Override
	protected void adaptFuelRangeBar() {
		super.adaptFuelRangeBar();

		adaptLocations();
		adaptRangePrognosis();
	}

	/**
	 * Determine which locations are out of the fully fueled range
	 */
	private void initLocationRangeState() {
		// Home, work, the fully fueled prognosis and the car location must all be present.
		// Otherwise both distances stay at their previous values (0 at construction) and the state
		// is left unchanged.
		if (userSettings.getUserHomeLocation() != null
				&& (userSettings.getUserWorkLocation() != null)
				&& (currentVehicle.getRangePrognosisFullyFueled() != null)
				&& (currentVehicle.getLocation() != null)) {

			int prognosisFullyFueled = currentVehicle
					.getRangePrognosisFullyFueled();

			GeoPoint carLocation = currentVehicle.getLocation();

			if (carLocation != null) {

				// Calculate the relative distance from car to users home and
				// work location
				homeDistance = DistanceUtil.calculateDistance(
						userSettings.getUserHomeLocation(), carLocation, 0);
				workDistance = DistanceUtil.calculateDistance(
						userSettings.getUserWorkLocation(), carLocation, 0);

				// both locations are beyond the fully fueled range
				if (homeDistance > prognosisFullyFueled
						&& workDistance > prognosisFullyFueled) {
					locationRange = LocationRangeState.OutOfRange;

					// only the range bar of home is out of range
				} else if (homeDistance > prognosisFullyFueled) {
					locationRange = LocationRangeState.HomeOutOfRange;

					// only the range bar of work is out of range
				} else if (workDistance > prognosisFullyFueled) {
					locationRange = LocationRangeState.WorkOutOfRange;

					// both locations are within the fully fueled range
				} else {
					locationRange = LocationRangeState.InRange;
				}
			}
		}
	}

	/**
	 * Initialize user settings
	 */
	private void initUserSettings() {
		MyBmwRemoteApp myApp = (MyBmwRemoteApp) ((AbstractActivity) context)
				.getApplication();
		userSettings = myApp.getUserDataFacade().getUserSettings();

		// Throws through Precondition when the settings are missing, so every later use of
		// userSettings can skip a null check.
		Precondition.check(userSettings != null,
				"Current vehicle can't be null!");
	}

	/**
	 * Adjust the background if it's different from standard (InRange)
	 */
	private void adaptFuelRangeBarBackground() {
		// The background is only ever switched to the out-of-range image, never back, so a later
		// return to InRange on the same instance keeps the out-of-range image.
		if (locationRange != LocationRangeState.InRange) {
			getRangeBarBackground().setImageResource(
					com.valtarel.remote.R.drawable.fuelrange_battery_gauge_bg_outof_range);
		}
	}

	/**
	 * Hide the fuel range-bar filling if the normal range prognosis is
	 * negative
	 */
	private void adaptFuelRangeBarFilling() {
		// A missing normal prognosis leaves the filling untouched. Only a negative value hides it,
		// and the view is set INVISIBLE, so it still keeps its space in the layout.
		if ((((EUserVehicleBE) currentVehicle).getRangePrognosisNormal() != null)
				&& (((EUserVehicleBE) currentVehicle)
						.getRangePrognosisNormal() < 0)) {

			Integer rangePrognosisNormal = ((EUserVehicleBE) currentVehicle)
					.getRangePrognosisNormal();
			Log.i(logTag, "Range prognosis normal is < 0 -> "
					+ rangePrognosisNormal);

			ImageView fuelRangeBarFilling = getFuelRangeBar();
			if (fuelRangeBarFilling != null) {
				fuelRangeBarFilling.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Adjust the range-bars of the locations if out of range|
	 */
	private void adaptRangeBarBars() {
		// show the range-bar red, if he is out of range
		if (locationRange == LocationRangeState.HomeOutOfRange
				|| locationRange == LocationRangeState.OutOfRange) {
			getHomeLocationRangeBar().setImageResource(
					com.valtarel.remote.R.drawable.fuelrange_battery_outof_range);
		}
		if (locationRange == LocationRangeState.WorkOutOfRange
				|| locationRange == LocationRangeState.OutOfRange) {
			getWorkLocationRangeBar().setImageResource(
					com.valtarel.remote.R.drawable.fuelrange_battery_outof_range);
		}
	}

	/**
	 * Adjust location's visibility
	 */
	private void adaptVisibilityOfLocations() {

		int visibility = View.VISIBLE;
		if (currentVehicle.getLocation() == null) {
			visibility = View.INVISIBLE;
		}

		getWorkLocation().setVisibility(visibility);
		getHomeLocation().setVisibility(visibility);
		getWorkLocationRangeBar().setVisibility(visibility);
		getHomeLocationRangeBar().setVisibility(visibility);
	}

	/**
	 * Set the distance titels of the locations
	 */
	private void adaptTitelsOfLocations() {
		double homeDistanceUserUnits = MeasurementUtils
				.getDistanceUserUnitsForKm(homeDistance);

		// Distances under one user unit keep their fraction, for example 0.4; from 1 upward the km
		// value is truncated to an int, so 12.9 km is shown as 12 km.
		if (homeDistanceUserUnits < 1) {
			getHomeLocationText()
					.setText(
							MeasurementUtils.getDistanceStringInUserUnitsForKm(
									homeDistance, context));
		} else {
			getHomeLocationText()
					.setText(
							MeasurementUtils.getDistanceStringInUserUnitsForKm(
									(int) homeDistance, context));
		}

		double workDistanceUserUnits = MeasurementUtils
				.getDistanceUserUnitsForKm(workDistance);

		if (workDistanceUserUnits < 1) {
			getWorkLocationText()
					.setText(
							MeasurementUtils.getDistanceStringInUserUnitsForKm(
									workDistance, context));
		} else {
			getWorkLocationText()
					.setText(
							MeasurementUtils.getDistanceStringInUserUnitsForKm(
									(int) workDistance, context));
		}
	}

	/**
	 * Adjust the range-prognosis and align it to the right, if we have some out
	 * of range states.
	 */
	private void adaptRangePrognosis() {
		TextView rangProgFull = getRangePrognosisFull();

		// TODO: is formatting of range off?
		if (rangProgFull != null
				&& ((EUserVehicleBE) currentVehicle)
						.getRangePrognosisFullyFueled() != null) {
			rangProgFull
					.setText(MeasurementUtils
							.getDistanceStringInUserUnitsForKm(
									((EUserVehicleBE) currentVehicle)
											.getRangePrognosisFullyFueled(),
									context));
		}

		// add right-margin to the range-prognosis to avoid the full treatment
		// of range-bar by distance prognosis text
		// when we have a out-of-range-location (because the range-bar get
		// shorted to 86%), so we have to
		if (locationRange != LocationRangeState.InRange) {
			RelativeLayout.LayoutParams rangePrognosisLayout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rangePrognosisLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// Reserves 10% of the parent width on the right so the prognosis text does not cover
			// the shortened filling, which ends at 86%.
			rangePrognosisLayout.rightMargin = (int) (getFuelRangeBarParentLength() * (0.10));
			rangProgFull.setLayoutParams(rangePrognosisLayout);
		}

		TextView rangeProgEmpty = getRangePrognosisEmpty();
		if (rangeProgEmpty != null) {
			rangeProgEmpty.setText(MeasurementUtils
					.getDistanceStringInUserUnitsForKm(0, context));
		}
	}

	/**
	 * Override method from super.
	 * 
	 * @return maximum displayed length of range-bar-filling
	 */
	@Override
	protected int getFuelRangeBarMaxLength() {
		Log.i(logTag, "getFuelRangeBarMaxLength");
		int rangeBarLength = getFuelRangeBarParentLength();
		if (rangeBarLength != 0) {
			if (locationRange != LocationRangeState.InRange) {
				// A parent length of 0 means nothing has been measured yet, and it is returned
				// unchanged. Otherwise, in any out-of-range state, 300 px becomes 258.
				rangeBarLength = (int) (OUT_OF_RANGE_PERCENTAGE * rangeBarLength);
			}
		}

		return rangeBarLength;
	}

	/**
	 * @return the length of the range-bar parents (without and other space)
	 */
	private int getFuelRangeBarParentLength() {
		int fuelRangeBarFillingLength = 0;

		ImageView fuelRangeBarFilling = getFuelRangeBar();

		if (fuelRangeBarFilling == null) {
			Log
					.i(logTag,
							"Fuel range-bar filling hasn't been found! ");
		} else if (fuelRangeBarFilling.getParent() != null) {
			// TODO: Check this statement
			// at first it is necessary to get the length of the view.. so we
			// can
			// convert that to a correct prognosis
			fuelRangeBarFillingLength = ((View) fuelRangeBarFilling.getParent())
					.getMeasuredWidth();
		}

		return fuelRangeBarFillingLength;
	}

	/**
	 * Adjust the location-images position
	 */
	private void adaptLocations() {
		adaptHomeLocations();
		adaptWorkLocations();

		// Must run after both markers are placed, because it reads their visibility and overwrites
		// their positions.
		checkAndCorrectLocations();
	}

	/**
	 * Adapt the home location image position on the range-bar
	 */
	private void adaptHomeLocations() {
		if (userSettings.getUserHomeLocation() == null) {
			getHomeLocationRangeBar().setVisibility(View.INVISIBLE);
			getHomeLocation().setVisibility(View.INVISIBLE);
		} else {
			int position = calculateHomePositionOnRangeBar();

			adaptRangeBarPosition(getHomeLocationRangeBar(), position);
			adaptLocationImagePosition(getHomeLocation(), position);
		}
	}

	/**
	 * Adapt the work location image position on the range-bar
	 */
	private void adaptWorkLocations() {
		if (userSettings.getUserWorkLocation() == null) {
			getWorkLocationRangeBar().setVisibility(View.INVISIBLE);
			getWorkLocation().setVisibility(View.INVISIBLE);
		} else {
			int position = calculateWorkPositionOnRangeBar();

			adaptRangeBarPosition(getWorkLocationRangeBar(), position);
			adaptLocationImagePosition(getWorkLocation(), position);
		}
	}

	/**
	 * Correct locations in many/various ways to get a correct location
	 * arrangement
	 */
	private void checkAndCorrectLocations() {
		// only correct when both locations are visible
		if (getHomeLocation().getVisibility() == View.VISIBLE
				&& getWorkLocation().getVisibility() == View.VISIBLE) {

			if (locationRange == LocationRangeState.InRange) {
				checkAndCorrectLocationsInRange();
			} else {
				checkAndCorrectOufOfRangeLocations();
			}
		}
	}

	/**
	 * Correct locations when they both are in range
	 */
	private void checkAndCorrectLocationsInRange() {
		int homePosition = calculateHomePositionOnRangeBar();
		int workPosition = calculateWorkPositionOnRangeBar();

		// calculate distance between the images
		int distance = Math.abs(homePosition - workPosition);
		// second possibility is, that we have to check if the locations are in
		// the same place, so we put home left and
		// work right
		if (distance == 0) {
			// When both markers are at the same spot, home is moved one marker width plus 7 px to
			// the left (CONST_DISTANCE / 2 in integer math) and clamped at 0. Work is then placed
			// the same gap to the right of home's new position.
			homePosition = homePosition - getHomeLocation().getWidth()
					- (CONST_DISTANCE / 2);
			// Prevent out/covering left
			if (homePosition < 0) {
				homePosition = 0;
			}
			adaptLocationImagePosition(getHomeLocation(), homePosition);

			workPosition = homePosition + getWorkLocation().getWidth()
					+ (CONST_DISTANCE / 2);
			adaptLocationImagePosition(getWorkLocation(), workPosition);
		} else if (distance < getHomeLocation().getWidth()
				&& homePosition > workPosition) {
			// If the home location image overlaps the work image from the
			// right, move it right of the work image
			homePosition = workPosition + getWorkLocation().getWidth()
					+ CONST_DISTANCE;
			adaptLocationImagePosition(getHomeLocation(), homePosition);

		} else if (distance < getWorkLocation().getWidth()
				&& workPosition > homePosition) {
			// If the work location image overlaps the home image from the
			// right, move it right of the home image
			workPosition = homePosition + getHomeLocation().getWidth()
					+ CONST_DISTANCE;
			adaptLocationImagePosition(getWorkLocation(), workPosition);
		}
	}

	/**
	 * Correct locations when they exists and one/or both are out of range
	 */
	private void checkAndCorrectOufOfRangeLocations() {
		// check if one range bar is still in range
		if (locationRange == LocationRangeState.HomeOutOfRange) {
			// adjust left as long as no distance/margin ployed
			int position = getFuelRangeBarParentLength()
					- getHomeLocation().getWidth();
			adaptLocationImagePosition(getHomeLocation(), position);

			// and correct now the work image
			int workPositionBefore = calculateWorkPositionOnRangeBar();

			// workMarginLeft greater than range bar -> won't be displayed,
			// correct this
			int workPositionLeft = workPositionBefore
					- getWorkLocation().getWidth() / 2;
			// Prevent out covering/out left
			if (workPositionLeft < 0) {
				workPositionLeft = 0;
			}
			adaptLocationImagePosition(getWorkLocation(), workPositionLeft);

		} else if (locationRange == LocationRangeState.WorkOutOfRange) {
			int position = getFuelRangeBarParentLength()
					- getWorkLocation().getWidth();
			adaptLocationImagePosition(getWorkLocation(), position);

			// and correct now the home image
			int homePositionBefore = calculateHomePositionOnRangeBar();
			int homePositionLeft = homePositionBefore
					- getHomeLocation().getWidth() / 2;

			// Prevent out left uncovering
			if (homePositionLeft < 0) {
				homePositionLeft = 0;
			}

			adaptLocationImagePosition(getHomeLocation(), homePositionLeft);
		} else if (locationRange == LocationRangeState.OutOfRange) { // if so, correct both
			// Both marker bars are placed from home's position. In the OutOfRange state that
			// position takes the pinned branch, so both bars land near parent length minus 30.
			int positionBefore = calculateHomePositionOnRangeBar();

			int positionHomeLeft = 0;
			int positionWorkLeft = 0;
			// The farther location goes flush right and the nearer one sits a marker width plus 15
			// px to its left. Home is treated as farther only when it is strictly farther, so
			// equal distances put work on the right.
			if(homeDistance > workDistance) {
				positionHomeLeft = getFuelRangeBarParentLength()
				- getHomeLocation().getWidth();
				positionWorkLeft = positionHomeLeft
				- getWorkLocation().getWidth() - CONST_DISTANCE;
				
				// offset it slightly, because it is hiding behind the other range-bar
				adaptRangeBarPosition(getWorkLocationRangeBar(), positionBefore - (CONST_DISTANCE/2));
	
				// The bar of the farther location is set last, at the full position. The other bar
				// is shifted 7 px to the left so that both remain visible.
				adaptRangeBarPosition(getHomeLocationRangeBar(), positionBefore);
			} 
			else {
				positionWorkLeft = getFuelRangeBarParentLength()
				- getWorkLocation().getWidth();
				positionHomeLeft = positionWorkLeft
				- getHomeLocation().getWidth() - CONST_DISTANCE;
				
				// Just show one of the locationRanges, when the distances are the same
				if(homeDistance != workDistance) {
				// offset it slightly, because it is hiding behind the other range-bar
				adaptRangeBarPosition(getHomeLocationRangeBar(), positionBefore - (CONST_DISTANCE/2));
	
				adaptRangeBarPosition(getWorkLocationRangeBar(), positionBefore);
			}
			}
			
			adaptLocationImagePosition(getHomeLocation(), positionHomeLeft); 
			adaptLocationImagePosition(getWorkLocation(), positionWorkLeft); 
		} 
	}

	/**
	 * Helper function to adjust range-bars position under the location-images
	 * -> [i-image][i-text] [|--------range-filling--------------|] |->
	 * 
	 * @param range
	 *            The range bar which surface to adjust
	 * @param position
	 *            the distance from left side to calculate the location
	 */
	private void adaptRangeBarPosition(ImageView range, int position) {
		// Set layout of the range image
		RelativeLayout.LayoutParams rangeLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// set position from the left
		rangeLayout.leftMargin = position;
		// align to the baseline of the dark background
		// (range-filling-background)
		rangeLayout.addRule(RelativeLayout.ALIGN_BASELINE,
				com.valtarel.remote.R.id.fuel_range_bar_filling_bg);
		// The layout params are replaced rather than modified, so the baseline rule must be added
		// again here on every call.
		range.setLayoutParams(rangeLayout);
	}

	/**
	 * Helper function to adjust a location-image position on range-bar
	 * 
	 * @param locationImage
	 *            The image which surface to adjust
	 * @param position
	 *            distance from left side
	 */
	private void adaptLocationImagePosition(RelativeLayout locationImage,
			int position) {
		// adapt location image
		RelativeLayout.LayoutParams homeImageLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		homeImageLayout.leftMargin = position;
		// The new params contain only the left margin, so any rules set on the view in its XML
		// layout are dropped.
		locationImage.setLayoutParams(homeImageLayout);
	}

	/**
	 * Calculate the work <-> position left side of range bar in relation to the
	 * fuel range-bar-filling
	 * 
	 * @return work position (left "space/margin") calculated
	 *         relative to the distance of range prognosis fully fueled
	 */
	private int calculateWorkPositionOnRangeBar() {
		return calculatPositionOnRangeBar((float) workDistance);
	}

	/**
	 * Calculate the home <-> position left side of range bar in relation to the
	 * fuel range-bar-filling
	 * 
	 * @return home position (left "space/margin") calculated
	 *         relative to the distance of range prognosis fully fueled
	 */
	private int calculateHomePositionOnRangeBar() {
		return calculatPositionOnRangeBar((float) homeDistance);
	}

	/**
	 * Maps a distance in km to a left margin in pixels along the range bar. The result is 0 until
	 * the parent of the filling has been measured, because the parent length is 0 until then.
	 */
	private int calculatPositionOnRangeBar(float destinationDistance) {
		int rangeBarLength = getFuelRangeBarParentLength();
		float maxDistance = 0;
		if (currentVehicle.getRangePrognosisFullyFueled() != null) {
			maxDistance = currentVehicle.getRangePrognosisFullyFueled();
		}

		int bounds;
		// return follow value when the destination is out of range
		if (maxDistance < destinationDistance) {
			bounds = rangeBarLength - OUT_OF_RANGE_DISTANCE;
		}

		else {
			// Once any location is out of range the filling is drawn over only 86% of the parent
			// width, so in-range markers are scaled to the same shortened length to stay aligned
			// with it.
			if (locationRange != LocationRangeState.InRange) {
				rangeBarLength = (int) (rangeBarLength * OUT_OF_RANGE_PERCENTAGE);
			}

			// When maxDistance is 0 (prognosis null or zero), a destination of 0 gives 0/0 = NaN,
			// and the int cast turns NaN into 0. A positive destination never reaches this line
			// because it takes the out-of-range branch above.
			float percentage = (float) (destinationDistance / maxDistance);
			// Example: 40 km of a 200 km prognosis on a 300 px parent in the InRange state gives
			// 0.2 * 300 = 60 px; in an out-of-range state the parent is first cut to 258 px, so
			// the result is 51 px.
			bounds = (int) (rangeBarLength * percentage);
		}

		return bounds;
	}

	/**
	 * Return home image-range with -|
	 * 
	 * @return The home image-range
	 */
	private ImageView getHomeLocationRangeBar() {
		return (ImageView) findViewById(com.valtarel.remote.R.id.fuel_range_bar_home_location);
	}

	/**
	 * Return work image-range with -|
	 * 
	 * @return The work image-range
	 */
	private ImageView getWorkLocationRangeBar() {
		return (ImageView) findViewById(com.valtarel.remote.R.id.fuel_range_bar_work_location);
	}

	/**
	 * Return home text location
	 * 
	 * @return The home text
	 */
	private TextView getHomeLocationText() {
		return (TextView) findViewById(com.valtarel.remote.R.id.home_location_text);
	}

	/**
	 * Return work text location
	 * 
	 * @return The work text
	 */
	private TextView getWorkLocationText() {
		return (TextView) findViewById(com.valtarel.remote.R.id.work_location_text);
	}

	/**
	 * Return home image location
	 * 
	 * @return The home image
	 */
	private RelativeLayout getHomeLocation() {
		return (RelativeLayout) findViewById(com.valtarel.remote.R.id.home_location);
	}

	/**
	 * Return work image location
	 * 
	 * @return The work image
	 */
	private RelativeLayout getWorkLocation() {
		return (RelativeLayout) findViewById(com.valtarel.remote.R.id.work_location);
	}

	/**
	 * Return fuel range-bar-filling background
	 * 
	 * @return The fuel range-bar-filling background
	 */
	private ImageView getRangeBarBackground() {
		return (ImageView) findViewById(com.valtarel.remote.R.id.fuel_range_bar_filling_bg);
	}

	/**
	 * Return empty range-bar prognosis
	 * 
	 * @return The empty range-bar prognosis
	 */
	private TextView getRangePrognosisEmpty() {
		return (TextView) findViewById(com.valtarel.remote.R.id.fuel_range_bar_range_prog_empty);
	}

	/**
	 * Return fully fueled range-bar prognosis
	 * 
	 * @return The fully fueled range-bar prognosis
	 */
	private TextView getRangePrognosisFull() {
		return (TextView) findViewById(com.valtarel.remote.R.id.fuel_range_bar_range_prog_full);
	}

	/**
	 * @param reloadOnLayout
	 *            set true/false, if the view has to been reloaded on the next
	 *            layout or not
	 */
	public void setInitOnLayout(boolean reloadOnLayout) {
		initOnLayout = reloadOnLayout;
	}

	/**
	 * @return the initOnLayout
	 */
	public boolean getInitOnLayout() {
		return this.initOnLayout;
	}

}
