package com.valtarel.remote.serveraccess.remoteservices;

/**
 * Result of the vehicle finder: the vehicle's position in degrees and whether ignition or engine
 * is on and the vehicle is moving.
 */
public class VehicleFinderResult
{
    /**
     * These are primitive fields, so a result never filled reads as latitude 0, longitude 0 and
     * every flag false, not as unknown.
     */
    private double latitude;

    private double longitude;

    private boolean engineOn;

    private boolean ignitionOn;

    private boolean moving;

    public double getLatitude()
    {
        return latitude;
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    public boolean isEngineOn()
    {
        return engineOn;
    }

    public void setEngineOn(boolean engineOn)
    {
        this.engineOn = engineOn;
    }

    public boolean isIgnitionOn()
    {
        return ignitionOn;
    }

    public void setIgnitionOn(boolean ignitionOn)
    {
        this.ignitionOn = ignitionOn;
    }

    public boolean isMoving()
    {
        return moving;
    }

    public void setMoving(boolean moving)
    {
        this.moving = moving;
    }
}
