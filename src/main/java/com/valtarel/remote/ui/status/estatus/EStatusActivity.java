/*
 * Shows the electric status screen for the current vehicle: battery charge percentage, remaining
 * charge time while charging, and the range prognosis for normal driving mode. Each fill method
 * reads the current vehicle again from the application's vehicle data facade, so it can be rerun
 * whenever data changes. EStatusController reruns them through the reload methods from its change
 * listeners. Clicks on the precondition, plug and top panel refresh buttons are passed to that
 * controller, which the base class creates through createController.
 */
package com.valtarel.remote.ui.status.estatus;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtarel.remote.R;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.EUserVehicleBE;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.ui.common.base.TemplateActivity;
import com.valtarel.remote.ui.common.views.TopPanel;
import com.valtarel.remote.utils.DateUtils;
import com.valtarel.remote.utils.MeasurementUtils;
import com.valtarel.remote.utils.Precondition;

/**
 * Activity for Edrive Status menu.
 */
public class EStatusActivity extends TemplateActivity
{

    /* ********************* */
    /* Override */
    // ********************* */

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is inflated before super.onCreate so that the views looked up by bindViews,
        // bindActions and adaptTopPanel already exist if the base class runs those hooks while it
        // is creating the activity.
        setContentView(R.layout.activity_estatus);

        super.onCreate(savedInstanceState);

