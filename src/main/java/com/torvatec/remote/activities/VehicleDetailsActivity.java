/*
 * Shows the selected vehicle's image, model, plate and VIN, plus one table row per remote service,
 * each visible only when the vehicle has that service activated. Callers must pass a Mode extra.
 * AS_INTRODUCTION, used after the first vehicle pick, shows a start button that leads to the map
 * or dashboard. NORMAL, used from settings, hides that button and always opens the navigation
 * drawer. All data is read once in onCreate from DataManager; afterwards only a GET_VEHICLE_IMAGE
 * event refreshes the image.
 */
package com.torvatec.remote.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.torvatec.remote.IdRes;
import com.torvatec.remote.LayoutRes;
import com.torvatec.remote.StringRes;
import com.torvatec.remote.status.ServiceStatusManager;
import com.torvatec.remote.util.CallCenterUtil;
import com.torvatec.remote.util.FeatureUtil;

import de.torvatec.android.remote.communication.state.ServiceStatus;
import de.torvatec.android.remote.model.cache.DataManager;
import de.torvatec.android.remote.model.dto.ServiceStatusData.ServiceType;
import de.torvatec.android.remote.model.dto.VehicleList.Vehicle;
import de.torvatec.android.remote.model.dto.VehicleList.Vehicle.Activation;

public class VehicleDetailsActivity extends BaseActivity {
    /**
     * Intent extra key used by callers; its value must be a Mode.
     */
    public static String modeExtra = "mode";

    public enum Mode {
        AS_INTRODUCTION, NORMAL
    }

