/*
 * Base for the app's screens that turns remote-service status events into user feedback. On each
 * resume a screen registers with the event bus, makes itself the RemoteServiceManager listener and
 * asks the manager to check for a pending service; it unregisters in onPause. Each status event
 * then passes through the shared messages, the subclass hook, the optional hint view, logout
 * handling and the grayed-out overlay, in that order. The overlay and isNoServicePending both read
 * the manager's pending flag to block new actions while a service runs. Shared dialog, navigation,
 * dialing and unit-conversion helpers are also offered here.
 */
package com.torvatec.remote.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.torvatec.remote.DrawableRes;
import com.torvatec.remote.IdRes;
import com.torvatec.remote.LayoutRes;
import com.torvatec.remote.StringRes;
import com.torvatec.remote.StyleRes;
import com.torvatec.remote.demo.DemoModeUtils;
import com.torvatec.remote.dialogs.LogoutNecessaryDialog;
import com.torvatec.remote.dialogs.LogoutNecessaryDialog.Reason;
import com.torvatec.remote.events.EventBus;
import com.torvatec.remote.events.ScreenTracker;
import com.torvatec.remote.service.RemoteServiceManager;
import com.torvatec.remote.service.RemoteStatusListener;
import com.torvatec.remote.util.BackNavigationChecker;
import com.torvatec.remote.util.CallCenterUtil;
import com.torvatec.remote.util.LogTag;
import com.torvatec.remote.util.StatusNotifier;
import com.torvatec.remote.views.RemoteServiceHintView;

import de.torvatec.android.common.util.L;
import de.torvatec.android.remote.communication.state.ServiceStatus;
import de.torvatec.android.remote.model.cache.DataManager;
import de.torvatec.android.remote.model.dto.ServiceStatusData.ServiceType;
import de.torvatec.android.remote.model.dto.VehicleList.Vehicle;

import java.lang.reflect.Field;

public abstract class BaseActivity extends ActionBarActivity implements RemoteStatusListener {
    /**
     * Subclass hook, called for every status event after the shared dialogs and toasts and before
     * the hint view, logout and overlay steps.
     */
    public abstract void handleServiceStatus(ServiceType serviceType, ServiceStatus serviceStatus);

    @Override
    public void onServiceStatusEvent(ServiceType serviceType, ServiceStatus serviceStatus) {
        // The overlay update runs last, so it reads the manager's pending flag after every other
        // handler has reacted to the event.
        showStatusMessage(serviceType, serviceStatus);

        handleServiceStatus(serviceType, serviceStatus);

        forwardToHintView(serviceType, serviceStatus);

        handleLogoutStatus(serviceType, serviceStatus);

        updateGrayedOutLayer();
    }

