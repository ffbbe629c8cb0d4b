/*
 * Persists one row of user preferences with ORMLite: horn-blow and light-flash counts, home and
 * work coordinates, a PIN failure counter, login and PIN flags, the selected vehicle's VIN and a
 * push-usage choice. Each location is stored as two nullable decimal-degree columns. The location
 * accessors convert those columns to and from integer-microdegree GeoPoint objects, so a location
 * exists only when both of its columns are non-null. The PIN counter has no setter and changes
 * only by increment or reset.
 */
package com.valtarel.remote.data.entities;

import com.amap.mapapi.core.GeoPoint;
import com.torvatec.b2v.cdalib.common.PushUsage;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "UserSettingsBE")
public class UserSettingsBE {

	/**
	 * ORMLite assigns this when the row is first inserted, so it is null on a new object until
	 * then.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	
	@DatabaseField
	private boolean demoSettings = false;
		
	@DatabaseField 
	private Integer numHornBlows = 2;
	
	@DatabaseField 
	private Integer numFlashLights = 3;
	
	/**
	 * Null until setUserHomeLocation runs; getUserHomeLocation treats a null in either half as no
	 * home location.
	 */
	@DatabaseField
	private Double userHomeLocationLatitude;
	
	@DatabaseField
	private Double userHomeLocationLongitude;
	
	@DatabaseField
	private Double userWorkLocationLatitude;
	
	@DatabaseField
	private Double userWorkLocationLongitude;

	/**
	 * Starts at 0 and has no setter; it moves only through incrementPinErrorCounter and
	 * resetPinErrorCounter.
	 */
	@DatabaseField 
	private Integer pinErrorCounter = 0;
	
	@DatabaseField
	private boolean autoLogin = true;
	
	@DatabaseField
	private boolean isPinActive = true;

	@DatabaseField
	private String currentVehicleVin;
	
	@DatabaseField
    private boolean loginRunning = false;
	
	/**
	 * Stored as the constant's name rather than its position, so rows already saved depend on the
	 * PushUsage constant names staying the same.
	 */
	@DatabaseField(dataType = DataType.ENUM_STRING)
	private PushUsage pushUsage = PushUsage.RS_CDP_PUSH_USAGE_ON;
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getNumHornBlows() {
		return numHornBlows;
	}

	public void setNumHornBlows(Integer numHornBlows) {
		this.numHornBlows = numHornBlows;
	}

	public Integer getNumFlashLights() {
		return numFlashLights;
	}

	public void setNumFlashLights(Integer numFlashLights) {
		this.numFlashLights = numFlashLights;
	}

	/**
	 * Scales degrees to microdegrees and truncates toward zero, e.g. latitude 12.5 becomes
	 * 12500000; returns null when either column is unset.
	 */
	public GeoPoint getUserHomeLocation() {
		Double lat = getUserHomeLocationLatitude();
		Double lon = getUserHomeLocationLongitude();
		
		if (lat != null && lon != null) {
			return new GeoPoint((int)(lat * 1e6 ), (int)(lon * 1e6 ));
		}
		else {
			return null;
		} 
	}

	public Double getUserHomeLocationLatitude() {
		return userHomeLocationLatitude;
	}

	public Double getUserHomeLocationLongitude() {
		return userHomeLocationLongitude;
	}

	/**
	 * Divides the point's microdegrees by 1e6 into two degree columns, e.g. 12500000 becomes 12.5;
	 * a null argument throws NullPointerException rather than clearing the location.
	 */
	public void setUserHomeLocation(GeoPoint userHomeLocation) {
		this.userHomeLocationLatitude = (double)userHomeLocation.getLatitudeE6() / new Double(1e6);
		this.userHomeLocationLongitude = (double)userHomeLocation.getLongitudeE6() / new Double(1e6);
	}

	public Double getUserWorkLocationLatitude() {
		return userWorkLocationLatitude;
	}

	public Double getUserWorkLocationLongitude() {
		return userWorkLocationLongitude;
	}

	/**
	 * Same conversion as getUserHomeLocation, applied to the work columns.
	 */
	public GeoPoint getUserWorkLocation() {
		Double lat = getUserWorkLocationLatitude();
		Double lon = getUserWorkLocationLongitude();
		
		if (lat != null && lon != null) {
			return new GeoPoint((int)(lat * 1e6 ), (int)(lon * 1e6 ));
		}
		else {
			return null;
		}
	}

	/**
	 * Dividing the int by a Double already gives double division, so the result matches
	 * setUserHomeLocation without its explicit cast.
	 */
	public void setUserWorkLocation(GeoPoint userWorkLocation) {
		this.userWorkLocationLatitude = userWorkLocation.getLatitudeE6() / new Double(1e6);
		this.userWorkLocationLongitude = userWorkLocation.getLongitudeE6() / new Double(1e6);
	}
	
	public Integer getPinErrorCounter() {
		return pinErrorCounter;
	}

	public void resetPinErrorCounter() {
		this.pinErrorCounter = 0;
	}
	/**
	 * Unboxes, adds one and reboxes, replacing the Integer held in pinErrorCounter on each call.
	 */
	public void incrementPinErrorCounter() {
		this.pinErrorCounter++;
	}

    public void setCurrentVehicleVin(String currentVehicleVin) {
        this.currentVehicleVin = currentVehicleVin;
    }
    
    public String getCurrentVehicleVin() {
        return this.currentVehicleVin;
    }   

    public boolean isAutoLogin() {
        return autoLogin;
    }
    
    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean isPinActive() {
        return isPinActive;
    }

    public void setPinActive(boolean isPinActive) {
        this.isPinActive = isPinActive;
    }

	public void setDemoSettings(boolean demoSettings) {
		this.demoSettings = demoSettings;
	}

	public boolean isDemoSettings() {
		return demoSettings;
	}
	
	public boolean isLoginRunning() {
		return loginRunning;
	}
	
	public void setLoginRunning(boolean loginRunning) {
		this.loginRunning = loginRunning;
	}

	public PushUsage getPushUsage() {
		return pushUsage;
	}

	public void setPushUsage(PushUsage pushUsage) {
		this.pushUsage = pushUsage;
	}

	@Override
	public String toString() {
		// Lists every field by name and value, including the VIN.
		return "UserSettingsBE [id=" + id + ", demoSettings=" + demoSettings
				+ ", numHornBlows=" + numHornBlows + ", numFlashLights="
				+ numFlashLights + ", userHomeLocationLatitude="
				+ userHomeLocationLatitude + ", userHomeLocationLongitude="
				+ userHomeLocationLongitude + ", userWorkLocationLatitude="
				+ userWorkLocationLatitude + ", userWorkLocationLongitude="
				+ userWorkLocationLongitude + ", pinErrorCounter="
				+ pinErrorCounter + ", autoLogin=" + autoLogin
				+ ", isPinActive=" + isPinActive + ", currentVehicleVin="
				+ currentVehicleVin + ", loginRunning=" + loginRunning
				+ ", pushUsage=" + pushUsage + "]";
	}
	
}
