package com.valtarel.remote.data.facade;

import com.torvatec.b2v.cdalib.common.Service;
import com.torvatec.b2v.cdalib.common.Vehicle;
import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.CClimaVehicleTimerBE;
import com.valtarel.remote.data.entities.CUserVehicleBE;
import com.valtarel.remote.data.entities.EUserVehicleBE;
import com.valtarel.remote.data.entities.UserSettingsBE;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.data.entities.VehicleTimerBE;
import com.valtarel.remote.data.internal.DatabaseFacade;
import com.valtarel.remote.data.internal.UserVehicleSO;
import com.valtarel.remote.serveraccess.remoteservices.DemoData;
import com.valtarel.remote.serveraccess.remoteservices.ESOCInfoBE;
import com.valtarel.remote.serveraccess.remoteservices.EUserVehicleParser;
import com.valtarel.remote.utils.Precondition;
import com.valtarel.remote.utils.Utils;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A facade for vehicle data. All requests have to came through here.
 * The data is read and written to DB via the DatabaseFacade or kept in memory.
 */
public class VehicleDataFacade 
{
	/** Just a TAG for logging purposes. */
	private static final String TAG = Utils.getTag(VehicleDataFacade.class);
	/** To indicate that a service is of type Electricity. */
	private final String ELECTRIC_VEHICLE_SERVICE_INDICATOR = "TSBG_E82E";
	/** The entry point to the application. */
	private final MyBmwRemoteApp application;
	/** For storage. */
	private final DatabaseFacade databaseFacade;
	/** The cached service vehicle. Is reloaded after modifications to services or vehicles. */
	private UserVehicleSO currentServiceVehicle;

	/**
	 * Constructor.
	 * @param application - The entry point to the application 
	 * @param databaseFacade - For db access
	 */
	public VehicleDataFacade(MyBmwRemoteApp application, DatabaseFacade databaseFacade) 
	{
		this.application = application;
		this.databaseFacade = databaseFacade;
	}
	
	/**
	 * Sets the current vehicle by its VIN number. If it is null <code>currentServiceVehicle</code>
	 * will be set to null and with the next call to getCurrentServiceVehicle it will be reloaded.
	 * (A random vehicle will be picked).
	 *
	 * @param currentVehicle - The current user vehicle
	 */
	public void setCurrentVehicle(UserVehicleBE currentVehicle) 
	{
		final UserSettingsBE us = application.getUserDataFacade().getUserSettings();
		if (currentVehicle == null) 
		{
			Log.w(TAG, "Setting current vehicle to null. When the current vehicle is accessed a random one is set and returned as current vehicle!"); //$NON-NLS-1$
			us.setCurrentVehicleVin(null);
		} 
		else us.setCurrentVehicleVin(currentVehicle.getVin());
		
		// The VIN is persisted immediately so the selection survives a restart.
		application.getUserDataFacade().saveUserSettings();
		// The cached service vehicle is built from the current vehicle, so it must be dropped
		// whenever the selection changes; it is rebuilt lazily on next access.
		currentServiceVehicle = null;
	}
	
	/**
	 * Invalidates all the data in the facade.
	 *
	 */
	public void clearAllData() 
	{
		currentServiceVehicle = null;
	}
	
