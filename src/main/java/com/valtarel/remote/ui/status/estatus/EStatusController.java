/*
 * Handles clicks and data changes for the electric status screen. It registers for user-settings
 * and vehicle-data changes in onCreate, drops both listeners in onDestroy, and asks the activity
 * to redraw on each change. Clicks on the precondition button and on the plug button both open
 * PreconditionActivity.
 */
package com.valtarel.remote.ui.status.estatus;

import android.content.Intent;
import android.view.View;

import com.valtarel.remote.R;
import com.valtarel.remote.application.UserSettingsDataChangeListener;
import com.valtarel.remote.application.VehicleDataChangeListener;
import com.valtarel.remote.ui.command.precondition.PreconditionActivity;
import com.valtarel.remote.ui.common.base.TemplateController;

/**
 * The Controller associated to the EStatusActivity.
 * 
 */
public class EStatusController extends TemplateController implements VehicleDataChangeListener,
        UserSettingsDataChangeListener, View.OnClickListener
{

    @Override
    public void onCreate()
    {
        super.onCreate();

        // The listeners are registered after super.onCreate, and onDestroy removes both before
        // super.onDestroy.
        getApplication().registerUserSettingsDataChangeListener(this);
        getApplication().registerVehicleDataChangeListener(this);
    }

    @Override
    public void onDestroy()
    {
        getApplication().unregisterVehicleDataChangeListener(this);
        getApplication().unregisterUserSettingsDataChangeListener(this);

        super.onDestroy();
    }

    @Override
    public EStatusActivity getActivity()
    {
        return (EStatusActivity) super.getActivity();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view)
    {
        super.onClick(view);

        Intent i = new Intent(getActivity(), PreconditionActivity.class);

        // Both button ids start the same PreconditionActivity intent, and any other id gets only
        // the base handling from super.onClick.
        switch (view.getId())
        {
            case R.id.btn_precon:
                getActivity().startActivity(i);
                break;
            case R.id.btn_plug:
                getActivity().startActivity(i);
                break;
            default:
                break;
        }
    }

    @Override
    public void onUserSettingsDataChangeListener()
    {
        // user settings changed, so the fuel bar needs to be reloaded
        if (getActivity() != null)
        {
            getActivity().reloadFuelRangeBar();
        }
    }

    @Override
    public void onVehicleDataChanged()
    {
        // getActivity can be null when a change arrives while no activity is attached, and the
        // reloads are skipped in that case.
        if (getActivity() != null)
        {
            // A vehicle data change redraws the battery view and its texts, then the fuel range
            // bar, then the status.
            getActivity().reloadElectricPower();
            getActivity().reloadFuelRangeBar();
            getActivity().reloadStatus();
        }
    }
}
