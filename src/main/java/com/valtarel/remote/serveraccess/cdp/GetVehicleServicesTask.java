/*
 * Builds a map from each given vehicle's VIN to its services. For each vehicle it first asks the
 * CarESI for locally available services, when tryToLoadLocallyFirst allows. It falls back to the
 * backend only when that step gives no result. setVehicles must be called before execution.
 */
package com.valtarel.remote.serveraccess.cdp;

import com.torvatec.b2v.cdalib.common.Service;
import com.torvatec.b2v.cdalib.common.Vehicle;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.exception.ErrorCodeEnum;
import com.valtarel.remote.exception.TechnicalException;
import com.valtarel.remote.serveraccess.common.AbstractFetchTask;
import com.valtarel.remote.serveraccess.remoteservices.CarESI;
import com.valtarel.remote.utils.Precondition;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

/**
 * Delivers a map with the vehicle VINs as keys and sets of <code>Services</code>
 * associated with those vehicles.
 */
public class GetVehicleServicesTask extends
		AbstractFetchTask<HashMap<String, Collection<Service>>> {

	// set-params:
	private Set<Vehicle> vehicles;
	
	/**
	 * When false, the local call is skipped and every vehicle is loaded from the backend.
	 */
	private boolean tryToLoadLocallyFirst = true;
	
	GetVehicleServicesTask(MyBmwRemoteApp application) {
		super(application);
	}

	@Override
	protected HashMap<String, Collection<Service>> doExecute() throws Exception {
		//
		// precondition-check:
		//
		if (vehicles == null) {
			Precondition.fail("Vehicles not set");
		}
		//
		// load vehicle services for each associated vehicle:
		//
		// get vehicle services
		Collection<Service> services = null;
		final CarESI esi = getApplication().getCarESI();
		final HashMap<String, Collection<Service>> retval = new HashMap<String, Collection<Service>>();
		for (final Vehicle vehicle : vehicles) {
			// Reset per vehicle so services from the previous vehicle never suppress the backend
			// call for this one.
			services = null;
			if (this.tryToLoadLocallyFirst) {
				try {
					services = esi.getLocalServices(vehicle.getVin());
				} catch (final Exception e) {
					// not fatal, just trying via central server
					Log.w(getTag(),
						"Failed retrieving vehicle services (local call) due to "
							+ e.getMessage() + ". Trying to load them via remotely.");
					Log.w(getTag(), e);
				}
			}
			// get from remote only if trying locally failed:
			if (services == null) {
				try {
					services = esi.getServices(vehicle.getVin());
				} catch (final Exception e) {
					// A backend failure aborts the task for all vehicles, keeping the original
					// exception as the cause.
					throw new TechnicalException(e,
						ErrorCodeEnum.TEC_FAILED_LOADING_SERVICES);
				}
			}
			// Keyed by VIN, so two vehicles with the same VIN leave only the later entry.
			retval.put(vehicle.getVin(), services);
		}		
		return retval;
	} 
	
	public void setVehicles(final Set<Vehicle> vehicles) {
		this.vehicles = vehicles;
	}

	public void setTryToLoadLocallyFirst(final boolean tryToLoadLocallyFirst) {
		this.tryToLoadLocallyFirst = tryToLoadLocallyFirst;
	}
	
}
