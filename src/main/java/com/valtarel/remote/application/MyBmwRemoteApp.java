package com.valtarel.remote.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.torvatec.b2v.cdalib.common.PushUsage;
import com.valtarel.remote.application.c2dm.C2DMManager;
import com.valtarel.remote.data.entities.UserSettingsBE;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.data.facade.UserDataFacade;
import com.valtarel.remote.data.facade.VehicleDataFacade;
import com.valtarel.remote.data.internal.DatabaseFacade;
import com.valtarel.remote.data.internal.DatabaseHelper;
import com.valtarel.remote.data.internal.SecuredDataManager;
import com.valtarel.remote.serveraccess.cdp.SetPushNotificationTask;
import com.valtarel.remote.serveraccess.common.RemoteTaskManager;
import com.valtarel.remote.serveraccess.remoteservices.CDaLibCarESI;
import com.valtarel.remote.serveraccess.remoteservices.CarESI;
import com.valtarel.remote.serveraccess.remoteservices.DemoCarESI;
import com.valtarel.remote.serveraccess.remoteservices.RemoteServiceActivityListener;
import com.valtarel.remote.serveraccess.remoteservices.RemoteServiceManager;
import com.valtarel.remote.serveraccess.remoteservices.StatisticsDataManager;
import com.valtarel.remote.ui.common.base.AbstractActivity;
import com.valtarel.remote.ui.common.base.AbstractListActivity;
import com.valtarel.remote.ui.common.base.AbstractWorkflow;
import com.valtarel.remote.ui.common.base.ActivityController;
import com.valtarel.remote.ui.common.base.WorkflowIdent;
import com.valtarel.remote.ui.common.map.GeneralMapActivity;
import com.valtarel.remote.ui.dashboard.DashboardActivity;
import com.valtarel.remote.ui.setup.login.LoginWorkflow;
import com.valtarel.remote.ui.setup.pin.PinActivity;
import com.valtarel.remote.ui.setup.tos.TermsOfServiceActivity;
import com.valtarel.remote.utils.ErrorUtils;
import com.valtarel.remote.utils.Precondition;
import com.valtarel.remote.utils.Utils;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This is the "main" application instance.
 * 
 */
public class MyBmwRemoteApp extends Application
{
	private static final String TAG = Utils.getTag(MyBmwRemoteApp.class);

	/**
	 * The database helper object.
	 */
	private DatabaseHelper databaseHelper;

	/**
	 * The application context.
	 */
	private static Context appContext;

	/**
	 * The UserDataFacade instance.
	 */
	private UserDataFacade userDataFacade;

	/**
	 * The VehicleDataFacade instance.
	 */
	private VehicleDataFacade vehicleDataFacade;

	/**
	 * The remote service manager.
	 */
	private final RemoteServiceManager remoteServiceManager;

	/**
	 * Manager for statistics data.
	 */
	private final StatisticsDataManager statisticsDataManager;

	/**
	 * The manager handling C2DM stuff.
	 */
	private final C2DMManager c2dmManager;

	/**
	 * Listener for changes in the statistics data.
	 */
	private StatisticsDataChangeListener statDataChangeListener;

	/**
	 * List of remote service listeners
	 */
	private final ConcurrentHashMap<String, List<RemoteServiceActivityListener>> remoteServiceListeners = new ConcurrentHashMap<String, List<RemoteServiceActivityListener>>();

	private final List<String> unregisterRSActivityListeners = Collections
			.synchronizedList(new ArrayList<String>());

	/**
	 * List of vehicle change listeners.
	 */
	private final List<VehicleChangeListener> vehicleChangeListeners = Collections
			.synchronizedList(new ArrayList<VehicleChangeListener>());

	/**
	 * List of vehicle data change listeners.
	 */
	private final List<VehicleDataChangeListener> vehicleDataChangeListeners = Collections
			.synchronizedList(new ArrayList<VehicleDataChangeListener>());

	/**
	 * List of user settings data change listeners.
	 */
	private final List<UserSettingsDataChangeListener> userSettingsDataChangeListeners = Collections
			.synchronizedList(new ArrayList<UserSettingsDataChangeListener>());

	/**
	 * The custom default exception handler.
	 */
	private CustomExceptionHandler defaultExceptionHandler;

	/**
	 * The stack of registered workflows. The current workflow is always on the top of the stack.
	 */
	private final Stack<AbstractWorkflow<?>> workflowStack;

	/**
	 * Flag indicating if MyBmwRemoteMain (main activity) has been created. If another activity is created first,
	 * it is finished immediately.
	 */
	private boolean mainActivityHasBeenCreated = false;

	/**
	 * Flag indicating if DashboardActivity has been created after MyBmwRemoteMain.
	 */
	private boolean dashboardActivityHasBeenCreatedAfterMainActivity;

	/**
	 * The currently active (i.e. visible) activity.
	 */
	private Activity activeActivity;

	/**
	 * The declaration of all application states.
	 */
	private AppStateEnum appState;

	/**
	 * The declaration of all application lock states.
	 */
	private LockStateEnum lockState;

	/**
	 * The remote task manager.
	 */
	private final RemoteTaskManager taskManager;

	/**
	 * Interface for accessing remote services.
	 */
	private CarESI demoCarESI;

	/**
	 * Interface for accessing remote services.
	 */
	private CarESI realCarESI;

	/**
	 * This is set when performing the login workflow.
	 */
	private ActivityController rootLoginController;

