/*
 * Shows the details of one e-charging station, reusing the generic POI details layout. The station
 * arrives in the starting intent under INTENT_EXTRAS_MAP_POI. onCreate reads it, then fills the
 * top panel, the send-to-car footer and the name/address header. Last, it fills the list with the
 * station's detail rows through EChargingStationsListAdapter. The controller made in
 * createController receives every click and reads the station back through getPlacemark. The phone
 * and legal-notice parts of the shared layout are always hidden on this screen.
 */
package com.valtarel.remote.ui.command.poidetails;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarel.remote.R;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.data.internal.UserVehicleSO;
import com.valtarel.remote.data.transfer.EChargingStationPlacemarkTO;
import com.valtarel.remote.ui.common.base.AbstractActivity;
import com.valtarel.remote.ui.common.map.PlacemarkOverlay;
import com.valtarel.remote.ui.common.views.TopPanel;

public class EChargingStationDetailsActivity extends
                                            AbstractActivity<EChargingStationDetailsController>
{
    
    /**
     * Holds the station read from the intent. It stays null when the extra is absent: the name and
     * address texts then keep their layout defaults, and the list gets no adapter.
     */
    private EChargingStationPlacemarkTO station = null;
    
    @Override
    protected EChargingStationDetailsController createController()
    {
        return new EChargingStationDetailsController();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is set before super.onCreate, so the views already exist when the base class
        // runs and when the binding steps below look them up.
        setContentView(R.layout.activity_poi_details);
        
        super.onCreate(savedInstanceState);
        
        // If the activity is already finishing at this point, binding is skipped, so no views are
        // looked up for a screen that will not be shown.
        if (!isFinishing())
        {
            Intent intent = getIntent();
            if (intent.hasExtra("INTENT_EXTRAS_MAP_POI"))
            {
                // The cast relies on the sender having stored an EChargingStationPlacemarkTO under
                // this key; any other Serializable type throws ClassCastException here.
                station =
                    (EChargingStationPlacemarkTO) intent
                        .getSerializableExtra("INTENT_EXTRAS_MAP_POI");
            }
            bindViews();
            // Must run after the station field is set, since it only builds the list when a
            // station exists.
            initReviewList();
        }
    }
    
    /**
     * This and the following lifecycle overrides only delegate to the base class.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    /**
     * Gives typed access to the application object, which is used to reach the vehicle data
     * facade.
     */
    public MyBmwRemoteApp getLocalApplication()
    {
        return (MyBmwRemoteApp) getApplication();
    }
    
    /**
     * Hands the station to the controller as a PlacemarkOverlay. It returns null when no extra was
     * passed.
     */
    public PlacemarkOverlay getPlacemark()
    {
        return station;
    }
    
    private void bindViews()
    {
        // top_panel
        adaptTopPanel();
        
        // SEND_TO_CAR section
        adaptSendToCarSection();
        
        // POI Basic Informationen
        adaptPOIBasicInformationen();
    }
    
    private void adaptTopPanel()
    {
        final TopPanel topPanel = (TopPanel) findViewById(R.id.top_panel);
        if (topPanel != null)
        {
            topPanel.setTitle(R.string.SID_MYBMW_LS1_LOCALSEARCH_TITLE_AUTONAVI);
            topPanel.setIcon(R.drawable.ic_menubar_command);
            topPanel.setStatusVisibility(View.GONE);
            // The refresh button is hidden by default; adaptRefreshButtonVisibility, called below,
            // may show it again.
            topPanel.setRefreshButtonVisibility(View.GONE);
            // The controller handles both the left-button and refresh-button clicks.
            topPanel.setOnClickListenerForLeftButton(getController());
            topPanel.setOnClickListenerForRefreshButton(getController());
            
            adaptRefreshButtonVisibility();
        }
    }
    
    /**
     * With an electric current vehicle the refresh button becomes VISIBLE. Otherwise it becomes
     * INVISIBLE, which still keeps its space. With no current vehicle it stays GONE, as set in
     * adaptTopPanel.
     */
    private void adaptRefreshButtonVisibility()
    {
        final UserVehicleBE vehicleBE =
            ((MyBmwRemoteApp) getApplication()).getVehicleDataFacade()
                .getCurrentVehicle();
        if (vehicleBE != null)
        {
            TopPanel topPanel = (TopPanel) findViewById(R.id.top_panel);
            
            if (topPanel != null)
            {
                if (vehicleBE.isElectric())
                {
                    topPanel.setRefreshButtonVisibility(View.VISIBLE);
                }
                else
                {
                    topPanel
                        .setRefreshButtonVisibility(android.view.View.INVISIBLE);
                }
            }
        }
    }
    
    private void adaptSendToCarSection()
    {
        RelativeLayout bottomLayout =
            (RelativeLayout) findViewById(R.id.activity_poi_details_bottom_panel_layout);
        if (bottomLayout != null)
        {
            final UserVehicleSO serviceVehicle =
                getLocalApplication().getVehicleDataFacade()
                    .getCurrentServiceVehicle();
            
            // display 'Send to Car' only if currently selected car
            // supports
            // MyInfo remote service
            if (serviceVehicle != null && serviceVehicle.supportsMyInfoService())
            {
                bottomLayout.setVisibility(View.VISIBLE);
                // The button is only looked up and wired when the footer is shown; the controller
                // tells its clicks apart by view id.
                Button button =
                    (Button) findViewById(R.id.activity_poi_details_send_to_car_button);
                button.setOnClickListener(getController());
            }
            else
            // otherwise hide the bottom panel with the button
            {
                bottomLayout.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Fills the header from the station's title and snippet. The phone and legal-notice layouts
     * are hidden whatever the station holds.
     */
    private void adaptPOIBasicInformationen()
    {
        if (station != null)
        {
            TextView textView =
                (TextView) findViewById(R.id.activity_poi_details_name);
            
            textView.setText(station.getTitleText());
            
            textView =
                (TextView) findViewById(R.id.activity_poi_details_address);
            
            textView.setText(station.getSnippetText());
        }
        
        // The map and route buttons are wired even when station is null.
        ImageButton btn_map =
            (ImageButton) findViewById(R.id.activity_poi_details_poi_button_map);
        btn_map.setOnClickListener(getController());
        ImageButton btn_route =
            (ImageButton) findViewById(R.id.activity_poi_details_poi_button_route);
        btn_route.setOnClickListener(getController());
        
        View phone_details =
            (View) findViewById(R.id.activity_poi_details_poi_phone_layout);
        phone_details.setVisibility(View.GONE);
        LinearLayout legalNoticeLayout =
            (LinearLayout) findViewById(R.id.activity_poi_details_poi_legal_notice_layout);
        legalNoticeLayout.setVisibility(View.GONE);
        
    }
    
    /**
     * The list gets an adapter only when a station exists. It shows the station's detail rows
     * built by EChargingStationsListAdapter.
     */
    private void initReviewList()
    {
        ListView list =
            (ListView) findViewById(R.id.activity_poi_details_poi_reviews_list);
        if (station != null)
        {
            EChargingStationsListAdapter adapter =
                new EChargingStationsListAdapter(this, station);
            
            list.setAdapter(adapter);
        }
    }
}
