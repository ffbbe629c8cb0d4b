package com.valtarel.remote.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * A vehicle timer (charge or preconditioning): whether it is switched on and the time of day it
 * fires at, kept in the date's hour and minute.
 */
@DatabaseTable(tableName = "VehicleTimerBE")
public class VehicleTimerBE implements Serializable
{
	private static final long serialVersionUID = 4960310271389204126L;

	/**
	 * ORMLite generates the id on insert; it stays 0 until the timer is stored.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * True if the timer is switched on.
	 */
	@DatabaseField
	protected boolean active;

	/**
	 * Time of the timer; only hour and minute count.
	 */
	@DatabaseField
	protected Date date;

	/**
	 * When the timer was last set on the vehicle, or when the server last reported it.
	 */
	@DatabaseField
	private Date lastActivation;

	/**
	 * Constructor for ORMLite.
	 */
	protected VehicleTimerBE()
	{
	}

	/**
	 * Constructor.
	 */
	public VehicleTimerBE(boolean active, Date date)
	{
		this.active = active;
		// The date is kept as given; its day part is ignored, and only hour and minute count.
		// lastActivation stays null until it is set.
		this.date = date;
	}

	public int getId()
	{
		return id;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public Date getDate()
	{
		return date;
	}

	/**
	 * The whole date is stored, but readers take only its hour and minute.
	 */
	public void setDate(Date date)
	{
		this.date = date;
	}

	public Date getLastActivation()
	{
		return lastActivation;
	}

	public void setLastActivation(Date lastActivation)
	{
		this.lastActivation = lastActivation;
	}

	@Override
	public String toString()
	{
		return "VehicleTimerBE [id=" + id + ", active=" + active + ", date=" + date
				+ ", lastActivation=" + lastActivation + "]";
	}
}
