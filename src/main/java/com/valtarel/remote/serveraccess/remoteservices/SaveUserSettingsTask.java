/*
 * Stores a vehicle's home and work locations in the backend as a background fetch task and yields
 * whether the backend accepted them. The constructor converts both map points once, so doExecute
 * only reads prepared fields.
 */
package com.valtarel.remote.serveraccess.remoteservices;

import com.amap.mapapi.core.GeoPoint;
import com.torvatec.b2v.cdalib.common.BasicPosition;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.serveraccess.common.AbstractFetchTask;
import com.valtarel.remote.ui.common.map.MapUtils;

/**
 * Task to store user settings to ESI backend.
 * 
 */
public class SaveUserSettingsTask extends AbstractFetchTask<Boolean>
{

    private final UserVehicleBE vehicle;

    private BasicPosition homeLocation = null;

    private BasicPosition workLocation = null;

    public SaveUserSettingsTask(MyBmwRemoteApp application, UserVehicleBE vehicle,
            GeoPoint homeLocationGP, GeoPoint workLocationGP)
    {
        super(application);
        this.vehicle = vehicle;
        // Both locations are converted from map GeoPoints into the BasicPosition form that
        // CarESI.storeSettings takes.
        this.homeLocation = MapUtils.geoPointToBasicPosition(homeLocationGP);
        this.workLocation = MapUtils.geoPointToBasicPosition(workLocationGP);
    }

    @Override
    protected Boolean doExecute() throws Exception
    {
        CarESI esi = getApplication().getCarESI();
        // The second argument is passed as null, so only the VIN and the two locations are
        // supplied.
        boolean result = esi.storeSettings(vehicle.getVin(), null, homeLocation, workLocation);
        return result;
    }

    @Override
    protected void onSuccess(Boolean result)
    {
        // Adds nothing; the result goes straight to the superclass handling.
        super.onSuccess(result);
    }
}
