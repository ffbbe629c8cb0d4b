/*
 * Builds the payload for a climate-on remote service from two timer slots, each an action plus an
 * optional start time in seconds. The constructor hands all four values to a nested
 * InnerParameters. That object requires both actions, stores them as strings and keeps a time only
 * when its action is not NO_ACTION. SecondsParameter wraps that time and rejects negative values.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

import com.torvatec.b2v.cdalib.common.ClimateAction;
import com.torvatec.b2v.cdalib.exception.TechnicalException;

public class ClimateOnParameters implements RemoteServiceParameters {

    private final InnerParameters rcc;

    public ClimateOnParameters(ClimateAction action1, Integer time1, ClimateAction action2, Integer time2) {
        rcc = new InnerParameters(action1, time1, action2, time2);
    }

    public InnerParameters getRcc() {
        return rcc;
    }

    /**
     * Null passes through unchecked; 0 is accepted, while -1 throws VALUE_OUT_OF_RANGE.
     */
    static class SecondsParameter {
        private static final int SECONDS_LOWER_BOUND = 0;

        private final Integer seconds;

        SecondsParameter(Integer seconds) {
            if (seconds != null && seconds < SECONDS_LOWER_BOUND) {
                throw new TechnicalException(TechnicalException.Reason.VALUE_OUT_OF_RANGE);
            }
            this.seconds = seconds;
        }

        public Integer getSeconds() {
            return seconds;
        }
    }

    static class InnerParameters {
        private final String timer1Active;

        /**
         * Stays null when action1 is NO_ACTION or time1 is null, so a time given for a disabled
         * timer is dropped.
         */
        private ClimateOnParameters.SecondsParameter activationTime1; // optional
        private final String timer2Active;

        private ClimateOnParameters.SecondsParameter activationTime2; // optional

        InnerParameters(ClimateAction action1, Integer time1, ClimateAction action2, Integer time2) {
            // Both actions are required even when a slot is unused: an unused slot must be
            // NO_ACTION, not null.
            if (action1 == null || action2 == null) {
                throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
            }
            // Stored as the enum's toString text, so the stored value follows
            // ClimateAction.toString.
            timer1Active = action1.toString();
            if (action1 != ClimateAction.NO_ACTION && time1 != null) {
                this.activationTime1 = new ClimateOnParameters.SecondsParameter(time1);
            }
            timer2Active = action2.toString();
            if (action2 != ClimateAction.NO_ACTION && time2 != null) {
                this.activationTime2 = new ClimateOnParameters.SecondsParameter(time2);
            }
        }

        public String getTimer1Active() {
            return timer1Active;
        }

        public ClimateOnParameters.SecondsParameter getActivationTime1() {
            return activationTime1;
        }

        public String getTimer2Active() {
            return timer2Active;
        }

        public ClimateOnParameters.SecondsParameter getActivationTime2() {
            return activationTime2;
        }
    }
}
