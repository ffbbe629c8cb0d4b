package com.valtarel.remote.serveraccess.remoteservices;

import com.torvatec.b2v.cdalib.common.ClimateAction;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.data.entities.VehicleTimerBE;
import com.valtarel.remote.utils.Precondition;
import com.valtarel.remote.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** Contains helper methods for abstract tasks of remote services. */
public class RemoteServiceTaskHelper {

    private static String getTag() {
        return Utils.getTag(RemoteServiceTaskHelper.class);
    }

    /** @return The default time zone of the device. */
    public static TimeZone getTimeZone() {
        return Calendar.getInstance().getTimeZone();
    }

    private static int calculateRemoteTimer(Date timerDate) {
        // Calculate the timer time (difference to 01.01.2000) in milliseconds
        Calendar cal = new GregorianCalendar();
        // Midnight on 1 January 2000 is taken in the device time zone, not in UTC.
        cal.setTimeZone(getTimeZone());
        // Calendar.set leaves the milliseconds at their current value, so they are cleared too.
        cal.set(2000, 0, 1, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);

        long timeDiffSince2000UTC = timerDate.getTime() - cal.getTimeInMillis();

        // Add the daylight saving offset in case of daylight saving time
        if (getTimeZone().inDaylightTime(timerDate)) {
            // During daylight saving time the offset is added to the difference, so summer and
            // winter values differ by the DST amount for the same wall-clock time.
            timeDiffSince2000UTC += getTimeZone().getDSTSavings();
        }

        // Convert to seconds
        int result = (int) (timeDiffSince2000UTC / 1000);
        return result;
    }

    /**
     * Calls a single or both (if both given) climate timer remote services; i.e. if both timers are set, then they will
     * be activated with invoking this method.
     * 
     * @param application
     *            the application.
     * @param vehicle
     *            the vehicle to send the timers to.
     * @param timer1
     *            first timer information to preconditioning start.
     * @param timer2
     *            second timer information to preconditioning start.
     */
    // Calls Remote Climate methods for remote services with one timer or two timers
    public static void doRemotePlaceForClimateTask(MyBmwRemoteApp application, UserVehicleBE vehicle,
            VehicleTimerBE timer1, VehicleTimerBE timer2) {
        // At least one timer is required, but a timer with a null date is still sent as NO_ACTION
        // with a null time.
        if (timer1 == null && timer2 == null) {
            Precondition.fail("Either timer1 or timer2 must be not null!");
        }

        ClimateAction climateAction1 = ClimateAction.NO_ACTION;
        ClimateAction climateAction2 = ClimateAction.NO_ACTION;

        Integer remoteTimerUTC1 = null;
        Integer remoteTimerUTC2 = null;
        /*** handle first timer parameter; without a timer date no action is sent for it **/
        if (timer1 != null && timer1.getDate() != null) {
            if (timer1.isActive()) {
                // active
                climateAction1 = ClimateAction.ACTIVATE;
            } else {
                // not active
                climateAction1 = ClimateAction.DEACTIVATE;
            }
            remoteTimerUTC1 = calculateRemoteTimer(timer1.getDate());
            Log.i(getTag(), "doClimate - timer 1: time from user = " + timer1.getDate() + ", time value to send = "
                    + remoteTimerUTC1);
        }

        /*** handle second timer parameter; without a timer date no action is sent for it **/
        if (timer2 != null && timer2.getDate() != null) {
            if (timer2.isActive()) {
                // active
                climateAction2 = ClimateAction.ACTIVATE;
            } else {
                // not active
                climateAction2 = ClimateAction.DEACTIVATE;
            }
            remoteTimerUTC2 = calculateRemoteTimer(timer2.getDate());
            Log.i(getTag(), "doClimate - timer 2: time from user = " + timer2.getDate() + ", time value to send = "
                    + remoteTimerUTC2);
        }

        // do server-request (1 or 2 timers)
        application.getCarESI().doClimate(vehicle.getVin(), climateAction1, remoteTimerUTC1, climateAction2,
                remoteTimerUTC2, null);
    }
}
