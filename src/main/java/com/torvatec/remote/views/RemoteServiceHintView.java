/*
 * Shows a compact hint about remote services: the step of the service now running, or else the
 * latest matching history record with its date and time. The view hides itself when there is no
 * record to show. Status events arrive through onServiceStatusEvent, and getRSViewState maps each
 * one to a ViewState. That state picks both the title text and the look of the embedded animation
 * view, which appears when the info button is tapped or when a request starts on the phone, and is
 * set to hide after a delay. The constructor must inflate the layout before any child lookup.
 * Outside edit mode, it wires the button and fills the view from history unless a service is
 * running.
 */
package com.torvatec.remote.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvatec.remote.IdRes;
import com.torvatec.remote.LayoutRes;
import com.torvatec.remote.StringRes;
import com.torvatec.remote.StyleableIds;
import com.torvatec.remote.manager.RemoteServiceManager;
import com.torvatec.remote.manager.RemoteStatusListener;
import com.torvatec.remote.history.RemoteServiceHistoryManager;
import com.torvatec.remote.util.RemoteServiceTextUtil;
import com.torvatec.remote.format.TimeFormatter;

import de.torvatec.android.common.util.L;
import de.torvatec.android.remote.communication.state.ServiceStatus;
import de.torvatec.android.remote.model.cache.DataManager;
import de.torvatec.android.remote.model.dto.ServiceStatusData.ServiceType;
import de.torvatec.android.remote.model.dto.VehicleList.Vehicle;
import de.torvatec.android.remote.model.history.RemoteServicesHistoryRecords;
import de.torvatec.android.remote.model.history.RemoteServicesHistoryRecords.HistoryRecord;

import java.util.List;
import java.util.ListIterator;

public class RemoteServiceHintView extends LinearLayout implements RemoteStatusListener
{

    /**
     * Kept for string lookups and for the DataManager and history manager singletons, which all
     * take this context.
     */
    Context context;

    private static String TAG = "RemoteServiceTextHintView";

    ImageButton infoBtn;

    RemoteServiceStateAnimationView remoteServiceStateAnimation;

    /**
     * Read from the showOnlyClimateHistory attribute. When true, only climate records are picked
     * from history, and every displayed status event goes to showCurrentRs even when no service is
     * ongoing.
     */
    boolean showOnlyClimateInfo;

    /**
     * Delay before the animation view is hidden after a request starts or succeeds: 5000 ms, that
     * is 5 seconds.
     */
    private static long REMOTE_SERVICE_ANIMATION_HIDE_TIMEOUT_MS = 5000L;

    public RemoteServiceHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        this.context = context;
        
