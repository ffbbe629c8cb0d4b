/*
 * Maps numeric charging, plug and preconditioning codes 0 to 6 to constants and looks constants up
 * by code.
 */
package com.valtarel.remote.data.entities;

public enum VehicleChargingStateEnum {
	UNKNOWN(0),
	NOT_PLUGGED_IN(1),
	PLUGGED_IN_NOT_CHARGING_NOT_PRECONDITIONING(2),
	PLUGGED_IN_CHARGING_NOT_PRECONDITIONING(3),
	PLUGGED_IN_NOT_CHARGING_BUT_PRECONDITIONING(4),
	PLUGGED_IN_CHARGING_AND_PRECONDITIONING(5),
	NOT_PLUGGED_IN_BUT_PRECONDITIONING(6);
	
	private final int value;
	
	VehicleChargingStateEnum(int value) {
        this.value = value;
    }
    
    public int getValue() {
        return value;
    }
    
    /**
     * Scans the constants for a matching code rather than using the ordinal; any unmatched code
     * such as 7 or -1 returns UNKNOWN, the same result as code 0.
     */
    public static VehicleChargingStateEnum findByAbbr(int value){
    	VehicleChargingStateEnum result = UNKNOWN;
        for(VehicleChargingStateEnum currEnum : VehicleChargingStateEnum.values()){
            if(currEnum.value == value) {
                result = currEnum; 
                break;
            }
        }
        return result;
    }

}
