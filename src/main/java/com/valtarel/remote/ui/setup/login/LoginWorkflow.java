package com.valtarel.remote.ui.setup.login;

import android.app.Activity;
import android.content.Intent;

import com.torvatec.b2v.cdalib.common.Question;
import com.torvatec.b2v.cdalib.common.Service;
import com.valtarel.remote.application.LockStateEnum;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.data.entities.UserSettingsBE;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.data.transfer.QuestionTO;
import com.valtarel.remote.ui.common.base.AbstractWorkflow;
import com.valtarel.remote.ui.common.base.ActivityController;
import com.valtarel.remote.ui.common.base.WorkflowIdent;
import com.valtarel.remote.ui.dashboard.DashboardActivity;
import com.valtarel.remote.ui.setup.pin.PinActionEnum;
import com.valtarel.remote.ui.setup.pin.PinActivity;
import com.valtarel.remote.ui.setup.securityquestions.SecurityQuestionsActivity;
import com.valtarel.remote.ui.setup.vehiclelist.VehicleListActivity;
import com.valtarel.remote.utils.Precondition;
import com.valtarel.remote.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class LoginWorkflow extends AbstractWorkflow<LoginWorkflow.StateEnum> {

	protected static enum StateEnum {
		Initial,
		Login,
		Questions,
		Pin,
		VehicleSelection,
		Finished
	}
	
	private static String workflowSignature = "loginworkflow";
	private static Class<? extends Activity> finishActivityClass = DashboardActivity.class;	
	
	private Collection<QuestionTO> loginData_questionsThatNeedToBeAnswered;
	private String loginData_selectedVehicle;
	private Map<String ,Collection<Service>> loginData_services;		
	private Collection<UserVehicleBE> loginData_vehicles;
	
	/**
	 * Specifies if this login workflow is started by
	 * an autoLogin.
	 */
	private boolean autoLogin;
	
	public LoginWorkflow(ActivityController rootController){
		super(rootController, finishActivityClass, workflowSignature);
	}
	
	@Override
	protected StateEnum getInitialState() {
		return StateEnum.Initial;
	}

	@Override
	protected StateEnum peekNextState() {

		StateEnum nextState;
		
		StateEnum currentState = getCurrentState();
		// The cases fall through on purpose, so each state's checks are followed by the checks of
		// every later state. Login goes to Questions only when questions are pending, and
		// Questions goes to Pin only for an auto login. After that it goes to VehicleSelection
		// when there is more than one vehicle, and otherwise to Finished.
		switch (currentState) {
		case Initial:
			nextState = peekNextStateForCurrentInitial();
			break;
		case Login:
			// A locked application ends the workflow straight after Login, before any questions,
			// PIN or vehicle choice.
			if (    this.getApplication().getLockState().equals(LockStateEnum.LOCKED) ){
				nextState = StateEnum.Finished;
				break;
			}
			if (    	loginData_questionsThatNeedToBeAnswered != null ){
				nextState = StateEnum.Questions;
				break;
			}		
			//$FALL-THROUGH$
		case Questions:
			if (    getAutoLogin() ){
				nextState = StateEnum.Pin;
				break;
			}
			if (    	loginData_vehicles != null && 
					loginData_vehicles.size() > 1 ){
				nextState = StateEnum.VehicleSelection;
				break;
			}			
			//$FALL-THROUGH$
		case Pin:
			// The vehicle count decides the step after the PIN or the questions. More than one
			// vehicle opens the list, exactly one is picked here without asking, and none or null
			// falls through to Finished.
			if ( loginData_vehicles != null && 
					loginData_vehicles.size() > 1 ){
				nextState = StateEnum.VehicleSelection;
				break;
			}
			else if ( loginData_vehicles != null && 
					loginData_vehicles.size() == 1 ){
				// With a single vehicle and no list screen, the electric-vehicle push setting is
				// changed here, even though this method is only meant to peek. Calling it twice
				// repeats the call.
				UserVehicleBE uv = loginData_vehicles.iterator().next();
				if(uv.isElectric()){
					this.getApplication().changePushUsage(uv.getVin(), null);
				}
				nextState = StateEnum.Finished;
				break;				
			}
			// $FALL-THROUGH$
		case VehicleSelection :
		case Finished:
			nextState = StateEnum.Finished;
			break;
		// Precondition.fail may not throw, so nextState is set to the current state first, keeping
		// the method's return value defined.
		default:
			nextState = currentState;
			Precondition.fail("Unknown state " + currentState);
		}
		
		return nextState;
	}	

	private LoginWorkflow.StateEnum peekNextStateForCurrentInitial(){
		LoginWorkflow.StateEnum nextState = null;
		// The states are derived from the auto-login and PIN settings only while the app is
		// LOCKED. Auto login with a PIN goes to Pin, and auto login without a PIN finishes at
		// once. Without auto login it always goes to Login, whatever the PIN setting.
		if(getApplication().getLockState() == LockStateEnum.LOCKED){		
			UserSettingsBE userSettings = getApplication().getUserDataFacade().getUserSettings();
			if(userSettings.isAutoLogin() && userSettings.isPinActive())
			{
				nextState = LoginWorkflow.StateEnum.Pin;
			}				
			else if(userSettings.isAutoLogin() && !userSettings.isPinActive())
			{				
				nextState = LoginWorkflow.StateEnum.Finished;
			}
			else if(!userSettings.isAutoLogin() && userSettings.isPinActive())
			{				
				nextState = LoginWorkflow.StateEnum.Login;
			}
			else if(!userSettings.isAutoLogin() && !userSettings.isPinActive())			
			{
				nextState = LoginWorkflow.StateEnum.Login;				
			}
			else{				
				// This branch cannot be reached, because the four branches above cover every
				// combination of the two booleans.
				Precondition.fail(this.getTag() + " initial state of the application can't be chosen.");
			}
		}
		else if(getApplication().getLockState() == LockStateEnum.UNLOCKED)
		{
			nextState = LoginWorkflow.StateEnum.Login;
		}
		else{
			String msg = getApplication().getLockState().toString();
			Precondition.fail(this.getTag() + ": " +msg + " - unknown application lock state!");
		}
		
		return nextState;
	}
	
	/**
	 * Based on the next state, an intent is created and started with the
	 * proper values (or a finish action is performed).
	 */
	@Override
	protected void navigateToNextActivity() {
		// pushNextState is used here instead of peekNextState, so the state stack advances before
		// the screen opens. Every later callback compares its screen id against the new current
		// state.
		StateEnum nextAction = pushNextState();

		Intent intent = null;
		switch (nextAction) {
		case Login:
		{
			intent = new Intent(getController().getActivity(), LoginActivity.class);
			// The login-running flag is saved before LoginActivity starts. It is cleared only in
			// the Finished case below.
			getApplication().getUserDataFacade().getUserSettings().setLoginRunning(true);
			getApplication().getUserDataFacade().saveUserSettings();
		}
		break;
		case Questions:
		{
			// Create the intent for the destination activity
			intent = new Intent(getController().getActivity(), SecurityQuestionsActivity.class);
			// The casts assume that Utils.toArrayList returns an ArrayList, which putExtra needs
			// in order to pass it as Serializable.
			ArrayList<UserVehicleBE> vehicleArray = (ArrayList<UserVehicleBE>)Utils.toArrayList(loginData_vehicles);
			intent.putExtra("INTENT_EXTRAS_VEHICLES", vehicleArray);
			ArrayList<Question> questionArray = (ArrayList<Question>)Utils.toArrayList(loginData_questionsThatNeedToBeAnswered);
			intent.putExtra("INTENT_EXTRAS_QUESTIONS", questionArray);
		}
		break;
		case Pin:
		{
			intent = new Intent(getController().getActivity(), PinActivity.class);
			intent.putExtra("INTENT_EXTRAS_REMOTE_SETUP_PIN_ACTION", getSetupPinAction());
		}
		break;
		case VehicleSelection:
		{
			intent = new Intent(getController().getActivity(), VehicleListActivity.class);
			
			ArrayList<UserVehicleBE> vehicleArray = new ArrayList<UserVehicleBE>();
			// addAll throws on null. This state is only reached when loginData_vehicles is
			// non-null with more than one entry.
			vehicleArray.addAll(loginData_vehicles);
			intent.putExtra("INTENT_EXTRAS_VEHICLES", vehicleArray);			
		}
		break;
		case Finished:
		{
			// finish() runs before the flag is cleared and saved, and the method returns before
			// reaching the intent code, because no activity is started for Finished.
			finish();
			getApplication().getUserDataFacade().getUserSettings().setLoginRunning(false);
			getApplication().getUserDataFacade().saveUserSettings();
			return;
		}
		default:
			Precondition.fail("Unknown action state " + nextAction);
		}
		
		Log.i(getTag(), "showing next activity: " + nextAction);
		
		// After an intent has been prepared, the workflow needs to store data in it, so the receiving
		// activity knows in which workflow and as which state it was started.
		prepareIntentForWorkflow(intent, new Integer(nextAction.ordinal()));
		
		// Start the intent!
		getController().getActivity().startActivity(intent);
	}
	
	private PinActionEnum getSetupPinAction(){
		// In the login workflow the PIN screen is expected only when the app is LOCKED and a PIN
		// is active, as chosen in peekNextStateForCurrentInitial. The null return is reached only
		// after a Precondition.fail.
		if(this.getApplication().getLockState() == LockStateEnum.LOCKED){
			if(getApplication().getUserDataFacade().getUserSettings().isPinActive()){
				return PinActionEnum.SET_NEW_PIN;				
			}else{
				Precondition.fail(this.getTag() + ": PinScreen scholf not be shown in login workflow!");
			}
				
		}else if(this.getApplication().getLockState() == LockStateEnum.UNLOCKED){
			return PinActionEnum.SET_NEW_PIN_IN_SETUP;			
		}else{
			String msg = this.getApplication().getLockState().toString();
			Precondition.fail(this.getTag() + ": "+ msg + " - unknown application lock state!");
		}
		return null;

	}
	
	// Inherited Workflow methods (workflow callbacks)
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Starts the workflow.
	 */
	@Override
	public void start() {
		this.getApplication().notifyUserLoginProcessStarted();
		// The auto-login flag comes from the settings only when the app is LOCKED. Otherwise it
		// keeps its current value, false unless setAutoLogin was called.
		if(this.getApplication().getLockState() == LockStateEnum.LOCKED)
			this.setAutoLogin(this.getApplication().getUserDataFacade().getUserSettings().isAutoLogin());
		super.start();
	}

	@Override
	/**
	 * Handles an unexpected exit of a workflow activity.
	 * @param workflowIdent identifies the workflow and the state of the workflow.
	 */
	public void handleUnexpectedExit(WorkflowIdent workflowIdent) {
		
		Log.w(getTag(), "Unexpected Exit: " + workflowIdent.getWorkflowSignature() + " - " + workflowIdent.getScreenId());
		
		// An exit reported by a screen that is no longer current, for example one being popped, is
		// ignored. Only the active screen aborts the workflow.
		if (workflowIdent.getScreenId() != getCurrentState().ordinal()) {
			// Ignore other screens.
			Log.w(getTag(), "Is not our current state, so we do nothing. CurrentState=" + getCurrentState());
		}
		else{
			
			UserSettingsBE userSettings = getApplication().getUserDataFacade().getUserSettings();
			// The session is kept only for a background auto login with a PIN. In every other case
			// the partial login is undone.
			if (!userSettings.isAutoLogin() || !userSettings.isPinActive()) {
				// perform logout if this is no automatic login in background
				this.getApplication().performLogout();
			}

			//Set the application state.
			this.getApplication().abortLoginWorkflow();
			// All activities of the finished workflow have to be gone!
			popAllWorkflowActivities();			
			// Terminate this workflow
			getApplication().unregisterWorkflow(this);						
		}
	}

	/**
	 * Notifies the application about the finished login process.
	 */
	@Override
	protected void finish() {		
		super.finish();
		boolean isPinActive = true;
		// When the app is not LOCKED, the PIN is reported as active, since the setup flow set one
		// through SET_NEW_PIN_IN_SETUP.
		if(this.getApplication().getLockState() == LockStateEnum.LOCKED){
			isPinActive = this.getApplication().getUserDataFacade().isPinActive();			
		}
		getApplication().notifyUserLoginProcessFinished(false, autoLogin, isPinActive, loginData_selectedVehicle);	
		
	}

	@Override
	public boolean isFinished() {
		return getCurrentState() == StateEnum.Finished;
	}

	@Override
	protected void doFinish() {
		super.doFinish();
	}
	
	// Main workflow control (Navigation)
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void navigateToPreviousActivity(WorkflowIdent ident) {
		// Test navigation consistence
		if (ident.getScreenId() != getCurrentState().ordinal()) {
			Precondition.fail("Screen id (" + ident.getScreenId() 
					+ ") does not match state ("+ getCurrentState() + "/" + getCurrentState().ordinal() + ")");
		}
		
		switch (getCurrentState()) {
		
		case Login:
			stepLoginGoToLastScreen();
			break;
		case Questions:
			stepQuestionsGoToLastScreen();
			break;
		case Pin:
			stepPinGoToLastScreen();
			break;
		case VehicleSelection:
			stepVehicleSelectionGoToLastScreen();
			break;	
		case Finished:
			Precondition.fail("Finished state does not support back navigation");
			//$FALL-THROUGH$
		default:
			Precondition.fail("Unknown action state " + getCurrentState());
		}

		Log.i(getTag(), "navigated to previous screen (" + getCurrentState() + ")");
	}
	

	// Workflow steps
	///////////////////////////////////////////////////////////////////////////////////////////////

	
	public void stepLoginDone(
			WorkflowIdent ident, 
			Collection<UserVehicleBE> vehicles, 
			Map<String, Collection<Service>> services, 
			Collection<QuestionTO> questionThatNeedToBeAnswered) {
		
		// Only vehicles and services must be non-null. A null question collection is allowed and
		// means the Questions step is skipped.
		if(vehicles == null || services == null)
		{
			Precondition.fail("Vehicles and/or services are null");
		}
		// Backup login data in workflow
		loginData_vehicles = vehicles;
		loginData_services = services;
		loginData_questionsThatNeedToBeAnswered = questionThatNeedToBeAnswered;
		
		navigateToNextActivity();
	}
	
	public void stepPinDone(WorkflowIdent ident) {
		navigateToNextActivity();
	}	
	
	public void stepQuestionsDone(WorkflowIdent ident) {

		navigateToNextActivity();
	}
	
	public void stepVehicleSelectionDone(WorkflowIdent ident, String vin) {
		// Backup login data in workflow
		loginData_selectedVehicle = vin;
		navigateToNextActivity();
	}
		

	// Back navigation
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	protected void stepLoginGoToLastScreen(){
		
		// Discard data that was previously collected
		loginData_vehicles = null;
		loginData_services = null;
		loginData_questionsThatNeedToBeAnswered = null;
		
		StateEnum state = peekPrevState();
		// If Login was the first screen on a LOCKED app, there is no earlier screen, so the whole
		// workflow stack is popped instead of one state.
		if(      state == StateEnum.Initial
			&&   getApplication().getLockState() == LockStateEnum.LOCKED){
			popAllWorkflowActivities();			
		}
		else{
			// This action state simply goes back to the previous action state
			popToPrevState();
		}

	}
	
	protected void stepQuestionsGoToLastScreen(){
		// This action state simply goes back to the previous action state
		popToPrevState();
	}
			
	protected void stepPinGoToLastScreen(){
		
        StateEnum state = peekPrevState();

        // The same rule applies to the PIN screen when it was opened directly from Initial during
        // an auto login.
        if(      state == StateEnum.Initial
                && getApplication() != null
                && getApplication().getLockState() == LockStateEnum.LOCKED){

            // Pop all workflow activities
            popAllWorkflowActivities();

        }else{

            // This action state simply goes back to the previous action state
            popToPrevState();
        }
	
	}
	
	protected void stepVehicleSelectionGoToLastScreen(){
		
		// Discard login data that was previously collected
		loginData_selectedVehicle = null;
	
		// This action state simply goes back to the previous action state
		popToPrevState();
	}
	

	/**
	 * @param autoLogin defines, if the login workflow is started for an
	 * automatic login in background.
	 */
	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	/**
	 * @return true if the login workflow is started for an
	 * automatic login in background.
	 */
	public boolean getAutoLogin() {
		return autoLogin;
	}	
}