    /**
     * Set in readModeFromIntent before anything else in onCreate reads it.
     */
    private Mode mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_vehicledetails);

        readModeFromIntent();
        populateDetails();
        configureStartButton();
        // In AS_INTRODUCTION mode the drawer opens only for two or more vehicles. An account with
        // a single vehicle gets no drawer here.
        if (mode == Mode.NORMAL || hasMultipleVehicles()) {
            openNavigationDrawer();
        }
        registerServiceListener();
    }

    private void readModeFromIntent() {
        // A missing extra gives null and throws, so the screen never starts with undefined button
        // behaviour.
        mode = (Mode) getIntent().getSerializableExtra(modeExtra);
        if (mode == null) {
            throw new RuntimeException("Mode is not speficied for VehicleDetailsActivity");
        }
    }

    /**
     * NORMAL hides the start button. AS_INTRODUCTION keeps it and keeps the screen on while it is
     * shown.
     */
    private void configureStartButton() {
        Button startButton = (Button) findViewById(IdRes.vehicle_details_start_btn);
        if (mode == Mode.NORMAL) {
            startButton.setVisibility(View.GONE);
        } else if (mode == Mode.AS_INTRODUCTION) {
            startButton.setKeepScreenOn(true);
        }
    }

    private boolean hasMultipleVehicles() {
        // True for two or more cached vehicles.
        boolean dealerAvailable = DataManager.getInstance(this).getVehicles().getVehicleList().size() > 1;
        return dealerAvailable;
    }

    public void onStartBtnClicked(View view) {
        chooseStartDestination();
    }

    private void chooseStartDestination() {
        // FeatureUtil decides per selected vehicle whether the map or the dashboard comes first.
        if (FeatureUtil.shouldStartWithMap(getSelectedVehicle())) {
            openMap();
        } else {
            openDashboard();
        }
    }

    private void openDashboard() {
        Intent startDashboardIntent = new Intent(this, DashboardActivity.class);
        startActivity(startDashboardIntent);
    }

    private void openMap() {
        Intent startMapIntent = new Intent(this, MapActivity.class);
        startActivity(startMapIntent);
    }

    /**
     * Model, plate and VIN are set directly. Each row call then shows or hides its row by one
     * activation flag of the same vehicle.
     */
    private void populateDetails() {
        Vehicle vehicle = DataManager.getInstance(this).getSelectedVehicle();
        loadCarImage();
        showModel(vehicle);
        showPlate(vehicle);
        showVin(vehicle);
        updateClimateControlRow(vehicle);
        updateClimateNowRow(vehicle);
        updateVehicleFinderRow(vehicle);
        updateSendToCarRow(vehicle);
        updateDoorLockRow(vehicle);
        updateDoorUnlockRow(vehicle);
        updateRemoteHornRow(vehicle);
        updateLightFlashRow(vehicle);
    }

    /**
     * When no image is cached, the layout's own image stays. handleServiceStatus calls this again
     * once the image arrives.
     */
    private void loadCarImage() {
        ImageView carImageView = (ImageView) findViewById(IdRes.vehicle_details_car_image);
        Bitmap carImage = DataManager.getInstance(this).getVehicleImage();
        if (carImage != null) {
            carImageView.setImageBitmap(carImage);
        }
    }

    private void showModel(final Vehicle vehicle) {
        TextView modelView = (TextView) findViewById(IdRes.vehicle_details_model_detail);
        // Passes an empty string as the second argument, where the settings screen passes the
        // license plate.
        modelView.setText(FeatureUtil.getVehicleName(vehicle, ""));
    }

    private void showPlate(final Vehicle vehicle) {
        TextView plateView = (TextView) findViewById(IdRes.vehicle_details_plate_detail);
        plateView.setText(vehicle.getLicensePlate());
    }

    private void showVin(final Vehicle vehicle) {
        TextView vinView = (TextView) findViewById(IdRes.vehicle_details_vin_detail);
        vinView.setText(vehicle.getVin());
    }

    private void updateClimateControlRow(final Vehicle vehicle) {
        updateClimateControlText(vehicle);
        TableRow climateControlRow = (TableRow) findViewById(IdRes.vehicle_details_row_climate_control);
        climateControlRow.setVisibility(vehicle.isClimateControlActivated() ? View.VISIBLE : View.GONE);
    }

    /**
     * The row reads "<climate title>: <departure timer title>" when the climate control activation
     * is DEPARTURE_TIMER, and "<climate title>: <set time title>" for any other value.
     */
    private void updateClimateControlText(final Vehicle vehicle) {
        boolean departureTime = vehicle.getClimateControl() == Activation.DEPARTURE_TIMER;
        StringBuilder builder = new StringBuilder();
        builder.append(getString(StringRes.SID_MYBMW_LS1_CLIMATE_TITLE)).append(": ")
                .append(getString(departureTime ? StringRes.SID_MYBMW_EDIT_DEPARTURE_TIMER_TITLE : StringRes.SID_MYBMW_SET_TIME_TITLE));
        TextView climateControlTextView = (TextView) findViewById(IdRes.vehicle_details_row_climate_control_text);
        climateControlTextView.setText(builder.toString());
    }

    private void updateClimateNowRow(final Vehicle vehicle) {
        updateClimateNowText();
        TableRow climateNowRow = (TableRow) findViewById(IdRes.vehicle_details_row_climate_now);
        climateNowRow.setVisibility(vehicle.isClimateNowActivated() ? View.VISIBLE : View.GONE);
    }

    private void updateClimateNowText() {
        StringBuilder climateNowTextBuilder = new StringBuilder();
        climateNowTextBuilder.append(getString(StringRes.SID_MYBMW_LS1_CLIMATE_TITLE)).append(": ").append(getString(StringRes.SID_MYBMW_PRECONDITION_NOW_BUTTON));
        TextView climateNowTextView = (TextView) findViewById(IdRes.vehicle_details_row_climate_now_text);
        climateNowTextView.setText(climateNowTextBuilder.toString());
    }

    private void updateVehicleFinderRow(final Vehicle vehicle) {
        TableRow vehicleFinderRow = (TableRow) findViewById(IdRes.vehicle_details_row_vehicle_finder);
        vehicleFinderRow.setVisibility(vehicle.isVehicleFinderActivated() ? View.VISIBLE : View.GONE);
    }

    private void updateSendToCarRow(final Vehicle vehicle) {
        TableRow sendToCarRow = (TableRow) findViewById(IdRes.vehicle_details_row_send_to_car);
        sendToCarRow.setVisibility(vehicle.isSendPoiActivated() ? View.VISIBLE : View.GONE);
    }

    private void updateDoorLockRow(final Vehicle vehicle) {
        TableRow doorLockRow = (TableRow) findViewById(IdRes.vehicle_details_row_door_lock);
        doorLockRow.setVisibility(vehicle.isDoorLockActivated() ? View.VISIBLE : View.GONE);
    }

    private void updateDoorUnlockRow(final Vehicle vehicle) {
        TableRow doorUnlockRow = (TableRow) findViewById(IdRes.vehicle_details_row_door_unlock);
        doorUnlockRow.setVisibility(vehicle.isDoorUnlockActivated() ? View.VISIBLE : View.GONE);

        // In the US environment, updateDoorUnlockText overwrites the visibility just set from
        // isDoorUnlockActivated.
        boolean isUsEnv = CallCenterUtil.isUsEnvironment(this);
        if (isUsEnv) {
            updateDoorUnlockText();
        }
    }

    /**
     * Visibility here follows supportsDoorLock of the selected vehicle. The text appends ": " and
     * the call-center-only string to the row's current text, so each call lengthens it; onCreate
     * calls it once.
     */
    private void updateDoorUnlockText() {
        boolean supportsDoorLock = DataManager.getInstance(this).getSelectedVehicle().supportsDoorLock();
        TableRow doorUnlockRow = (TableRow) findViewById(IdRes.vehicle_details_row_door_unlock);
        doorUnlockRow.setVisibility(supportsDoorLock ? View.VISIBLE : View.GONE);
        TextView doorUnlockText = (TextView) findViewById(IdRes.vehicle_details_row_door_unlock_text);
        doorUnlockText.setText(doorUnlockText.getText() + ": " + getString(StringRes.SID_MYBMW_RS_CALLCENTER_ONLY));
    }

    private void updateRemoteHornRow(final Vehicle vehicle) {
        TableRow remoteHornRow = (TableRow) findViewById(IdRes.vehicle_details_row_remote_horn);
        remoteHornRow.setVisibility(vehicle.isHornBlowActivated() ? View.VISIBLE : View.GONE);
    }

    private void updateLightFlashRow(final Vehicle vehicle) {
        TableRow lightFlashRow = (TableRow) findViewById(IdRes.vehicle_details_row_remote_lightflash);
        lightFlashRow.setVisibility(vehicle.isLightFlashActivated() ? View.VISIBLE : View.GONE);
    }

    /**
     * After registering, ServiceStatusManager delivers status events to handleServiceStatus.
     */
    private void registerServiceListener() {
        ServiceStatusManager.getInstance().addListener(this);
    }

    /**
     * Calls finish without super.onBackPressed, so back handling in the superclasses does not run.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void handleServiceStatus(ServiceType serviceType, ServiceStatus status) {
        // Only a GET_VEHICLE_IMAGE event in state EXECUTED reloads the image; other states keep
        // the current one.
        if (serviceType == ServiceType.GET_VEHICLE_IMAGE) {
            if (status == ServiceStatus.EXECUTED) {
                loadCarImage();
            }
        }
    }
}
