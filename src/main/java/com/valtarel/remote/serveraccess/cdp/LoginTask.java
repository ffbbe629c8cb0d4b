package com.valtarel.remote.serveraccess.cdp;

import com.torvatec.b2v.cdalib.common.Service;
import com.torvatec.b2v.cdalib.common.Vehicle;
import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.data.transfer.QuestionTO;
import com.valtarel.remote.exception.ApplicationException;
import com.valtarel.remote.exception.ErrorCodeEnum;
import com.valtarel.remote.serveraccess.common.AbstractFetchTask;
import com.valtarel.remote.utils.Precondition;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

/**
 * Performs the login which includes user registration and downloading vehicles and services.
 */ 
public abstract class LoginTask extends AbstractFetchTask<Void> {
	public enum ReturnCode {
		// Default return code that is only temporary
		Unset,

		// Login was successful
		Ok,

		// Additional Questions to be answered
		SecurityQuestionsRequired
	}
	
	// Internal subtasks
	private final RegisterUserTask tskRegisterUser;
	private final GetVehiclesTask tskGetVehicles;
	private final GetVehicleServicesTask tskGetVehicleServices;
	private final CreateTokenTask tskCreateToken;
	
	// Return in/outs
	private ReturnCode returnCode = ReturnCode.Unset;
	private HashMap<String,Collection<Service>> resultServices = null;
	private Set<UserVehicleBE> resultVehicles = null; 
	private Set<QuestionTO> resultQuestionsToBeAnswered = null; 

	// Resume will be set to true if we're resuming with answered questions
	private boolean resumeWithAnsweredQuestions = false;
	private Set<QuestionTO> resumeAnsweredQuestions = null;

