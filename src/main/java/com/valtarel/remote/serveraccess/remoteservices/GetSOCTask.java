package com.valtarel.remote.serveraccess.remoteservices;

import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.serveraccess.common.AbstractFetchTask;

/**
 * Returns the current SOC information to the fragment which initiated the task. <br>
 */
public class GetSOCTask extends AbstractFetchTask<ESOCInfoBE> {

    private final UserVehicleBE vehicle;
    protected final boolean updateVehicleLocation;

    /**
     * Creates a new instance of this class.
     * 
     * @param application
     *            the application.
     * @param vehicle
     *            the vehicle to update.
     * @param updateLocation
     *            whether the vehicle location should be updated.
     */
    public GetSOCTask(MyBmwRemoteApp application, UserVehicleBE vehicle, boolean updateLocation) {
        super(application);

        this.vehicle = vehicle;
        this.updateVehicleLocation = updateLocation;
    }

    @Override
    protected ESOCInfoBE doExecute() throws Exception {
        CarESI carESI = getApplication().getCarESI();
        // Request the SOC data from the server and parse it into a Business Object
        String socInfoStr = carESI.getSOC(vehicle.getVin(), null);
        // The parser returns null on malformed or incomplete JSON, so the result given to the
        // fragment can be null.
        ESOCInfoBE socInfoBE = EUserVehicleParser.parse(socInfoStr);

        return socInfoBE;
    }

    @Override
    protected void onSuccess(ESOCInfoBE result) {
        super.onSuccess(result);
    }

}
