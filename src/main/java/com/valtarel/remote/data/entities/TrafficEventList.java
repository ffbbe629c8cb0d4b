package com.valtarel.remote.data.entities;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Represents the bulk of traffic objects in one entity.
 * 
 */
public class TrafficEventList
{
	/**
	 * A list of styles used by the traffic events.
	 */
	private List<TrafficEventStyle> styles;

	/**
	 * A list with the traffic placemarks.
	 */
	private List<TrafficEventPlacemark> events;

	/**
	 * A map with the icon ids and their corresponding bitmaps.
	 */
	private Map<String, Bitmap> icons;

	/**
	 * See {@link styles}.
	 */
	public List<TrafficEventStyle> getStyles()
	{
		return styles;
	}

	/**
	 * See {@link styles}.
	 */
	public void setStyles(List<TrafficEventStyle> styles)
	{
		this.styles = styles;
	}

	/**
	 * See {@link styles}.
	 */
	public void addStyle(TrafficEventStyle style)
	{
		// Lists and the map are created lazily, so the getters return null until the first add or
		// set.
		if (styles == null)
		{
			styles = new ArrayList<TrafficEventStyle>();
		}

		styles.add(style);
	}

	/**
	 * See {@link events}.
	 */
	public List<TrafficEventPlacemark> getEvents()
	{
		return events;
	}

	/**
	 * See {@link events}.
	 */
	public void setEvents(List<TrafficEventPlacemark> events)
	{
		this.events = events;
	}

	/**
	 * See {@link events}.
	 */
	public void addEvent(TrafficEventPlacemark event)
	{
		if (events == null)
		{
			events = new ArrayList<TrafficEventPlacemark>();
		}

		events.add(event);
	}

	/**
	 * See {@link icons}.
	 */
	public Map<String, Bitmap> getIcons()
	{
		return icons;
	}

	/**
	 * See {@link icons}.
	 */
	public void setIcons(Map<String, Bitmap> bitMaps)
	{
		icons = bitMaps;
	}

	/**
	 * Convenience method.
	 */
	public void addIcon(String key, Bitmap bitMap)
	{
		if (icons == null)
		{
			icons = new HashMap<String, Bitmap>();
		}
		// A duplicate key replaces the previous bitmap without recycling it.
		icons.put(key, bitMap);
	}

	/**
	 * Recycles and removes all cached icons.
	 */
	public void clear()
	{
		if (icons != null)
		{
			// Recycles every bitmap and removes it through the iterator, which is the way to
			// remove entries while iterating without a ConcurrentModificationException. Bitmaps
			// passed in through setIcons are recycled here too, even if they are still referenced
			// elsewhere.
			for (Iterator<Bitmap> itr = icons.values().iterator(); itr.hasNext();)
			{
				itr.next().recycle();
				itr.remove();
			}

			// After clear the map is null, and the next addIcon creates a new one.
			icons = null;
		}
	}
}
