package com.valtarel.remote.ui.status;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvatec.b2v.cdalib.exception.InternalException;
import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.EUserVehicleBE;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.data.internal.UserVehicleSO;
import com.valtarel.remote.ui.common.base.TemplateActivity;
import com.valtarel.remote.ui.common.views.TopPanel;
import com.valtarel.remote.utils.MeasurementUtils;
import com.valtarel.remote.utils.Precondition;

public class StatusActivity extends TemplateActivity {

    /** The car location label. */
    private TextView carAddressLabel;

    /** The car location. */
    private ViewGroup carLocationSection;

    /** The list view of the available services for this electric vehicle . */
    private ListView statusListView;

    /** The current vehicle. */
    private UserVehicleBE currentVehicle;

    /** The list adapter with available services for this electric vehicle. */
    private StatusListAdapter adapter;

    /* ***************************************************************** */
    /* LIFECYCLE METHODS */
    /* ***************************************************************** */

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The vehicle has to be loaded before setContentView, which picks the layout by vehicle
        // type, and before super.onCreate, which is expected to call bindViews and bindActions
        // that read currentVehicle.
        initCurrentVehicle();
        setContentView();

        super.onCreate(savedInstanceState);

        // Returns early when super.onCreate has chosen to finish the activity.
        if (isFinishing())
            return;
    }

    @Override
    protected StatusController createController() {
        return new StatusController();
    }

    @Override
    public StatusController getController() {
        return (StatusController) super.getController();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the top panel on every resume, not only when it is first created.
        refreshTopPanel();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /* ***************************************************************** */
    /* MAIN METHODS */
    /* ***************************************************************** */

    @Override
    protected void bindViews() {
        carAddressLabel = (TextView) findViewById(R.id.status_current_car_location_text);
        carLocationSection = (ViewGroup) findViewById(R.id.status_car_location_layout);

        // Electric and conventional vehicles use different layouts, so each branch only looks up
        // views that exist in its own layout.
        if (currentVehicle.isElectric()) {
            statusListView = (ListView) findViewById(R.id.activity_status_listview);
            // initialize fuel range bar
            if (((EUserVehicleBE) currentVehicle).getBatteryLoad() != null) {

                final LinearLayout rangeItem = (LinearLayout) findViewById(R.id.status_fuel_range_bar);
                adaptFuelrangeBar(rangeItem, (EUserVehicleBE) currentVehicle, this);
            }// if-battery-load-not-null
        }// if vehicle==electric
        else {
            final ImageView carImage = (ImageView) findViewById(R.id.car_image);

            final MyBmwRemoteApp app = (MyBmwRemoteApp) getApplication();
            // get current vehicle
            final UserVehicleSO vehicleSO = app.getVehicleDataFacade().getCurrentServiceVehicle();
            Bitmap bitmap = null;
            try {
                if (vehicleSO.getVehicleImage() != null) {
                    bitmap = vehicleSO.getVehicleImage().getImage();
                }
            } catch (final InternalException e) {
                Log.e(getTag(), "Vehicle-Image couldn't be loaded!", e);
            }
            // Falls back to the placeholder when there is no image, when it fails to load, or when
            // it comes back null.
            if (bitmap == null)
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_car);
            carImage.setImageBitmap(bitmap);
        }

        adaptTopPanel();
    }

    @Override
    protected void bindActions() {
        // only open car location when touched on car address
        final View.OnClickListener cl = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                getController().actionShowCarLocation();
            }
        };

        // Only the address section opens the car location, not the whole screen.
        carLocationSection.setOnClickListener(cl);

        if (currentVehicle.isElectric()) {

            // The service vehicle comes from the facade, not from currentVehicle, and it feeds the
            // list adapter.
            final UserVehicleSO serviceVehicle = ((MyBmwRemoteApp) getApplication()).getVehicleDataFacade()
                    .getCurrentServiceVehicle();

            adapter = new StatusListAdapter(this, serviceVehicle);
            statusListView.setAdapter(adapter);
            // handle clicks on fuel range bar and available service items
            statusListView.setOnItemClickListener(getController());

            final LinearLayout rangeItemLayout = (LinearLayout) findViewById(R.id.status_fuel_range_bar_layout);
            rangeItemLayout.setOnClickListener(getController());
        }// if-current-vehicle-electric
        else {

            final ImageButton imgButton = (ImageButton) findViewById(R.id.car_info);
            imgButton.setOnClickListener(getController());
        }
    }

    /**
     * Gets the car location image width.
     * 
     * 
     */
    public int getCarLocationImageWidth() {
        // Fixed size for the car location image; the unit is not given here.
        return 75;
    }

    /**
     * Gets the car location image height.
     * 
     */
    public int getCarLocationImageHeight() {
        return 75;
    }

    /**
     * Sets the car location image, the map around the car; layouts without it show none.
     */
    public void setCarLocationImage(final Drawable image) {
        final ImageView mapImage = (ImageView) findViewById(R.id.status_car_location_map_image);
        if (mapImage != null) {
            mapImage.setImageDrawable(image);
        }
    }

    /**
     * Sets the car location address.
     * 
     * @param carAddress
     *            the address
     */
    public void setCarAddress(final String carAddress) {
        carAddressLabel.setText(carAddress);
    }

    /**
     * Sets the car location address.
     * 
     * @param carAddressId
     *            resource ID to String value
     */
    public void setCarAddress(final int carAddressId) {
        carAddressLabel.setText(carAddressId);
    }

    @Override
    protected void adaptTopPanel() {
        final TopPanel topPanel = (TopPanel) findViewById(R.id.top_panel);
        // The top panel may be missing from a layout, so everything in this block is skipped when
        // it is absent.
        if (topPanel != null) {
            topPanel.setTitle(getTopPanleTitle());
            topPanel.setIcon(R.drawable.btn_status_menubar);
            topPanel.setSupportRemoteTaskForRefreshButton(true);
            topPanel.setOnClickListenerForRefreshButton(getController());
            refreshTopPanel();
        }
    }

    /**
     * Reloads the elements of the available service list view for the current
     * electric vehicle.
     */
    public void reloadList() {

        // Conventional vehicles have no list or range bar, so only the status is refreshed for
        // them.
        if ((currentVehicle != null) && currentVehicle.isElectric()) {

            adapter = null;
            final UserVehicleSO serviceVehicle = ((MyBmwRemoteApp) getApplication()).getVehicleDataFacade()
                    .getCurrentServiceVehicle();

            adapter = new StatusListAdapter(this, serviceVehicle);
            statusListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Reloads the vehicle and updates the range bar texts and width after the list is
            // rebuilt.
            updateFuelrangeBar(this);

        }// if-current-vehicle-electric
        adaptStatus();

    }// public void reloadList()

    /* ***************************************************************** */
    /* HELPER METHODS */
    /* ***************************************************************** */

    /**
     * Initializes the current vehicle object.
     */
    private void initCurrentVehicle() {
        currentVehicle = ((MyBmwRemoteApp) getApplication()).getVehicleDataFacade().getCurrentVehicle();
    }

    /**
     * Sets the content view of this activity.
     */
    private void setContentView() {
        // After this check fails, the isElectric call below runs on a null vehicle.
        if (currentVehicle == null) {
            Precondition.fail("Current vehicle is null!");
        }
        // if current vehicle is electric
        if (currentVehicle.isElectric()) {
            setContentView(R.layout.activity_status_tab);
        }
        // if current vehicle is not electric
        else {
            setContentView(R.layout.activity_status_tab_conventional);
        }
    }

    /**
     * Gets the top panel title.
     * 
     * @return the top panel title
     */
    private int getTopPanleTitle() {
        // if current vehicle is electric
        if ((currentVehicle != null) && currentVehicle.isElectric()) {
            return R.string.SID_MYBMW_ANDROID_LS20_STATUS_TITLE;
        }
        // if current vehicle is missing or not electric
        else {
            return R.string.SID_MYBMW_ANDROID_STATUS_CURRENT_CAR_LOCATION_LABEL;
        }// if-current-vehicle-not-electric
    }// private int getTopPanleTitle()

    /**
     * Adapt fuelrangebar.
     * 
     * @param rangeItem
     *            the range item
     * @param eVehicle
     *            the vehicle
     * @param context
     *            the context
     */
    private void adaptFuelrangeBar(final LinearLayout rangeItem, final EUserVehicleBE eVehicle, final Context context) {

        // Empty strings are the defaults that leave the fields blank when a value is missing.
        String rightText = ""; // text field on the right side of title
        // text field on the left side bottom of title
        String lowText = "";

        if (eVehicle.getRangePrognosisNormal() != null) {

            rightText = MeasurementUtils.getDistanceStringInUserUnitsForKm(eVehicle.getRangePrognosisNormal(), context);

        }
        if (eVehicle.getBatteryLoad() != null) {

            // check if vehicle is charging
            if (eVehicle.isCurrentlyCharging()) {
                // The charging prefix ends in a space so it stays separate from the percentage
                // that follows.
                lowText = getResources().getString(R.string.SID_MYBMW_ANDROID_LS20_STATUS_LOADING) + " ";
            }
            lowText += getResources().getString(R.string.SID_MYBMW_ANDROID_GENERAL_PERCENTAGE,
                    eVehicle.getBatteryLoad());

        }
        // Each TextView is looked up inside rangeItem and null-checked, so a layout without one of
        // them is simply skipped.
        TextView text = (TextView) rangeItem.findViewById(R.id.listview_item_title);

        // null check item and property
        if (text != null) {
            text.setText(R.string.SID_MYBMW_ANDROID_LS15_BAT_TITLE);
            text.setTextColor(getResources().getColor(R.color.text_light_grey));
        }

        text = (TextView) rangeItem.findViewById(R.id.listview_item_righttext);
        if (text != null) {
            text.setText(rightText);
        }
        text = (TextView) rangeItem.findViewById(R.id.listview_item_fuel_rangebar_available_fuel_textview);
        if (text != null) {
            text.setText(lowText);
        }
    }// adaptFuelrangeBar

    /**
     * Update fuelrangebar.
     * 
     * @param context
     *            the context
     */
    private void updateFuelrangeBar(final Context context) {

        // get current vehicle
        initCurrentVehicle();
        // Casts without checking; this is only reached from reloadList, which has already checked
        // that the vehicle is electric.
        final EUserVehicleBE eVehicle = (EUserVehicleBE) currentVehicle;

        final LinearLayout rangeItem = (LinearLayout) findViewById(R.id.status_fuel_range_bar);

        Runnable r = new Runnable() {

            @Override
            public void run() {
                // View changes must happen on the UI thread, so the work is posted back to
                // rangeItem and the background thread only posts it.
                rangeItem.post(new Runnable() {

                    @Override
                    public void run() {
                        // adapt the texts of the fuel range item based on
                        // current data
                        adaptFuelrangeBar(rangeItem, eVehicle, context);

                        // now update fuel range bar itself for new proportion

                        final FuelRangeBar bar = (FuelRangeBar) rangeItem
                                .findViewById(R.id.listview_item_fuel_rangebar_range);
                        // adapt fuel range bar layout
                        bar.adaptFuelRangeBar(context);
                        // Marks the bar for relayout so onLayout recomputes the width with the new
                        // ratio.
                        bar.forceLayout();
                    }// run

                });// rangeItem.post

            }// public void run

        };// Runnable r

        new Thread(r).start();
    }// private void updateFuelrangeBar(Context context)

}
