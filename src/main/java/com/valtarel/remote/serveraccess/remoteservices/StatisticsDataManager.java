package com.valtarel.remote.serveraccess.remoteservices;

import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.transfer.EStatisticsDataTO;

/**
 * Manager for {@link EStatisticsDataTO}.
 * 
 * 
 */
public class StatisticsDataManager
{

    /**
     * The application.
     */
    private final MyBmwRemoteApp application;

    /**
     * The loaded statistics data.
     */
    private EStatisticsDataTO statisticsData;

    /**
     * Constructor.
     * 
     * @param application The application.
     */
    public StatisticsDataManager(MyBmwRemoteApp application)
    {
        this.application = application;
        setStatisticsData(null);
    }

    /**
     * Load the statistic data for the current vehicle.
     * 
     * @return The load was started.
     */
    public boolean loadStatisticsData()
    {
        boolean started = false;
        // Loads only when nothing is cached; once data is set, further calls return false until
        // setStatisticsData(null) clears it.
        if (getStatisticsData() == null)
        {
            String vin = null;
            // With no current vehicle the task still runs, with a null vin.
            if (getApplication().getVehicleDataFacade().getCurrentVehicle() != null)
            {
                vin = getApplication().getVehicleDataFacade().getCurrentVehicle().getVin();
            }

            GetStatisticsDataTask task =
                new GetStatisticsDataTask(getApplication(), vin)
                {

                    @Override
                    protected void onSuccess(EStatisticsDataTO result)
                    {
                        super.onSuccess(result);
                        // Writes the field directly and then notifies, so listeners read the new
                        // data. Two calls made before the first load finishes both start a task,
                        // and the last result wins.
                        StatisticsDataManager.this.statisticsData = result;
                        getApplication().notifyStatisticsDataChanged();
                    }

                    @Override
                    protected void onError(Throwable error)
                    {
                        super.onError(error);
                        // On failure the cache stays null, so the next call retries the load.
                        Log.i(getTag(), "Loading statistics data failed.");
                    }

                };

            task.execute();
            started = true;
        }

        return started;
    }

    /**
     * Setter for the statistics data.
     * 
     * @param statisticsData The statistics data.
     */
    public void setStatisticsData(EStatisticsDataTO statisticsData)
    {
        this.statisticsData = statisticsData;
    }

    /**
     * Getter for the statistics data.
     * 
     * @return The statistics data.
     */
    public EStatisticsDataTO getStatisticsData()
    {
        return statisticsData;
    }

    /**
     * Getter for the application.
     * 
     * @return The application.
     */
    private MyBmwRemoteApp getApplication()
    {
        return application;
    }

}
