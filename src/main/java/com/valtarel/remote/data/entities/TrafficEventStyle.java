package com.valtarel.remote.data.entities;

/**
 * A style of the traffic events (a KML Style): its id and the URL of its icon.
 */
public class TrafficEventStyle
{
	/**
	 * The id, as placemarks reference it, e.g. "#a".
	 */
	private final String id;

	/**
	 * The URL the icon is loaded from.
	 */
	private String iconUrl;

	/**
	 * Constructor.
	 */
	public TrafficEventStyle(String id)
	{
		// The id is fixed; iconUrl stays null until set.
		this.id = id;
	}

	/**
	 * See {@link id}.
	 */
	public String getId()
	{
		// Equals a placemark's styleId, '#' included, e.g. "#a".
		return id;
	}

	/**
	 * See {@link iconUrl}.
	 */
	public String getIconUrl()
	{
		return iconUrl;
	}

	/**
	 * See {@link iconUrl}.
	 */
	public void setIconUrl(String iconUrl)
	{
		this.iconUrl = iconUrl;
	}
}
