package com.valtarel.remote.data.entities;

import com.amap.mapapi.core.GeoPoint;

/**
 * One traffic event (a KML Placemark): its position, description and the id of the style giving
 * its icon.
 */
public class TrafficEventPlacemark
{
	/**
	 * The id of the placemark.
	 */
	private final String id;

	/**
	 * Reference to a {@link TrafficEventStyle} id, e.g. "#a".
	 */
	private String styleId;

	/**
	 * The event's text.
	 */
	private String description;

	/**
	 * Where the event is.
	 */
	private GeoPoint point;

	/**
	 * Constructor.
	 */
	public TrafficEventPlacemark(String id)
	{
		// Only the id is fixed. Style, description and point stay null until they are set.
		this.id = id;
	}

	/**
	 * See {@link id}.
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * See {@link styleId}.
	 */
	public String getStyleId()
	{
		// The reference keeps its leading '#', as in "#a", so it equals TrafficEventStyle.getId
		// directly.
		return styleId;
	}

	/**
	 * See {@link styleId}.
	 */
	public void setStyleId(String styleId)
	{
		this.styleId = styleId;
	}

	/**
	 * See {@link description}.
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * See {@link description}.
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * See {@link point}.
	 */
	public GeoPoint getPoint()
	{
		return point;
	}

	/**
	 * See {@link point}.
	 */
	public void setPoint(GeoPoint point)
	{
		this.point = point;
	}
}
