/*
 * Lists the account's vehicles and stores the tapped one as the selected vehicle. Callers must
 * pass a Mode extra. FIRST_SELECTION_AFTER_LOGIN goes on to VehicleDetailsActivity as an
 * introduction. CHANGE_VEHICLE, started from settings, opens the navigation drawer and finishes
 * after the pick, so the user returns to the previous screen.
 */
package com.torvatec.remote.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvatec.remote.IdRes;
import com.torvatec.remote.LayoutRes;
import com.torvatec.remote.adapter.VehicleListAdapter;
import com.torvatec.remote.listener.RemoteStatusListener;
import com.torvatec.remote.util.BackNavigationChecker;
import com.torvatec.remote.util.LogTag;

import de.torvatec.android.common.util.L;
import de.torvatec.android.remote.communication.state.ServiceStatus;
import de.torvatec.android.remote.model.cache.DataManager;
import de.torvatec.android.remote.model.dto.ServiceStatusData.ServiceType;
import de.torvatec.android.remote.model.dto.VehicleList.Vehicle;

public class VehicleListActivity extends BaseActivity implements RemoteStatusListener {

    public static String modeExtra = "mode";

    public enum Mode {
        CHANGE_VEHICLE, FIRST_SELECTION_AFTER_LOGIN
    }

    private Mode mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode is read before the layout is set, so a missing extra fails before any view work.
        readModeFromIntent();
        setContentView(LayoutRes.activity_vehiclelist);
        setupVehicleList();
        updateBmwINoteVisibility();
        if (mode == Mode.CHANGE_VEHICLE) {
            openNavigationDrawer();
        }
    }

    private void readModeFromIntent() {
        // A missing extra gives null and throws.
        mode = (Mode) getIntent().getSerializableExtra(modeExtra);
        if (mode == null) {
            throw new RuntimeException("Mode is not speficied for VehicleListActivity");
        }
    }

    private void setupVehicleList() {
        ListView vehiclesList = (ListView) findViewById(IdRes.vehicle_list);
        // The adapter is built from the vehicle list cached at creation and is not rebuilt later
        // in this class.
        VehicleListAdapter dealerListListAdapter = new VehicleListAdapter(this, DataManager.getInstance(this).getVehicles());
        vehiclesList.setAdapter(dealerListListAdapter);
        vehiclesList.setOnItemClickListener(new VehicleItemClickListener(this));
    }

    private void updateBmwINoteVisibility() {
        boolean isBmw_iUser = BackNavigationChecker.isBmwIUser(this);
        TextView bmwINotice = (TextView) findViewById(IdRes.vehicle_list_bmw_i_note);
        // The BMW i note is shown only when isBmwIUser is true.
        bmwINotice.setVisibility(isBmw_iUser ? View.VISIBLE : View.GONE);
    }

    /**
     * Saves the selection first, so the next screen reads the new vehicle from DataManager.
     */
    private void onVehicleSelected(final Vehicle vehicle) {
        saveSelectedVehicle(vehicle);
        // In FIRST_SELECTION_AFTER_LOGIN mode this list stays on the back stack under the details
        // screen. In CHANGE_VEHICLE mode it closes.
        if (mode == Mode.FIRST_SELECTION_AFTER_LOGIN) {
            openVehicleDetailsAsIntroduction();
        } else if (mode == Mode.CHANGE_VEHICLE) {
            finish();
        }
    }

    private void saveSelectedVehicle(final Vehicle vehicle) {
        String vin = vehicle.getVin();
        L.b(LogTag.forClass(getClass()), "Vehicle selected VIN: " + vin);
        // The selection is stored by VIN, not by list position.
        DataManager.getInstance(this).createOrUpdateSelectedVin(vin);
    }

    private void openVehicleDetailsAsIntroduction() {
        Intent selectionIntent = new Intent(this, VehicleDetailsActivity.class);
        selectionIntent.putExtra(VehicleDetailsActivity.modeExtra, VehicleDetailsActivity.Mode.AS_INTRODUCTION);
        startActivity(selectionIntent);
    }

    @Override
    public void handleServiceStatus(ServiceType serviceType, ServiceStatus status) {

    }

}
