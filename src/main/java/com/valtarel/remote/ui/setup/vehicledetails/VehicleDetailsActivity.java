/*
 * Shows one vehicle's type, colour, VIN and plate, all read from intent extras, with the type also
 * used as the top-panel title and an image fetched from the application by VIN. onCreate sets the
 * layout before the superclass runs and fills the views only if the activity is not already
 * finishing. The template hooks bindViews, bindActions and the no-argument adaptTopPanel are
 * empty; initViews does all the work through the title-taking adaptTopPanel. adaptStatus keeps the
 * status area hidden.
 */
package com.valtarel.remote.ui.setup.vehicledetails;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarel.remote.R;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.ui.common.base.TemplateActivity;
import com.valtarel.remote.ui.common.views.TopPanel;

public class VehicleDetailsActivity extends TemplateActivity {
		
	protected void onCreate(final Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_vehicle_details);

		super.onCreate(savedInstanceState);

		if (!this.isFinishing()) {		
			this.initViews();
		}
		
	}

	private void initViews() {
		// The intent must carry extras: getExtras returns null when there are none, and the next
		// call would then throw a NullPointerException. A missing single key only yields null,
		// which a TextView shows as empty text.
		final Bundle extras = this.getIntent().getExtras();
		
        final String type = extras.getString("INTENT_EXTRAS_TYPE");
        final String color = extras.getString("INTENT_EXTRAS_COLOR");
		final String vin = extras.getString("INTENT_EXTRAS_VIN");
		final String kez = extras.getString("INTENT_EXTRAS_PLATE");
		final TextView vehicle_type_tv = (TextView)this.findViewById(R.id.vehicle_type);
		final TextView vehicle_color_tv = (TextView)this.findViewById(R.id.vehicle_color);
		final TextView vehicle_vin_tv = (TextView)this.findViewById(R.id.vehicle_vin);
		final TextView vehicle_kez_tv = (TextView)this.findViewById(R.id.vehicle_kez);
		vehicle_type_tv.setText(type);
		vehicle_color_tv.setText(color);
		vehicle_vin_tv.setText(vin);
		vehicle_kez_tv.setText(kez);
		
		this.adaptTopPanel(type);
		this.initVehicleImage(vin);
	}
	
	private void initVehicleImage(final String vin) {
		final  Bitmap vehicleBMP = ((MyBmwRemoteApp)getApplication()).getCarESI().getVehicleImageAsBitmap(vin); 
		// Without a bitmap for this VIN the image view keeps whatever the layout gives it.
		if (vehicleBMP != null) {
			final ImageView iv = (ImageView) findViewById(R.id.vehicleImage); 
			iv.setImageBitmap(vehicleBMP);
		}
	}
	
	private void adaptTopPanel(final String title) {
		final TopPanel topPanel = (TopPanel) this.findViewById(R.id.top_panel);
		if (topPanel != null) {
			topPanel.setIcon(R.drawable.btn_settings_menubar);
			topPanel.setTitle(title);
			topPanel.setStatusVisibility(View.GONE);
			topPanel.setRefreshButtonVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected VehicleDetailsController createController() {
		return new VehicleDetailsController();
	}

	@Override
	protected void adaptStatus() {
		final TopPanel topPanel = (TopPanel) this.findViewById(R.id.top_panel);
		topPanel.setStatusVisibility(View.GONE);
	}

	
	@Override
	protected void bindViews() {
	}
   
    @Override
    protected void bindActions() {
    }

	/**
	 * Left empty because initViews calls the overload that takes the vehicle type as title.
	 */
	@Override
	protected void adaptTopPanel() {
	}
	   
}
