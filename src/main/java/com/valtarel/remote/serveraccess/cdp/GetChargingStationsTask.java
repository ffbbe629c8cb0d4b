/*
 * Fetches charging stations within a fixed radius of a position for the app's current vehicle and
 * parses them with EChargingStationsParser. doExecute repeats the fetch while queryChanged is set
 * and clears the flag before each request. A setQueryChanged(true) made during a request, for
 * example after setPosition, therefore triggers another round with the position current at that
 * time.
 */
package com.valtarel.remote.serveraccess.cdp;

import com.torvatec.b2v.cdalib.common.BasicPosition;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.EUserVehicleBE;
import com.valtarel.remote.data.transfer.EChargingStationPlacemarkTO;
import com.valtarel.remote.serveraccess.common.AbstractFetchTask;
import com.valtarel.remote.serveraccess.remoteservices.CarESI;

import java.util.List;

public class GetChargingStationsTask extends
		AbstractFetchTask<List<EChargingStationPlacemarkTO>> {

	/**
	 * A float literal widened to double and passed to the search as the radius.
	 */
	private static final double RADIUS = 15.0f;

	private static final int NUMBER_OF_RESULTS = 999;

	private boolean queryChanged = true;

	private BasicPosition position;

	/**
	 * Loads the charging stations around the given position
	 *
	 * @param application application context
	 * @param position actual position to search around
	 */
	public GetChargingStationsTask(MyBmwRemoteApp application,
			BasicPosition position) {
		super(application);
        this.position = position;
    }
	
	@Override
	protected List<EChargingStationPlacemarkTO> doExecute() throws Exception {
		Log.d(getTag(), "Parsing charging stations");
		List<EChargingStationPlacemarkTO> stations = null;
		while (this.queryChanged) {
			this.queryChanged = false;
			final CarESI esi = getApplication().getCarESI();
			final String vin = getApplication().getVehicleDataFacade()
					.getCurrentVehicle().getVin();
			// The current vehicle must be an EUserVehicleBE; any other type throws
			// ClassCastException here.
			final String phase = ((EUserVehicleBE) getApplication()
					.getVehicleDataFacade().getCurrentVehicle()).getPhase();
			final String result = esi.getChargingStationsWithAttributes(vin,
					this.position, null, RADIUS, NUMBER_OF_RESULTS, phase);
			// Only the last round's result is returned; it is null when the parser reports a
			// server or JSON error.
			stations = EChargingStationsParser.parse(result);
		}
		return stations;
	}

	public boolean isQueryChanged() {
		return queryChanged;
	}

	public void setQueryChanged(boolean queryChanged) {
		this.queryChanged = queryChanged;
	}

	public void setPosition(BasicPosition position) {
		this.position = position;
	}

}
