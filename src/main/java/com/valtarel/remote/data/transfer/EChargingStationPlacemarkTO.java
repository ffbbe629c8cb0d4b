/*
 * Holds one electric charging station's details and shows it as a map placemark. The inherited
 * coordinates become an AMap GeoPoint, and the inherited address supplies the snippet text.
 */
package com.valtarel.remote.data.transfer;

import com.amap.mapapi.core.GeoPoint;
import com.valtarel.remote.ui.common.map.PlacemarkOverlay;

import java.io.Serializable;

public class EChargingStationPlacemarkTO extends BasePlacemarkTO implements PlacemarkOverlay,Serializable{
	private static final long serialVersionUID = 6638167840034364236L;

	public int maxAbstractPerformance;
	public String billingModel;
	public String additionalHints;
	public String loadingPerformance;
	public String parking;
	public String technicalInfo;
	public String openHours;

	public String adapter;
	public EConnectorListTO connectorList;
	public String phase;
	
	
	@Override
	public com.amap.mapapi.core.GeoPoint getLocation() {
		// Degrees are scaled to integer microdegrees, and the cast truncates toward zero, so a
		// latitude of 48.1234567 becomes 48123456.
		int lat = (int)(this.lat*1E6);
		int lng = (int)(this.lng*1E6);
		
		GeoPoint gp = new GeoPoint(lat, lng);
		
		return gp;
		
	}
	@Override
	public void setTitleText(String string) {
		
	}
	@Override
	public String getSnippetText() {
		return(addr.getAddressText());
	}
	@Override
	public void setSnippetText(String string) {
		
	}
	
	/**
	 * Gives two decimals, so a distance of 3.456 becomes "3.46 km". The decimal separator follows
	 * the default locale.
	 */
	public String getFormattedDistanse(){
		
		return String.format("%.2f km",dist);
		
	}
	
}
