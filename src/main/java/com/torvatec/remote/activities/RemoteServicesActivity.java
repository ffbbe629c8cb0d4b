/*
 * Shows the remote service menu for the vehicle DataManager reports as selected. Items for
 * unsupported services are hidden, and subtitles are added for the alarm and call-center cases.
 * Tapping an item first checks showLogoutProgress and isNoServicePending, then builds a
 * confirmation dialog on the shared remote service layout. Each dialog button gets a listener
 * object holding this activity and the dialog. In call-center unlock-only mode, unlock opens a
 * dialog with two call-center buttons and no ok button. The onXxxBtnClicked methods start the
 * matching service through RemoteServiceManager.
 */
package com.torvatec.remote.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvatec.remote.IdRes;
import com.torvatec.remote.LayoutRes;
import com.torvatec.remote.StringRes;
import com.torvatec.remote.manager.RemoteServiceManager;
import com.torvatec.remote.util.CallCenterUtil;
import com.torvatec.remote.util.LogTag;
import com.torvatec.remote.views.MenuItem;

import de.torvatec.android.common.util.L;
import de.torvatec.android.remote.communication.state.ServiceStatus;
import de.torvatec.android.remote.model.cache.DataManager;
import de.torvatec.android.remote.model.dto.ServiceStatusData$ServiceType;
import de.torvatec.android.remote.model.dto.VehicleList$Vehicle;

public class RemoteServicesActivity extends BaseActivity
{

