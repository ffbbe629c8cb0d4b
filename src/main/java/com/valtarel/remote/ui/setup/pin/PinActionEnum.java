package com.valtarel.remote.ui.setup.pin;

/**
 * Selects which flow PinActivity shows; it arrives as a serializable intent extra.
 */
public enum PinActionEnum {
	INVALID, //in case of any failure or action is unknown
	SET_NEW_PIN, //in case of set new pin from non-setup using
	SET_NEW_PIN_WITH_OLD_PIN, //in case of set new pin with old pin
	DISABLE_PIN, //in case of disable pin
	SET_NEW_PIN_IN_SETUP //in case of set new pin during setup
	}