        // reads the view settings from attrs
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                StyleableIds.RemoteServiceHintView,
                0, 0);
        
        try
        {
            // Defaults to false when the layout does not set the attribute.
            this.showOnlyClimateInfo =
                    a.getBoolean(StyleableIds.RemoteServiceHintView_showOnlyClimateHistory, false);

        }
        finally
        {
            // Recycled in finally so the TypedArray is released even if reading the attribute
            // throws.
            a.recycle();
        }
        
        // Inflate the underlying XML
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children become children of this LinearLayout; the
        // findViewById calls below depend on that.
        li.inflate(LayoutRes.layout_remote_service_hint, this, true);

        setParentLayoutParams();

        // Find the animation view and the info button
        remoteServiceStateAnimation = (RemoteServiceStateAnimationView)this
                .findViewById(IdRes.remote_service_state_animation);
        infoBtn = (ImageButton)this.findViewById(IdRes.rs_hint_info_btn);
        
        // Set connections between info button and animation view
        if (!isInEditMode())
        {
            setInfoButtonCallBack();
    
            // Initialise the state of the view
            if (!RemoteServiceManager.getInstance().isServiceRunning())
            {
                // While a service is running, history is not shown; the next status event fills in
                // the current step instead.
                showLastServiceResult();
            }
            // No need to show current RS state; it is done through
            // onServiceStatusEvent
        }

    }

    private void setParentLayoutParams() {
        this.setOrientation(LinearLayout.VERTICAL);        
    }

    /**
     * Shows the animation view when the info button is touched
     */
    private void setInfoButtonCallBack() {
        infoBtn.setOnClickListener(new OnClickListener()
                {

                    @Override
                    public void onClick(View v) {
                        onInfoButtonClicked();
                    }
                });
    }

    @Override
    public void onServiceStatusEvent(ServiceType service, ServiceStatus e)
    {

        // Events for service types that are neither remote service types nor SEND_POI_TO_CAR are
        // ignored entirely.
        if (serviceShouldBeDisplayed(service))
        {
            // A service counts as ongoing both while running and while still starting.
            boolean isServiceOngoing = RemoteServiceManager.getInstance().isServiceRunning()
                    || RemoteServiceManager.getInstance().isServiceStarting();
            ViewState rsViewState = getRSViewState(e);

            // The hide and show checks test different states (SUCCESS and PHONE), so at most one
            // of them acts per event.
            hideAnimationViewIfNecessary(rsViewState);

            showAnimationViewIfNecessary(rsViewState);

            if (isServiceOngoing || showOnlyClimateInfo)
            {
                showCurrentRs(service, e);
            }
            else
            {
                // With no service ongoing and the climate-only flag off, the event's own status is
                // not displayed; the view shows the latest history record instead.
                showLastServiceResult();
            }
        }
    }

    private boolean serviceShouldBeDisplayed(ServiceType service) {
        return RemoteServiceManager.isRemoteServiceType(service)|| service == ServiceType.SEND_POI_TO_CAR;
    }

    /**
     * A successful result only schedules the hide if the animation is currently visible.
     */
    private void hideAnimationViewIfNecessary(ViewState rsViewState) {
        if (rsViewState == ViewState.SUCCESS
                && remoteServiceStateAnimation.getVisibility() == View.VISIBLE)
        {
            remoteServiceStateAnimation
                    .setViewGoneInMs(REMOTE_SERVICE_ANIMATION_HIDE_TIMEOUT_MS);
        }
    }

    private void showAnimationViewIfNecessary(ViewState rsViewState) {
        // The view is re-shown only from GONE, so an INVISIBLE animation view stays as it is.
        // Showing it also schedules the same 5-second hide.
        if (rsViewState == ViewState.PHONE
                && remoteServiceStateAnimation.getVisibility() == View.GONE)
        {
            remoteServiceStateAnimation.changeVisibilityWithAnimation(View.VISIBLE);
            remoteServiceStateAnimation
                    .setViewGoneInMs(REMOTE_SERVICE_ANIMATION_HIDE_TIMEOUT_MS);
        }
    }

    /**
     * Re-reads history on every call, even while a service is running; the next status event then
     * replaces the content with the live step.
     */
    public void notifyOnResume()
    {
        showLastServiceResult();
    }

    public void hideAnimation()
    {
        remoteServiceStateAnimation.setVisibility(View.GONE);
    }

    /**
     * A live step has no timestamp, so the time line is hidden; showLastServiceResult makes it
     * visible again.
     */
    private void showCurrentRs(ServiceType service, ServiceStatus e) {
        ViewState rsViewState = getRSViewState(e);
        String rsTitle = getRunningRSTitle(service, rsViewState);

        this.setVisibility(View.VISIBLE);
        
        adaptAnimationView(rsViewState, rsTitle);

        getTitleView().setText(rsTitle);

        getTimeTextView().setVisibility(View.GONE);
    }

    /**
     * Derives the ViewState and title from a stored record, so history entries use the same texts
     * as live events.
     */
    private void adaptAnimationView(HistoryRecord currentOrLastRS) {
        ViewState rsViewState = getRSViewState(currentOrLastRS.
                getServiceStatus());
        String rsTitle = getRunningRSTitle(currentOrLastRS.getServiceType(),
                rsViewState);
        adaptAnimationView(rsViewState, rsTitle);
    }

    private void adaptAnimationView(ViewState viewState, String rsTitle) {
        remoteServiceStateAnimation.showAnimationState(viewState);
        remoteServiceStateAnimation.setText(rsTitle);
    }

    /**
     * The title is the service name for the selected vehicle plus ": " plus the step text, for
     * example "<service name>: <step-1 text>" for a PHONE state.
     */
    private String getRunningRSTitle(ServiceType service, ViewState runningState) {
        String runningStep = getProgressStringId(runningState);
        Vehicle selectedCar = DataManager.getInstance(context).getSelectedVehicle();
        String rsTitle = null;
        rsTitle = RemoteServiceTextUtil.getServiceName(service, selectedCar, context) +
                    ": " + runningStep;

        return rsTitle;
    }

    /**
     * Despite the name, this returns the resolved string, not an id. SERVER and CAR share the
     * step-2 text, and all three failure states share one failure text. An unlisted state is
     * logged and falls back to the step-1 text.
     */
    private String getProgressStringId(ViewState runningState) {
        String progressStringId;
		switch (runningState)
        {
            case PHONE:
                progressStringId = context.getString(StringRes.SID_MYBMW_STATUS_REMOTECONTROL_EXEC_STEP_1);
                break;
            case SERVER:
            case CAR:
                progressStringId = context.getString(StringRes.SID_MYBMW_STATUS_REMOTECONTROL_EXEC_STEP_2);
                break;
            case SUCCESS:
                progressStringId = context.getString(StringRes.SID_MYBMW_LS1_HISTORY_CELL_MESSAGE_SUCCESS_HORNBLOW);
                break;
            case PHONE_FAILED:
            case SERVER_FAILED:
            case CAR_FAILED:
                progressStringId = context.getString(StringRes.SID_MYBMW_LS1_HISTORY_CELL_MESSAGE_FAIL_CLIMATE);
                break;
            default:
                L.f(TAG, "No title for service state:" + runningState);
                progressStringId = context.getString(StringRes.SID_MYBMW_STATUS_REMOTECONTROL_EXEC_STEP_1);
        }
        return progressStringId;
    }

    /**
     * When there is no suitable record, the whole hint is set to GONE rather than left showing
     * stale text.
     */
    private void showLastServiceResult() {

        HistoryRecord rsHistoryRecord = getLastRecordToBeShown();

        if (rsHistoryRecord != null)
        {
            this.setVisibility(View.VISIBLE);
            setTitleText(rsHistoryRecord.getServiceType());
            setSubtitleText(rsHistoryRecord);
            adaptAnimationView(rsHistoryRecord);
        }
        else
        {
            this.setVisibility(View.GONE);
        }
    }

    /**
     * The climate-only flag decides whether any last record or only a climate record qualifies.
     */
    private HistoryRecord getLastRecordToBeShown() {
        HistoryRecord rsHistoryRecord;
        RemoteServicesHistoryRecords recordsHistory = 
                RemoteServiceHistoryManager.getInstance(context).getHistoryRecords();

        if (!showOnlyClimateInfo)
        {
            rsHistoryRecord = recordsHistory.getLastRecord();
        }
        else
        {
            rsHistoryRecord = findLastClimateRecord(recordsHistory);
        }
        return rsHistoryRecord;
    }

    /**
     * Starts the iterator at size() and walks backwards, so it returns the matching record nearest
     * the end of the list. For example, [CLIMATE_NOW, A, CLIMATE_CONTROL, B] yields the
     * CLIMATE_CONTROL entry. An empty list, or one with no climate entry, yields null.
     */
    private HistoryRecord findLastClimateRecord(RemoteServicesHistoryRecords recordsHistory) {
        HistoryRecord rsHistoryRecord;
        List<HistoryRecord> allRecords = recordsHistory.getAllRecords();
        int numberOfRecords = allRecords.size();
        
        ListIterator<HistoryRecord> recordIterator = allRecords.listIterator(numberOfRecords);
        rsHistoryRecord = null;
        
        while (recordIterator.hasPrevious())
        {
            HistoryRecord tempRecord = recordIterator.previous();
            if (tempRecord.getServiceType() == ServiceType.CLIMATE_CONTROL
                    || tempRecord.getServiceType() == ServiceType.CLIMATE_NOW)
            {
                rsHistoryRecord = tempRecord;
                break;
            }
        }
        return rsHistoryRecord;
    }

    private void setSubtitleText(HistoryRecord rsHistoryRecord) {
        // The prefix text is chosen by whether the stored status counts as successful; failures
        // reuse the climate failure string.
        boolean wasSuccessful = RemoteServiceTextUtil.isSuccessful(rsHistoryRecord.getServiceStatus());

        String stringPrefix = wasSuccessful
                ? context.getString(StringRes.SID_MYBMW_REMOTE_SERVICE_LAST_SUCCESS_TIME)
                : context.getString(StringRes.SID_MYBMW_LS1_HISTORY_CELL_MESSAGE_FAIL_CLIMATE);

        // Builds the line as the prefix, a space, the formatted date, a space and the formatted
        // hour and minute.
        String timeString = stringPrefix + " " +
                TimeFormatter.formatDate(rsHistoryRecord.getDateAndTime()) +
                " " +
                TimeFormatter.formatTime(rsHistoryRecord.getHourOfDay(),
                        rsHistoryRecord.getMinute(),
                        context);

        TextView timeTextView = getTimeTextView();
        timeTextView.setText(timeString);
        timeTextView.setVisibility(View.VISIBLE);
    }

    /**
     * The title is set through RemoteServiceTextUtil with the selected vehicle, not built with the
     * ": step" suffix used for live steps.
     */
    private void setTitleText(ServiceType serviceType) {
        Vehicle car = DataManager.getInstance(context).getSelectedVehicle();
        TextView hintTitle = getTitleView();
        RemoteServiceTextUtil.setServiceTitle(hintTitle, serviceType, car, context);

    }
    
    
    /**
     * Called when the info button is touched.
     * The remote service animation is shown.
     */
    final void onInfoButtonClicked()
    {
        // Only shows the animation; unlike a PHONE event, a tap schedules no hide.
        L.b(TAG, "onInfoButtonClicked");
        remoteServiceStateAnimation.changeVisibilityWithAnimation(View.VISIBLE);
    }
    
    /**
     * Progress stage of a request, as derived from a ServiceStatus. It selects both the step text
     * and the animation state.
     */
    public static enum ViewState
    {
        /**
         * Phone is sending the Remote Service execution request
         */
        PHONE, 
        /**
         * Server is sending the Remote Service execution request
         */
        SERVER,
        /**
         * Car is executing the request
         */
        CAR, 
        /**
         * The Remote Service was executed successfully
         */
        SUCCESS, 
        /**
         * The request failed on the phone side
         */
        PHONE_FAILED,
        /**
         * The request failed on the server side
         */
        SERVER_FAILED, 
        /**
         * The request failed in the car
         */
        CAR_FAILED;
    }
    
    
    /**
     * Several statuses collapse into one state. EXECUTED and EXECUTED_STATUS_CHANGED become
     * SUCCESS, while vehicle errors and not-changed, may-have-changed or unknown outcomes all
     * become CAR_FAILED.
     */
    private ViewState getRSViewState(ServiceStatus e)
    {
        ViewState state;
        switch (e)
        {

            case STARTED:
            {
                state = ViewState.PHONE;
                break;
            }
            case REQUEST_PLACED_ON_SERVER:
            {
                state = ViewState.SERVER;
                break;
            }
            case REQUEST_DELIVERED_TO_VEHICLE:
            {
                state = ViewState.CAR;
                break;
            }
            case EXECUTED:
            case EXECUTED_STATUS_CHANGED:
            {
                state = ViewState.SUCCESS;
                break;
            }

            case NO_INTERNET_CONNECTION:
            case ANOTHER_ERROR:
            {
                state = ViewState.PHONE_FAILED;
                break;
            }
            case AUTH_FAILED:
            {
                state = ViewState.SERVER_FAILED;
                break;
            }
            case VEHICLE_ERROR:
            case EXECUTED_STATUS_NOT_CHANGED:
            case EXECUTED_STATUS_MAY_HAVE_CHANGED:
            case EXECUTED_STATUS_UNKNOWN:
            {
                state = ViewState.CAR_FAILED;
                break;
            }
            // Any status not listed is logged and treated as SUCCESS, so an unexpected status can
            // still trigger the 5-second hide.
            default:
            {
                L.f(TAG, "Showing RS view for:" + e + " not considered");
                state = ViewState.SUCCESS;
            }

        }

        return state;
    }

    /**
     * Both text views are looked up on each call rather than cached in fields.
     */
    private TextView getTitleView() {
        return (TextView)this.findViewById(IdRes.rs_hint_title);
    }

    private TextView getTimeTextView() {
        return (TextView)this.findViewById(IdRes.rs_hint_time_text);
    }
}
