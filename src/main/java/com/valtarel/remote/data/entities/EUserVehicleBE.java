package com.valtarel.remote.data.entities;

import com.valtarel.remote.utils.Precondition;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Model class for electrical vehicles.
 * 
 */
@DatabaseTable(tableName = "EUserVehicle")
public class EUserVehicleBE extends UserVehicleBE
{
	private static final long serialVersionUID = 362812635723292973L;

	/**
	 * Device that is currently connected to the vehicle is manipulating the charging process of an electric
	 * vehicle. The charging can be started and stopped e.g. by a commercial additional service.
	 */
	@DatabaseField
	private LoadingDispositionEnum loadingDisposition = LoadingDispositionEnum.UNKNOWN_STATUS;

	/**
	 * Charge status of vehicle during preconditioning.
	 */
	@SerializedName("currentStatusOfPreconditioning")
	@DatabaseField
	private PreconditioningStatusEnum preconditioningStatus = PreconditioningStatusEnum.UNKNOWN_STATUS;

	/**
	 * Expected range after reaching 100% SOC.
	 */
	@SerializedName("rangePrognosisRangePlusEco")
	@DatabaseField
	private Integer rangePrognosisEco;

	/**
	 * Temperature of the battery.
	 */
	@SerializedName("batteryTemperature")
	@DatabaseField
	private Float temperatureBattery;

	/**
	 * Current SOC of the battery when loading. 0..100.
	 */
	@DatabaseField
	private Integer batteryLoad;

	/**
	 * Electrical current used to charge the battery.
	 */
	@DatabaseField
	private Float chargeCurrent;

	/**
	 * Remaining minutes until EV will be loaded completely.
	 */
	@SerializedName("remainingLoadTime")
	@DatabaseField
	private Integer remainingLoadingTime;

	/**
	 * The charging state of the car. It is a compound status made out of other states read from the status
	 * reading service, hence it is updated only when one of its components is. See
	 * {@link updateChargingStateFromComponents}.
	 */
	@DatabaseField
	private VehicleChargingStateEnum chargingState;

	/**
	 * Reference to the preconditioning timer entity.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private VehicleTimerBE precondTimer;

	/**
	 * The phase that is used for charging.
	 */
	@DatabaseField
	private String phase = "AC1";

	/**
	 * Protected constructor for ORMlite.
	 */
	protected EUserVehicleBE()
	{
		super();
	}

	/**
	 * Constructor.
	 */
	public EUserVehicleBE(String vin)
	{
		super(vin);
	}

	/**
	 * Constructor.
	 */
	public EUserVehicleBE(String vin, Double locationLatitude, Double locationLongitude, Date locationTimestamp)
	{
		super(vin, locationLatitude, locationLongitude, locationTimestamp);
	}

	/**
	 * See {@link loadingDisposition}.
	 */
	public LoadingDispositionEnum getLoadingDisposition()
	{
		return loadingDisposition;
	}

	/**
	 * See {@link loadingDisposition}.
	 */
	public void setLoadingDisposition(LoadingDispositionEnum ldd)
	{
		loadingDisposition = ldd;
		// Re-derives chargingState on every change so it stays consistent with loadingDisposition
		// and preconditioningStatus; a value set via setChargingState is overwritten by the next
		// call here.
		updateChargingStateFromComponents();
	}

	/**
	 * See {@link preconditioningStatus}.
	 */
	public PreconditioningStatusEnum getPreconditioningStatus()
	{
		return preconditioningStatus;
	}

	/**
	 * See {@link preconditioningStatus}.
	 */
	public void setPreconditioningStatus(PreconditioningStatusEnum psv)
	{
		// Like setLoadingDisposition, this recomputes chargingState from both components after the
		// field is assigned, so the order of the two steps matters.
		preconditioningStatus = psv;
		updateChargingStateFromComponents();
	}

	/**
	 * See {@link rangePrognosisEco}.
	 */
	public Integer getRangePrognosisEco()
	{
		return rangePrognosisEco;
	}

	/**
	 * See {@link rangePrognosisEco}.
	 */
	public void setRangePrognosisEco(Integer rppe)
	{
		rangePrognosisEco = rppe;
	}

	/**
	 * See {@link temperatureBattery}.
	 */
	public Float getTemperatureBattery()
	{
		return temperatureBattery;
	}

	/**
	 * See {@link temperatureBattery}.
	 */
	public void setTemperatureBattery(Float tc)
	{
		temperatureBattery = tc;
	}

	/**
	 * See {@link batteryLoad}.
	 */
	public Integer getBatteryLoad()
	{
		return batteryLoad;
	}

	/**
	 * See {@link batteryLoad}.
	 */
	public void setBatteryLoad(Integer bl)
	{
		batteryLoad = bl;
	}

	/**
	 * See {@link chargeCurrent}.
	 */
	public Float getChargeCurrent()
	{
		return chargeCurrent;
	}

