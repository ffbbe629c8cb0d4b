/*
 * Lists remote service actions, and toUIString resolves each one to a display title from the
 * Android string resources through the given Context.
 */
package com.valtarel.remote.data.entities;

import android.content.Context;

import com.valtarel.remote.R;

/**
 * Represents a remote service action.
 * 
 */
public enum RemoteServiceTypeEnum
{
	DOOR_LOCK,
	DOOR_UNLOCK,
	VEHICLE_FINDER,
	BLOW_HORN,
	FLASH_LIGHT,
	CLIMATE,
	CLIMATE_NOW,
	POSITION_ON,
	POSITION_OFF,

	// Electrical Services
	CHARGE,
	UPDATE_SOC,
	CHARGE_START_NOW,
	CHARGE_STOP_NOW,
	PRECON_START_NOW;

	/**
	 * Method used to get the name of the enum object used by the UI.
	 */
	public String toUIString(Context ctx)
	{
		// Starts with the unknown title so that any constant not handled below still gets a
		// string.
		int sidId = R.string.SID_MYBMW_ANDROID_EVENT_REMOTESERVICES_TITLE_UNKNOWN;

		switch (this)
		{
			case DOOR_LOCK:
				sidId = R.string.SID_MYBMW_ANDROID_LS1_HISTORY_CELL_HEADLINE_DOORLOCK;
				break;

			case DOOR_UNLOCK:
				sidId = R.string.SID_MYBMW_ANDROID_LS1_HISTORY_CELL_HEADLINE_DOORUNLOCK;
				break;

			case VEHICLE_FINDER:
				sidId = R.string.SID_MYBMW_ANDROID_LS1_HISTORY_CELL_HEADLINE_GETPOSITION;
				break;

			case BLOW_HORN:
				sidId = R.string.SID_MYBMW_ANDROID_LS1_HISTORY_CELL_HEADLINE_HORNBLOW;
				break;

			case FLASH_LIGHT:
				sidId = R.string.SID_MYBMW_ANDROID_LS1_HISTORY_CELL_HEADLINE_FLASHLIGHT;
				break;

			case CLIMATE:
				sidId = R.string.SID_MYBMW_ANDROID_LS1_HISTORY_CELL_HEADLINE_CLIMATE;
				break;

			case CLIMATE_NOW:
				sidId = R.string.SID_MYBMW_ANDROID_LS1_HISTORY_CELL_HEADLINE_CLIMATENOW;
				break;

			// POSITION_ON, POSITION_OFF and every electrical service from CHARGE onward land here
			// and keep the unknown title.
			default:
				break;
		}

		// ctx must be non-null, since getString resolves the chosen id against that context's
		// resources.
		return ctx.getString(sidId);
	}
}
