package com.valtarel.remote.serveraccess.remoteservices;

import com.torvatec.b2v.cdalib.common.MyInfoMessage;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.transfer.BasePlacemarkTO;
import com.valtarel.remote.serveraccess.common.AbstractFetchTask;
import com.valtarel.remote.ui.common.map.MapUtils;

/**
 * Async task for sending a point of interest (POI) to a vehicle.
 * 
 */
public class SendPOITask extends AbstractFetchTask<Void>
{
    private final BasePlacemarkTO placemark;

    private final String vin;

    public SendPOITask(MyBmwRemoteApp application, BasePlacemarkTO placemark, String vin)
    {
        super(application);
        this.placemark = placemark;
        this.vin = vin;
    }

    /**
     * Converts the placemark to a message and sends it to the vehicle.
     * 
     * @return always null
     * @throws Exception if sending fails
     */
    @Override
    protected Void doExecute() throws Exception
    {
        CarESI esi = getApplication().getCarESI();
        // The placemark is converted here, on the task's worker path, so a conversion failure
        // surfaces as a task error rather than in the constructor.
        MyInfoMessage message = MapUtils.placemarkToMyInfoMessage(placemark);
        esi.sendPOI(message, vin);
        return null;
    }
}