	/**
	 * See {@link chargeCurrent}.
	 */
	public void setChargeCurrent(Float cc)
	{
		chargeCurrent = cc;
	}

	/**
	 * See {@link remainingLoadingTime}.
	 */
	public Integer getRemainingLoadingTime()
	{
		return remainingLoadingTime;
	}

	/**
	 * See {@link remainingLoadingTime}.
	 */
	public void setRemainingLoadingTime(Integer rlt)
	{
		remainingLoadingTime = rlt;
	}

	/**
	 * See {@link chargingState}.
	 */
	public VehicleChargingStateEnum getChargingState()
	{
		if (chargingState == null)
		{
			// A default value is returned if the charging state has not yet been set.
			return VehicleChargingStateEnum.UNKNOWN;
		}
		return chargingState;
	}

	/**
	 * See {@link chargingState}.
	 */
	public void setChargingState(VehicleChargingStateEnum cs)
	{
		// Sets the compound state directly without touching its components, so it can disagree
		// with loadingDisposition and preconditioningStatus until one of their setters runs again.
		chargingState = cs;
	}

	/**
	 * Wrapper to local field for charge timer.
	 */
	public VehicleTimerBE getChargeTimer()
	{
		return getTimer2();
	}

	/**
	 * Wrapper to local field for charge timer.
	 */
	public void setChargeTimer(VehicleTimerBE chargeTimer)
	{
		setTimer2(chargeTimer);
	}

	/**
	 * See {@link precondTimer}.
	 */
	public VehicleTimerBE getPrecondTimer()
	{
		return precondTimer;
	}

	/**
	 * See {@link precondTimer}.
	 */
	public void setPrecondTimer(VehicleTimerBE timer)
	{
		precondTimer = timer;
	}

	@Override
	public String toString()
	{
		return super.toString() + "EUserVehicle [loadingDisposition=" + loadingDisposition + ", "
				+ "preconditioningStatus=" + preconditioningStatus + ", rangePrognosisEco=" + rangePrognosisEco
				+ ", " + "temperatureBattery=" + temperatureBattery + ", batteryLoad=" + batteryLoad
				+ ", chargeCurrent=" + chargeCurrent + ", remainingLoadingTime=" + remainingLoadingTime
				+ ", chargingState=" + getChargingState() // Read via getter (see definition).
				+ "]";
	}

	@Override
	public void copyContent(UserVehicleBE destinationObj)
	{
		// The destination must be an EUserVehicleBE; any other UserVehicleBE makes the casts below
		// throw ClassCastException.
		super.copyContent(destinationObj);

		// differentiated copy methods for primitive types and complex types; -999999 marks an empty value
		if ((getBatteryLoad() != null) && (getBatteryLoad().intValue() != -999999))
		{
			((EUserVehicleBE) destinationObj).setBatteryLoad(getBatteryLoad());
		}

		if ((getChargeCurrent() != null) && (getChargeCurrent().floatValue() != -999999.0F))
		{
			((EUserVehicleBE) destinationObj).setChargeCurrent(getChargeCurrent());
		}

		((EUserVehicleBE) destinationObj).setChargingState(getChargingState());

		((EUserVehicleBE) destinationObj).setLoadingDisposition(getLoadingDisposition());

		((EUserVehicleBE) destinationObj).setPhase(getPhase());
		
		((EUserVehicleBE) destinationObj).setPreconditioningStatus(getPreconditioningStatus());

		if ((getRangePrognosisEco() != null) && (getRangePrognosisEco().intValue() != -999999))
		{
			((EUserVehicleBE) destinationObj).setRangePrognosisEco(getRangePrognosisEco());
		}

		if ((getRemainingLoadingTime() != null) && (getRemainingLoadingTime().intValue() != -999999))
		{
			((EUserVehicleBE) destinationObj).setRemainingLoadingTime(getRemainingLoadingTime());
		}

		if ((getTemperatureBattery() != null) && (getTemperatureBattery().floatValue() != -999999.0F))
		{
			((EUserVehicleBE) destinationObj).setTemperatureBattery(getTemperatureBattery());
		}
	}

	@Override
	public boolean isElectric()
	{
		return true;
	}

	/**
	 * The phase that is used for charging.
	 */
	public String getPhase()
	{
		return phase;
	}

	public void setPhase(String phase)
	{
		this.phase = phase;
	}

