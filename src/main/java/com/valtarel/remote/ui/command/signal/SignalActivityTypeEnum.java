/*
 * Selects which of two remote signals a screen handles: horn or lights.
 */
package com.valtarel.remote.ui.command.signal;

public enum SignalActivityTypeEnum {
	BLOW_HORN,
	LIGHT_FLASH,
}