	/**
	 * Retrieves the current vehicle.
	 * If none is available the first one found is picked and set.
	 *
	 * @return the current UserVehicle or null if no vehicle is available
	 */
	public UserVehicleBE getCurrentVehicle() 
	{
		UserVehicleBE retval = null;
		final UserSettingsBE us = application.getUserDataFacade().getUserSettings();
		final String currentVehicleVin = us.getCurrentVehicleVin();
		// A stored VIN may point to a vehicle no longer in the database; that case yields null and
		// is handled below by clearing the VIN.
		if (us.getCurrentVehicleVin() != null) retval = databaseFacade.findVehicle(currentVehicleVin);
		else 
		{
			final List<? extends UserVehicleBE> vehicles = databaseFacade.findAllVehicles();
			if (vehicles.size() > 0) 
			{
				retval = vehicles.get(0);
				us.setCurrentVehicleVin(retval.getVin());
				application.getUserDataFacade().saveUserSettings();
				Log.i(TAG, "Current vehicle was not available - setting " + retval.getVin() + " as current one."); //$NON-NLS-1$ //$NON-NLS-2$
			} 
			else 
			{
				Log.w(TAG, "No user vehicle available!"); //$NON-NLS-1$ 
				// Returns null without touching the settings; callers must handle the no-vehicle
				// case.
				return retval;
			}
		}
		if (retval == null) 
		{
			// the vin in the user settings was not found in the database, so pick another one
			us.setCurrentVehicleVin(null);
			application.getUserDataFacade().saveUserSettings();
			currentServiceVehicle = null;
			// Recursion terminates: with the VIN cleared, the next call takes the findAllVehicles
			// branch, which either returns the first stored vehicle or returns null when there are
			// none.
			retval = getCurrentVehicle();
		}
		
		return retval;
	}
	
	/**
	 * Retrieves the current user vehicle by the current vehicle and all of the provided services.
	 * 
	 * @return The last created UserVehicleSO
	 */
	public UserVehicleSO getCurrentServiceVehicle() 
	{
		// refresh requested?
		if (currentServiceVehicle == null) reloadCurrentServiceVehicle();
		return currentServiceVehicle;
	}
	
	/**
	 * A new UserVehicleSO instance will be retrieved and referenced.
	 *
	 */
	public void reloadCurrentServiceVehicle() 
	{
		final UserVehicleBE currentVehicle = getCurrentVehicle();
		// Built even when getCurrentVehicle returns null, so the cached service vehicle may wrap
		// no vehicle.
		currentServiceVehicle = new UserVehicleSO(currentVehicle, application);
	}

	/**
	 * A facade method for designated creating of a UserVehicleBE.
	 * If a vehicle with the <code>vehicle</code> vin already exists the UserVehicle is passed to be updated.
	 *
	 * @param vehicle The vehicle to be saved
	 */
	public void saveUserVehicle(UserVehicleBE vehicle) 
	{
		databaseFacade.saveUserVehicle(vehicle);
		// Reloaded after every write so the cached service vehicle reflects the stored data,
		// including a newly saved current vehicle.
		reloadCurrentServiceVehicle();
	}
	
	/**
	 * Saves the precond timer of an electric vehicle and reloads the current service vehicle.
	 * Nothing is done if the vehicle is not electric.
	 *
	 * @param vehicle - The vehicle with saved precond timer
	 * @param timer - The new precond timer
	 *
	 */
	private void savePrecondTimer(EUserVehicleBE vehicle, VehicleTimerBE timer)
	{
		// The electric check is repeated so that direct callers of this overload cannot store a
		// timer against the wrong vehicle kind.
		if (vehicle != null && vehicle.isElectric()) 
		{
			databaseFacade.savePrecondTimer(vehicle, timer);
			reloadCurrentServiceVehicle();
		}
	}
	
	/**
	 * Saves the precond timer of a non-electric vehicle and reloads the current service vehicle.
	 * Nothing is done if the vehicle is electric.
	 *
	 * @param vehicle - The vehicle with saved precond timer
	 * @param timer - The new precond timer
	 *
	 */
	private void savePrecondTimer(CUserVehicleBE vehicle, CClimaVehicleTimerBE timer)
	{
		if (vehicle != null && !vehicle.isElectric()) 
		{
			databaseFacade.savePrecondTimer(timer);
			reloadCurrentServiceVehicle();
		}
	}
	
	/**
	 * Saves the precond timer, depending on whether the vehicle is electric or not.
	 *
	 * @param vehicle - The vehicle with saved precond timer
	 * @param timer - The new precond timer
	 *
	 */
	public void savePrecondTimer(UserVehicleBE vehicle, VehicleTimerBE timer)
	{
		if (vehicle != null) 
		{
			// The casts assume electric vehicles are always EUserVehicleBE and others
			// CUserVehicleBE with a CClimaVehicleTimerBE timer, as getUserVehicles creates them;
			// another combination throws ClassCastException.
			if (vehicle.isElectric()) savePrecondTimer((EUserVehicleBE) vehicle, timer);
			else savePrecondTimer((CUserVehicleBE) vehicle, (CClimaVehicleTimerBE) timer);
		}
	}
	
