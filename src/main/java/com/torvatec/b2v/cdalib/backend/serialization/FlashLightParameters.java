/*
 * Flash-light settings for a remote service, checked on construction by a nested InnerParameters
 * that the outer object exposes through getFlConfig.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

import com.torvatec.b2v.cdalib.exception.TechnicalException;

public class FlashLightParameters implements RemoteServiceParameters {

    private final InnerParameters flConfig;

    public FlashLightParameters(int number, int pause) {
        flConfig = new InnerParameters(number, pause);
    }

    public InnerParameters getFlConfig() {
        return flConfig;
    }

    /**
     * Limits are inclusive: number from 1 to 8 and pause from 1 to 64, a narrower pause range than
     * the horn settings allow.
     */
    static class InnerParameters {
        private static final int NUMBER_LOWER_BOUND = 1;
        private static final int NUMBER_UPPER_BOUND = 8;
        private static final int PAUSE_LOWER_BOUND = 1;
        private static final int PAUSE_UPPER_BOUND = 64;

        private final int number;
        private final int pause;

        /**
         * Either value out of range throws VALUE_OUT_OF_RANGE before assignment; e.g. pause 65
         * fails, while 8 and 64 pass.
         */
        public InnerParameters(int number, int pause) {
            if (number < NUMBER_LOWER_BOUND || number > NUMBER_UPPER_BOUND
                    || pause < PAUSE_LOWER_BOUND || pause > PAUSE_UPPER_BOUND) {
                throw new TechnicalException(TechnicalException.Reason.VALUE_OUT_OF_RANGE);
            }
            this.number = number;
            this.pause = pause;
        }

        public int getNumber() {
            return number;
        }

        public int getPause() {
            return pause;
        }
    }
}