	@Override
	public boolean isCurrentlyPluggedIn()
	{
		boolean isPluged = false;

		// getChargingState is used instead of the field so a null state maps to UNKNOWN, which
		// counts as not plugged in.
		switch (getChargingState())
		{
			case NOT_PLUGGED_IN:
			case NOT_PLUGGED_IN_BUT_PRECONDITIONING:
			case UNKNOWN:
				break;
			case PLUGGED_IN_CHARGING_AND_PRECONDITIONING:
			case PLUGGED_IN_CHARGING_NOT_PRECONDITIONING:
			case PLUGGED_IN_NOT_CHARGING_BUT_PRECONDITIONING:
			case PLUGGED_IN_NOT_CHARGING_NOT_PRECONDITIONING:
				isPluged = true;
				break;
			default:
				// Only reached if a new VehicleChargingStateEnum constant is added and not handled
				// in this switch.
				Precondition.fail("Charging state: " + chargingState + " was not considered!");
		}

		return isPluged;
	}

	/**
	 * The charging state of the car is a compound status made out of multiple states read from the status
	 * reading service: See {@link loadingDisposition} and {@link preconditioningStatus}. See also the
	 * respective enum classes.
	 */
	private void updateChargingStateFromComponents()
	{
		// LOADING_FINISHED still counts as plugged in. NOT_LOADING, LOADING_DISRUPTION,
		// LOADING_ERROR and UNKNOWN_STATUS count as unplugged.
		boolean isPluggedIn = loadingDisposition == LoadingDispositionEnum.PLUGGED_IN
				|| loadingDisposition == LoadingDispositionEnum.LOADING
				|| loadingDisposition == LoadingDispositionEnum.LOADING_FINISHED;
		// Only LOADING counts as charging, so charging always implies plugged in and the branches
		// below cover every combination.
		boolean isCharging = loadingDisposition == LoadingDispositionEnum.LOADING;
		// Any status other than ACTIVE, including the error codes, counts as not preconditioning.
		boolean isPreconditioning = preconditioningStatus == PreconditioningStatusEnum.ACTIVE;

		// Two flags over three plug states give six results. UNKNOWN is never produced here and
		// only appears while the field is still null.
		if (!isPluggedIn)
		{
			if (isPreconditioning)
			{
				chargingState = VehicleChargingStateEnum.NOT_PLUGGED_IN_BUT_PRECONDITIONING;
			}
			else
			{
				chargingState = VehicleChargingStateEnum.NOT_PLUGGED_IN;
			}
		}
		else if (isCharging)
		{
			if (isPreconditioning)
			{
				chargingState = VehicleChargingStateEnum.PLUGGED_IN_CHARGING_AND_PRECONDITIONING;
			}
			else
			{
				chargingState = VehicleChargingStateEnum.PLUGGED_IN_CHARGING_NOT_PRECONDITIONING;
			}
		}
		else
		{
			if (isPreconditioning)
			{
				chargingState = VehicleChargingStateEnum.PLUGGED_IN_NOT_CHARGING_BUT_PRECONDITIONING;
			}
			else
			{
				chargingState = VehicleChargingStateEnum.PLUGGED_IN_NOT_CHARGING_NOT_PRECONDITIONING;
			}
		}
	}

	@Override
	public boolean isCurrentlyCharging()
	{
		boolean isCharging = false;

		// UNKNOWN and both unplugged states report false.
		switch (getChargingState())
		{
			case NOT_PLUGGED_IN:
				break;
			case PLUGGED_IN_CHARGING_AND_PRECONDITIONING:
			case PLUGGED_IN_CHARGING_NOT_PRECONDITIONING:
				isCharging = true;
				break;
			case PLUGGED_IN_NOT_CHARGING_BUT_PRECONDITIONING:
			case PLUGGED_IN_NOT_CHARGING_NOT_PRECONDITIONING:
				break;
			case UNKNOWN:
				break;
			case NOT_PLUGGED_IN_BUT_PRECONDITIONING:
				break;
			default:
				Precondition.fail("Charging state: " + chargingState + " was not considered!");
		}

		return isCharging;
	}

	@Override
	public boolean isPreconditionActive()
	{
		boolean isPreconditioningActive = false;

		// True exactly for the three states whose name includes active preconditioning.
		switch (getChargingState())
		{
			case NOT_PLUGGED_IN:
				break;
			case PLUGGED_IN_CHARGING_AND_PRECONDITIONING:
				isPreconditioningActive = true;
				break;
			case PLUGGED_IN_CHARGING_NOT_PRECONDITIONING:
				break;
			case PLUGGED_IN_NOT_CHARGING_BUT_PRECONDITIONING:
				isPreconditioningActive = true;
				break;
			case PLUGGED_IN_NOT_CHARGING_NOT_PRECONDITIONING:
				break;
			case UNKNOWN:
				break;
			case NOT_PLUGGED_IN_BUT_PRECONDITIONING:
				isPreconditioningActive = true;
				break;
			default:
				Precondition.fail("Charging state: " + chargingState + " was not considered!");
		}

		return isPreconditioningActive;
	}

	@Override
	public boolean canStartPreconditioning()
	{
		// An unknown state is not counted as active, so starting is allowed when the state has not
		// been read yet.
		return !isPreconditionActive();
	}
}
