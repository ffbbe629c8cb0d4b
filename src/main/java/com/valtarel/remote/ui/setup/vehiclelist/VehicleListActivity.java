/*
 * Lists the vehicles handed over in the intent and forwards list item clicks, top-panel button
 * clicks and key presses to a VehicleListController. onCreate reads the required vehicle list and
 * an optional VIN, gives the list to the controller and to the adapter, then configures the top
 * panel. Each lifecycle callback calls the superclass first and then the matching method of
 * activityControllerHelper. finish and onRetainNonConfigurationInstance each set a flag, so that
 * onDestroy reports an unexpected exit from the workflow only when neither ran. The refresh button
 * is shown only for an electric current vehicle outside login, and it is hooked up to show
 * progress when the charge-state update service is active or scheduled.
 */
package com.valtarel.remote.ui.setup.vehiclelist;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.valtarel.remote.R;
import com.valtarel.remote.application.AppStateEnum;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.application.ResumeStateEnum;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.ui.common.base.AbstractListActivity;
import com.valtarel.remote.ui.common.base.AbstractListController;
import com.valtarel.remote.ui.common.views.RefreshButton;
import com.valtarel.remote.ui.common.views.TopPanel;
import com.valtarel.remote.utils.Precondition;
import com.valtarel.remote.utils.Utils;

import java.util.ArrayList;

