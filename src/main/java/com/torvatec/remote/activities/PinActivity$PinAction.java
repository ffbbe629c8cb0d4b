/*
 * Names the four steps a PinActivity screen can be in.
 */
package com.torvatec.remote.activities;

public enum PinActivity$PinAction
{
	CREATE_NEW_PIN,
	CREATE_NEW_PIN_REENTER,
	ENTER_CURRENT_PIN,
	CHANGING_PIN_ENTER_CURRENT_PIN
}
