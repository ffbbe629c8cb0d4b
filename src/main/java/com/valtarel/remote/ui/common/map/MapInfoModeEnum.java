package com.valtarel.remote.ui.common.map;

/**
 * Info modes of the map.
 */
public enum MapInfoModeEnum {
    
    /**
     * Do not support Map features
     */
    NO_MODE, 
    
    /**
     * Local search mode.
     */
    GOOGLE_LOCAL_SEARCH, 
    
    /**
     * For showing the position of your car.
     */
    CAR_POSITION; 
}
