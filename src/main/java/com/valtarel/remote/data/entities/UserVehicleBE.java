/*
 * Abstract base for a user's vehicle, keyed by VIN and mapped both by ORMLite and by Gson. It
 * holds the last GPS position and its timestamp, temperatures, range prognoses, mileage, service
 * distance, descriptive strings, a position state and a linked VehicleTimerBE. Subclasses answer
 * the charging, plug and preconditioning questions through the abstract methods. equals and
 * hashCode depend on the VIN alone. copyContent moves descriptive and measured values onto another
 * instance and skips unset or sentinel numbers, while isStatusOutdated judges freshness from the
 * location timestamp only.
 */
package com.valtarel.remote.data.entities;

import com.amap.mapapi.core.GeoPoint;
import com.valtarel.remote.application.PositionStateEnum;
import com.valtarel.remote.utils.DateUtils;
import com.valtarel.remote.utils.Utils;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

public abstract class UserVehicleBE implements Serializable {
	
	/**
	 * Kept fixed so serialized instances stay compatible while this value is unchanged.
	 */
	private static final long serialVersionUID = -7446024291592821628L;
	
	/**
	 * Shared with the vin field's annotation, so queries can name that column through this
	 * constant.
	 */
	public static final String VIN_FIELD_NAME = "vin";

    	private final String TAG = Utils.getTag(this);
    	
    	@DatabaseField(generatedId = true)
    	private int id;
    	
        @DatabaseField (columnName=VIN_FIELD_NAME)
    	private String vin;
        
        @DatabaseField
        private String address = null;

        @DatabaseField
        private Double gpsPositionLatitude;
        
        @DatabaseField
        private Double gpsPositionLongitude;
        
        @DatabaseField
        private Date locationTimestamp;
        
        /**
         * Gson fills this from the JSON key "outdoorTemperature", while the database column keeps
         * the field's own name.
         */
        @SerializedName("outdoorTemperature")
        @DatabaseField
        private Float temperatureOutdoor;
        
        @SerializedName("indoorTemperature")
        @DatabaseField
        private Float temperatureIndoor;
        
        @DatabaseField
        private Integer rangePrognosisNormal;
        
        /**
         * Gson maps the JSON key "rangePrognosisFullSOC" onto this differently named field.
         */
        @SerializedName("rangePrognosisFullSOC")
        @DatabaseField
        private Integer rangePrognosisFullyFueled;
        
        @DatabaseField
        private Integer mileageInKm;
        
        @DatabaseField
        private Integer nextServiceInKm;
        
        @DatabaseField
        private String colour;
        
        @DatabaseField
        private String plate;
        
        @DatabaseField
        private String model;
        
        @DatabaseField
        private PositionStateEnum positionState = PositionStateEnum.UNKNOWN;

 		/**
 		 * Stored as the timer's id; with foreignAutoRefresh ORMLite also loads the timer's own
 		 * fields whenever this vehicle row is read.
 		 */
 		@DatabaseField(foreign=true, foreignAutoRefresh=true)         
 	    private VehicleTimerBE timer2;
    
    /**
     * Leaves every field at its declared default, with vin null and positionState UNKNOWN; only
     * subclasses can call it.
     */
    protected UserVehicleBE(){    	    	
    }
	public UserVehicleBE(String vin) {
		this.vin = vin;
	}
	
	public UserVehicleBE(String vin, Double locationLatitude,
			Double locationLongitude, Date locationTimestamp) {
		this.vin = vin;
		this.gpsPositionLatitude = locationLatitude;
		this.gpsPositionLongitude = locationLongitude;
		this.locationTimestamp = locationTimestamp;
	}
	
	public int getId() {
		return id;
	}

	public String getVin() {
		return vin;
	}

    public void setVin(String vin) {
        this.vin = vin;
    }

	public String getVin7() {
		return Utils.getVin7(this.vin);
	}

	public Double getLocationLatitude() {
		return gpsPositionLatitude;
	}

	public Double getLocationLongitude() {
		return gpsPositionLongitude;
	}

	public Date getLocationTimestamp() {
		return locationTimestamp;
	}
	
	public void setLocationTimestamp(Date timestamp) {
	    this.locationTimestamp =  timestamp;
	}
	
	/**
	 * Overwrites coordinates and timestamp together; passing a null coordinate makes getLocation
	 * return null.
	 */
	public void setLocation(Double locationLatitude,
			Double locationLongitude, Date locationTimestamp) {
		this.gpsPositionLatitude = locationLatitude;
		this.gpsPositionLongitude = locationLongitude;
		this.locationTimestamp = locationTimestamp;
	}
	
	/**
	 * Scales decimal degrees by 1e6 and truncates toward zero, e.g. 12.5 becomes 12500000
	 * microdegrees; returns null when either coordinate is unset.
	 */
	public GeoPoint getLocation() {
		if (this.gpsPositionLatitude != null && this.gpsPositionLongitude != null) {
			return new GeoPoint((int)(this.gpsPositionLatitude * 1e6), (int)(this.gpsPositionLongitude * 1e6));
		}
		else {
			return null;
		} 
	}

	public Float getTemperatureOutdoor() {
		return temperatureOutdoor;
	}

	public void setTemperatureOutdoor(Float temperatueOutdoor) {
		this.temperatureOutdoor = temperatueOutdoor;
	}

