/*
 * Places the same timer-based climate request as ClimateRemoteServiceTask, but judges success
 * through a state-of-charge reading. doRemotePlace hands both timers to
 * RemoteServiceTaskHelper.doRemotePlaceForClimateTask. checkResultForExpectedStatusChange compares
 * only timer1 with the vehicle's charge timer. It returns false when the reading or its vehicle is
 * missing, or when the vehicle is not electric. It throws an ApplicationException with the shared
 * charging-timer message when a timer or its date is missing, when their active flags differ, or
 * when hour or minute differ. It returns true only when the active flag, hour and minute all
 * match.
 */
package com.valtarel.remote.serveraccess.remoteservices;

import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.EUserVehicleBE;
import com.valtarel.remote.data.entities.RemoteServiceTypeEnum;
import com.valtarel.remote.data.entities.VehicleTimerBE;
import com.valtarel.remote.exception.ApplicationException;
import com.valtarel.remote.exception.ErrorCodeEnum;
import com.valtarel.remote.utils.DateUtils;

/**
 * ClimateRemoteServiceTaskWithChargingWorkaround.
 */
public class ClimateRemoteServiceTaskWithChargingWorkaround extends AbstractESOCServiceTask {

    /**
     * Expected charge timer: sent to the helper and later compared with the vehicle's charge
     * timer, so it must be set with a date before the result is checked.
     */
    private VehicleTimerBE timer1;

    /**
     * Passed only to the helper; the result check never looks at it.
     */
    private VehicleTimerBE timer2;

    /**
     * ClimateRemoteServiceTaskWithChargingWorkaround.
     * 
     * @param application
     *            MyBmwRemoteApp
     * @param vehicle
     *            EUserVehicleBE
     */
    protected ClimateRemoteServiceTaskWithChargingWorkaround(MyBmwRemoteApp application, EUserVehicleBE vehicle) {
        // Identified by a service string key instead of a RemoteTaskId as in
        // ClimateRemoteServiceTask.
        super(application, vehicle, RemoteServiceTypeEnum.CLIMATE, "SERVICE_CLIMATE");
    }

    /**
     * 
     * @param soc
     *            ESOCInfoBE
     * @return boolean
     */
    @Override
    protected boolean checkResultForExpectedStatusChange(ESOCInfoBE soc) {
        // A missing reading is only logged and falls through to false.
        if (soc == null) {
            // SOC-infos are null
            Log.i(getTag(), "SOC-Data is null!");
        } else {
            final EUserVehicleBE eVehicle = soc.getVehicle();
            // Missing vehicle data is also just logged and ends in false.
            if (eVehicle == null) {
                // Vehicle of SOC is null...
                Log.i(getTag(), "Retrieved vehicle-data is null!");
            } else {
                // Check for electric vehicle

                if (!eVehicle.isElectric()) {
                    // Vehicle is not electric!
                    Log.i(getTag(), "Vehicle must be electric!");
                } else {
                    // Check charging-timer's date and activity
                    final VehicleTimerBE currentVehicleTimer = eVehicle.getChargeTimer();
                    // Any of these four nulls is an error rather than a not-yet result, reported
                    // with the NO_TIMER code.
                    if (currentVehicleTimer == null || currentVehicleTimer.getDate() == null || timer1 == null
                            || timer1.getDate() == null) {
                        // Current vehicle-timer/date or timer/date of this task is null
                        Log.i(getTag(), "Both timers (vehicle's and task's) must be not null!");
                        throw new ApplicationException(getApplication().getResources().getString(
                                R.string.SID_MYBMW_ANDROID_LS20_ERROR_CHARGING_TIMER_CHANGE),
                                ErrorCodeEnum.APP_ELECTRIC_CHARGING_TIMER_CHANGE_NO_TIMER);
                    } else {

                        // The error code names what the task asked for: a task timer that should
                        // be active but is not gives NOT_ACTIVE, and the opposite case gives
                        // NOT_INACTIVE.
                        if (currentVehicleTimer.isActive() != timer1.isActive()) {
                            // Current vehicle-timers activity - and this tasks activity differ

                            Log.i(getTag(), "Activity of vehicle's and task's timers must be the same (isn't as expected).");
                            Log.i(getTag(), "Current vehicle charging timer is active: " + currentVehicleTimer.isActive());
                            Log.i(getTag(), "Vehicle charging timer should be active: " + timer1.isActive());
                            if (timer1.isActive()) {
                                throw new ApplicationException(getApplication().getResources().getString(
                                        R.string.SID_MYBMW_ANDROID_LS20_ERROR_CHARGING_TIMER_CHANGE),
                                        ErrorCodeEnum.APP_ELECTRIC_CHARGING_TIMER_CHANGE_NOT_ACTIVE);
                            } else {
                                throw new ApplicationException(getApplication().getResources().getString(
                                        R.string.SID_MYBMW_ANDROID_LS20_ERROR_CHARGING_TIMER_CHANGE),
                                        ErrorCodeEnum.APP_ELECTRIC_CHARGING_TIMER_CHANGE_NOT_INACTIVE);
                            }
                        } else {
                            // Activities are both the same, check timers date
                            if ((currentVehicleTimer.getDate().getHours() != timer1.getDate().getHours())
                                    || (currentVehicleTimer.getDate().getMinutes() != timer1.getDate().getMinutes())) {
                                // Vehicle's and task's timer's-date differ
                                Log.i(getTag(), "Date of vehicle's and task's timers must be the same.");
                                // Reached when hour or minute differ. Only these two fields are
                                // compared, in the default time zone, so 07:30:10 matches
                                // 07:30:55, while 07:30 against 07:45 ends in the WRONG_TIME
                                // error.
                                Log.i(getTag(), "Current vehicle charging timer date is: "
                                        + DateUtils.formatDateToString(currentVehicleTimer.getDate()));
                                Log.i(getTag(), "Vehicle charging timer should be: "
                                        + DateUtils.formatDateToString(timer1.getDate()));
                                throw new ApplicationException(getApplication().getResources().getString(
                                        R.string.SID_MYBMW_ANDROID_LS20_ERROR_CHARGING_TIMER_CHANGE),
                                        ErrorCodeEnum.APP_ELECTRIC_CHARGING_TIMER_CHANGE_WRONG_TIME);
                            } else {
                                // Active flag, hour and minute all agree with the task's timer.
                                return true;
                            }
                        }
                    }
                }
            }
        }
        // Reached only on the null-reading, null-vehicle and non-electric paths.
        return false;
    }

    @Override
    protected void doRemotePlace() throws Exception {
        // Placement uses the same helper call as ClimateRemoteServiceTask, so only the result
        // check differs.
        RemoteServiceTaskHelper.doRemotePlaceForClimateTask(getApplication(), getVehicle(), timer1, timer2);
    }

    /**
     * @param timer1
     *            the timer1 to set
     */
    public void setTimer1(VehicleTimerBE timer1) {
        this.timer1 = timer1;
    }

    /**
     * @return the timer1
     */
    public VehicleTimerBE getTimer1() {
        return timer1;
    }

    /**
     * @param timer2
     *            the timer2 to set
     */
    public void setTimer2(VehicleTimerBE timer2) {
        this.timer2 = timer2;
    }

    /**
     * @return the timer2
     */
    public VehicleTimerBE getTimer2() {
        return timer2;
    }
}
