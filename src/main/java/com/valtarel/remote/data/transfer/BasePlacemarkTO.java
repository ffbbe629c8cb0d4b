package com.valtarel.remote.data.transfer;

import com.amap.mapapi.core.GeoPoint;

import java.io.Serializable;

/**
 * A place found by a search or a server: name, position in degrees, address, contact data and
 * distance. Field names are the JSON keys the server parsers map.
 */
public class BasePlacemarkTO implements Serializable {
	private static final long serialVersionUID = -6158823470137250219L;

	protected String name;
	protected Double lat;
	protected Double lng;
	protected BaseAddressTO addr;
	protected String phone;
	protected String internationalPhone;
	protected String mail;
	protected String url;
	/**
	 * Distance from the search position in km.
	 */
	protected Double dist;

	/**
	 * The name serves as title.
	 */
	public String getTitleText() {
		return getName();
	}

	/**
	 * The position as a map point, or null while latitude or longitude is unknown.
	 */
	public GeoPoint getLocation() {
		// Either coordinate missing gives null, so callers must check before placing the point on
		// the map.
		if (lat == null || lng == null) {
			return null;
		}
		// Degrees to micro-degrees, truncated toward zero: 48.5 gives 48500000 and -11.25 gives
		// -11250000.
		return new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
	}

	/**
	 * Sets latitude and longitude from the map point.
	 */
	public void setLocation(GeoPoint location) {
		// The location must not be null. The values keep only micro-degree precision.
		lat = location.getLatitudeE6() / 1E6;
		lng = location.getLongitudeE6() / 1E6;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public BaseAddressTO getAddr() {
		return addr;
	}

	public void setAddr(BaseAddressTO addr) {
		this.addr = addr;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getInternationalPhone() {
		return internationalPhone;
	}

	public void setInternationalPhone(String internationalPhone) {
		this.internationalPhone = internationalPhone;
	}

	/**
	 * Unlike the other fields, mail has no setter here.
	 */
	public String getMail() {
		return mail;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Double getDist() {
		return dist;
	}

	public void setDist(Double dist) {
		this.dist = dist;
	}
}