	/**
	 * Constructs this object.
	 */
	public MyBmwRemoteApp()
	{
		Log.i(TAG, "Constructor");
		// The constructor runs before onCreate, so the state setters below log with appState and
		// lockState still null; configureComponents is called here, so both facades already exist
		// when onCreate reads user settings.
		taskManager = new RemoteTaskManager();
		setAppState(AppStateEnum.LOGGED_OUT);
		setLockState(LockStateEnum.UNLOCKED);
		demoCarESI = null;
		realCarESI = null;
		workflowStack = new Stack<AbstractWorkflow<?>>();
		rootLoginController = null;

		remoteServiceManager = new RemoteServiceManager(this);
		statisticsDataManager = new StatisticsDataManager(this);
		c2dmManager = new C2DMManager(this);

		configureComponents();
	}

	@Override
	public void onCreate()
	{
		Log.i(TAG, "onCreate");
		super.onCreate();
		// initialize the application
		init();
	}

	/**
	 * Configure and initialize all components necessary for accessing the data storages: the user data facade
	 * and the vehicle data facade.
	 */
	private void configureComponents()
	{
		final DatabaseFacade databaseFacade = new DatabaseFacade(this);
		final SecuredDataManager securedDataManager = new SecuredDataManager(this);
		this.userDataFacade = new UserDataFacade(this, securedDataManager, databaseFacade);
		this.vehicleDataFacade = new VehicleDataFacade(this, databaseFacade);
	}

	/**
	 * Set the databaseHelper instance for later release.
	 * 
	 * @param databaseHelper
	 *            the database helper instance
	 */
	public void setDatabaseHelper(DatabaseHelper databaseHelper)
	{
		// Only a release is acted on: passing a non-null helper never stores it, and a null
		// release is ignored when no helper is held. The next getDatabaseHelper call then obtains
		// a fresh helper.
		if (databaseHelper == null && this.databaseHelper != null)
		{
			OpenHelperManager.releaseHelper();
			this.databaseHelper = databaseHelper;
		}
	}

