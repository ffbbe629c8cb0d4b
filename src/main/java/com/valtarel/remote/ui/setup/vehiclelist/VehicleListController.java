/*
 * Reacts to taps on the vehicle list. A check-box click or a row click selects a VIN, an image
 * click opens the details screen for that row, and the refresh button starts a car data refresh.
 * Selecting a VIN either returns it as the activity result and finishes, when no workflow ident is
 * set, or passes it to the running login workflow, and for an electric vehicle also changes push
 * usage. setData must be called before any row or image click, because those index into the stored
 * list by position.
 */
package com.valtarel.remote.ui.setup.vehiclelist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.ui.common.base.AbstractListController;
import com.valtarel.remote.ui.setup.login.LoginWorkflow;
import com.valtarel.remote.ui.setup.vehicledetails.VehicleDetailsActivity;

import java.util.ArrayList;

/**
 * Controller to show a list of vehicles, allow to select a
 * vehicle and returns back the selected vehicle to the activity
 * which starts this one.
 */
public class VehicleListController extends AbstractListController implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Stays null until setData; onItemClick and image clicks use positions into this list.
     */
    private ArrayList<UserVehicleBE> vehicles = null;

    /**
     * These lifecycle overrides only forward to the base class.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * actionSelectVin
     * User is selected a vehicle in list view - back force to home view.
     *
     * @param vin
     */
    public void actionSelectVin(String vin) {
        Log.i(getTag(), "actionSelectVin: " + vin);
        // With no workflow ident, the screen was started for a result: the VIN goes back under the
        // extra key and the activity closes.
        if (getWorkflowIdent() == null) {
            Intent intent = new Intent();
            intent.putExtra("INTENT_EXTRAS_VEHICLE_VIN__STRING", vin);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish(); // android class
        } else {
            //prepare workflow
            LoginWorkflow wf = (LoginWorkflow) getApplication().getCurrentWorkflow();
            // Requires the current workflow to be a LoginWorkflow; any other type makes this cast
            // throw.
            wf.stepVehicleSelectionDone(getWorkflowIdent(), vin);
            
            //enable/disable push
            UserVehicleBE selectedVehicle = getApplication().getVehicleDataFacade().findVehicle(vin);
            // Only a known electric vehicle changes push usage; an unknown VIN or a non-electric
            // car leaves it untouched.
            if (selectedVehicle!=null && selectedVehicle.isElectric()) {
                //electric car
                getApplication().changePushUsage(vin, null);
            }
        }
    }

    /**
     * actionShowVehicleDetails
     * Show details for selected item from list view
     *
     * @param pos position of selected listItem from list view
     */
    public void actionShowVehicleDetails(int pos) {

        final Intent intent = new Intent(getActivity(), VehicleDetailsActivity.class);
        // pos comes from the image tag set by the adapter, so it must be within this list's
        // bounds.
        UserVehicleBE userVehicle = vehicles.get(pos);
        String type = userVehicle.getModel();
        String color = userVehicle.getColour();
        String vin = userVehicle.getVin();
        String plate = userVehicle.getPlate();

        Bundle extras = new Bundle();
        extras.putString("INTENT_EXTRAS_TYPE", type);
        extras.putString("INTENT_EXTRAS_COLOR", color);
        extras.putString("INTENT_EXTRAS_VIN", vin);
        extras.putString("INTENT_EXTRAS_PLATE", plate);
        intent.putExtras(extras);
        getActivity().startActivity(intent);
    }

    /**
     * setData
     * Set vehicle list data to controller
     *
     * @param pVehicleList
     */
    public void setData(ArrayList<UserVehicleBE> pVehicleList) {
        vehicles = pVehicleList;
    }


    @Override
    /** {@inheritDoc} */
    public void onClick(View v) {
        
        // The base class sees every click first; the checks below then run in order, so any
        // ImageView with a tag goes to details whatever its id.
        super.onClick(v);
        
        if ((v instanceof CheckBox) && (v.getTag() != null)) {
            String vin = (String) v.getTag();
            Log.i(getTag(), "Vin clicked: " + vin);
            actionSelectVin(vin);
        } else if ((v instanceof ImageView) && (v.getTag() != null)) {
            // The tag must be an Integer here, otherwise the cast throws.
            int pos = (Integer) v.getTag();
            actionShowVehicleDetails(pos);
        } else if (v.getId()==R.id.refresh_button) {
            handleRefreshView();
        }
    }

    @Override
    /** {@inheritDoc} */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a row selects its vehicle the same way as ticking its check box.
        String vin = vehicles.get(position).getVin();
        Log.i(getTag(), "Vin clicked: " + vin);
        actionSelectVin(vin);
    }

    //-- tools
    private void handleRefreshView() {
        // Requires the host activity to be a VehicleListActivity; its refresh button is registered
        // under the SERVICE_UPDATE_SOC key before the refresh is started.
        getApplication().registerAndNotifyRemoteServiceActivityListener("SERVICE_UPDATE_SOC",
                ((VehicleListActivity) getActivity()).getRefreshButton());
        getApplication().getCarDataManager().handleStartRefresh(false, getActivity());
    }
}
