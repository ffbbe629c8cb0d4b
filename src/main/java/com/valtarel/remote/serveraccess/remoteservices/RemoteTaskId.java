package com.valtarel.remote.serveraccess.remoteservices;

import com.torvatec.b2v.cdalib.common.Service;

/**
 * Wrapper for CAR remote service task id
 * 
 */
public class RemoteTaskId
{
    /**
     * Vin of vehicle
     */
    private final String vin;

    /**
     * Type of service
     */
    private final Service.FineRSType type;

    /**
     * Constructor
     * 
     * @param vin vin of vehicle
     * @param type Type of service
     */
    public RemoteTaskId(String vin, Service.FineRSType type)
    {
        super();
        this.vin = vin;
        this.type = type;
    }

    /**
     * @return the vin
     */
    public String getVin()
    {
        return vin;
    }

    /**
     * @return the type of service
     */
    public Service.FineRSType getRSType()
    {
        return type;
    }

    /**
     * Maps the service type to the string id used to register and look up remote service
     * listeners. Any type not listed here, such as the unlock case being distinct from lock,
     * yields null, so callers must handle a null id.
     */
    public String getServiceId()
    {
        String serviceId = null;
        switch (getRSType())
        {
            case LOCK_DOOR:
                serviceId = "SERVICE_DOOR_LOCK";
                break;
            case UNLOCK_DOOR:
                serviceId = "SERVICE_DOOR_UNLOCK";
                break;
            case BLOW_HORN:
                serviceId = "SERVICE_HORN_BLOW";
                break;
            case FLASH_LIGHT:
                serviceId = "SERVICE_FLASH_LIGHT";
                break;
            case POSITION_ON:
                serviceId = "SERVICE_CAR_POSITION";
                break;
            case CLIMATE_ON:
                serviceId = "SERVICE_CLIMATE";
                break;
            default:
                break;
        }
        return serviceId;
    }
}
