package com.valtarel.remote.data.facade;

import com.torvatec.b2v.cdalib.common.User;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.BasicExecutionInfoBE;
import com.valtarel.remote.data.entities.RemoteServiceExecutionInfoBE;
import com.valtarel.remote.data.entities.RemoteServiceTypeEnum;
import com.valtarel.remote.data.entities.SearchExecutionInfoBE;
import com.valtarel.remote.data.entities.UserSettingsBE;
import com.valtarel.remote.data.internal.DatabaseFacade;
import com.valtarel.remote.data.internal.SecuredDataManager;
import com.valtarel.remote.utils.Precondition;
import com.valtarel.remote.utils.Utils;

import java.util.List;

/**
 * A facade for user and services data. All requests have to got through here.
 * The data is read and written to DB via the DatabaseFacade or kept in memory.
 */
public class UserDataFacade 
{
	/** Just a TAG for logging purposes. */
	private static final String TAG = Utils.getTag(UserDataFacade.class);
	/** The entry point to the application. */
	private final MyBmwRemoteApp application;
	/** For encryption purposes. */
	private final SecuredDataManager securedDataManager;
	/** For db access. */
	private final DatabaseFacade databaseFacade;
	/** User default settings. */
	private UserSettingsBE userSettings;
	
	/**
	 * Constructor.
	 * @param application - The entry point to the application
	 * @param securedDataManager - For encryption purposes
	 * @param databaseFacade - For db access
	 */
	public UserDataFacade(MyBmwRemoteApp application, SecuredDataManager securedDataManager, DatabaseFacade databaseFacade) 
	{
		// All three collaborators are required; failing early keeps every later call free of null
		// checks.
		Precondition.notNull(application, "application");
		Precondition.notNull(securedDataManager, "securedDataManager");
		Precondition.notNull(databaseFacade, "databaseFacade");
		
		this.application = application;
		this.securedDataManager = securedDataManager;
		this.databaseFacade = databaseFacade;
	}
	
	/**
	 * Checks if the user has activated PIN.
	 *
	 * @return true if the user has activated PIN, otherwise false.
	 */
	public boolean isPinActive() 
	{
		return securedDataManager.isPinActive();
	}
	
	/**
	 * Checks if the <code>pin</code> is equal to the saved one.
	 * It is saved in the SecuredDataManager.
	 *
	 * @param pin - The current PIN to be checked
	 *
	 * @return true if the PINs are equal, otherwise false
	 */
	public boolean checkPinEqualToSaved(String pin)
	{
		// A null PIN is rejected here rather than being passed to the secured store.
		Precondition.notNull(pin, "pin");
		return securedDataManager.checkPinEqualToSaved(pin);
	}
	
	/**
	 * Encrypts the <code>pin</code> and saves it.
	 *
	 * @param pin - The PIN to be secured and saved
	 */
	public void secureAndSavePin(String pin) 
	{
		Precondition.notNull(pin, "pin");
		securedDataManager.secureAndSavePin(pin);
	}
	
	/**
	 * Removes the saved PIN for the current user in SecuredDataManager.
	 *
	 */
	public void removePin() 
	{
		securedDataManager.removePin();
	}
	
	/**
	 * Retrieves the login name of the user or null if none was found.  
	 *
	 * @return the login name of the user or null if none was found
	 */
	public String getUserLoginName() 
	{
		// Looks up the user on each call rather than caching it, so a logout or user change is
		// reflected immediately.
		final User user = application.getCarESI().getUser();
		return user != null ? user.getLoginName() : null;
	}
	
	/**
	 * Whether the current user is available.
	 *
	 * @return true, if the user is available
	 */
	public boolean hasUser() 
	{
		final User user = application.getCarESI().getUser();
		return user != null;
	}
	
	/**
	 * @return the userSettings
	 */
	public UserSettingsBE getUserSettings() 
	{
		// The settings are loaded once and cached; on first use with nothing stored, a default
		// instance is created and persisted so later saves update an existing row.
		if (userSettings == null) 
		{
			userSettings = databaseFacade.findUserSettings();
			if (userSettings == null) 
			{
				Log.d(TAG, "Creating new UserSettingsBE as none stored in database yet.");
				userSettings = new UserSettingsBE();
				databaseFacade.createUserSettings(userSettings);
			}
		}

		return userSettings;
	}
	
	/**
	 * Saves the instance of the UserSettingsBE.
	 */
	public void saveUserSettings() 
	{
		// Saves the cached instance as is; if getUserSettings was never called since construction
		// or clearAllData, this passes null.
		databaseFacade.saveUserSettings(userSettings);
	}
	
	/**
	 * Creates or updates a search execution info in the DB.
	 *
	 * @param executionInfo - The executionInfo to be saved
	 */
	public void createOrUpdateSearchServiceExecutionInfo(SearchExecutionInfoBE executionInfo, boolean create) 
	{
		Precondition.notNull(executionInfo, "executionInfo");
		databaseFacade.createOrUpdateSearchServiceExecutionInfo(executionInfo, create);
	}
	
	/**
	 * Creates or updates a remote service execution info in the DB.
	 *
	 * @param executionInfo - The executionInfo to be saved
	 */
	public void createOrUpdateRemoteServiceExecutionInfo(RemoteServiceExecutionInfoBE executionInfo, boolean create) 
	{
		Precondition.notNull(executionInfo, "executionInfo");
		databaseFacade.createOrUpdateRemoteServiceExecutionInfo(executionInfo, create);
	}
	
	/**
	 * Deletes the event history.
	 *
	 */
	public void deleteEventHistory() 
	{
		databaseFacade.deleteEventHistory();
	}
	
	/**
	 * Deletes all the data and drops the cached user settings.
	 *
	 */
	public void clearAllData() 
	{
		databaseFacade.clearAllData();
		// Dropping the cache forces the next getUserSettings to reload or recreate the settings,
		// so no stale object outlives the cleared database.
		userSettings = null; 
	}
	
	/**
	 * Retrieves the data of all of the remote service executions so far.
	 *
	 * @return the List of all remote service execution info     
	 */
	public List<BasicExecutionInfoBE> findAllExecutionInfo()
	{
		return databaseFacade.findAllExecutionInfo();
	}
	
	/**
	 * Retrieves the data for the last remote service of the given type that was called.
	 *
	 * @param rsType RemoteServiceTypeEnum
	 * @param vin The vin of the vehicle
	 *
	 * @return The last remote service that was called
	 */
	public RemoteServiceExecutionInfoBE findLastRemoteServiceExecutionInfoOfType(RemoteServiceTypeEnum rsType, String vin) 
	{
		return databaseFacade.findLastRemoteServiceExecutionInfoOfType(rsType, vin);
	}
	
	public boolean isUSUser()
	{
		// Unlike getUserLoginName this does not guard against a missing user or customer owner; it
		// requires a logged-in user with a non-null owner.
		return application.getCarESI().getUser().getCustomerOwner().equalsIgnoreCase("BMW_US");
	}
}