	/**
	 * Returns the database helper object.
	 * 
	 * @return the database helper object
	 */
	public DatabaseHelper getDatabaseHelper()
	{
		if (this.databaseHelper == null)
		{
			// The helper is obtained lazily and cached; onLowMemory drops it through
			// setDatabaseHelper(null), after which this call reacquires it.
			this.databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return this.databaseHelper;
	}

	/**
	 * Method containing the application initialization.
	 * 
	 */
	private void init()
	{
		Log.i(TAG, "init");
		initAppContext();
		initUserLoginState();
	}

	/**
	 * Initialize the application context.
	 * 
	 */
	private void initAppContext()
	{
		appContext = getApplicationContext();
	}

	/**
	 * Initialize user states. In case of demo or an interrupted login, delete the data. If a user is stored, the
	 * app is locked, otherwise it is unlocked.
	 */
	private void initUserLoginState()
	{
		Log.i(TAG, "initUserLoginState");

		UserSettingsBE userSettings = this.userDataFacade.getUserSettings();
		Log.i(TAG, "User settings before initialization: " + userSettings.toString());

		// A demo session or a login that was interrupted before finishing is never resumed across
		// a restart; its data is wiped first.
		if (userSettings.isDemoSettings() || this.getUserDataFacade().getUserSettings().isLoginRunning())
		{
			deleteAndCleanUp();
			setAppState(AppStateEnum.LOGGED_OUT);
		}

		// This check runs after the clean-up above, so a wiped demo or interrupted login always
		// ends here as LOGGED_OUT and UNLOCKED.
		if (!this.getUserDataFacade().hasUser())
		{
			deleteAndCleanUp();
			// re-read the user settings after the clean-up
			userSettings = this.userDataFacade.getUserSettings();
			setAppState(AppStateEnum.LOGGED_OUT);
			setLockState(LockStateEnum.UNLOCKED);
		}
		else
		{
			// A stored user starts LOGGED_OUT but LOCKED, so the user has to pass the lock screen
			// before reaching user data.
			setAppState(AppStateEnum.LOGGED_OUT);
			setLockState(LockStateEnum.LOCKED);
		}
		Log.i(TAG, "User settings after initialization: " + userSettings.toString());
	}

	/**
	 * Makes sure that the activity is only created after MyBmwRemoteMain; otherwise the activity is finished.
	 * 
	 * @param activity
	 *            the activity to check for
	 */
	public void checkAllowActivityCreate(Activity activity)
	{
		Precondition.notNull(activity, "activity");

		// Only the first MyBmwRemoteMain creation sets this flag; until then every other activity
		// is finished, so the app cannot be entered at a deeper screen.
		if (mainActivityHasBeenCreated)
		{
			if (activity instanceof DashboardActivity)
			{
				// This flag is cleared again by handleDashboardActivityDestroyed.
				dashboardActivityHasBeenCreatedAfterMainActivity = true;
			}
		}
		else
		{
			if (activity instanceof MyBmwRemoteMain)
			{
				mainActivityHasBeenCreated = true;
			}
			else
			{
				// MyBmwRemoteMain not yet created --> the only allowed activity is MyBmwRemoteMain
				Log.w(TAG, "MyBmwRemoteMain-Activity has not been created yet - finishing activity "
						+ activity.getClass().getName());

				activity.finish();
			}
		}

	}

	/**
	 * Check, if MyBmwRemoteMain activity has been created.
	 * 
	 * @return true, if MyBmwRemoteMain activity has been created
	 */
	public boolean isMainActivityHasBeenCreated()
	{
		return mainActivityHasBeenCreated;
	}

	/**
	 * Check, if RS DashboardActivity activity has been created.
	 * 
	 * @return true, if RS DashboardActivity activity has been created
	 */
	public boolean isDashboardActivityHasBeenCreatedAfterMainActivity()
	{
		return dashboardActivityHasBeenCreatedAfterMainActivity;
	}

	@Override
	public void onLowMemory()
	{
		Log.w(TAG, "App is on low memory");
		Log.w(TAG, "App is on low memory");
		Log.w(TAG, "App is on low memory");
		super.onLowMemory();

		// Release database connection
		setDatabaseHelper(null);
	}

	/**
	 * Notify after login button has been pressed.
	 * 
	 */
	public void notifyUserLoginProcessStarted()
	{
		// Login may only start from LOGGED_OUT; the finishing call below in turn requires
		// LOGGING_IN, so both calls must come in this order.
		Precondition.check(this.appState == AppStateEnum.LOGGED_OUT,
			"Received a user start login call but app state is NOT " + AppStateEnum.LOGGED_OUT + " but "
					+ appState);
		setAppState(AppStateEnum.LOGGING_IN);
	}

	public void abortLoginWorkflow()
	{
		setAppState(AppStateEnum.LOGGED_OUT);
	}
	
	/**
	 * Notify after login screen has been closed or login has been performed.
	 * 
	 * @param isDemoLogin
	 *            flag showing if this is a demo login
	 * @param isAutoLogin
	 *            flag showing if the auto login is activated
	 * @param isPinActive
	 *            flag showing if the PIN is activated
	 * @param selectedVehicleVin
	 *            the selected vehicle vin if it has been chosen in the login workflow process; can be null in this case
	 *            the current user vehicle vin is retrieved from user settings
	 */
	public void notifyUserLoginProcessFinished(boolean isDemoLogin, boolean isAutoLogin, boolean isPinActive,
			String selectedVehicleVin)
	{
		Log.i(TAG, "notifyUserLoginProcessFinished: " + (isDemoLogin ? "DEMO" : "LOGIN"));

		Precondition.check(this.appState == AppStateEnum.LOGGING_IN,
			"Received a user login finished call but app state is NOT " + AppStateEnum.LOGGING_IN + " but "
					+ appState);

		// cleanup the database if necessary
		if (isDemoLogin)
		{
			// The demo clean-up runs before the settings are saved below, so the demo flags
			// written afterwards survive it.
			deleteAndCleanUp();
		}

		// replace undefined vin (null) with the one from user settings
		if (selectedVehicleVin == null)
		{
			// The VIN is taken from settings after any demo clean-up, so in demo mode it reflects
			// the cleared data.
			selectedVehicleVin = this.getUserDataFacade().getUserSettings().getCurrentVehicleVin();
		}

		final UserSettingsBE userSettings = this.userDataFacade.getUserSettings();
		userSettings.setDemoSettings(isDemoLogin);
		userSettings.setAutoLogin(isAutoLogin);
		userSettings.setPinActive(isPinActive);
		// update the user settings
		this.userDataFacade.saveUserSettings();

		if (isDemoLogin)
		{
			// The app state has to be LOGGED_IN_DEMO before initForDemoMode, whose precondition
			// checks it.
			setAppState(AppStateEnum.LOGGED_IN_DEMO);
		}
		else
		{
			setAppState(AppStateEnum.LOGGED_IN);
		}
		setLockState(LockStateEnum.UNLOCKED);

		if (isDemoLogin)
		{
			initForDemoMode();
		}

		// A null VIN or one not found still reaches setCurrentVehicle below as null; it is only
		// logged here.
		UserVehicleBE vehicle = vehicleDataFacade.findVehicle(selectedVehicleVin);
		if (vehicle == null)
		{
			Log.w(TAG, "Login process finished with vin " + selectedVehicleVin
					+ " but this vin cannot be found in the database!");
		}

		// update the current vehicle if necessary
		this.getVehicleDataFacade().setCurrentVehicle(vehicle);

		if (vehicle != null && vehicle.isElectric())
		{
			// Force contact the CDP to obtain the (possibly new) SOC and the timestamp of the last charge
			getCarDataManager().startGetSOCTask(true);
		}

		// The login workflow is done, so the controller that started it no longer needs reset
		// notifications.
		if (null != rootLoginController)
		{
			unregisterApplicationResetListener((ApplicationResetListener) rootLoginController);
		}
	}

	/**
	 * Init some data for demo app state.
	 * 
	 */
	private void initForDemoMode()
	{
		Log.i(TAG, "initForDemoMode");
		Precondition.check(this.appState == AppStateEnum.LOGGED_IN_DEMO,
			"Can only init for demo mode if app state is " + AppStateEnum.LOGGED_IN_DEMO
					+ ". Current app state is " + appState);

		Set<UserVehicleBE> vehicleSet = vehicleDataFacade.getUserVehicles();
		if (vehicleSet != null)
		{
			vehicleDataFacade.saveUserVehicles(vehicleSet);
		}
	}

	/**
	 * Returns the remote task manager.
	 * 
	 * @return RemoteTaskManager
	 */
	public RemoteTaskManager getTaskManager()
	{
		return taskManager;
	}

	/**
	 * Returns the CarESI to access remote service operations.
	 * 
	 * @return CarESI
	 */
	public CarESI getCarESI()
	{
		// The chosen implementation follows the app state at each call, so callers should not keep
		// the result across a switch between demo and real login.
		return this.appState == AppStateEnum.LOGGED_IN_DEMO ? getDemoCarESI() : getRealCarESI();
	}

	/**
	 * Returns the DemoCarESI - creates it if it does not exist.
	 * 
	 * @return CarESI
	 */
	private CarESI getDemoCarESI()
	{
		if (demoCarESI == null)
		{
			demoCarESI = new DemoCarESI(this);
		}
		return demoCarESI;
	}

	/**
	 * Returns the RealCarESI - creates it if it does not exist.
	 * 
	 * @return CarESI
	 */
	private CarESI getRealCarESI()
	{
		if (realCarESI == null)
		{
			realCarESI = new CDaLibCarESI(this);
		}
		return realCarESI;
	}

	/**
	 * Get the current app state.
	 * 
	 * @return the app state
	 */
	public AppStateEnum getAppState()
	{
		return this.appState;
	}

	/**
	 * Set the current app state.
	 * 
	 * @param newAppState
	 *            the app state to set
	 */
	private void setAppState(AppStateEnum newAppState)
	{
		Log.i(TAG, "Changing app state: " + appState + " -> " + newAppState + ". Lockstate: " + lockState);
		// currently we have no consistency constraints on setting the app state
		this.appState = newAppState;
	}

	/**
	 * Get the current app lock state.
	 * 
	 * @return the lock state
	 */
	public LockStateEnum getLockState()
	{
		return this.lockState;
	}

	/**
	 * Set the current app lock state.
	 * 
	 * @param newLockState
	 *            the lock state to set
	 */
	private void setLockState(LockStateEnum newLockState)
	{
		Log.i(TAG, "Changing app lock state: " + lockState + " -> " + newLockState + ". app state: "
				+ appState);
		this.lockState = newLockState;
	}

	/**
	 * Move the app into a forced logged out and locked state.
	 */
	public void fixForUnexpectedApplicationReset()
	{
		setAppState(AppStateEnum.LOGGED_OUT);
		setLockState(LockStateEnum.LOCKED);
	}

	/**
	 * Is the App currently in demo mode?
	 * 
	 * @return true if app is in demo mode
	 */
	public boolean isDemoMode()
	{
		return getAppState() == AppStateEnum.LOGGED_IN_DEMO;
	}

	/**
	 * Register a workflow.
	 * 
	 * @param workFlow
	 *            the workflow to register.
	 */
	public void registerWorkflow(AbstractWorkflow<?> workFlow)
	{
		Log.i(Utils.getTag(this), "workflow registered: " + workFlow.toString());
		this.workflowStack.push(workFlow);
	}

	/**
	 * Unregister a workflow.
	 * 
	 * @param workFlow
	 *            the workflow to unregister
	 */
	public void unregisterWorkflow(AbstractWorkflow<?> workFlow)
	{
		// Workflows must be removed strictly in reverse order of registration; removing any other
		// instance fails the precondition.
		Precondition.check(this.workflowStack.size() > 0, "Workflow stack is empty!");

		AbstractWorkflow<?> topWorkflow = this.workflowStack.peek();
		Precondition.check(topWorkflow == workFlow,
			"Workflow instance to remove is not on top of the workflow stack!");

		Log.i(Utils.getTag(this), "workflow unregistered: " + workFlow.toString());
		this.workflowStack.pop();
	}

	/**
	 * Returns the current workflow - that is the workflow on top of the workflow stack.
	 * 
	 * @return the current workflow. Never returns <code>null</code>.
	 */
	public AbstractWorkflow<?> getCurrentWorkflow()
	{
		Precondition.check(this.workflowStack.size() > 0, "Workflow stack is empty!");
		return this.workflowStack.peek();
	}

	/**
	 * Check if there is a current workflow.
	 * 
	 * @return a boolean indicating if there is a current workflow
	 */
	public boolean hasCurrentWorkflow()
	{
		return this.workflowStack.size() > 0;
	}

	/**
	 * The activity is registering for changes on RemoteServiceTasks. Note: registering a listener causes an
	 * immediate notification if the service is active.
	 * 
	 * @param rsService
	 *            The remote service id the listener is interested in
	 * @param remoteServiceListener
	 *            The listener to receive notifications.
	 */
	public void registerAndNotifyRemoteServiceActivityListener(final String rsService,
			RemoteServiceActivityListener remoteServiceListener)
	{
		// containsKey followed by get and put is not atomic; a concurrent registration for a new
		// service can replace the list created here. The per-service lists are plain ArrayLists.
		if (this.remoteServiceListeners.containsKey(rsService))
		{
			final List<RemoteServiceActivityListener> list = this.remoteServiceListeners.get(rsService);
			if (!list.contains(remoteServiceListener))
			{
				list.add(remoteServiceListener);
			}
		}
		else
		{
			final List<RemoteServiceActivityListener> list = new ArrayList<RemoteServiceActivityListener>();
			list.add(remoteServiceListener);
			this.remoteServiceListeners.put(rsService, list);
		}

		// A listener registered while its service is already running gets an immediate start
		// callback; every listener for that service is notified again, not only the new one.
		if (this.taskManager.isRemoteServiceActiveOrScheduled(rsService))
		{
			notifyRemoteServiceActivityListenerServiceStarted(rsService);
		}
	}

	/**
	 * Remove all listeners of the given remote service.
	 * 
	 */
	public void unregisterRemoteServiceActivityListener(final String rsService)
	{
		// This removes every listener of the service, not a single one.
		if (this.remoteServiceListeners.size() == 0)
		{
			return;
		}
		if (this.remoteServiceListeners.containsKey(rsService))
		{
			this.remoteServiceListeners.remove(rsService);
		}
	}

	/**
	 * Remove the given listener from all remote services.
	 * 
	 */
	public void unregisterRemoteServiceActivityListener(final RemoteServiceActivityListener listener)
	{
		Collection<List<RemoteServiceActivityListener>> listenersCol = this.remoteServiceListeners.values();
		for (List<RemoteServiceActivityListener> listenerList : listenersCol)
		{
			listenerList.remove(listener);
		}
	}

	/**
	 * Notify all activities which have registered a RemoteServiceActivityListener that the given remote service
	 * has started. Note: The list can be null if on startup the activity did not call
	 * {@link #registerAndNotifyRemoteServiceActivityListener}.
	 * 
	 * @param rsService
	 *            The remote service id.
	 */
	public void notifyRemoteServiceActivityListenerServiceStarted(final String rsService)
	{
		if (this.remoteServiceListeners.containsKey(rsService))
		{
			List<RemoteServiceActivityListener> listenerList = this.remoteServiceListeners.get(rsService);
			// The list is iterated without a lock; a listener that registers or unregisters during
			// its callback can throw ConcurrentModificationException.
			for (RemoteServiceActivityListener listener : listenerList)
			{
				listener.onServiceStarted();
			}
		}
	}

	/**
	 * Notify all activities which have registered a RemoteServiceActivityListener that the given remote service
	 * has finished. Note: The list can be null if on startup the activity did not call
	 * {@link #registerAndNotifyRemoteServiceActivityListener}.
	 * 
	 * @param rsService
	 *            The remote service id.
	 */
	public void notifyRemoteServiceActivityListenerServiceFinished(final String rsService)
	{
		// notify all associated listeners
		if (this.remoteServiceListeners.containsKey(rsService))
		{
			List<RemoteServiceActivityListener> listenerList = this.remoteServiceListeners.get(rsService);
			for (RemoteServiceActivityListener listener : listenerList)
			{
				listener.onServiceFinished();
			}
		}
	}

	/**
	 * Register the currently active activity.
	 * 
	 * @param activity
	 *            the active activity
	 */
	public void registerActiveActivity(Activity activity)
	{
		this.activeActivity = activity;
	}

	/**
	 * Returns the currently active activity.
	 * 
	 * @return Activity
	 */
	public Activity getActiveActivity()
	{
		return this.activeActivity;
	}

	/**
	 * Check if active activity is visible based on its lifecycle flag.
	 * 
	 * @return true if active activity is visible
	 */
	public boolean isActiveActivityVisible()
	{
		boolean result = false;

		if (this.activeActivity != null)
		{
			// Only these three base classes report visibility; any other activity counts as not
			// visible.
			if (this.activeActivity instanceof AbstractActivity)
			{
				AbstractActivity<?> tmpActiveActivity = ((AbstractActivity<?>) this.activeActivity);
				result = tmpActiveActivity.isVisible();
			}
			else
			{
				if (this.activeActivity instanceof AbstractListActivity)
				{
					AbstractListActivity tmpActiveActivity = ((AbstractListActivity) this.activeActivity);
					result = tmpActiveActivity.isVisible();
				}
				else
				{
					if (this.activeActivity instanceof GeneralMapActivity)
					{
						GeneralMapActivity tmpActiveActivity = ((GeneralMapActivity) this.activeActivity);
						result = tmpActiveActivity.isVisible();
					}
				}
			}
		}
		return result;
	}

	/**
	 * Register (a single listener) for changes in the statistics data.
	 * 
	 * @param statisticsDataChangeListener
	 *            the listener to register
	 */
	public synchronized void registerStatisticsDataChangeListener(
			StatisticsDataChangeListener statisticsDataChangeListener)
	{
		// Only one statistics listener is kept; a new registration replaces the previous one.
		this.statDataChangeListener = statisticsDataChangeListener;
	}

	/**
	 * Unregister the listener for changes in the statistics data.
	 * 
	 * @param statisticsDataChangeListener
	 *            the listener to unregister
	 */
	public void unregisterStatisticsDataChangeListener(
			StatisticsDataChangeListener statisticsDataChangeListener)
	{
		// Unregistering is ignored unless the given listener is the one currently stored, so a
		// replaced listener cannot clear its successor.
		if (this.statDataChangeListener != null && this.statDataChangeListener.equals(statisticsDataChangeListener))
		{
			this.statDataChangeListener = null;
		}
	}

	/**
	 * Return the remote service manager.
	 * 
	 * @return the remote service manager
	 */
	public RemoteServiceManager getCarDataManager()
	{
		return this.remoteServiceManager;
	}

	/**
	 * Return the statistics data manager.
	 * 
	 * @return the statistics data manager
	 */
	public StatisticsDataManager getStatisticsDataManager()
	{
		return this.statisticsDataManager;
	}

	/**
	 * Return the C2DM manager.
	 * 
	 * @return the c2dm manager
	 */
	public C2DMManager getC2DMManager()
	{
		return this.c2dmManager;
	}

	/**
	 * Register vehicle change listener.
	 * 
	 * @param listener
	 *            vehicle change listener
	 */
	public void registerVehicleChangeListener(VehicleChangeListener listener)
	{
		if (!this.vehicleChangeListeners.contains(listener))
		{
			this.vehicleChangeListeners.add(listener);
		}
	}

	/**
	 * Unregister vehicle change listener.
	 * 
	 * @param listener
	 *            vehicle change listener
	 */
	public void unregisterVehicleChangeListener(VehicleChangeListener listener)
	{
		if (this.vehicleChangeListeners.contains(listener))
		{
			this.vehicleChangeListeners.remove(listener);
		}
	}
	

	/**
	 * Register vehicle data change listener.
	 * 
	 * @param listener
	 *            vehicle data change listener
	 */
	public void registerVehicleDataChangeListener(VehicleDataChangeListener listener)
	{
		if (!this.vehicleDataChangeListeners.contains(listener))
		{
			this.vehicleDataChangeListeners.add(listener);
		}
	}

	/**
	 * Unregister vehicle data change listener.
	 * 
	 * @param listener
	 *            vehicle data change listener
	 */
	public void unregisterVehicleDataChangeListener(VehicleDataChangeListener listener)
	{
		if (this.vehicleDataChangeListeners.contains(listener))
		{
			this.vehicleDataChangeListeners.remove(listener);
		}
	}
	
	/**
	 * Register user settings data change listener.
	 * 
	 * @param listener
	 *            user settings change listener
	 */
	public void registerUserSettingsDataChangeListener(UserSettingsDataChangeListener listener)
	{
		if (!this.userSettingsDataChangeListeners.contains(listener))
		{
			this.userSettingsDataChangeListeners.add(listener);
		}
	}

	/**
	 * Unregister user settings data change listener.
	 * 
	 * @param listener
	 *            user settings change listener
	 */
	public void unregisterUserSettingsDataChangeListener(UserSettingsDataChangeListener listener)
	{
		if (this.userSettingsDataChangeListeners.contains(listener))
		{
			this.userSettingsDataChangeListeners.remove(listener);
		}
	}

	/**
	 * Notify registered listeners after current vehicle change.
	 * 
	 */
	private void notifyVehicleChanged()
	{
		// notify listeners
		for (VehicleChangeListener listener : this.vehicleChangeListeners)
		{
			listener.onVehicleChanged();
		}
	}

	/**
	 * Notify registered listeners after data changed.
	 * 
	 */
	public void notifyVehicleDataChanged()
	{
		// notify listeners
		for (VehicleDataChangeListener listener : this.vehicleDataChangeListeners)
		{
			listener.onVehicleDataChanged();
		}
	}
	
	/**
	 * Notify registered listeners after user settings change.
	 * 
	 */
	public void notifyUserSettingsDataChange()
	{
		// notify listeners
		for (UserSettingsDataChangeListener listener : this.userSettingsDataChangeListeners)
		{
			listener.onUserSettingsDataChangeListener();
		}
	}	

	/**
	 * Notify registered listeners after vehicle position change.
	 */
	public void notifyVehiclePositionChanged()
	{
		// notify listeners
		for (VehicleChangeListener listener : vehicleChangeListeners)
		{
			listener.onVehiclePositionChanged();
		}
	}

	/**
	 * Notify registered listener after statistics data change.
	 */
	public void notifyStatisticsDataChanged()
	{
		if (this.statDataChangeListener != null)
		{
			this.statDataChangeListener.onStatisticsDataChanged();
		}
	}

	private final List<ApplicationResetListener> applicationResetListeners = Collections
			.synchronizedList(new ArrayList<ApplicationResetListener>());

	/**
	 * Register a listener for a complete application reset.
	 * 
	 * @param listener
	 *            listener to register
	 */
	public void registerApplicationResetListener(ApplicationResetListener listener)
	{
		if (!this.applicationResetListeners.contains(listener))
		{
			this.applicationResetListeners.add(listener);
		}
	}

	/**
	 * Unregister a listener for a complete application reset.
	 * 
	 * @param listener
	 *            listener to unregister
	 */
	public void unregisterApplicationResetListener(ApplicationResetListener listener)
	{
		if (this.applicationResetListeners.contains(listener))
		{
			this.applicationResetListeners.remove(listener);
		}
	}

	/**
	 * Notify registered listeners after app reset.
	 * 
	 */
	public void notifyResetApplication()
	{
		// notify listeners
		for (ApplicationResetListener listener : this.applicationResetListeners)
		{
			listener.onApplicationReset();
		}
	}

	/**
	 * Set the vehicle corresponding to the given vin. Note: In case of online usage, the vehicle data is checked
	 * for consistency first.
	 * 
	 * @param vin
	 *            The given vin.
	 * @return false if the vehicle cannot be changed - this is the case only in online usage if the vehicle data
	 *         is not consistent, otherwise true.
	 */
	public boolean changeVehicle(final String vin)
	{
		// ignore if VIN is already set
		String currentVIN = this.getVehicleDataFacade().getCurrentVehicle().getVin();
		// The comparison ignores case; a null currentVIN always goes on to a change.
		if (currentVIN != null && currentVIN.equalsIgnoreCase(vin))
		{
			// Do nothing
			Log.i(TAG, "Current vehicle has the same VIN: " + currentVIN
					+ " as vin of the selected vehicle: " + vin + ".");
			return true;
		}

		// If we are in online mode and the vehicle data is not consistent, do not continue.
		if (!this.isDemoMode() && !this.getVehicleDataFacade().isVehicleDataConsistent(vin))
		{
			return false;
		}

		performChangeVehicle(vin);

		return true;
	}

	private void performChangeVehicle(String vin)
	{
		// The old VIN is read before the switch; the event history is deleted before the lookup,
		// even if no vehicle is found.
		String currentVIN = this.getVehicleDataFacade().getCurrentVehicle().getVin();

		// delete the event history before the vehicle changes
		this.userDataFacade.deleteEventHistory();

		UserVehicleBE vehicle = this.vehicleDataFacade.findVehicle(vin);
		if (vehicle == null)
		{
			Log.i(TAG, "No vehicle with vin: " + vin + " could be found.");
		}
		else
		{
			// was vehicle electric before the change?
			if (!getVehicleDataFacade().getCurrentVehicle().isElectric())
			{
				// The old VIN is kept only when the previous vehicle was electric, because only
				// then does a push registration exist to deregister.
				currentVIN = null;
			}

			this.getVehicleDataFacade().setCurrentVehicle(vehicle);
			if (isDemoMode())
			{
				((DemoCarESI) this.getCarESI()).initDemoDataSettings();
			}

			// delete all stored values of statistics data to force loading the correct statistics data
			this.getStatisticsDataManager().setStatisticsData(null);

			notifyVehicleChanged();

			if (vehicle.isElectric())
			{
				// Force contact the CDP to obtain the (possibly new) SOC and the time stamp of the last charge
				getCarDataManager().startGetSOCTask(true);
			}
			else
			{
				// Example: electric to non-electric gives (null, oldVin), a deregistration;
				// non-electric to electric gives (newVin, null), a registration; non-electric to
				// non-electric sends nothing.
				vin = null; // vehicle has changed but is not electric - only need to update the oldVIN
			}
			if (currentVIN != null || vin != null)
			{
				// if oldVIN ==null, register new vin, otherwise
				// if vin==null, de-register old vin, otherwise change to the new vin.
				changePushUsage(vin, currentVIN);
			}
		}
	}

	/**
	 * Calls the CDP to change the push notifications related to the VIN being presented.
	 * 
	 * @param newVIN
	 *            the VIN to register for push messages
	 * @param oldVIN
	 *            the VIN to deregister
	 */
	public void changePushUsage(final String newVIN, final String oldVIN)
	{

		// The task uses the push usage stored in the user settings at the time of the call.
		PushUsage pushUsage = this.getUserDataFacade().getUserSettings().getPushUsage();
		SetPushNotificationTask task = new SetPushNotificationTask(this, newVIN, oldVIN, pushUsage);
		task.execute();
	}

	/**
	 * Returns the user data facade.
	 * 
	 * @return the user data facade
	 */
	public UserDataFacade getUserDataFacade()
	{
		return this.userDataFacade;
	}

	/**
	 * Returns the vehicle data facade.
	 * 
	 * @return the vehicle data facade
	 */
	public VehicleDataFacade getVehicleDataFacade()
	{
		return this.vehicleDataFacade;
	}

	/**
	 * Perform the complete login workflow for a new software user.
	 * 
	 * @param contr
	 *            the activity controller which performs the workflow
	 */
	public void performLogin(ActivityController contr)
	{
		// This is logged before the precondition fails, so the task state is recorded before the
		// crash.
		if (appState != AppStateEnum.LOGGED_OUT)
		{
			Log.i(TAG, "MyBmwRemoteApp.performLogin: Will Crash soon since appState=" + appState);
			ErrorUtils.logTasksDebugInfo(this);
		}
		Precondition.check(appState == AppStateEnum.LOGGED_OUT,
			"Cannot login as app state is NOT " + AppStateEnum.LOGGED_OUT + " but " + appState);

		// remember the controller
		this.rootLoginController = contr;
		final LoginWorkflow workFlow = new LoginWorkflow(contr);
		workFlow.start();
	}

	/**
	 * Performs a complete reset of the application. All data of the user is deleted.
	 */
	public void performApplicationReset()
	{
		Log.i(TAG, "performApplicationReset");

		// cleanup the current workflow, if any
		if (this.hasCurrentWorkflow())
		{
			// This assumes any workflow still on top during a reset is a LoginWorkflow; any other
			// type throws ClassCastException. Only the top workflow is removed.
			LoginWorkflow loginWorkflow = (LoginWorkflow) this.getCurrentWorkflow();
			this.unregisterWorkflow(loginWorkflow);
		}

		// finish the active activity, if any
		if (activeActivity != null)
		{
			activeActivity.finish();
		}

		// The demo flag must be read before deleteAndCleanUp wipes the settings.
		boolean isDemoUser = this.getUserDataFacade().getUserSettings().isDemoSettings();

		// reset all states
		setLockState(LockStateEnum.UNLOCKED);
		setAppState(AppStateEnum.LOGGED_OUT);

		// delete statistics data from statistics data manager
		this.getStatisticsDataManager().setStatisticsData(null);

		// switch off push notifications for real users
		if (!isDemoUser)
		{
			// The push switch-off task is started before deleteAndCleanUp, while user data still
			// exists.
			final SetPushNotificationTask task = new SetPushNotificationTask(this, PushUsage.RS_CDP_PUSH_USAGE_OFF);
			task.execute();
		}

		// delete all data
		deleteAndCleanUp();
	}

	/**
	 * Lock the application. Show PIN screen.
	 * 
	 * @param activityContext
	 *            the context of the current activity
	 */
	public void performApplicationLock(final Context activityContext)
	{
		Log.i(TAG, "performApplicationLock");
		final UserSettingsBE userSettings = this.userDataFacade.getUserSettings();
		// Demo sessions have no PIN, so locking a demo session wipes it instead.
		if (userSettings.isDemoSettings())
		{
			// For demo mode, the PIN code is not used - reset the application instead
			performApplicationReset();
		}
		else
		{
			Activity activePinActivity = getActiveActivity();
			// An existing PIN screen is finished first so the lock flow does not stack a second
			// one.
			if (activePinActivity instanceof PinActivity)
			{
				activePinActivity.finish();
			}
			setLockState(LockStateEnum.LOCKED);
			setAppState(AppStateEnum.LOGGED_OUT);

			final Intent activityIntent = new Intent(this, TermsOfServiceActivity.class);
			// mark the application as locked
			activityIntent.putExtra("APPLICATION_LOCKED", true);
			activityContext.startActivity(activityIntent);
		}
	}

	/**
	 * Delete all user data and clean up the application.
	 * 
	 */
	private void deleteAndCleanUp()
	{
		Log.i(TAG, "deleteAndCleanUp");
		// hasUser is read before clearAllData; afterwards it would always be false.
		boolean wasLoggedIn = this.userDataFacade.hasUser();
		// clear data from database
		this.userDataFacade.clearAllData();
		this.userDataFacade.removePin();

		this.vehicleDataFacade.clearAllData();

		this.statisticsDataManager.setStatisticsData(null);

		// delete the user data through the CarESI only if a user was stored
		if (wasLoggedIn)
		{
			// A failure in the remote deletion is only logged; local data is already cleared by
			// then, so the reset still completes.
			try
			{
				// getCarESI picks its implementation from the current app state, so callers decide
				// which one is used by setting the state before this call.
				this.getCarESI().deleteAllUserData();
			}
			catch (Exception ex)
			{
				Log.e(TAG, "Exception occured during deleting all user data through CDaLib.", ex);
			}
		}
	}

	/**
	 * Performs a logout. If a user is logged in, the local data are deleted and the given activity is finished.
	 */
	public void performLogout(final Activity tabActivity)
	{
		Log.i(TAG, "performLogout(" + tabActivity + ")");
		// With no logged-in session nothing is deleted; the state is only forced to LOGGED_OUT.
		if (this.appState == AppStateEnum.LOGGED_OUT || this.appState == AppStateEnum.LOGGING_IN)
		{
			Log.i(TAG, "performing logout - not logged in");
			setAppState(AppStateEnum.LOGGED_OUT);
		}
		else
		{
			final String loginName = this.getUserDataFacade().getUserLoginName();
			Log.i(TAG, "performing logout for user " + loginName);

			// cleanup the database here
			deleteAndCleanUp();

			// reset all states
			setAppState(AppStateEnum.LOGGED_OUT);

			if (tabActivity != null)
			{
				tabActivity.finish();
			}
		}
	}

	/**
	 * Performs a logout while logging in. Then the local data are deleted.
	 */
	public void performLogout()
	{
		Log.i(TAG, "performLogout");

		// This logout only acts while logging in; it does not change the app state.
		if (this.appState == AppStateEnum.LOGGING_IN)
		{
			Log.i(TAG, "performing logout - not logged in");

			final String loginName = this.getUserDataFacade().getUserLoginName();
			Log.i(TAG, "performing logout for user " + loginName);

			// cleanup the database here
			deleteAndCleanUp();
		}
	}

	/**
	 * Show ToS activity (not logged in) or show dashboard activity (logged in).
	 * 
	 * @param context
	 *            the context from which this method is called
	 */
	public void showStartActivity(final Context context)
	{
		Log.i(TAG, "showStartActivity");
		Intent intent;

		// start an activity based on the current app state
		if (this.appState == AppStateEnum.LOGGED_IN)
		{
			intent = new Intent(this, DashboardActivity.class);
			intent.putExtra("INTENT_RESUME_STATE", ResumeStateEnum.OTHER);
		}
		else
		{
			intent = new Intent(this, TermsOfServiceActivity.class);
		}
		// CLEAR_TOP removes activities above the target if it is already in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * Return application context.
	 * 
	 * @return the app context
	 */
	public static Context getAppContext()
	{
		return appContext;
	}

	/**
	 * Logs the current app state and lock state.
	 */
	public void logCurrentAppState()
	{
		Log.i(TAG, "Current appState=" + appState + "  lockState=" + lockState);
	}

	/**
	 * We simply set the default exception handler once, from the first thread executing one of our activity code.
	 * 
	 * @param activity
	 *            The currently running activity
	 */
	public void installDefaultExceptionHandlerIfNecessary(final Activity activity)
	{
		// The handler is installed once and is bound to the first activity passed in; later calls
		// never replace it.
		if (null == this.defaultExceptionHandler)
		{
			this.defaultExceptionHandler = new CustomExceptionHandler(activity);

			Log.i(TAG, "Custom exception handler was set");

			Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
		}
	}

	/**
	 * Reset flag indicating, if DashboardActivity has been created after MyBmwRemoteMain.
	 * 
	 */
	public void handleDashboardActivityDestroyed()
	{
		Log.i(TAG, "handleDashboardActivityDestroyed");
		dashboardActivityHasBeenCreatedAfterMainActivity = false;
	}

	/**
	 * Lets the current workflow handle an unexpected exit while logging in.
	 * 
	 * @param previousWfID
	 *            The parameters associated with the workflow from which we left.
	 */
	public void handleUnexpectedExitInWorkflow(final WorkflowIdent previousWfID)
	{
		if (null == previousWfID)
		{
			Log.i(TAG, "handleUnexpectedExitInWorkflow: we got null:");
			logCurrentAppState();
		}
		else
		{
			Log.i(TAG, "handleUnexpectedExitInWorkflow " + previousWfID.getWorkflowSignature() + " - "
					+ previousWfID.getScreenId());

			// Only during login is the exit passed on; getCurrentWorkflow fails its precondition
			// if the workflow stack is empty.
			if (this.appState == AppStateEnum.LOGGING_IN)
			{
				// correct Activity of the current workflow
				this.getCurrentWorkflow().handleUnexpectedExit(previousWfID);
			}
		}
	}

}
