package com.valtarel.remote.serveraccess.google;

import com.amap.mapapi.core.GeoPoint;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.SearchExecutionInfoBE;
import com.valtarel.remote.serveraccess.common.ExecutionStatusEnum;
import com.valtarel.remote.ui.common.map.Placemark;

import java.util.Date;
import java.util.List;

/**
 * Task for obtaining the list of the places of interest in the surrounding of
 * a given location using Google Local Search while keeping track of
 * the search. 
 *
 */
public class LocalSearchExecutionInfoTask extends LocalSearchTask {
        
	/** Storing the performed search and its result */
    private final SearchExecutionInfoBE executionInfo;
    
    /**
     * Constructor
     * 
     * @param application
     *            the application
     * @param location
     *            the coordinates of the location
     * @param query
     *            the query term (e.g., restaurant)
     */
    public LocalSearchExecutionInfoTask(MyBmwRemoteApp application, GeoPoint location, String query) {
        // The location and query are handled by LocalSearchTask; this class only adds the
        // execution record.
        super(application, location, query);
        
        // The executionInfo contains the starting state of the search:
        // it is still to be executed and no results have yet been retrieved.
        executionInfo = new SearchExecutionInfoBE(query);
    }

    /**
     * Stores the search in the history as running.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        executionInfo.setExecutionStatus(ExecutionStatusEnum.EXECUTING);
        getApplication().getUserDataFacade().createOrUpdateSearchServiceExecutionInfo(executionInfo, true);
    }

    @Override
    protected void onSuccess(List<Placemark> result) {
        finishExecutionInfo(ExecutionStatusEnum.FINISHED_OK);
        super.onSuccess(result);
    }

    @Override
    protected void onError(Throwable error) {
        finishExecutionInfo(ExecutionStatusEnum.FINISHED_ERROR);
        super.onError(error);
    }

    private void finishExecutionInfo(ExecutionStatusEnum status) {
        executionInfo.setExecutionStatus(status);
        executionInfo.setFinishTimestamp(new Date());
        getApplication().getUserDataFacade().createOrUpdateSearchServiceExecutionInfo(executionInfo, false);
    }

    
}
