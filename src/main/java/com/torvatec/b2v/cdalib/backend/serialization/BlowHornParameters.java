/*
 * Wraps the three horn settings for a remote service call in a nested object that checks them when
 * it is built, so a BlowHornParameters instance can only exist with all values in range; the outer
 * class exposes that nested object through its single getter.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

import com.torvatec.b2v.cdalib.exception.TechnicalException;

public class BlowHornParameters implements RemoteServiceParameters {

    private final BlowHornParameters.InnerParameters bhConfig;

    public BlowHornParameters(int number, int duration, int pause) {
        bhConfig = new BlowHornParameters.InnerParameters(number, duration, pause);
    }

    public BlowHornParameters.InnerParameters getBhConfig() {
        return bhConfig;
    }

    /**
     * Package-private nested holder whose constants are inclusive limits: number from 1 to 8,
     * duration and pause from 1 to 512.
     */
    static class InnerParameters {
        private static final int NUMBER_LOWER_BOUND = 1;
        private static final int NUMBER_UPPER_BOUND = 8;
        private static final int DURATION_LOWER_BOUND = 1;
        private static final int DURATION_UPPER_BOUND = 512;
        private static final int PAUSE_LOWER_BOUND = 1;
        private static final int PAUSE_UPPER_BOUND = 512;

        private final int number;
        private final int duration;
        private final int pause;

        /**
         * Rejects the whole set with VALUE_OUT_OF_RANGE if any one value is outside its limits,
         * before any field is assigned; for example number 9 or pause 0 throws, while 8, 512, 512
         * is accepted.
         */
        InnerParameters(int number, int duration, int pause) {
            if (number < NUMBER_LOWER_BOUND || number > NUMBER_UPPER_BOUND
                    || duration < DURATION_LOWER_BOUND || duration > DURATION_UPPER_BOUND
                    || pause < PAUSE_LOWER_BOUND || pause > PAUSE_UPPER_BOUND) {
                throw new TechnicalException(TechnicalException.Reason.VALUE_OUT_OF_RANGE);
            }
            this.number = number;
            this.duration = duration;
            this.pause = pause;
        }

        public int getNumber() {
            return number;
        }

        public int getDuration() {
            return duration;
        }

        public int getPause() {
            return pause;
        }
    }
}