/**
* The VehicleListActivity shows a list of the vehicles passed in its intent.
*/
public class VehicleListActivity extends
        AbstractListActivity<AbstractListController> {

    //------------------------------------------------
    // Instance attributes
    //------------------------------------------------

    private VehicleListAdapter adapter;

    /**
     * Set in finish; together with retainedForConfigurationChange it tells onDestroy whether
     * destruction was expected.
     */
    private boolean weAreFinishing;

    /**
     * Set when the controller is retained for a configuration change, after which the activity is recreated.
     */
    private boolean retainedForConfigurationChange;

    //------------------------------------------------
    // Override methods
    //------------------------------------------------

    @Override
    protected VehicleListController createController() {
        return new VehicleListController();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this must
        // precede setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.activity_vehicles);

        super.onCreate(savedInstanceState);

        Utils.setCustomTypeFaceForActivity(this);

        @SuppressWarnings("unchecked")
        final ArrayList<UserVehicleBE> vehicles = (ArrayList<UserVehicleBE>) this.getIntent().getSerializableExtra("INTENT_EXTRAS_VEHICLES");

        // The vehicle list extra is required; its absence is passed to Precondition.fail.
        if (vehicles == null) {
            Precondition.fail("vehicles null");
        }

        // Stays null when the intent has no VIN extra, and the adapter receives that null.
        String vin = null;
        if (this.getIntent().hasExtra("INTENT_EXTRAS_VEHICLE_VIN__STRING")) {
            vin = this.getIntent().getStringExtra("INTENT_EXTRAS_VEHICLE_VIN__STRING");
        }

        ((VehicleListController)this.activityControllerHelper.getController()).setData(vehicles);

        this.adapter = new VehicleListAdapter(this, vehicles, vin);
        this.getListView().setAdapter(this.adapter);

        // The controller also handles taps on list rows.
        this.getListView().setOnItemClickListener(this.getController());

        this.bindViews();
        this.bindActions();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        this.activityControllerHelper.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();

        this.activityControllerHelper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.activityControllerHelper.onResume();

        final MyBmwRemoteApp app = (MyBmwRemoteApp) this.getApplication();
        // Only the logging-in state changes resumedFrom here; in any other state the value from
        // earlier is kept.
        if (app.getAppState() == AppStateEnum.LOGGING_IN) {
            this.resumedFrom = ResumeStateEnum.INIT;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        this.activityControllerHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        this.activityControllerHelper.onStop();
    }

    @Override
    public void finish() {
        // Set before super.finish, so the flag is already true when onDestroy runs later.
        this.weAreFinishing = true;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Without a preceding finish or configuration change the workflow was left unexpectedly,
        // and the application is told which workflow.
        if (!this.weAreFinishing && !this.retainedForConfigurationChange) {
            final MyBmwRemoteApp myBmwRemoteApp = (MyBmwRemoteApp) this.getApplication();
            myBmwRemoteApp.handleUnexpectedExitInWorkflow(this.getController().getWorkflowIdent());
        }

        super.onDestroy();

        // The helper is destroyed only after the check above has read the workflow identifier from
        // the controller.
        this.activityControllerHelper.onDestroy();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Android calls this before destroying the activity for a configuration change, so the
        // flag keeps onDestroy from reporting an unexpected exit.
        this.retainedForConfigurationChange = true;
        return this.activityControllerHelper.createRetainNonConfigurationInstance();
    }

    //------------------------------------------------
    // Business methods
    //------------------------------------------------

    public void refreshList() {
        // Redraws the rows from the adapter's data; onCreate handed the same list object to the
        // controller and the adapter.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The helper sees every key press, but only the superclass decides whether the event
        // counts as handled.
        final boolean retval = super.onKeyDown(keyCode, event);
        this.activityControllerHelper.onKeyDown(keyCode, event);
        return retval;
    }

    @Override
    public VehicleListController getController() {
        // The cast holds because createController returns a VehicleListController.
        return (VehicleListController) this.activityControllerHelper.getController();
    }

    //------------------------------------------------
    // Helper methods
    //------------------------------------------------

    private void bindViews() {
        this.adaptTopPanel();
    }

    private void adaptTopPanel() {
        final TopPanel topPanel = (TopPanel) this.findViewById(R.id.top_panel);
        if (topPanel != null) {
            topPanel.setIcon(R.drawable.btn_settings_menubar);
            topPanel.setTitle(R.string.SID_MYBMW_ANDROID_VEHICLES_TABLE_TITLE);
            topPanel.setStatusVisibility(View.GONE);

            topPanel.setSupportRemoteTaskForRefreshButton(true);
            topPanel.setOnClickListenerForRefreshButton(this.getController());

            // Visibility is decided before refreshTopPanel, which acts only on a visible button.
            this.adaptRefreshButtonVisibility();

            this.refreshTopPanel();
        }
    }

    private void adaptRefreshButtonVisibility() {
        final UserVehicleBE vehicle = ((MyBmwRemoteApp) this.getApplication()).getVehicleDataFacade().getCurrentVehicle();
        // Without a current vehicle the refresh button keeps the visibility the layout gives it.
        if (vehicle != null) {
            final TopPanel topPanel = (TopPanel) this.findViewById(R.id.top_panel);
            if (topPanel != null) {
                // For example, an electric vehicle while the app is LOGGING_IN gets an invisible
                // button; the same vehicle in any other state gets a visible one.
                if (vehicle.isElectric() && (((MyBmwRemoteApp) this.getApplication()).getAppState() != AppStateEnum.LOGGING_IN)) {
                    topPanel.setRefreshButtonVisibility(View.VISIBLE);
                } else {
                    topPanel.setRefreshButtonVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void bindActions() {
        final TopPanel topPanel = (TopPanel) this.findViewById(R.id.top_panel);
        if (topPanel != null) {
            topPanel.setOnClickListenerForLeftButton(this.getController());
            topPanel.setOnClickListenerForRefreshButton(this.getController());
        }
    }

    /**
     * Refreshes the progress state of the top panel.
     */
    private void refreshTopPanel() {
        final RefreshButton refreshBtn = this.getRefreshButton();
        // getRefreshButton returns null when there is no top panel; this is only reached from
        // adaptTopPanel after the panel was found.
        if (refreshBtn.getVisibility() == View.VISIBLE) {
            final MyBmwRemoteApp application = ((MyBmwRemoteApp) this.getApplication());
            if (application.getTaskManager().isRemoteServiceActiveOrScheduled("SERVICE_UPDATE_SOC")) {
                // Registering the button as a listener for this service lets it show the update
                // that is already running or scheduled.
                application.registerAndNotifyRemoteServiceActivityListener("SERVICE_UPDATE_SOC", refreshBtn);
            }
        }
    }

    protected RefreshButton getRefreshButton() {
        final TopPanel topPanel = (TopPanel) this.findViewById(R.id.top_panel);

        return (topPanel == null) ? null : topPanel.getRefreshButton();
    }
}
