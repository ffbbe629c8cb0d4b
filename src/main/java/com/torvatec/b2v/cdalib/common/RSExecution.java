package com.torvatec.b2v.cdalib.common;

/**
 * Contains properties that are specific to the RS service type.
 */
public interface RSExecution {

    /**
     * The geographic longitude of the vehicle position at request time.
     * @return a longitude
     */
    double getLongitude();

    /**
     * The geographic latitude of the vehicle position at request time.
     * @return a latitude
     */
    double getLatitude();

    /**
     * Specifies whether the vehicle was moving at the time of the request.
     */
    boolean isMoving();

    /**
     * Specifies whether the vehicle's ignition was turned on at the time of the request.
     */
    boolean isIgnitionOn();

    /**
     * Specifies whether the vehicle's engine was turned on at the time of the request.
     */
    boolean isEngineOn();

    /**
     * Returns the rsType for this RS Service execution
     * @return rsType for this RS Service execution
     */
    Service.FineRSType getRsType();

    /**
     * Returns the status for this RS Service execution
     * @return status for this RS Service execution
     */
    Status getStatus();

    /**
     * Enumeration of possible RSExecution status values
     */
    public static enum Status {
        /**
         * NA is a separate value beside ACK and NACK; it is not the same as a null status.
         */
        ACK, NACK, NA
    }

}
