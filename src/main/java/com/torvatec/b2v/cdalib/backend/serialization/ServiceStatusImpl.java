/*
 * Mutable RSExecution filled from the backend's status of a remote service: which service it was,
 * its status, the vehicle's position, and its ignition, engine and motion flags. Each getter
 * returns what its setter last stored, and toString prints all seven fields.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

import com.torvatec.b2v.cdalib.common.RSExecution;
import com.torvatec.b2v.cdalib.common.Service;

/**
 * Service status de/serialized from the backend.
 *
 */
public class ServiceStatusImpl implements RSExecution {
	private Service.FineRSType rsType;
	private Status status;
	/**
	 * Both coordinates start at -1, so a status whose position is never set reports -1 rather than
	 * 0.0.
	 */
	private double latitude = -1;
	private double longitude = -1;
	/**
	 * The three flags default to false until their setters are called.
	 */
	private boolean ignitionOn;
	private boolean engineOn;
	private boolean moving;

	@SuppressWarnings("javadoc")
	@Override
	public Service.FineRSType getRsType() {
		return rsType;
	}

	@SuppressWarnings("javadoc")
	public void setRsType(Service.FineRSType rsType) {
		this.rsType = rsType;
	}

	@SuppressWarnings("javadoc")
	@Override
	public Status getStatus() {
		return status;
	}

	@SuppressWarnings("javadoc")
	public void setStatus(Status status) {
		this.status = status;
	}

	@SuppressWarnings("javadoc")
	@Override
	public double getLatitude() {
		return latitude;
	}

	@SuppressWarnings("javadoc")
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	@SuppressWarnings("javadoc")
	@Override
	public double getLongitude() {
		return longitude;
	}

	@SuppressWarnings("javadoc")
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	@SuppressWarnings("javadoc")
	@Override
	public boolean isIgnitionOn() {
		return ignitionOn;
	}

	@SuppressWarnings("javadoc")
	public void setIgnitionOn(boolean ignitionOn) {
		this.ignitionOn = ignitionOn;
	}

	@SuppressWarnings("javadoc")
	@Override
	public boolean isEngineOn() {
		return engineOn;
	}

	@SuppressWarnings("javadoc")
	public void setEngineOn(boolean engineOn) {
		this.engineOn = engineOn;
	}

	@SuppressWarnings("javadoc")
	@Override
	public boolean isMoving() {
		return moving;
	}

	@SuppressWarnings("javadoc")
	public void setMoving(boolean moving) {
		this.moving = moving;
	}

	@Override
	public String toString() {
		// %f prints six decimal places, so an unset coordinate shows as -1.000000; String.format
		// uses the default locale, so the decimal separator may be a comma.
		return String.format(
				"ServiceStatusImpl {rsType = %s, status = %s, latitude = %f, longitude = %f, ignitionOn = %b, engineOn = %b, moving = %b}",
				rsType, status, latitude, longitude, ignitionOn, engineOn, moving);
	}

}