	public Float getTemperatureIndoor() {
		return temperatureIndoor;
	}

	public void setTemperatureIndoor(Float temperatureIndoor) {
		this.temperatureIndoor = temperatureIndoor;
	}
	
	public VehicleTimerBE getTimer2() {
		return timer2;
	}
	public void setTimer2(VehicleTimerBE timer) {
		this.timer2 = timer;
	}
	
	public abstract boolean isCurrentlyCharging();
		
	public abstract boolean isCurrentlyPluggedIn();

	public abstract boolean canStartPreconditioning();
	
	public abstract boolean isPreconditionActive();
	
	public abstract boolean isElectric();
    
	/**
	 * Uses only the VIN to stay consistent with equals: 31 * 1 + vin.hashCode(), or 31 when the
	 * VIN is null.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((vin == null) ? 0 : vin.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact runtime classes, so two different subclasses holding the same VIN are not
		// equal; id and all other fields are ignored.
		if (getClass() != obj.getClass())
			return false;
		UserVehicleBE other = (UserVehicleBE) obj;
		if (vin == null) {
			if (other.vin != null)
				return false;
		} else if (!vin.equals(other.vin))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Prints the VIN, location, temperatures, range prognoses and timer, but not address,
		// mileage, service distance, colour, plate, model or position state.
		return "UserVehicle [vin=" + vin + ", locationLatitude=" + gpsPositionLatitude
				+ ", locationLongitude=" + gpsPositionLongitude + ", locationTimestamp="
				+ locationTimestamp + ", temperatureOutdoor=" + temperatureOutdoor
				+ ", temperatureIndoor=" + temperatureIndoor
				+ ", rangePrognosisNormal=" + rangePrognosisNormal
				+ ", rangePrognosisFullyFueled=" + rangePrognosisFullyFueled
				+ ", timer2=" + timer2 + "]";
	}

	/**
	 * Copies address, colour, mileage, next service and plate as they are, nulls included; model,
	 * location, id, VIN, position state and timer are left untouched.
	 */
	public void copyContent(UserVehicleBE destinationObj) {
		destinationObj.setAddress(getAddress());
		destinationObj.setColour(getColour());
		destinationObj.setMileage(getMileage());
		destinationObj.setNextService(getNextService());
		destinationObj.setPlate(getPlate());
		// A range or temperature is copied only when it is set and not -999999; otherwise the
		// destination keeps its own value. Temperatures are unboxed to float for this test, so
		// -999999.0f is skipped as well.
		if (getRangePrognosisFullyFueled() != null && getRangePrognosisFullyFueled() != -999999) {
			destinationObj.setRangePrognosisFullyFueled(getRangePrognosisFullyFueled());			
		}
		if (getRangePrognosisNormal() != null && getRangePrognosisNormal() != -999999) {
			destinationObj.setRangePrognosisNormal(getRangePrognosisNormal());			
		}
		if (getTemperatureIndoor() != null && getTemperatureIndoor() != -999999) {
			destinationObj.setTemperatureIndoor(getTemperatureIndoor());			
		}
		if (getTemperatureOutdoor() != null && getTemperatureOutdoor() != -999999) {
			destinationObj.setTemperatureOutdoor(getTemperatureOutdoor());			
		}

	}
	public void setRangePrognosisNormal(Integer rangePrognosisNormal) {
		this.rangePrognosisNormal = rangePrognosisNormal;
	}
	public Integer getRangePrognosisNormal() {
		return rangePrognosisNormal;
	}
	public void setRangePrognosisFullyFueled(Integer rangePrognosisFullSOC) {
		this.rangePrognosisFullyFueled = rangePrognosisFullSOC;
	}
	public Integer getRangePrognosisFullyFueled() {
		return rangePrognosisFullyFueled;
	}
	public void setMileage(Integer mileage) {
		this.mileageInKm = mileage;
	}
	public Integer getMileage() {
		return this.mileageInKm;
	}
	public void setNextService(Integer nextServiceInKm) {
		this.nextServiceInKm = nextServiceInKm;
	}
	public Integer getNextService() {
		return this.nextServiceInKm;
	}
    public String getAddress() {
        return this.address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
	public void setColour(String colour) {
		this.colour = colour;
	}
	public String getColour() {
		return colour;
	}
	public void setPlate(String plate) {
		this.plate = plate;
	}
	public String getPlate() {
		return plate;
	}
	public void setModel(String model) {
		this.model = model;
	}

	public String getModel() {
		return model;
	}
	
	/**
	 * With no timestamp the status counts as outdated. Otherwise it is outdated once DateUtils
	 * reports at least 3600 seconds since the timestamp, e.g. 3599 gives false and 3600 gives
	 * true.
	 */
	public boolean isStatusOutdated(){
		boolean isOutdated = true;
		
		Date refTimestamp = this.getLocationTimestamp();
		if (refTimestamp != null) {
            int numSeconds = DateUtils.getNumberOfSecondsFromDateTillNow(refTimestamp);
            isOutdated = numSeconds >= 60*60;
        }
		return isOutdated;
	}

	public PositionStateEnum getPositionState() {
		return positionState;
	}

	public void setPositionState(PositionStateEnum positionState) {
		this.positionState = positionState;
	}
	
}
