package com.valtarel.remote.serveraccess.remoteservices;

import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.transfer.EStatisticsDataTO;
import com.valtarel.remote.serveraccess.common.AbstractFetchTask;

/** Gets the statistic data from network in background. */
public class GetStatisticsDataTask extends AbstractFetchTask<EStatisticsDataTO> {

    /** <i>Vehicle identification number</i> of the vehicle for which the statistic data should be loaded. */
    private final String vin;

    /**
     * Constructor for gathering the statistic data.
     * 
     * @param application
     *            the application (parent task needs it anyway).
     * @param vin
     *            <i>Vehicle identification number</i> of the vehicle for which the statistic data should be loaded.
     */
    public GetStatisticsDataTask(MyBmwRemoteApp application, String vin) {
        super(application);

        this.vin = vin;
    }

    @Override
    protected EStatisticsDataTO doExecute() throws Exception {
        CarESI carESI = getApplication().getCarESI();
        // request the statistic data which is needed for showing as response:
        String statisticDataAsJSON = carESI.getStatisticData(vin, null);
        // The raw JSON is passed to the parser unchanged; its handling of a null or empty response
        // decides the result.
        return EStatisticsDataParser.parse(statisticDataAsJSON);
    }
}
