/*
 * Builds the settings screen from menu items and keeps them in step with the stored login, PIN and
 * vehicle data. onCreate fills the parts that stay fixed while the screen lives (username,
 * version, PIN switch visibility) and registers for service status events. onResume re-reads the
 * PIN state and vehicle data, so changes made in PinActivity or VehicleListActivity show on
 * return. Taps on the PIN row or its switch go through togglePin, which either shows a
 * confirmation dialog or opens PinActivity to create a PIN. A result from PinActivity that reports
 * a correct PIN turns the PIN off.
 */
package com.torvatec.remote.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.torvatec.remote.DrawableRes;
import com.torvatec.remote.IdRes;
import com.torvatec.remote.LayoutRes;
import com.torvatec.remote.StringRes;
import com.torvatec.remote.activities.PinActivity.PinAction;
import com.torvatec.remote.status.ServiceStatusManager;
import com.torvatec.remote.util.BackNavigationChecker;
import com.torvatec.remote.util.CallCenterUtil;
import com.torvatec.remote.util.FeatureUtil;
import com.torvatec.remote.util.LogTag;
import com.torvatec.remote.views.MenuItem;
import com.torvatec.remote.views.MenuItem.MenuItemToggleButtonListener;

import de.torvatec.android.common.util.L;
import de.torvatec.android.remote.communication.state.ServiceStatus;
import de.torvatec.android.remote.model.cache.DataManager;
import de.torvatec.android.remote.model.dto.ServiceStatusData.ServiceType;
import de.torvatec.android.remote.model.dto.VehicleList.Vehicle;
import de.torvatec.android.remote.model.security.SecuredSharedPreferences;

