package com.torvatec.b2v.cdalib;

import com.torvatec.b2v.cdalib.exception.ExternalException;
import com.torvatec.b2v.cdalib.exception.InternalException;

import java.util.List;

/**
 * The {@code CommandDispatcherMCV} is the interface by which application services request
 * statistics, rankings, charging and app registration services.
 */
public interface CommandDispatcherMCV
{
	/**
	 * Requests statistics for a given vin.
	 * @param pVin requested vehicle
	 * @return the requested information
	 * @throws InternalException
	 * @throws ExternalException
	 */
	public String retrieveStatistics(String pVin)
	    throws InternalException,
	    ExternalException;

	/**
	 * Requests rankings for a given vin.
	 * @param pVin requested vehicle
	 * @param pNumTopElements number of top elements to retrieve
	 * @param pNumAroundElements number of entries to retrieve before and after the customers ranking position.
	 * @param pStatisticsAttributeNames the statistics being referred to
	 * @return the requested information
	 * @throws InternalException
	 * @throws ExternalException
	 */
	public String retrieveRankings(String pVin, int pNumTopElements, int pNumAroundElements,
	    List<String> pStatisticsAttributeNames) throws InternalException, ExternalException;

	/**
	 * Requests reseting all the Statistics and rankings for a given vin.
	 * @param pVin requested vehicle
	 * @throws InternalException
	 * @throws ExternalException
	 */
	public void resetStatisticsAndRankings(String pVin)
	    throws InternalException,
	    ExternalException;

	/**
	 * Requests setting a charging profile for a given vin.
	 * @param pVin VIN
	 * @param pChargingProfileAttributes a set of literal attributes to be set.
	 * @return the response of the operation
	 * @throws InternalException
	 * @throws ExternalException
	 */
	public String setChargingProfile(String pVin, String pChargingProfileAttributes)
	    throws InternalException,
	    ExternalException;

	/**
	 * Requests the charging profile for a given vin.
	 * @param pVin requested vehicle
	 * @return the response of the operation
	 * @throws InternalException
	 * @throws ExternalException
	 */
	public String retrieveChargingProfile(String pVin)
	    throws InternalException,
	    ExternalException;

	/**
	 * Requests the vehicle information for a given vin.
	 * @param pVin requested vehicle
	 * @return the response of the operation
	 * @throws InternalException
	 * @throws ExternalException
	 */
	public String getVehicleInformation(String pVin)
	    throws InternalException,
	    ExternalException;

	/**
	 * Method called to get Range spider data for the vehicle.
	 * @param aVin VIN of the vehicle
	 * @return String with RangeSpider data
	 * @throws InternalException
	 * @throws ExternalException
	 */
	public String getRangeSpider(String aVin)
	    throws InternalException,
	    ExternalException;

	/**
	 * Returns a list of charging stations located within a radius around the center defined by latitude and longitude.
	 * @param pLatitude latitude of the center
	 * @param pLongitude longitude of the center
	 * @param pRadius search radius
	 * @param maxResults maximum number of results
	 * @return the charging stations found
	 * @throws InternalException
	 * @throws ExternalException
	 */
	public String searchChargingStationsPoi(double pLatitude, double pLongitude, double pRadius, int maxResults)
	    throws InternalException,
	    ExternalException;

	/**
	 * Method called to unregister an app given vin and AppId
	 * @param aVin VIN of the vehicle
	 * @param pAppId ID of the App
	 * @throws InternalException
	 * @throws ExternalException
	 */
	public void unregisterApp(String aVin, String pAppId)
	    throws InternalException, ExternalException;

	/**  
	 * Method called to register an app given vin, AppId and pushToken
	 * @param vin VIN of the vehicle
	 * @param appId ID of the App
	 * @param pushToken Push Token of the app
	 * @throws InternalException
	 * @throws ExternalException
	 * 
	 */
	public void registerApp(String vin, String appId, String pushToken)
			throws InternalException, ExternalException;

}