    /**
     * Package-visible, non-final static numbers, one for each regional call-center button in the
     * unlock dialog.
     */
    static String callCenterNumberUs = "+1-555-010-0001"; //$NON-NLS-1$
    static String callCenterNumberCa = "+1-555-010-0002"; //$NON-NLS-1$

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_remoteservices);
        // Visibility and subtitles are set once on create from the selected vehicle; nothing in
        // this class refreshes them later.
        updateGrayedOutLayer();
        updateAlarmHint();
        openNavigationDrawer();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // A hub mismatch found on start begins the logout progress; the boolean result is ignored
        // here.
        if (isHubMismatch())
        {
            showLogoutProgress();
        }
    }

    private void updateGrayedOutLayer()
    {
        VehicleList$Vehicle selectedVehicle = DataManager.getInstance(this).getSelectedVehicle();
        // Assumes DataManager returns a selected vehicle. Each unsupported service hides its item
        // with GONE, so the remaining items close up.
        if (!selectedVehicle.supportsDoorLock())
        {
            getDoorLockMenuItem().setVisibility(View.GONE);
        }

        if (!selectedVehicle.supportsDoorUnlock())
        {
            getDoorUnlockMenuItem().setVisibility(View.GONE);
        }

        if (!selectedVehicle.supportsHornBlow())
        {
            getRemoteHornMenuItem().setVisibility(View.GONE);
        }

        if (!selectedVehicle.supportsLightFlash())
        {
            getRemoteLightFlashMenuItem().setVisibility(View.GONE);
        }

        // Runs after the unlock check because, in call-center mode, it can make the unlock item
        // visible again based on door lock support.
        hideHintAnimation();
    }

    // In call-center mode the door unlock item follows door lock support and shows a call-center hint
    private void hideHintAnimation()
    {
        if (CallCenterUtil.isCallCenterUnlockOnly(this))
        {
            VehicleList$Vehicle selectedVehicle = DataManager.getInstance(this).getSelectedVehicle();
            boolean canDoorLock = selectedVehicle.supportsDoorLock();
            // Example: a vehicle that supports door lock but not door unlock still shows the
            // unlock item here, because only supportsDoorLock is checked.
            getDoorUnlockMenuItem().setVisibility(canDoorLock ? View.VISIBLE : View.GONE);
            getDoorUnlockMenuItem().setSubtitle(getString(StringRes.SID_MYBMW_RS_CALLCENTER_ONLY_OPEN_DIALOG));
        }
    }

    private void updateAlarmHint()
    {
        VehicleList$Vehicle selectedVehicle = DataManager.getInstance(this).getSelectedVehicle();

        // The alarm-not-activated subtitle goes on the lock item both for vehicles with an alarm
        // system and in call-center mode.
        if (selectedVehicle.getHasAlarmSystem() || CallCenterUtil.isCallCenterUnlockOnly(this))
        {
            getDoorLockMenuItem().setSubtitle(getString(StringRes.SID_MYBMW_LS20_COMMAND_DWA_NOT_ACTIVATED));
        }
    }

    @Override
    public void handleServiceStatus(ServiceStatusData$ServiceType serviceType, ServiceStatus serviceStatus)
    {
        // no implementation needed yet
    }

    public void onDoorLockMenuItemClicked(View v)
    {
        L.c(LogTag.forClass(getClass()), "onDoorLockMenuItemClicked"); //$NON-NLS-1$
        // showLogoutProgress is called first, and a true result blocks the dialog; a pending
        // service blocks it as well.
        if (!showLogoutProgress() && isNoServicePending())
        {
            showDoorLockDialog();
        }
    }

    public void onDoorUnlockMenuItemClicked(View v)
    {
        L.c(LogTag.forClass(getClass()), "onDoorUnlockMenuItemClicked"); //$NON-NLS-1$
        if (!showLogoutProgress())
        {
            // Call-center mode replaces the ok dialog for unlock only; the mode is read before the
            // pending check but used only when no service is pending.
            final boolean showCallCenterHint = CallCenterUtil.isCallCenterUnlockOnly(this);
            if (isNoServicePending())
            {
                if (showCallCenterHint)
                {
                    showDoorUnlockCallCenterDialog();
                }
                else
                {
                    showDoorUnlockDialog();
                }
            }
        }
    }

    public void onRemoteHornMenuItemClicked(View v)
    {
        L.c(LogTag.forClass(getClass()), "onRemoteHornMenuItemClicked"); //$NON-NLS-1$
        if (!showLogoutProgress() && isNoServicePending())
        {
            showHornDialog();
        }
    }

    public void onRemoteLightFlashMenuItemClicked(View v)
    {
        L.c(LogTag.forClass(getClass()), "onRemoteLightFlashMenuItemClicked"); //$NON-NLS-1$
        if (!showLogoutProgress() && isNoServicePending())
        {
            showFlashDialog();
        }
    }

    private void showDoorLockDialog()
    {
        // All four dialogs share the layout set up by styleRemoteServiceDialog, and each button
        // listener receives this activity and the dialog.
        Dialog dialog = new Dialog(this);
        styleRemoteServiceDialog(dialog);
        final TextView title = (TextView) dialog.findViewById(IdRes.dialog_start_remote_service_title);

        title.setText(StringRes.SID_MYBMW_LS1_HISTORY_CELL_HEADLINE_DOORLOCK);

        Button positiveBtn = (Button) dialog.findViewById(IdRes.dialog_start_remote_service_ok_btn);
        positiveBtn.setText(StringRes.SID_MYBMW_LS1_BTN_OK);
        positiveBtn.setOnClickListener(new DoorLockOkListener(this, dialog));

        Button negativeBtn = (Button) dialog.findViewById(IdRes.dialog_start_remote_service_cancel_btn);
        negativeBtn.setOnClickListener(new DoorLockCancelListener(this, dialog));
        dialog.show();
    }

    private void showDoorUnlockCallCenterDialog()
    {
        Dialog dialog = new Dialog(this);
        styleRemoteServiceDialog(dialog);

        TextView title = (TextView) dialog.findViewById(IdRes.dialog_start_remote_service_title);
        title.setText(StringRes.SID_MYBMW_LS1_HISTORY_CELL_HEADLINE_DOORUNLOCK);

        TextView subtitle = (TextView) dialog.findViewById(IdRes.dialog_start_remote_service_subtitle);
        // The subtitle and both call-center buttons are made visible only in this dialog, and the
        // ok button is removed with GONE, so the user can only pick a call center or cancel.
        subtitle.setVisibility(View.VISIBLE);
        subtitle.setText(StringRes.SID_MYBMW_DOOR_UNLOCK_CALLCENTER_HINT);

        Button callCenterUsBtn = (Button) dialog.findViewById(IdRes.dialog_start_remote_service_US_callcenter_btn);

        callCenterUsBtn.setVisibility(View.VISIBLE);
        callCenterUsBtn.setOnClickListener(new UsCallCenterListener(this, dialog));

        Button callCenterCaBtn = (Button) dialog.findViewById(IdRes.dialog_start_remote_service_CA_callcenter_btn);
        callCenterCaBtn.setVisibility(View.VISIBLE);
        callCenterCaBtn.setOnClickListener(new CaCallCenterListener(this, dialog));

        final Button positiveBtn = (Button) dialog.findViewById(IdRes.dialog_start_remote_service_ok_btn);
        positiveBtn.setVisibility(View.GONE);

        Button negativeBtn = (Button) dialog.findViewById(IdRes.dialog_start_remote_service_cancel_btn);
        negativeBtn.setOnClickListener(new CallCenterCancelListener(this, dialog));
        dialog.show();
    }

    private void showDoorUnlockDialog()
    {
        Dialog dialog = new Dialog(this);
        styleRemoteServiceDialog(dialog);
        TextView title = (TextView) dialog.findViewById(IdRes.dialog_start_remote_service_title);
        title.setText(StringRes.SID_MYBMW_LS1_HISTORY_CELL_HEADLINE_DOORUNLOCK);

        Button positiveBtn = (Button) dialog.findViewById(IdRes.dialog_start_remote_service_ok_btn);
        positiveBtn.setText(StringRes.SID_MYBMW_LS1_BTN_OK);
        positiveBtn.setOnClickListener(new DoorUnlockOkListener(this, dialog));

        Button negativeBtn = (Button) dialog.findViewById(IdRes.dialog_start_remote_service_cancel_btn);
        negativeBtn.setOnClickListener(new DoorUnlockCancelListener(this, dialog));
        dialog.show();
    }

    private void showHornDialog()
    {
        Dialog dialog = new Dialog(this);
        styleRemoteServiceDialog(dialog);
        TextView title = (TextView) dialog.findViewById(IdRes.dialog_start_remote_service_title);
        title.setText(StringRes.SID_MYBMW_REMOTE_SIGNAL_ACTIVATE_BLOW_HORN);

        Button positiveBtn = (Button) dialog.findViewById(IdRes.dialog_start_remote_service_ok_btn);
        positiveBtn.setText(StringRes.SID_MYBMW_LS1_BTN_OK);
        positiveBtn.setOnClickListener(new HornOkListener(this, dialog));

        Button negativeBtn = (Button) dialog.findViewById(IdRes.dialog_start_remote_service_cancel_btn);
        negativeBtn.setOnClickListener(new HornCancelListener(this, dialog));
        dialog.show();
    }

    private void showFlashDialog()
    {
        Dialog dialog = new Dialog(this);
        styleRemoteServiceDialog(dialog);
        TextView title = (TextView) dialog.findViewById(IdRes.dialog_start_remote_service_title);
        title.setText(StringRes.SID_MYBMW_LS1_HISTORY_CELL_HEADLINE_FLASHLIGHT);

        Button positiveBtn = (Button) dialog.findViewById(IdRes.dialog_start_remote_service_ok_btn);
        positiveBtn.setText(StringRes.SID_MYBMW_LS1_BTN_OK);
        positiveBtn.setOnClickListener(new FlashOkListener(this, dialog));

        Button negativeBtn = (Button) dialog.findViewById(IdRes.dialog_start_remote_service_cancel_btn);
        negativeBtn.setOnClickListener(new FlashCancelListener(this, dialog));

        dialog.show();
    }

    public void onDoorLockBtnClicked()
    {
        L.c(LogTag.forClass(getClass()), "onDoorLockBtnClicked"); //$NON-NLS-1$
        // Starts the service with this activity as context; the logout and pending-service checks
        // happen before the dialog and are not repeated here.
        RemoteServiceManager.getInstance().startDoorLock(this);
    }

    final void onDoorUnlockBtnClicked()
    {
        L.c(LogTag.forClass(getClass()), "onDoorUnlockBtnClicked"); //$NON-NLS-1$
        RemoteServiceManager.getInstance().startDoorUnlock(this);
    }

    final void onRemoteHornBtnClicked()
    {
        L.c(LogTag.forClass(getClass()), "onRemoteHornBtnClicked"); //$NON-NLS-1$
        RemoteServiceManager.getInstance().startHornBlow(this);
    }

    final void onRemoteLightFlashBtnClicked()
    {
        L.c(LogTag.forClass(getClass()), "onRemoteLightFlashBtnClicked"); //$NON-NLS-1$
        RemoteServiceManager.getInstance().startLightFlash(this);
    }

    private MenuItem getDoorLockMenuItem()
    {
        // Each getter looks the view up again with findViewById instead of caching it, and the
        // cast relies on a MenuItem being at that id in the layout.
        return (MenuItem) findViewById(IdRes.door_lock_menu_item);
    }

    private MenuItem getDoorUnlockMenuItem()
    {
        return (MenuItem) findViewById(IdRes.door_unlock_menu_item);
    }

    private MenuItem getRemoteHornMenuItem()
    {
        return (MenuItem) findViewById(IdRes.remote_horn_menu_item);
    }

    private MenuItem getRemoteLightFlashMenuItem()
    {
        return (MenuItem) findViewById(IdRes.remote_light_flash_menu_item);
    }

}