public class SettingsActivity extends BaseActivity implements MenuItemToggleButtonListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_settings);
        ServiceStatusManager.getInstance().addListener(this);
        openNavigationDrawer();
        updateUsernameSubtitle();
        updateVersionSubtitle();
        updatePinOnOffVisibility();
    }

    /**
     * Shows the change-vehicle row when the cached list holds more than one vehicle or isBmwIUser
     * is true. For example, one vehicle and a non-i user hide it. GONE rather than INVISIBLE lets
     * the list close up around the missing row.
     */
    private void updateChangeVehicleVisibility() {
        boolean dealerAvailable = DataManager.getInstance(this).getVehicles().getVehicleList().size() > 1;
        boolean isBmw_iUser = BackNavigationChecker.isBmwIUser(this);

        MenuItem changeVehicleItem = findChangeVehicleItem();
        if (dealerAvailable | isBmw_iUser) {
            changeVehicleItem.setVisibility(View.VISIBLE);
        } else {
            changeVehicleItem.setVisibility(View.GONE);
        }

    }

    /**
     * Set once in onCreate, so a username change while the screen is open only shows after it is
     * recreated.
     */
    private void updateUsernameSubtitle() {
        final String username = BackNavigationChecker.getUsername(this);

        MenuItem usernameItem = findUsernameItem();
        usernameItem.setSubtitle(username);
    }

    /**
     * Release builds show the bare version name. Other builds append a space and the device id, so
     * the subtitle reads "<version> <deviceId>".
     */
    private void updateVersionSubtitle() {
        String mybmwVersion = CallCenterUtil.getVersionName(this);
        if (!CallCenterUtil.isReleaseBuild(this)) {
            String deviceId = CallCenterUtil.getDeviceId(this);
            mybmwVersion = mybmwVersion + " " + deviceId;
        }
        MenuItem versionItem = findVersionItem();
        versionItem.setSubtitle(mybmwVersion);
    }

    private MenuItem findChangeVehicleItem() {
        return (MenuItem) findViewById(IdRes.settings_menu_item_change_vehicle);
    }

    private MenuItem findUsernameItem() {
        return (MenuItem) findViewById(IdRes.settings_menu_item_username);
    }

    private MenuItem findVersionItem() {
        return (MenuItem) findViewById(IdRes.settings_menu_item_version);
    }

    /**
     * Runs on every return to this screen. PIN and vehicle rows are re-read here rather than in
     * onCreate, so edits made in PinActivity or VehicleListActivity while this screen was paused
     * become visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateChangePinVisibility();
        refreshMenuItems();
        updatePinToggle();
    }

    /**
     * Shared by onResume and handleServiceStatus, so a finished vehicle list download updates the
     * same two rows as a return to the screen.
     */
    private void refreshMenuItems() {
        updateChangeVehicleVisibility();
        updateVehicleItem();
    }

    /**
     * The change-PIN row is offered only while a PIN is active.
     */
    private void updateChangePinVisibility() {
        boolean isPinActive = BackNavigationChecker.isPinActive(this);
        ((MenuItem) findViewById(IdRes.settings_menu_item_change_pin)).setVisibility(isPinActive ? View.VISIBLE : View.GONE);
    }

    /**
     * Syncs the switch with the stored PIN flag rather than trusting the switch's own state, which
     * may be stale after a dialog or PinActivity.
     */
    final void updatePinToggle() {
        MenuItem pinToggle = (MenuItem) findViewById(IdRes.settings_menu_item_pin_on_off);
        boolean isPinActive = BackNavigationChecker.isPinActive(this);
        L.b(LogTag.forClass(getClass()), "PIN is active: " + isPinActive);
        // The listener is detached while the checked state is set and reattached afterwards. If
        // setting the state notifies the listener, the programmatic update cannot then reach
        // onMenuItemButtonToggled and start togglePin again.
        pinToggle.setToggleButtonListener(null);
        pinToggle.setToggleButtonChecked(isPinActive);
        pinToggle.setToggleButtonListener(this);
    }

    /**
     * The PIN on/off row is hidden in the US environment and shown elsewhere. This is decided once
     * in onCreate.
     */
    private void updatePinOnOffVisibility() {
        MenuItem pinOnOffItem = (MenuItem) findViewById(IdRes.settings_menu_item_pin_on_off);
        boolean isUsEnv = CallCenterUtil.isUsEnvironment(this);
        L.b(LogTag.forClass(getClass()), "Pin off visibility: US environment: " + isUsEnv);
        pinOnOffItem.setVisibility(isUsEnv ? View.GONE : View.VISIBLE);
    }

    public void onVehicleMenuItemClicked(View view) {
        L.b(LogTag.forClass(getClass()), "onVehicleMenuItemClicked");
        openVehicleDetails();
    }

    public void onChangePinClicked(View view) {
        L.b(LogTag.forClass(getClass()), "onChangePinClicked");
        startChangePin();
    }

    /**
     * Starts the change only when isNoServicePending returns true. Otherwise the tap is dropped
     * without any message.
     */
    public void onChangeVehicleClicked(View view) {
        L.c(LogTag.forClass(getClass()), "onChangeVehicleClicked");
        if (isNoServicePending()) {
            startChangeVehicle();
        }
    }

    public void onShowImprintClicked(View view) {
        L.c(LogTag.forClass(getClass()), "onShowImprintClicked");
        // Picks the US or the ECE imprint text by environment; the title is the same for both.
        showLegalOrMessageDialog(CallCenterUtil.isUsEnvironment(this) ? StringRes.SID_MYBMW_IMPRINT_US : StringRes.SID_MYBMW_IMPRINT_ECE, StringRes.SID_MYBMW_BTN_IMPRINT, true);
    }

    /**
     * The row click and the switch toggle both end in togglePin, so either way behaves the same.
     */
    public void onPinOnOffClicked(View view) {
        L.b(LogTag.forClass(getClass()), "onPinOnOffClicked");
        togglePin();
    }

    @Override
    public void onMenuItemButtonToggled() {
        L.b(LogTag.forClass(getClass()), "onMenuItemButtonToggled - PIN");
        togglePin();
    }

    /**
     * Branches on the stored PIN flag, not on the switch. An active PIN leads to the
     * off-confirmation dialog, and an inactive one opens PinActivity to create a PIN.
     */
    private void togglePin() {
        boolean isPinActive = BackNavigationChecker.isPinActive(this);
        L.b(LogTag.forClass(getClass()), "PIN is active: " + isPinActive);
        if (isPinActive) {
            showPinOffDialog();
        } else {
            startCreatePin();
        }
    }

    /**
     * The OK and Cancel buttons share one click listener. Dismissing the dialog without a button
     * goes to a separate cancel listener.
     */
    private void showPinOffDialog() {
        DialogInterface.OnClickListener dialogButtonListener = new PinOffDialogClickListener(this);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        DialogInterface.OnCancelListener cancelListener = new PinOffDialogCancelListener(this);
        dialogBuilder.setOnCancelListener(cancelListener);
        dialogBuilder.setTitle(StringRes.SID_MYBMW_LS1_SETTINGS_ROW_USE_PIN);
        dialogBuilder.setMessage(StringRes.SID_MYBMW_PIN_OFF_DIALOG_DESCRIPTION);
        dialogBuilder.setPositiveButton(StringRes.SID_MYBMW_LS1_BTN_OK, dialogButtonListener);
        dialogBuilder.setNegativeButton(StringRes.SID_MYBMW_LS1_BTN_CANCEL, dialogButtonListener);
        dialogBuilder.show();
    }

    /**
     * RETURN_RESULT asks PinActivity to report back, and request code 1 routes the answer to
     * onActivityResult.
     */
    final void startEnterCurrentPin() {
        Intent enterCurrentPinIntent = new Intent(this, PinActivity.class);
        enterCurrentPinIntent.putExtra("PIN_ACTION", PinAction.ENTER_CURRENT_PIN);
        enterCurrentPinIntent.putExtra("RETURN_RESULT", true);
        startActivityForResult(enterCurrentPinIntent, 1);
    }

    /**
     * Uses the same request code 1 as startEnterCurrentPin. onActivityResult handles both alike
     * and acts only on the PIN_WAS_CORRECT extra.
     */
    private void startCreatePin() {
        Intent createPinIntent = new Intent(this, PinActivity.class);
        createPinIntent.putExtra("PIN_ACTION", PinAction.CREATE_NEW_PIN);
        createPinIntent.putExtra("RETURN_RESULT", true);
        startActivityForResult(createPinIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, non-OK results and a missing extra (read as false) leave the PIN
        // unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            boolean userEnteredCorrectPin = data.getBooleanExtra("PIN_WAS_CORRECT", false);
            if (userEnteredCorrectPin) {
                disablePin();
            }
        }
    }

    /**
     * Clears the stored PIN flag first and resets the preference secret. updatePinToggle runs last
     * so the switch reads the new inactive state.
     */
    private void disablePin() {
        BackNavigationChecker.setPinActive(false, this);
        // Without a PIN the stored preferences fall back to the default secret
        SecuredSharedPreferences preferences = SecuredSharedPreferences.getInstance(this);
        preferences.changeSecret("7171");
        updatePinToggle();
    }

    /**
     * Opens the list in CHANGE_VEHICLE mode. The list finishes itself after a pick, and onResume
     * here then redraws the vehicle row with the new selection.
     */
    private void startChangeVehicle() {
        Intent changeIntent = new Intent(this, VehicleListActivity.class);
        changeIntent.putExtra(VehicleListActivity.modeExtra, VehicleListActivity.Mode.CHANGE_VEHICLE);
        startActivity(changeIntent);
    }

    /**
     * Started without RETURN_RESULT and not for a result. Its outcome reaches this screen only
     * through onResume re-reading the PIN state.
     */
    private void startChangePin() {
        Intent changePinIntent = new Intent(this, PinActivity.class);
        changePinIntent.putExtra("PIN_ACTION", PinAction.CHANGING_PIN_ENTER_CURRENT_PIN);
        startActivity(changePinIntent);
    }

    public void onLogoutBtnClicked(View view) {
        L.c(LogTag.forClass(getClass()), "onLogoutBtnClicked");
        showLogoffDialog();
    }

    private void openVehicleDetails() {
        Intent selectionIntent = new Intent(this, VehicleDetailsActivity.class);
        selectionIntent.putExtra(VehicleDetailsActivity.modeExtra, VehicleDetailsActivity.Mode.NORMAL);
        startActivity(selectionIntent);
    }

    @Override
    public void handleServiceStatus(ServiceType serviceType, ServiceStatus status) {
        // Only GET_VEHICLES reaching EXECUTED or EXECUTED_STATUS_CHANGED refreshes the rows; every
        // other service or state is ignored.
        if (serviceType == ServiceType.GET_VEHICLES && status == ServiceStatus.EXECUTED || serviceType == ServiceType.GET_VEHICLES && status == ServiceStatus.EXECUTED_STATUS_CHANGED) {
            refreshMenuItems();
        }
    }

    /**
     * Shows the cached car image or, if none is cached yet, the placeholder drawable. The title
     * comes from the selected vehicle, with its license plate passed as the second argument to
     * getVehicleName.
     */
    private void updateVehicleItem() {
        MenuItem vehicleItem = (MenuItem) findViewById(IdRes.settings_menu_item_vehicle);
        Bitmap carImage = DataManager.getInstance(this).getVehicleImage();
        if (carImage != null) {
            vehicleItem.setImageBitmap(carImage);
        } else {
            vehicleItem.setImageDrawable(getResources().getDrawable(DrawableRes.placeholder_car));
        }
        Vehicle vehicle = DataManager.getInstance(this).getSelectedVehicle();
        vehicleItem.setTitle(FeatureUtil.getVehicleName(vehicle, vehicle.getLicensePlate()));
    }
}
