package com.torvatec.b2v.cdalib.common;

import com.torvatec.b2v.cdalib.exception.TechnicalException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class representing a vehicle
 */
public final class Vehicle
{
	/**
	 * Every field is final and copied from the builder once, so a Vehicle does not change after
	 * build() except through the collections it shares.
	 */
	private final String color;
	private final String comUnitType;
	private final String deviceType;
	private final List<String> fullSAList;
	private final VehicleImage image;
	private final String model;
	private final String modelKey;
	private final String modelRange;
	private final String nsc;
	private final Set<Service> services;
	private final String plate;
	private final String vin;
	private final short yearOfConstruction;
	
	/**
	 * Constructs a vehicle object using the provided builder.
	 * 
	 * @param builder Builder object containing the data for the vehicle to create
	 */
	private Vehicle( final Builder builder )
	{
		this.color = builder.color;
		this.comUnitType = builder.comUnitType;
		this.deviceType = builder.deviceType;
		// The builder's list is stored by reference, not copied, so changes made by the caller
		// after build() appear in this vehicle.
		this.fullSAList = builder.fullSAList;
		this.image = builder.image;
		this.model = builder.model;
		this.modelKey = builder.modelKey;
		this.modelRange = builder.modelRange;
		this.nsc = builder.nsc;
		// This set is always a HashSet the builder made itself, either the empty default or a copy
		// made in services(), so no caller holds a reference to it.
		this.services = builder.services;
		this.plate = builder.plate;
		this.vin = builder.vin;
		this.yearOfConstruction = builder.yearOfConstruction;		
	}
	
	public String getVin() 
	{
		return vin;
	}
	
	public String getColor() 
	{
		return color;
	}
	
	/**
	 * Returns the stored list itself, so changes made through it reach this vehicle and its
	 * toString output.
	 */
	public List<String> getFullSAList() 
	{
		return fullSAList;
	}
	
	public String getModel() 
	{
		return model;
	}
	
	public String getPlate() 
	{
		return plate;
	}
	
	public short getYearOfConstruction() 
	{
		return yearOfConstruction;
	}

	public String getModelRange() 
	{
		return modelRange;
	}
	
	public String getModelKey() 
	{
		return modelKey;
	}
	
	public String getNsc() 
	{
		return nsc;
	}
	
	public String getComUnitType() 
	{
		return comUnitType;
	}
	
	public String getDeviceType() 
	{
		return deviceType;
	}
	
	public VehicleImage getImage() 
	{
		return image;
	}
	
	/**
	 * Returns a fresh copy on each call, so callers can change the result without touching this
	 * vehicle.
	 */
	public Set<Service> getServices() 
	{
		return new HashSet<>( this.services );
	}

	@Override
	public String toString()
	{
		// yearOfConstruction is a short and is boxed to Short, which %d accepts; an unset year
		// prints as 0.
		return String.format( "Vehicle {vin = %s, model = %s, modelRange = %s, modelKey = %s, " +
				"color = %s, plate = %s, yearOfConstruction = %d, comUnitType = %s, deviceType = %s, " +
				"nsc = %s, fullSAList = %s, services = %s}",
				this.vin,
				this.model,
				this.modelRange,
				this.modelKey,
				this.color,
				this.plate,
				this.yearOfConstruction,
				this.comUnitType,
				this.deviceType,
				this.nsc,
				this.fullSAList,
				this.services );
	}

	/**
	 * Only the vin takes part, to match equals. Two vehicles with the same vin but different other
	 * data hash and compare as equal.
	 */
	@Override
	public int hashCode() 
	{
		final int prime = 31;
		int result = 1;
		// A null vin hashes to 0. The builder rejects a null vin, so that branch is only
		// defensive.
		result = prime * result + ( ( this.vin == null ) ? 0 : this.vin.hashCode() );
		return result;
	}

	/**
	 * Identity is defined by vin alone, so sets or maps of vehicles keep one entry per vin even
	 * when the other fields differ.
	 */
	@Override
	public boolean equals( final Object obj ) 
	{
		if( this == obj )
		{
			return true;
		}
		if( obj == null )
		{
			return false;
		}
		// This check also covers null, so the null check above only returns early. Vehicle is
		// final, so there are no subclasses to compare.
		if( !( obj instanceof Vehicle ) )
		{
			return false;
		}
		final Vehicle other = ( Vehicle )obj;
		if( this.vin == null )
		{
			if( other.vin != null )
			{
				return false;
			}
		}
		else if( !this.vin.equals( other.vin ) )
		{
			return false;
		}
		return true;
	}

	/**
	 * Builder class for creating vehicle objects
	 */
	public static class Builder
	{
		// Optional parameters
		private String color;
		/**
		 * Every optional field gets a non-null default in the constructor except image. Setters
		 * other than services() store whatever they are given, including null.
		 */
		private String deviceType;
		private String comUnitType;
		private List<String> fullSAList;
		private VehicleImage image;	
		private String model;
		private String modelKey;
		private String modelRange;
		private String nsc;
		private Set<Service> services;
		private String plate;
		private short yearOfConstruction;
		