	/**
	 * Removes the CClimaVehicleTimerBE. 
	 *
	 * @param timer The ClimaVehicleTimer to be removed
	 */
	public void removePrecondTimer(CClimaVehicleTimerBE timer) 
	{
		databaseFacade.removePrecondTimer(timer);
		reloadCurrentServiceVehicle();
	}

	/**
	 * Saves the charge timer of the vehicle and reloads the current service vehicle. 
	 *
	 * @param vehicle - The vehicle with saved charge timer
	 * @param timer - The new charge timer
	 */
	public void saveChargeTimer(UserVehicleBE vehicle, VehicleTimerBE timer) 
	{
		databaseFacade.saveChargeTimer(vehicle, timer);
		reloadCurrentServiceVehicle();
	}
	
	/**
	 * Retrieves the UserVehicle matching the <code>vin</code>.
	 *
	 * @param vin - The vin number
	 *
	 * @return the UserVehicle matching the <code>vin</code> or null
	 */
	public UserVehicleBE findVehicle(String vin) 
	{
		return databaseFacade.findVehicle(vin);
	}
	
	/**
	 * Saves collection of UserVehicles.
	 *
	 * @param userVehicles - The collection of UserVehicles to be saved
	 */
	public void saveUserVehicles(Set<UserVehicleBE> userVehicles) 
	{
		databaseFacade.saveUserVehicles(userVehicles);
	}
	
	/**
	 * Finds all UserVehicles.
	 *
	 * @return List UserVehicle list
	 */
	public List<UserVehicleBE> findAllVehicles() 
	{
		return (List<UserVehicleBE>) databaseFacade.findAllVehicles();
	}
	
	/**
	 * Builds the user vehicles from the CDaLib vehicles, or returns the demo vehicles in demo mode.
	 * A vehicle offering the electric vehicle service becomes an EUserVehicleBE, any other a CUserVehicleBE.
	 * 
	 * @return the user vehicles
	 */
	public Set<UserVehicleBE> getUserVehicles() 
	{
		Set<UserVehicleBE> retval;
		if (application.isDemoMode()) retval = getDemoUserVehicles();
		else 
		{
			// check all vehicles what they support
			Set<Vehicle> vehicles = application.getCarESI().getVehicles();

			// A HashSet: duplicates are removed according to the entity's equals and hashCode.
			retval = new HashSet<UserVehicleBE>();
			for (Vehicle vehicle : vehicles) 
			{
				UserVehicleBE userVehicle = null;
				final Set<Service> services = application.getCarESI().getServices(vehicle.getVin());
				for (Service service : services) 
				{
					// A single matching service name, compared case-insensitively, is enough to
					// make the vehicle electric; the remaining services are not checked.
					if (service.getName().equalsIgnoreCase(ELECTRIC_VEHICLE_SERVICE_INDICATOR)) 
					{
						userVehicle = new EUserVehicleBE(vehicle.getVin());
						break;
					}
				}
				// Every vehicle without the electric service falls back to the conventional type,
				// so userVehicle is never null after this line.
				if (userVehicle == null) userVehicle = new CUserVehicleBE(vehicle.getVin());

				if (userVehicle != null) 
				{
					// location fields
					userVehicle.setLocation(null, null, new Date());
					userVehicle.setColour(vehicle.getColor());
					userVehicle.setModel(vehicle.getModel());
					userVehicle.setPlate(vehicle.getPlate());
					retval.add(userVehicle);
				}
			}
		}
		return retval;
	}
	