    // Makes the overflow menu appear even on devices with a hardware menu key
    protected void disablePermanentMenuKey() {
        try {
            ViewConfiguration configuration = ViewConfiguration.get(this);
            // If reflection fails in any way, the catch below only logs the failure, and the menu
            // key setting is left unchanged.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(configuration, false);
            }
        } catch (Exception e) {
            L.error(LogTag.forClass(this.getClass()), "Setting \"no hardware options key failed\"");
        }

    }

    private void handleLogoutStatus(ServiceType serviceType, ServiceStatus serviceStatus) {
        // Every LOGOUT status except STARTED, success or failure, returns to the startup screen;
        // STARTED only shows a progress dialog.
        if (serviceType == ServiceType.LOGOUT && serviceStatus != ServiceStatus.STARTED) {
            this.startStartupActivity();
        } else if (serviceType == ServiceType.LOGOUT && serviceStatus == ServiceStatus.STARTED) {
            this.showLogoutProgress();
        }

    }

    private void showLogoutProgress() {
        // The returned dialog is not stored, so nothing in this class dismisses it.
        ProgressDialog.show(this, "", this.getString(StringRes.SID_MYBMW_LOGOUT_RUNNING));
    }

    private void forwardToHintView(ServiceType serviceType, ServiceStatus status) {
        if (this.getHintView() != null) {
            this.getHintView().onServiceStatusEvent(serviceType, status);
        }

    }

    private void notifyHintViewOnResume() {
        if (this.getHintView() != null) {
            this.getHintView().notifyOnResume();
        }

    }

    private RemoteServiceHintView getHintView() {
        // Looked up on first use and cached. If the layout has no view with this id, it stays null
        // and is looked up again on each call.
        if (this.hintView == null) {
            this.hintView = (RemoteServiceHintView) this.findViewById(IdRes.last_rs_hint_view);
        }

        return this.hintView;
    }

    private void showStatusMessage(ServiceType serviceType, ServiceStatus serviceStatus) {
        // StatusNotifier runs for every event. After it, at most one branch below fires, and the
        // first match wins, so the per-service success checks come before the generic status
        // checks. For example, for SEND_POI_TO_CAR with NO_INTERNET_CONNECTION the dialog branch
        // fires if shouldShowNoInternetError returns true, and the later toast branch is then
        // skipped.
        StatusNotifier.notifyStatus(serviceType, serviceStatus, this);
        if (serviceType == ServiceType.DOOR_LOCK && serviceStatus == ServiceStatus.EXECUTED) {
            this.showMessageDialog(StringRes.SID_MYBMW_LS1_HISTORY_CELL_MESSAGE_SUCCESS_HORNBLOW, StringRes.SID_MYBMW_LS1_HISTORY_CELL_HEADLINE_DOORLOCK);
        } else if (serviceType == ServiceType.DOOR_UNLOCK && serviceStatus == ServiceStatus.EXECUTED) {
            this.showMessageDialog(StringRes.SID_MYBMW_LS1_HISTORY_CELL_MESSAGE_SUCCESS_HORNBLOW, StringRes.SID_MYBMW_LS1_HISTORY_CELL_HEADLINE_DOORUNLOCK);
        } else if (serviceType == ServiceType.HORN_BLOW && serviceStatus == ServiceStatus.EXECUTED) {
            this.showMessageDialog(StringRes.SID_MYBMW_LS1_HISTORY_CELL_MESSAGE_SUCCESS_HORNBLOW, StringRes.SID_MYBMW_COMMAND_REMOTE_BLOW_HORN);
        } else if (serviceType == ServiceType.LIGHT_FLASH && (serviceStatus == ServiceStatus.EXECUTED || serviceStatus == ServiceStatus.EXECUTED_STATUS_CHANGED)) {
            this.showMessageDialog(StringRes.SID_MYBMW_LS1_HISTORY_CELL_MESSAGE_SUCCESS_HORNBLOW, StringRes.SID_MYBMW_LS1_HISTORY_CELL_HEADLINE_FLASHLIGHT);
        } else if (serviceStatus == ServiceStatus.NO_INTERNET_CONNECTION && this.shouldShowNoInternetError(serviceType)) {
            this.showMessageDialog(StringRes.SID_MYBMW_LS1_ERROR_NO_INTERNET, NO_RES_ID);
        } else if (serviceStatus == ServiceStatus.VEHICLE_ERROR && RemoteServiceManager.isRemoteService(serviceType)) {
            this.showMessageDialog(StringRes.SID_MYBMW_LS1_ERROR_TIMEOUT, NO_RES_ID);
        } else if (serviceStatus == ServiceStatus.EXECUTED_STATUS_NOT_CHANGED) {
            this.handleStatusNotChanged(serviceType);
        } else if (serviceStatus == ServiceStatus.EXECUTED_STATUS_UNKNOWN) {
            this.showMessageDialog(StringRes.SID_MYBMW_DETAILED_RESULT_STATUS_UNKNOWN, NO_RES_ID);
        } else if (serviceStatus == ServiceStatus.EXECUTED_STATUS_MAY_HAVE_CHANGED) {
            // This branch matches MAY_HAVE_CHANGED for any service type, so it always shows the
            // climate-titled dialog.
            this.showMessageDialog(StringRes.SID_MYBMW_DETAILED_RESULT_HEATING_VENTILATION_INIGTION_ON, StringRes.SID_MYBMW_LS1_CLIMATE_TITLE);
        } else if (serviceType == ServiceType.SEND_POI_TO_CAR && serviceStatus == ServiceStatus.EXECUTED) {
            // Duration 1 is Toast.LENGTH_LONG.
            Toast.makeText(this, this.getString(StringRes.SID_MYBMW_LS1_POI_DETAIL_BTN_SEND2CAR) + ": " + this.getString(StringRes.SID_MYBMW_LS1_HISTORY_CELL_MESSAGE_SUCCESS_HORNBLOW), 1).show();
        } else if (serviceType == ServiceType.SEND_POI_TO_CAR && serviceStatus == ServiceStatus.NO_INTERNET_CONNECTION) {
            // The string resource id is passed straight to makeText, which resolves it itself.
            Toast.makeText(this, StringRes.SID_MYBMW_SEND_POI_NO_INTERNET_CONNECTION, 1).show();
        } else if (serviceStatus == ServiceStatus.AUTH_FAILED && serviceType != ServiceType.LOGIN) {
            // LOGIN is excluded, so a failed login does not get the logout prompt here.
            LogoutNecessaryDialog.showLogoutDialog(Reason.TOKEN_INVALID, this);
        } else if (serviceType == ServiceType.GET_VEHICLES && serviceStatus == ServiceStatus.VEHICLE_ERROR) {
            // This branch is reached only when GET_VEHICLES with VEHICLE_ERROR was not already
            // caught by the remote-service VEHICLE_ERROR branch above.
            LogoutNecessaryDialog.showLogoutDialog(Reason.VEHICLE_LIST_EMPTY, this);
        }
    }

    private boolean shouldShowNoInternetError(ServiceType serviceType) {
        // LOCAL_SEARCH is added to the remote services as a case that also gets the no-internet
        // dialog.
        return RemoteServiceManager.isRemoteService(serviceType) || serviceType == ServiceType.LOCAL_SEARCH;
    }

    private void handleStatusNotChanged(ServiceType serviceType) {
        // Only these four services get a dialog. Any other service type is only logged as
        // unhandled.
        switch (serviceType) {
            case DOOR_LOCK:
                this.showMessageDialog(StringRes.SID_MYBMW_LS1_HISTORY_CELL_MESSAGE_FAIL_CLIMATE, StringRes.SID_MYBMW_LS1_HISTORY_CELL_HEADLINE_DOORLOCK);
                break;
            case DOOR_UNLOCK:
                this.showMessageDialog(StringRes.SID_MYBMW_LS1_HISTORY_CELL_MESSAGE_FAIL_CLIMATE, StringRes.SID_MYBMW_LS1_HISTORY_CELL_HEADLINE_DOORUNLOCK);
                break;
            case CLIMATE_NOW:
                this.showMessageDialog(StringRes.SID_MYBMW_DETAILED_RESULT_VENTILATION_INIGTION_ON, StringRes.SID_MYBMW_LS1_CLIMATE_TITLE);
                break;
            case LIGHT_FLASH:
                this.showMessageDialog(StringRes.SID_MYBMW_DETAILED_RESULT_INIGTION_ON, StringRes.SID_MYBMW_LS1_HISTORY_CELL_MESSAGE_FAIL_CLIMATE);
                break;
            default:
                L.error(LogTag.forClass(this.getClass()), "STATUS_NOT CHANGED for RS " + serviceType + " not considered");
        }

    }

    private void updateGrayedOutLayer() {
        View grayedOutLayer = this.findViewById(IdRes.grayed_out_layer);
        // The pending flag is read even when the layout has no overlay view, in which case nothing
        // changes.
        boolean isServicePending = RemoteServiceManager.getInstance().isServicePending();
        if (grayedOutLayer != null) {
            // 0 is View.VISIBLE and 8 is View.GONE, so the overlay shows only while a service is
            // pending.
            grayedOutLayer.setVisibility(isServicePending ? 0 : 8);
        }

    }

    /**
     * Overlay click handler. Its only visible effect is the toast that isNoServicePending shows
     * while a service is pending; the returned value is ignored.
     */
    public void OnGrayedOutLayerClicked(View view) {
        this.isNoServicePending();
    }

    protected void showMessageDialog(int message, int title) {
        this.showLegalOrMessageDialog(message, title, false);
    }

    /**
     * With isLegal, the message goes into a view inflated from dialog_legal_info and cast to
     * TextView, so that layout's root must be a TextView. Otherwise it is a plain message. Passing
     * NO_RES_ID (-1) for message or title leaves that part out.
     */
    protected void showLegalOrMessageDialog(int message, int title, boolean isLegal) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (message != NO_RES_ID) {
            if (isLegal) {
                View positiveListener = LayoutInflater.from(this).inflate(LayoutRes.dialog_legal_info, null, false);
                ((TextView) positiveListener).setText(message);
                builder.setView(positiveListener);
            } else {
                builder.setMessage(message);
            }
        }

        if (title != NO_RES_ID) {
            builder.setTitle(title);
        }

        android.content.DialogInterface.OnClickListener positiveListener1 = new DialogOkListener(this);
        // 17039370 is android.R.string.ok. Because the dialog is not cancelable, back and outside
        // taps do nothing, and it closes only through the OK button handled by DialogOkListener.
        builder.setCancelable(false).setPositiveButton(17039370, positiveListener1);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Returns true when nothing is pending. Otherwise it logs, shows a short toast (duration 0)
     * and returns false, so callers go ahead only on true.
     */
    protected boolean isNoServicePending() {
        boolean isNoneServicePending = false;
        if (RemoteServiceManager.getInstance().isServicePending()) {
            L.error(LogTag.forClass(this.getClass()), "Error - RS is currently running, action not allowed");
            Toast.makeText(this, StringRes.SID_MYBMW_LS1_OVERVIEW_TEXT_SERVICE_PENDING, 0).show();
        } else {
            isNoneServicePending = true;
        }

        return isNoneServicePending;
    }

    public void startPinActivity(PinActivity.PinAction pinAction) {
        L.debug(LogTag.forClass(this.getClass()), "Starting PIN Activity, Action: " + pinAction);
        Intent intent = new Intent(this, PinActivity.class);
        intent.putExtra("PIN_ACTION", pinAction);
        this.startActivity(intent);
    }

    protected void startStartupActivity() {
        Intent intent = new Intent(this, StartupActivity.class);
        // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP: if StartupActivity is already in the task,
        // the activities above it are finished and it comes back to the front.
        intent.addFlags(67108864);
        this.startActivity(intent);
    }

    protected void startSettingsActivity() {
        Intent intent = new Intent(this, SettingsActivity.class);
        this.startActivity(intent);
    }

    protected void startHistoryActivity() {
        Intent intent = new Intent(this, HistoryActivity.class);
        this.startActivity(intent);
    }

    protected void startContactActivity() {
        Intent intent = new Intent(this, ContactActivity.class);
        this.startActivity(intent);
    }

    protected void showLegalConditions() {
        this.showLegalOrMessageDialog(StringRes.SID_MYBMW_LEGAL_CONDITIONS_CONTENT, StringRes.SID_MYBMW_LEGAL_CONDITIONS_TITLE, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.info(LogTag.forClass(this.getClass()), "onCreate()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        L.info(LogTag.forClass(this.getClass()), "onStart()");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        L.info(LogTag.forClass(this.getClass()), "onRestart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.info(LogTag.forClass(this.getClass()), "onResume()");
        // Registering here and unregistering in onPause limit event bus delivery to the time this
        // screen is resumed.
        EventBus.getInstance().register(this);
        this.hideHintAnimation();
        this.notifyHintViewOnResume();
        // The listener is reset on every resume, so status events go to the screen that was
        // resumed last. checkPendingService runs after that, so any status it reports reaches this
        // screen.
        RemoteServiceManager.getInstance().setListener((RemoteStatusListener) this);
        RemoteServiceManager.getInstance().checkPendingService();
        ScreenTracker.track(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        L.info(LogTag.forClass(this.getClass()), "onPause()");
        EventBus.getInstance().unregister();
    }

    private void hideHintAnimation() {
        if (this.getHintView() != null) {
            this.getHintView().hideAnimation();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        L.info(LogTag.forClass(this.getClass()), "onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        L.info(LogTag.forClass(this.getClass()), "onDestroy()");
    }

    public int dpToPx(int dp) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP. For example, 10 dp at density 2.0 gives 20.0, and
        // the int cast drops any fraction, so 10 dp at 1.5 gives 15 and 3 dp at 1.5 gives 4 (4.5
        // cut down).
        int value = (int) TypedValue.applyDimension(1, (float) dp, this.getResources().getDisplayMetrics());
        return value;
    }

    protected void styleRemoteServiceDialog(Dialog dialog) {
        // Feature 1 is Window.FEATURE_NO_TITLE. It has to be requested before setContentView, or
        // the framework throws.
        dialog.requestWindowFeature(1);
        dialog.setContentView(LayoutRes.dialog_start_remote_service);
        Window window = dialog.getWindow();
        // -1 is MATCH_PARENT for the width and -2 is WRAP_CONTENT for the height.
        window.setLayout(-1, -2);
        window.getAttributes().windowAnimations = StyleRes.StartRemoteServiceDialogAnimation;
        WindowManager.LayoutParams params = window.getAttributes();
        // 80 is Gravity.BOTTOM. With zero margins and full width, the dialog is anchored to the
        // bottom edge.
        params.gravity = 80;
        params.horizontalMargin = 0.0F;
        params.verticalMargin = 0.0F;
        window.setAttributes(params);
        window.setBackgroundDrawable(this.getResources().getDrawable(DrawableRes.bottombar_button_bg));
    }

    @Override
    public boolean h() {
        // Sends this override through onBackPressed, so the same back interception applies, and
        // returns true.
        this.onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        L.debug(LogTag.forClass(this.getClass()), "onBackPressed()");
        // When the checker asks to intercept, the manager handles back instead of the default, so
        // this activity is not finished here.
        if (BackNavigationChecker.shouldInterceptBack(this)) {
            RemoteServiceManager.getInstance().handleBackPressed((Context) this);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    protected void showLogoffDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringRes.SID_MYBMW_LS2_BTN_LOGOFF);
        builder.setMessage(StringRes.SID_MYBMW_LS1_CHANGE_USER_INFO_MESSAGE);
        // Only the positive button has a listener. The negative button's null listener just
        // dismisses the dialog.
        android.content.DialogInterface.OnClickListener positiveListener = new LogoffConfirmListener(this);
        builder.setPositiveButton(StringRes.SID_MYBMW_LS2_BTN_LOGOFF, positiveListener);
        builder.setNegativeButton(StringRes.SID_MYBMW_LS1_BTN_CANCEL, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    protected void openNavigationDrawer() {
        this.g().a(true);
    }

    protected void dialNumber(String number) {
        Intent intent = new Intent("android.intent.action.DIAL");
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        intent.setData(Uri.parse("tel:" + number));
        this.startActivity(intent);
    }

    protected Vehicle getSelectedVehicle2() {
        return DataManager.getInstance(this).getSelectedVehicle();
    }

    // Demo mode always counts as a match
    protected boolean isHubMatching() {
        // Outside demo mode, equals is called on the result of CallCenterUtil.getHub, so that
        // result must be non-null, and a selected vehicle must exist.
        return DemoModeUtils.isDemoMode((Context) this) ? true : CallCenterUtil.getHub(this).equals(this.getSelectedVehicle2().getHub());
    }

    protected boolean hasNonActivatedServices() {
        Vehicle vehicle = DataManager.getInstance(this).getSelectedVehicle();
        // Returns true after showing an error dialog when any service is not activated, so callers
        // go ahead only on false.
        boolean anyRsNotActivated = vehicle.isAnyRsNotActivated();
        if (anyRsNotActivated) {
            this.showMessageDialog(StringRes.SID_MYBMW_LS1_ERROR_NO_ACTIVATED_SERVICES, StringRes.SID_MYBMW_LS2_FORCED_DATA_RESET_TITLE);
        }

        return anyRsNotActivated;
    }

    /**
     * Sentinel passed as message or title to showLegalOrMessageDialog to leave that part of the
     * dialog out.
     */
    public static int NO_RES_ID = -1;
    /**
     * Cache filled by getHintView.
     */
    RemoteServiceHintView hintView = null;
}
