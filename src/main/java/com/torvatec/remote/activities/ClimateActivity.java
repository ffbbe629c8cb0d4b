/*
 * Screen for starting climate preconditioning now or opening its timer dialog for the selected
 * vehicle. onCreate reads the selected vehicle once from DataManager and sets up the title, both
 * menu items and their separators from the vehicle's flags. supportsParkHeating decides whether
 * the wording is about heating or ventilation. Both button handlers stop when any service is not
 * activated; the immediate action also needs no pending service before it opens a bottom-anchored
 * confirm dialog. Status events get no handling beyond BaseActivity's own.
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
import com.torvatec.remote.dialogs.ClimateTimerDialog;
import com.torvatec.remote.util.LogTag;
import com.torvatec.remote.views.MenuItem;

import de.torvatec.android.common.util.L;
import de.torvatec.android.remote.communication.state.ServiceStatus;
import de.torvatec.android.remote.model.cache.DataManager;
import de.torvatec.android.remote.model.dto.ServiceStatusData.ServiceType;
import de.torvatec.android.remote.model.dto.VehicleList.Vehicle;

public class ClimateActivity extends BaseActivity {
    @Override
    public void handleServiceStatus(ServiceType serviceType, ServiceStatus serviceStatus) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes.activity_climate);
        // Kept for the activity's lifetime. Every setup call below dereferences it, so a selected
        // vehicle must exist by now.
        this.vehicle = DataManager.getInstance(this).getSelectedVehicle();
        this.setupTitle();
        this.setupClimateNowItem();
        this.setupClimateTimerItem();
        this.openNavigationDrawer();
        this.updateTimerTitle();
    }

    private void setupClimateNowItem() {
        boolean visibility = this.vehicle.isClimateNowActivated();
        // 0 is View.VISIBLE and 8 is View.GONE. The item and its separate separator view are
        // hidden together when climate-now is not activated.
        int nowVisibility = visibility ? 0 : 8;
        MenuItem nowMenuItem = this.getNowMenuItem();
        // The item's own bottom separator is always hidden; the separate separator view below is
        // shown or hidden instead.
        this.setSeparatorVisibility(nowMenuItem, 8);
        this.getNowMenuItem().setVisibility(nowVisibility);
        this.getNowSeparator().setVisibility(nowVisibility);
        String description = this.vehicle.supportsParkHeating() ? this.getString(StringRes.SID_MYBMW_PRECONDITION_NOW_HEATING_DESCRIPTION) : this.getString(StringRes.SID_MYBMW_PRECONDITION_NOW_VENTILATION_DESCRIPTION);
        nowMenuItem.setDescription(description);
    }

    private void setSeparatorVisibility(MenuItem menuItem, int visibility) {
        if (menuItem != null) {
            View separator = menuItem.findViewById(IdRes.menu_item_bottom_separator);
            if (separator != null) {
                separator.setVisibility(visibility);
            }
        }

    }

    private void setupClimateTimerItem() {
        boolean showMenuItem = this.vehicle.isClimateControlActivated();
        boolean showSeparator = this.vehicle.isClimateNowActivated();
        // The timer item needs both flags. For example, climate control activated but climate-now
        // not activated gives 8, so the item is hidden even though its description is still set
        // below.
        int visibility = showMenuItem && showSeparator ? 0 : 8;
        MenuItem timerMenuItem = this.getTimerMenuItem();
        this.setSeparatorVisibility(timerMenuItem, 8);
        timerMenuItem.setVisibility(visibility);
        this.getTimerSeparator().setVisibility(visibility);
        if (showMenuItem) {
            String description = this.vehicle.supportsParkHeating() ? this.getString(StringRes.SID_MYBMW_PRECONDITION_HEATING_START_TIMES_DESCRIPTION) : this.getString(StringRes.SID_MYBMW_PRECONDITION_VENTILATION_START_TIMES_DESCRIPTION);
            timerMenuItem.setDescription(description);
        }

    }

    private void setupTitle() {
        boolean supportParkHeating = this.vehicle.supportsParkHeating();
        TextView titleView = this.getTitleView();
        titleView.setText(supportParkHeating ? StringRes.SID_MYBMW_HEATING_TITLE : StringRes.SID_MYBMW_VENTILATION_TITLE);
    }

    private TextView getTitleView() {
        return (TextView) this.findViewById(IdRes.climate_title);
    }

    private MenuItem getTimerMenuItem() {
        return (MenuItem) this.findViewById(IdRes.climate_timer_menu_item);
    }

    private View getTimerSeparator() {
        return this.findViewById(IdRes.climate_timer_menu_item_separator);
    }

    private MenuItem getNowMenuItem() {
        return (MenuItem) this.findViewById(IdRes.climate_now_menu_item);
    }

    private View getNowSeparator() {
        return this.findViewById(IdRes.climate_now_menu_item_separator);
    }

    public void onClimateTimerBtnClicked(View view) {
        L.debug(LogTag.forClass(this.getClass()), "onClimateTimerBtnClicked");
        if (!this.hasNonActivatedServices()) {
            this.showClimateTimerDialog();
        }

    }

    private void showClimateTimerDialog() {
        ClimateTimerDialog timerDialog = new ClimateTimerDialog(this);
        timerDialog.show();
    }

    public void onPreconditionNowBtnClicked(View v) {
        L.debug(LogTag.forClass(this.getClass()), "onPreconditionNowBtnClicked");
        // Unlike the timer button, this also checks for a pending service. hasNonActivatedServices
        // runs first and shows its own dialog, and when it returns true the && skips the pending
        // check, so only one message appears.
        if (!this.hasNonActivatedServices() && this.isNoServicePending()) {
            this.showPreconditionDialog();
        }

    }

    private void showPreconditionDialog() {
        Dialog dialog = new Dialog(this);
        // Styling must come first, because it sets the content view. Without it, the findViewById
        // calls below would return null.
        this.styleRemoteServiceDialog(dialog);
        TextView dialogTitle = (TextView) dialog.findViewById(IdRes.dialog_start_remote_service_title);
        dialogTitle.setText(StringRes.SID_MYBMW_LS20_PRECONDITION_DIALOG);
        Button okButton = (Button) dialog.findViewById(IdRes.dialog_start_remote_service_ok_btn);
        View.OnClickListener onOkBtnClickListener = new PreconditionOkListener(this, dialog);
        okButton.setText(StringRes.SID_MYBMW_LS1_BTN_OK);
        okButton.setOnClickListener(onOkBtnClickListener);
        Button cancelButton = (Button) dialog.findViewById(IdRes.dialog_start_remote_service_cancel_btn);
        PreconditionCancelListener onCancelBtnClickListener = new PreconditionCancelListener(this, dialog);
        cancelButton.setOnClickListener(onCancelBtnClickListener);
        dialog.show();
    }

    private void updateTimerTitle() {
        MenuItem timerMenu = this.getTimerMenuItem();
        // Vehicles that support departure timer mode get the departure-time title, others the
        // start-time title. This replaces whatever title the layout set.
        timerMenu.setTitle(this.getString(this.vehicle.supportsDepartureTimerMode() ? StringRes.SID_MYBMW_SEND_DEPARTURE_TIME : StringRes.SID_MYBMW_SEND_START_TIME));
    }

    /**
     * Set in onCreate and null before it.
     */
    private Vehicle vehicle;
}