	/**
	 * Returns static UserVehicles if application is in demo mode.
	 *
	 * @return the demo user vehicles, matched by VIN against the local vehicles
	 */
	private Set<UserVehicleBE> getDemoUserVehicles() 
	{
		final Set<UserVehicleBE> userVehicles = new HashSet<UserVehicleBE>();
		final Set<Vehicle> vehicles = application.getCarESI().getLocalVehicles();

		for (Vehicle vehicle : vehicles) 
		{
			UserVehicleBE uVehicle = null;
			// Demo vehicles are matched by VIN, case-insensitively, against the VINs held in
			// string resources; the third demo vehicle is built from parsed state-of-charge data
			// instead of fixed demo data.
			if (vehicle.getVin().equalsIgnoreCase(application.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE1_VIN))) uVehicle = DemoData.getInstance().getDemoUserVehicle1(application, vehicle);
			else if (vehicle.getVin().equalsIgnoreCase(application.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE2_VIN))) uVehicle = DemoData.getInstance().getDemoUserVehicle2(application, vehicle);
			else if (vehicle.getVin().equalsIgnoreCase(application.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE3_VIN))) 
			{
				final String result = application.getCarESI().getSOC(vehicle.getVin(), null);
				final ESOCInfoBE info =  EUserVehicleParser.parse(result);
				uVehicle = info.getVehicle();
			} 
			else Precondition.fail(Utils.getTag(this) + " - UserVehicles are only two demo vehicles defined."); //$NON-NLS-1$ 

			// additional fields
			if (uVehicle != null) 
			{
				uVehicle.setColour(vehicle.getColor());
				uVehicle.setPlate(vehicle.getPlate());
				uVehicle.setModel(vehicle.getModel());
				userVehicles.add(uVehicle);
			}
		}
		return userVehicles;
	}
	
	/**
	 * Retrieves the CDaLib vehicle from the list of available ones.
	 *
	 * @param vin - The vin number
	 *
	 * @return The Vehicle specified by the vin
	 */
	public Vehicle getVehicle(String vin) 
	{
		Vehicle vehicle = findCDaLibVehicle(vin);
		// Unlike findCDaLibVehicle, a missing vehicle here is treated as a precondition failure
		// rather than returned as null.
		if (vehicle == null) Precondition.fail("CDaLib vehicle instance for vin " + vin + " was not found.");     	 //$NON-NLS-1$//$NON-NLS-2$
		return vehicle;
	}
	/******************************
	 * Vehicle Data consistency
	 *******************************/
	
	/**
	 * Checks if the currentVehicle is available.
	 *
	 * @return true, if the vehicle exists
	 */
	public boolean isVehicleDataConsistent() 
	{
		// Returns false when no vehicle is stored, since getCurrentVehicle then
		// returns null.
		final UserVehicleBE currentVehicle = getCurrentVehicle();
		if (currentVehicle == null) return false;
		final String currentVin = currentVehicle.getVin();
		return isVehicleDataConsistent(currentVin);
	}
	
	/**
	 * Checks if the cdalib vehicle identified by <code>vin</code> exists.
	 *
	 * @param vin The vin to check
	 *
	 * @return The results of checking the vehicle data consistency
	 */
	public boolean isVehicleDataConsistent(String vin) 
	{
		Log.i(TAG, "isVehicleDataConsistent - Check vehicle data consistency");
		Vehicle vehicle = findCDaLibVehicle(vin);
		Log.i(TAG, "isVehicleDataConsistent- Vehicle with the vin " +  vin + "was found: " + (vehicle != null));
		return vehicle != null;
	}
	
	/**
	 * Iterates through the list of available vehicles and 
	 * returns the one with the provided <code>vin</code> or null.
	 *
	 * @param vin The vin number
	 *
	 * @return The vehicle fetched from the list or null
	 */
	private Vehicle findCDaLibVehicle(String vin) 
	{
		Vehicle vehicle = null;
		// Searches the locally held vehicles only; a null set is treated as no vehicles.
		Set<Vehicle> vehicles = application.getCarESI().getLocalVehicles();

		if (vehicles != null) 
		{
			for (Vehicle v : vehicles) 
			{
				// see if this vehicle has the given vin
				if (v.getVin().equalsIgnoreCase(vin)) 
				{
					vehicle = v;
					break;
				}
			}
		}
		
		return vehicle;
	}
}
