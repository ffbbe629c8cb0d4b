/*
 * Steps of PIN entry that PinController branches on when OK is pressed.
 */
package com.valtarel.remote.ui.setup.pin;

public enum PinStateEnum {
    ASK_FOR_OLD_PIN,
    ENTER_NEW_PIN,
    /**
     * Second entry of a new PIN, compared against the first one.
     */
    REENTER_NEW_PIN,
    ASK_FOR_CURRENT_PIN,
    FINISHED
}
