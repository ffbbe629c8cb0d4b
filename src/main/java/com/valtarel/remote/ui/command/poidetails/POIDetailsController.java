/*
 * Handles clicks on the POI details screen, by view id. The map button closes the activity. The
 * route button closes it with result code 1 and the POI's E6 latitude and longitude in the LAT and
 * LON extras. The phone row dials the number currently shown. The send-to-car button passes the
 * placemark to the remote service manager. The base class's onClick runs first for every click.
 */
package com.valtarel.remote.ui.command.poidetails;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valtarel.remote.R;
import com.valtarel.remote.serveraccess.remoteservices.RemoteServiceManager;
import com.valtarel.remote.ui.common.base.AbstractController;
import com.valtarel.remote.ui.common.map.Placemark;
import com.valtarel.remote.utils.Utils;

public class POIDetailsController extends AbstractController<POIDetailsActivity>
    implements View.OnClickListener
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
            case R.id.activity_poi_details_poi_phone_layout:
                // The number is read back from the view, not from the placemark, so it is exactly
                // what the activity displayed, with the international form preferred.
                TextView tv_phoneNumber =
                    (TextView) getActivity()
                        .findViewById(R.id.activity_poi_details_poi_phone_number);
                String phoneNumber = tv_phoneNumber.getText().toString();
                Utils.makeCall(getActivity(), phoneNumber);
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
        // The latitude and longitude are integer microdegrees (E6): 11.575382 degrees becomes
        // 11575382.
        int lat =
            getActivity().getPlacemark().getLocation().getLatitudeE6();
        int lon =
            getActivity().getPlacemark().getLocation().getLongitudeE6();

        Intent intent = new Intent();
        intent.putExtra("LAT", lat);
        intent.putExtra("LON", lon);
        // The caller receives result code 1 with the LAT and LON extras; finishing right after
        // delivers the result.
        getActivity().setResult(1, intent);
        getActivity().finish();
    }

    private void sendToCar()
    {
        // This is whatever the activity read from its intent, passed on unchanged to the remote
        // service manager.
        Placemark placeMark = getActivity().getPlacemark();
        RemoteServiceManager manager =
            getApplication().getCarDataManager();

        manager.startSendPOIRemoteTask(
            getActivity(),
            placeMark);

    }
}
