/*
 * Maps integer codes to charging dispositions; findByAbbr turns a code into a constant and
 * getValue returns the code.
 */
package com.valtarel.remote.data.entities;

public enum LoadingDispositionEnum
{
	UNKNOWN_STATUS(0),
	NOT_LOADING(1),
	PLUGGED_IN(2),
	LOADING(4),
	LOADING_FINISHED(8),
	LOADING_DISRUPTION(16),
	LOADING_ERROR(32);

	private int value;

	private LoadingDispositionEnum(int value)
	{
		this.value = value;
	}

	public static LoadingDispositionEnum findByAbbr(int value)
	{
		LoadingDispositionEnum[] ldes = values();
		for (LoadingDispositionEnum curLDE : ldes)
		{
			// Only an exact match counts: a code such as 6 matches no constant and yields
			// UNKNOWN_STATUS.
			if (curLDE.value == value)
			{
				return curLDE;
			}
		}
		// Default
		return UNKNOWN_STATUS;
	}

	public int getValue()
	{
		return value;
	}
}
