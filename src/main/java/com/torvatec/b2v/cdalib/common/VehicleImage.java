package com.torvatec.b2v.cdalib.common;

import android.graphics.Bitmap;

import com.torvatec.b2v.cdalib.database.DatabaseManager;
import com.torvatec.b2v.cdalib.exception.InternalException;
import com.torvatec.b2v.cdalib.exception.TechnicalException;
import com.torvatec.b2v.cdalib.util.ImageUtils;

/**
 * Class representing a vehicle image
 */
public final class VehicleImage 
{
	/**
	 * Enum type with possible types of the vehicle image
	 */
	public enum Type
	{
		NOT_LOADED,
		DEFAULT_IMAGE,
		COSY_IMAGE;
	}
		
	/**
	 * The manager instance is fetched once at construction and used for all later lookups. Nothing
	 * about the image itself is cached in this object.
	 */
	private final DatabaseManager dbManager;
	private final String vin;
	
	/**
	 * Constructs a vehicle image object using the provided vin
	 * 
	 * @param vin Vehicle Identification Number
	 * 
	 * @throws TechnicalException vin parameter is null
	 */
	public VehicleImage( final String vin )
	{
		if( vin == null )
		{
			throw new TechnicalException( TechnicalException.Reason.MANDATORY_PARAMETER_MISSING );
		}
		this.vin = vin;
		this.dbManager = DatabaseManager.getInstance();
	}		
	
	/**
	 * Loads the vehicle image from the database on every call. If no image was found in the database
	 * the default image will be returned.
	 * 
	 * @return Bitmap containing the vehicle image
	 * 
	 * @throws InternalException Vehicle with the provided VIN was not found in the database
	 */
	public Bitmap getImage() throws InternalException
	{
		// Existence is checked first so that an unknown vin raises VEHICLE_NOT_FOUND instead of
		// silently getting the default image.
		if( !this.dbManager.vehicleExists( this.vin ) )
		{
			throw new InternalException( InternalException.Reason.VEHICLE_NOT_FOUND );
		}
		else
		{		
			Bitmap bitmap = this.dbManager.readVehicleImage( this.vin );
			if( bitmap == null )
			{
				// A known vehicle with no stored image falls back to the default bitmap, so a
				// non-null result depends only on ImageUtils.
				bitmap = ImageUtils.loadDefaultVehicleImage();
			}
			return bitmap;
		}
	}

	/**
	 * Gets the type of the vehicle image where the type can either be the default image, the cosy image or 
	 * the image is not yet loaded. 
	 * 
	 * @return Type of the vehicle image
	 * 
	 * @throws InternalException Vehicle with the provided VIN was not found in the database
	 */
	public Type getType() throws InternalException
	{
		if( !this.dbManager.vehicleExists( this.vin ) )
		{
			throw new InternalException( InternalException.Reason.VEHICLE_NOT_FOUND );
		}
		// A missing type is reported as DEFAULT_IMAGE, matching the bitmap fallback in getImage.
		// NOT_LOADED is returned only when the database stores it.
		Type type = this.dbManager.readVehicleImageType( this.vin );
		if( type == null )
		{
			type = Type.DEFAULT_IMAGE;
		}
		return type;
	}
}
