/*
 * Handles clicks on the e-charging station details screen, sending each one to one of three
 * actions by view id. The map button just closes the activity. The route button closes it with
 * result code 1 and the station's E6 coordinates in the LAT and LON extras. The send-to-car button
 * hands the station to the remote service manager. The base class's onClick runs first for every
 * click, and ids not listed here get no further handling.
 */
package com.valtarel.remote.ui.command.poidetails;

import android.content.Intent;
import android.view.View;

import com.valtarel.remote.R;
import com.valtarel.remote.data.transfer.EChargingStationPlacemarkTO;
import com.valtarel.remote.serveraccess.remoteservices.RemoteServiceManager;
import com.valtarel.remote.ui.common.base.AbstractController;

public class EChargingStationDetailsController
    extends
    AbstractController<EChargingStationDetailsActivity>
    implements
    View.OnClickListener
{
    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        switch (view.getId())
        {
            case R.id.activity_poi_details_poi_button_map:
                backToMap();
                break;
            case R.id.activity_poi_details_poi_button_route:
                showRoute();
                break;
            case R.id.activity_poi_details_send_to_car_button:
                sendToCar();
                break;
        }
    }
    
    private void backToMap()
    {
        getActivity().finish();
    }
    
    private void showRoute()
    {
        // Coordinates are integer microdegrees (E6): a latitude of 48.137154 degrees becomes
        // 48137154.
        int lat =
            getActivity().getPlacemark().getLocation()
                .getLatitudeE6();
        int lon =
            getActivity().getPlacemark().getLocation()
                .getLongitudeE6();
        
        Intent intent = new Intent();
        intent.putExtra("LAT", lat);
        intent.putExtra("LON", lon);
        // The caller receives result code 1 together with the LAT and LON extras; finishing right
        // after delivers the result.
        getActivity().setResult(1, intent);
        getActivity().finish();
    }
    
    private void sendToCar()
    {
        RemoteServiceManager manager =
            getApplication().getCarDataManager();
        
        // getPlacemark returns the PlacemarkOverlay type, so the value is cast back to the station
        // type that the activity's field is declared with.
        EChargingStationPlacemarkTO station = 
                (EChargingStationPlacemarkTO) getActivity().getPlacemark();
        
        manager.startSendPOIRemoteTask(
            getActivity(),
            station);
    }
}
