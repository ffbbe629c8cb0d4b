package com.valtarel.remote.ui.status;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtarel.remote.R;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.ui.common.base.AbstractActivity;
import com.valtarel.remote.utils.Precondition;
import com.valtarel.remote.utils.Utils;

/**
 * The view item with the bar that visualizes the fuel range.
 */
public class FuelRangeBar extends RelativeLayout {

    /** The log tag. */
    protected final String logTag = Utils.getTag(this);

    /** The context. */
    protected final Context context;

    /** The current vehicle. */
    protected UserVehicleBE currentVehicle;

    /* ***************************************************************** */
    /* CONSTRUCTOR METHODS */
    /* ***************************************************************** */

    /**
     * Default constructor.
     * 
     * @param context
     *            the context
     */
    public FuelRangeBar(final Context context) {
        super(context);
        this.context = context;
        initCurrentVehicle(context);
        ((Activity) context).getLayoutInflater().inflate(R.layout.fuel_rangebar, this);
    }

    /**
     * Another default constructor.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public FuelRangeBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initCurrentVehicle(context);
    }

    /* ***************************************************************** */
    /* LIFECYCLE METHODS */
    /* ***************************************************************** */

    /**
     * Called after the view has been inflated.
     */
    @Override
    protected void onFinishInflate() {
        // The layout is inflated into this view only after its own XML children are done, so the
        // filling image exists before the first onLayout looks it up.
        super.onFinishInflate();
        ((Activity) context).getLayoutInflater().inflate(R.layout.fuel_rangebar, this);
    }

    /**
     * Called when our custom view has been laid out.
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs when the bar's bounds change, because the measured width is only known once the
        // view is measured; before that the width is 0 and so is the bar. Adapting sets new layout
        // params on the children, which asks for another layout pass, so it is not repeated on
        // passes that leave the bounds as they are.
        if (changed) {
            adaptFuelRangeBar();
        }
    }

    /* ***************************************************************** */
    /* MAIN METHODS */
    /* ***************************************************************** */

    /**
     * Loads the current vehicle and checks that it is electric.
     */
    private void initCurrentVehicle(final Context context) {
        // Both constructors run this, so the bar can only be built inside an AbstractActivity
        // whose application is MyBmwRemoteApp; any other context fails the cast before the checks
        // run.
        final MyBmwRemoteApp app = (MyBmwRemoteApp) ((AbstractActivity) context).getApplication();
        currentVehicle = app.getVehicleDataFacade().getCurrentVehicle();
        // The bar is only meant for electric vehicles, so inflation fails fast here instead of
        // drawing a bar for a vehicle without range data.
        Precondition.check(currentVehicle != null, "Current vehicle can't be null!");
        Precondition.check(currentVehicle.isElectric(), "Current vehicle supposed to be electric!");
    }

    /**
     * Updates the fuel range bar with current data of current vehicle.
     * 
     * @param context
     *            the context
     */
    public void adaptFuelRangeBar(final Context context) {
        // Reloads the vehicle from the facade first, so the bar shows the latest data and not the
        // object captured at construction.
        initCurrentVehicle(context);
        adaptFuelRangeBar();
    }

    /**
     * Updates the fuel range bar with current data of current vehicle.
     */
    protected void adaptFuelRangeBar() {
        final ImageView fuelRange = getFuelRangeBar();
        final int rangeBarLength = getFuelRangeBarMaxLength();
        float rangePrognosis = 0;
        if (currentVehicle.getRangePrognosisNormal() != null) {
            // Missing prognosis values stay 0, so the bar width falls back to zero instead of
            // throwing.
            rangePrognosis = currentVehicle.getRangePrognosisNormal().intValue();
        }
        float rangePrognosisFull = 0;
        if (currentVehicle.getRangePrognosisFullyFueled() != null) {
            rangePrognosisFull = currentVehicle.getRangePrognosisFullyFueled().intValue();
        }
        // Ratio of current to full range, for example 80 / 160 = 0.5. When the full range is 0 the
        // float division gives Infinity or NaN, not an exception.
        final float percentage = rangePrognosis / rangePrognosisFull;
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fuelRange.getLayoutParams();
        // Scales the filling to the measured width, for example 300 px * 0.5 = 150 px. Infinity
        // casts to Integer.MAX_VALUE and NaN casts to 0.
        params.width = (int) (rangeBarLength * percentage);
        fuelRange.setLayoutParams(params);
    }

    /**
     * Gets the image view that represents the fuel range bar.
     * 
     * @return the image view that represents the fuel range bar
     */
    protected ImageView getFuelRangeBar() {
        return (ImageView) findViewById(R.id.fuel_range_bar_filling);
    }

    /**
     * Gets the image view that represents the background of the fuel range bar.
     * 
     * @return the image view that represents the background of the fuel range
     *         bar
     */
    protected ImageView getFuelRangeBarBackground() {
        return (ImageView) findViewById(R.id.fuel_range_bar_filling_bg);
    }

    /**
     * Gets the maximum length of the fuel range bar in pixel.
     * 
     * @return the maximum length of the fuel range bar in pixel
     */
    protected int getFuelRangeBarMaxLength() {
        // Measured width in pixels; it is 0 until the view has been measured.
        return getMeasuredWidth();
    }
}
