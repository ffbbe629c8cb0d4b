/*
 * Pairs preconditioning statuses with integer codes; findByAbbr looks a code up by exact match and
 * getValue returns it.
 */
package com.valtarel.remote.data.entities;

public enum PreconditioningStatusEnum
{
	DISABLED(0),
	ACTIVE(1),
	ERROR_LINE_VOLTAGE(4),
	ERROR_AVAILABLE_POWER(8),
	ERROR_SOC_TOO_LOW(16),
	UNKNOWN_STATUS(64);
	
	private final int value;
	
    private PreconditioningStatusEnum(int val) 
    {
		value = val;
	}
    
    public int getValue()
    {
    	return value;
    }
    
    public static PreconditioningStatusEnum findByAbbr(int value)
    {
    	PreconditioningStatusEnum[] pses = values();
    	for (PreconditioningStatusEnum curPSE : pses)
    	{
    		// Unmatched codes, such as 2, fall back to UNKNOWN_STATUS, whose own code is 64.
    		if (curPSE.value == value)
    		{
    			return curPSE;
    		}
    	}
    	// Default
    	return UNKNOWN_STATUS;
    }
}