        // Returns before any further setup when the base onCreate has already started finishing
        // the activity.
        if (isFinishing())
        {
            return;
        }

    }

    /* **************************** */
    /* Related to view adaptation in general */
    // **************************** */

    @Override
    protected void bindViews()
    {
        // Each of these steps does nothing when there is no current vehicle, and
        // reloadElectricPower reruns the same two steps after vehicle data changes.
        adaptChargeStateTitleAndStatus();
        adaptRangePrognosis();
    }

    @Override
    protected void bindActions()
    {

        // bind action to PreConditionButton
        setOnClickListenerForPreconditionButton(getController());

        // bind action to PlugButton
        setOnClickListenerForPlugButton(getController());

        MyBmwRemoteApp app = (MyBmwRemoteApp) getApplication();
        UserVehicleBE vehicle = app.getVehicleDataFacade().getCurrentVehicle();

        // The refresh button is wired to the controller here only for electric vehicles, while
        // adaptTopPanel wires it without that condition.
        if (vehicle.isElectric())
        {
            TopPanel topPanel = (TopPanel) findViewById(R.id.top_panel);
            if (topPanel != null)
            {
                topPanel.setOnClickListenerForRefreshButton(getController());
                topPanel.setSupportRemoteTaskForRefreshButton(true);
                refreshTopPanel();
            }
        }
    }

    @Override
    protected void adaptTopPanel()
    {
        TopPanel topPanel = (TopPanel) findViewById(R.id.top_panel);
        if (topPanel != null)
        {
            topPanel.setTitle(R.string.SID_MYBMW_ANDROID_LS15_TAB_ESTATUS);
            topPanel.setIcon(R.drawable.btn_status_menubar);
            topPanel.setSupportRemoteTaskForRefreshButton(true);

            topPanel.setOnClickListenerForRefreshButton(getController());

            refreshTopPanel();
        }
    }

    @Override
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.valtarel.remote.ui.common.base.TemplateActivity#createController()
     */
    protected EStatusController createController()
    {
        // getController below casts the base controller to EStatusController, which holds because
        // this factory returns one.
        return new EStatusController();
    }

    @Override
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.valtarel.remote.ui.common.base.TemplateActivity#getController()
     */
    public EStatusController getController()
    {
        return (EStatusController) super.getController();
    }

    /* ********************* */
    /* Specific to  EStatusActivity */
    // ********************* */

    private void adaptChargeStateTitleAndStatus()
    {
        MyBmwRemoteApp app = (MyBmwRemoteApp) getApplication();
        UserVehicleBE currentVehicle = app.getVehicleDataFacade().getCurrentVehicle();

        // With no current vehicle, the views keep whatever they showed before.
        if (currentVehicle != null)
        {
            // should be OK, but check if ever changed
            Precondition.check(currentVehicle.isElectric(), "Current vehicle supposed to be electric!");

            // adapt charge percentage (only if non-null)
            TextView txtView = (TextView) findViewById(R.id.activity_estatus_charge_state_percentage);
            // The casts to EUserVehicleBE depend on the vehicle being electric, which the check
            // above asserts. With a battery load of 80, the percentage string resource is filled
            // with 80, and a null load leaves the text unchanged.
            if (txtView != null && ((EUserVehicleBE) currentVehicle).getBatteryLoad() != null)
            {
                txtView.setText(getResources().getString(
                    R.string.SID_MYBMW_ANDROID_LS20_ESTATUS_CHARGE_STATUS_PERCENTAGE,
                    ((EUserVehicleBE) currentVehicle).getBatteryLoad()));
            }

            // show accurate time for loading (only valid if currently loading)

            LinearLayout chargeTimeLayout = (LinearLayout) findViewById(R.id.activity_estatus_charge_time_layout);
            // When the vehicle is not charging, the else branch hides the charge time row with
            // INVISIBLE rather than GONE. The row keeps its space, so the layout does not shift
            // when charging starts or stops.
            if (((EUserVehicleBE) currentVehicle).isCurrentlyCharging())
            {
                // show time left for charging

                // show the time item
                chargeTimeLayout.setVisibility(View.VISIBLE);

                txtView = (TextView) findViewById(R.id.activity_estatus_charge_time);
                if (txtView != null)
                {
                    // A known remaining time in minutes is formatted by DateUtils into the
                    // time-left string, and a null time shows the unknown-status text instead.
                    if (((EUserVehicleBE) currentVehicle).getRemainingLoadingTime() != null)
                    {
                        String time = DateUtils.formatTimeFromNumberOfMinutes(((EUserVehicleBE) currentVehicle)
                                .getRemainingLoadingTime());
                        
                        txtView.setText(getResources().getString(
                            R.string.SID_MYBMW_ANDROID_LS20_ESTATUS_CHARGE_STATUS_TIME_LEFT, time));
                    }
                    else
                    {
                        txtView.setText(R.string.SID_MYBMW_ANDROID_LS20_ESTATUS_CHARGE_STATUS_UNKNOWN);
                    }
                }
            }
            else
            {
                // do not show the charging time if currently not charging
                chargeTimeLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void adaptRangePrognosis()
    {
        MyBmwRemoteApp app = (MyBmwRemoteApp) getApplication();
        UserVehicleBE currentVehicle = app.getVehicleDataFacade().getCurrentVehicle();

        if (currentVehicle != null)
        {
            // should be OK, but check if ever changed
            Precondition.check(currentVehicle.isElectric(), "Current vehicle supposed to be electric!");

            // adapt prognosis for normal driving mode (only if non-null)
            TextView txtView = (TextView) findViewById(R.id.activity_estatus_range_prog_normal);
            // The prognosis is held in kilometres, and MeasurementUtils turns it into a distance
            // string in the user's unit. A null value leaves the text as it was.
            if (txtView != null && ((EUserVehicleBE) currentVehicle).getRangePrognosisNormal() != null)
            {
                txtView.setText(MeasurementUtils.getDistanceStringInUserUnitsForKm(
                    ((EUserVehicleBE) currentVehicle).getRangePrognosisNormal(), this));
            }
        }
    }

    /**
     * Update the Fuel Range Bar (less battery)
     */
    protected void reloadFuelRangeBar()
    {
        // The controller calls this after user settings or vehicle data change, and a missing bar
        // view is ignored.
        FuelRangeBarWithLocations fuelRangeBar = (FuelRangeBarWithLocations) findViewById(R.id.activity_estatus_fuelRangeBarWithLocations);
        if (fuelRangeBar != null)
        {
            fuelRangeBar.setInitOnLayout(true);
            fuelRangeBar.requestLayout();
        }
    }


    
    /**
     * Update the electric power information (battery and buttons for precon. and plug)
     */
    protected void reloadElectricPower()
    {
        // The flag must be set before requestLayout: ElectricPower then redraws its battery slots
        // and energy flow in its next onLayout, restarts the animations and clears the flag.
        ElectricPower eP = (ElectricPower) findViewById(R.id.activity_estatus_electric_power);
        if (eP != null)
        {
            eP.setInitOnLayout(true);
            eP.requestLayout();
        }
        
        // These text views are outside ElectricPower, so they are refreshed here directly.
        adaptChargeStateTitleAndStatus();
        adaptRangePrognosis();
    }
    
    protected void reloadStatus()
    {
        // adaptStatus is not declared in this class, so the call goes to the inherited method.
        adaptStatus();
    }
    


    /**
     * Set a {@link View.OnClickListener} for the button "PreconditionButton".
     * 
     * @param listener
     *            The listener
     */
    private void setOnClickListenerForPreconditionButton(View.OnClickListener listener)
    {
        // ElectricPower also looks up btn_precon and sets the same controller as its listener when
        // it is inflated.
        ImageButton btnPrecon = (ImageButton) findViewById(R.id.btn_precon);
        btnPrecon.setOnClickListener(listener);
    }

    /**
     * Set a {@link View.OnClickListener} for the button "PlugButton".
     * 
     * @param listener
     *            The listener
     */
    private void setOnClickListenerForPlugButton(View.OnClickListener listener)
    {
        // Clicks on both buttons reach EStatusController.onClick, which tells them apart by view
        // id.
        ImageButton btnPrecon = (ImageButton) findViewById(R.id.btn_plug);
        btnPrecon.setOnClickListener(listener);
    }

}