	public LoginTask(MyBmwRemoteApp application) {
		super(application);
		tskRegisterUser = new RegisterUserTask(application);
		tskGetVehicles = new GetVehiclesTask(application);
		tskGetVehicleServices = new GetVehicleServicesTask(application);
		// The token subtask is only ever run with executeSync, so its asynchronous callback is not
		// expected; the question case is read back through its return code instead.
		tskCreateToken = new CreateTokenTask(application) {
			@Override
			protected void onRequireSecurityQuestions(final Collection<QuestionTO> questions) {
				// Should not be called, if so, programming error
				Precondition.fail("create token task executed asynchronous - execute it synchronously");
			}
		};
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Void doExecute() throws Exception {
		// Return code defaults to unset
		returnCode = ReturnCode.Unset;
		
		// A fresh run registers, fetches vehicles and services and checks activation before
		// creating the token; a resumed run skips all of that and only retries token creation with
		// the answers.
		if (!resumeWithAnsweredQuestions) {
			// First perform registration
			tskRegisterUser.executeSync();
			
			// and retrieve the vehicles for this user
			resultVehicles = (Set<UserVehicleBE>) tskGetVehicles.executeSync();
			
			// for all local vehicles retrieve the remote service
			Set<Vehicle> baseVehicles = getApplication().getCarESI().getLocalVehicles();
			tskGetVehicleServices.setVehicles(baseVehicles);
			resultServices = (HashMap<String, Collection<Service>>) tskGetVehicleServices.executeSync();
			boolean hasMyinfo = false;
			boolean serviceActivated = false;
			// Login goes on if any vehicle offers a service named MYINFO (case ignored) or any
			// service is ACTIVATED; a null service collection for a VIN is skipped.
			for (String vin : resultServices.keySet()) {
				Collection<Service> services = resultServices.get(vin);
				if (services != null) {
					for (Service service : services) {
						if (service.getName().equalsIgnoreCase("MYINFO")) {
							hasMyinfo = true;
						} 
						if (service.getStatus().equals(Service.Status.ACTIVATED)) {
							serviceActivated = true;
						}
					}
				}
			}
			
			// With no vehicles, or only inactive services without MYINFO, login stops here and no
			// token is created.
			if (!(hasMyinfo || serviceActivated)) {
				Log.w(getTag(), "No service is activated!"); //$NON-NLS-1$
				throw new ApplicationException(getApplication().getResources().getString(R.string.SID_MYBMW_ANDROID_LS1_ERROR_NO_ACTIVATED_SERVICES),
						                       ErrorCodeEnum.APP_NO_ACTIVATED_SERVICES);
			}
			// Now create token
			tskCreateToken.setVehicles(baseVehicles);
			tskCreateToken.executeSync();
		} else {
			// Not successful at first run, resume after security questions have been answered
			tskCreateToken.setQuestionAnswers(resumeAnsweredQuestions);
			// The local vehicle set is read again here, since a resumed run did not fetch it
			// above.
			tskCreateToken.setVehicles(getApplication().getCarESI().getLocalVehicles());
			tskCreateToken.executeSync();
		}
		
		// Any token return code other than SecurityQuestionsRequired counts as a successful login.
		if (tskCreateToken.getReturnCode() == CreateTokenTask.ReturnCode.SecurityQuestionsRequired) {
			// The login was not successful, questions have to be answered first
			resultQuestionsToBeAnswered = tskCreateToken.getResultQuestionsToBeAnswered();
			setReturnCode(ReturnCode.SecurityQuestionsRequired);
		} else {
			setReturnCode(ReturnCode.Ok);
		}
		return null;		
	}

	@Override
	protected boolean onPostExecuteCustom(Void result) {
		Log.d(getTag(), "onPostExecuteCustom"); //$NON-NLS-1$
		boolean z;
		// Returns true only when the questions callback was invoked, so the base class can tell
		// the result was handled.
		if (getReturnCode() == ReturnCode.SecurityQuestionsRequired) {
			Log.d(getTag(), "calling onRequireSecurityQuestions"); //$NON-NLS-1$
			onRequireSecurityQuestions(this.resultQuestionsToBeAnswered);
			z = true;
		} else {
			z = false;
		}
		return z;
	}

	/**
	 * Binds the username to be used later for registration
	 * @param username
	 */
	public void setUsername(String username) {
		tskRegisterUser.setUsername(username);
	}

	public void setPassword(String password) {
		tskRegisterUser.setPassword(password);
	}
	
	public Set<UserVehicleBE> getResultVehicles() {
		return this.resultVehicles;
	}
	public HashMap<String,Collection<Service>> getResultServices() {
		return this.resultServices;
	}
	
	/**
	 * Makes the next execution resume with the answered security questions
	 * @param vehicles vehicles to be reported as result
	 * @param answeredQuestions
	 */
	public void setResumeWithAnsweredQuestions(Set<UserVehicleBE> vehicles, Set<QuestionTO> answeredQuestions) {
		// Precondition.fail is expected to stop here; the flag and fields below are set only with
		// both values present.
		if (vehicles == null || answeredQuestions == null) {
			Precondition.fail("Vehicles or answered questions null!");
		}
		// The flag is never cleared, so every later execution of this instance also resumes.
		resumeWithAnsweredQuestions = true;
		// On resume no vehicles are fetched, so the caller's set is what getResultVehicles returns
		// afterwards.
		resultVehicles = vehicles;
		resumeAnsweredQuestions = answeredQuestions;
	}
	
	public Collection<QuestionTO> getResultQuestionsToBeAnswered() {
		return resultQuestionsToBeAnswered;
	}
	
	private void setReturnCode(ReturnCode returnCode) {
		this.returnCode = returnCode;
	}

	public ReturnCode getReturnCode() {
		return returnCode;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// A cancelled login may have left a partial registration, so the session is logged out.
		getApplication().performLogout();
	}
	
	/**
	 * Will be called whenever security questions must be asked
	 * @param questions the questions to be asked
	 */
	protected abstract void onRequireSecurityQuestions(final Collection<QuestionTO> questions);

}