		// Mandatory parameters
		private final String vin;

		/**
		 * Constructs a {@link Builder} for vehicle objects. When using this
		 * constructor only the vin will be set. All other attributes will be
		 * null or empty respectively.
		 * 
		 * @param vin Vehicle Identification Number
		 * 
		 * @throws TechnicalException vin is null
		 */
		public Builder( final String vin )
		{			
			// Defaults are assigned before the vin check, which is harmless because the builder is
			// never finished when the check throws.
			this.color = "";
			this.deviceType = "";
			this.comUnitType = "";
			this.fullSAList = new ArrayList<>();
			this.image = null;
			this.model = "";
			this.modelKey = "";
			this.modelRange = "";
			this.nsc = "";
			this.services = new HashSet<>();
			this.plate = "";
			this.yearOfConstruction = 0;

			// TechnicalException is unchecked, so callers are not forced to handle a missing vin
			// at compile time.
			if( vin == null )
			{
				throw new TechnicalException( TechnicalException.Reason.MANDATORY_PARAMETER_MISSING );
			}
			this.vin = vin;
		}
		
		/**
		 * Sets the color
		 * 
		 * @param val Color
		 * 
		 * @return The {@link Builder} object
		 */
		public Builder color( final String val ) 
		{
			this.color = val;
			return this;
		}
		
		/**
		 * Sets the comUnitType
		 * 
		 * @param val Type of communication unit
		 * 
		 * @return The {@link Builder} object
		 */
		public Builder comUnitType( final String val ) 
		{
			this.comUnitType = val;
			return this;
		}
		
		/**
		 * Sets the deviceType
		 * 
		 * @param val Type of device
		 * 
		 * @return The {@link Builder} object
		 */
		public Builder deviceType( final String val ) 
		{
			this.deviceType = val;
			return this;
		}
		
		/**
		 * Sets the fullSAList
		 * 
		 * @param val List of full SAs
		 * 
		 * @return The {@link Builder} object
		 */
		public Builder fullSAList( final List<String> val ) 
		{
			// Stored as given with no copy and no null check. A null here makes getFullSAList
			// return null.
			this.fullSAList = val;
			return this;
		}
		
		/**
		 * Sets the image
		 * 
		 * @param val Vehicle image
		 * 
		 * @return The {@link Builder} object
		 */
		public Builder image( final VehicleImage val ) 
		{
			this.image = val;
			return this;
		}
		
		/**
		 * Sets the model
		 * 
		 * @param val Model description
		 * 
		 * @return The {@link Builder} object
		 */
		public Builder model( final String val ) 
		{
			this.model = val;
			return this;
		}
		
		/**
		 * Sets the modelKey
		 * 
		 * @param val Model key
		 * 
		 * @return The {@link Builder} object
		 */
		public Builder modelKey( final String val ) 
		{
			this.modelKey = val;
			return this;
		}
		
		/**
		 * Sets the modelRange
		 * 
		 * @param val Model range
		 * 
		 * @return The {@link Builder} object
		 */
		public Builder modelRange( final String val ) 
		{
			this.modelRange = val;
			return this;
		}

		/**
		 * Sets the nsc
		 * 
		 * @param val NSC
		 * 
		 * @return The {@link Builder} object
		 */
		public Builder nsc( final String val ) 
		{
			this.nsc = val;
			return this;
		}
		
		/**
		 * Sets the services. A null set is ignored.
		 * 
		 * @param val Set of services
		 * 
		 * @return The {@link Builder} object
		 */
		public Builder services( final Set<Service> val )
		{
			// A null set keeps the previous value, which is the empty set or an earlier copy. Any
			// other set is copied, so the caller can change it afterwards without affecting the
			// builder.
			if( val != null )
			{
				this.services = new HashSet<> ( val );
			}
			return this;
		}

		/**
		 * Sets the plate
		 * 
		 * @param val License plate
		 * 
		 * @return The {@link Builder} object
		 */
		public Builder plate( final String val ) 
		{
			this.plate = val;
			return this;
		}

		/**
		 * Sets the yearOfConstruction
		 * 
		 * @param val Year of construction
		 * 
		 * @return The {@link Builder} object
		 */
		public Builder yearOfConstruction( final short val ) 
		{
			// No range check; 0 stays the marker for an unknown year.
			this.yearOfConstruction = val;
			return this;
		}		
		
		/**
		 * Constructs a Vehicle object 
		 * 
		 * @return Vehicle object according to the data stored in the {@link Builder}
		 */
		public Vehicle build()
		{
			// The builder can be reused, and each build() creates a new Vehicle. Later setter
			// calls do not affect vehicles already built, except through a shared fullSAList.
			return new Vehicle( this );
		}
	}
}
