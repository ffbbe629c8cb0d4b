/*
 * Loads the user's vehicles through the vehicle data facade, saves them back through the same
 * facade and returns them.
 */
package com.valtarel.remote.serveraccess.cdp;

import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.exception.ErrorCodeEnum;
import com.valtarel.remote.exception.ErrorCodeException;
import com.valtarel.remote.exception.TechnicalException;
import com.valtarel.remote.serveraccess.common.AbstractFetchTask;

import java.util.HashSet;
import java.util.Set;

public class GetVehiclesTask extends
        AbstractFetchTask<Set<UserVehicleBE>> {

    public GetVehiclesTask(MyBmwRemoteApp application) {
        super(application);
    }

    @Override
    protected Set<UserVehicleBE> doExecute() throws Exception {
        Set<UserVehicleBE> vehicles = new HashSet<UserVehicleBE>();
        Set<UserVehicleBE> loadedVehicles;
        try {
            loadedVehicles = getApplication().getVehicleDataFacade().getUserVehicles();
        } catch (Exception e) {
            // Any failure of the load is wrapped with its cause and the vehicle-loading error
            // code.
            throw new TechnicalException(e,
                    ErrorCodeEnum.TEC_FAILED_LOADING_VEHICLES);
        }
        // A null or empty result is raised as an error, so this task never returns an empty set.
        if (loadedVehicles == null || loadedVehicles.isEmpty()) {
            throw new ErrorCodeException(
                    ErrorCodeEnum.APP_CDALIB_RETURNS_NO_VEHICLES);
        }
        // Reached only after the non-empty check, so a failed or empty load never gets to
        // saveUserVehicles.
        getApplication().getVehicleDataFacade().saveUserVehicles(loadedVehicles);

        return loadedVehicles;
    }

}
