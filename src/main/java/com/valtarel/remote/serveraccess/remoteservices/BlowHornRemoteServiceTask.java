/*
 * Sends a horn-blow request for the vehicle's VIN through the car service interface, using a blow
 * count, duration and pause that start from constants and can be changed with the setters. Polling
 * and the ACK/NACK result handling come from the simple remote service base class.
 */
package com.valtarel.remote.serveraccess.remoteservices;

import com.torvatec.b2v.cdalib.common.Service;
import com.valtarel.remote.application.Constants;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.RemoteServiceTypeEnum;
import com.valtarel.remote.data.entities.UserVehicleBE;

/**
 * Sends a blow horn remote service for a particular user vehicle (VIN) to the Connected Drive server
 * 
 */
public abstract class BlowHornRemoteServiceTask extends AbstractSimpleRemoteServiceTask
{
	/**
	 * These values are read only when the request is placed, so setter calls made after placing do
	 * not change the request.
	 */
	private Integer numBlows = Constants.DEFAULT_REMOTESERVICE_HORNBLOW_COUNT;
	private Integer duration = Constants.DEFAULT_REMOTESERVICE_HORNBLOW_DURATION;
	private Integer pause = Constants.DEFAULT_REMOTESERVICE_HORNBLOW_PAUSE;

	/**
	 * Creates a new remote service
	 */
	protected BlowHornRemoteServiceTask(MyBmwRemoteApp application, UserVehicleBE vehicle)
	{
		// Registration in the base constructor throws if another remote service is active or
		// scheduled.
		super(application, vehicle, RemoteServiceTypeEnum.BLOW_HORN, new RemoteTaskId(vehicle.getVin(), Service.FineRSType.BLOW_HORN));
	}

	@Override
	protected void doRemotePlace() throws Exception
	{
		// Any exception thrown here is wrapped by doPlace into a placing-failed
		// ApplicationException.
		this.getApplication().getCarESI().doBlowHorn(getVehicle().getVin(), numBlows, duration, pause, null);
	}

	public Integer getNumBlows() {
		return numBlows;
	}
    public void setNumBlows(Integer numBlows) {
		this.numBlows = numBlows;
	}
	public Integer getDuration() {
		return duration;
	}
    public void setDuration(Integer duration) {
		this.duration = duration;
	}
	public Integer getPause() {
		return pause;
	}
    public void setPause(Integer pause) {
		this.pause = pause;
	}
}
