/*
 * Runs the login for the form. It tracks whether a login is running and whether user actions are
 * allowed, shows the running flag in the activity, and starts a LoginTask with the typed
 * credentials. Actions are enabled on resume only when no login runs. They are disabled when a
 * login or back starts, and enabled again after an error or when security questions come up
 * outside a LoginWorkflow. On success the result goes into the activity result when there is no
 * workflow ident, and otherwise to the current LoginWorkflow along with the auto-login choice.
 * Security questions are passed to that same workflow step.
 */
package com.valtarel.remote.ui.setup.login;

import android.app.Activity;
import android.content.Intent;

import com.valtarel.remote.application.Log;
import com.valtarel.remote.data.transfer.QuestionTO;
import com.valtarel.remote.serveraccess.cdp.LoginTask;
import com.valtarel.remote.ui.common.base.AbstractController;
import com.valtarel.remote.utils.Precondition;
import com.valtarel.remote.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collection;

public class LoginController extends AbstractController<LoginActivity> {

	private LoginTask loginTask;
	private boolean loginInProgress = false;
    private boolean autoLogin = false;

    /**
     * Starts false, so logins and back are refused until the first onResume enables it.
     */
    private boolean actionsEnabled;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
    public void onRestart() {
        super.onRestart();
        // Applies the controller's running flag to the form again and reads the switch again, so
        // the cached auto-login matches the view.
        getActivity().setLoginInProgress(this.loginInProgress);
        this.autoLogin = getActivity().getAutoLogin();
    }
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
    public void onResume() {
        super.onResume();
        if(!isLoginInProgress()) {
            enableActions();
        }
    }
	
	@Override
    public void onPause() {
        super.onPause();
    }
	
	@Override
    public void onStop() {
        super.onStop();
    }

	@Override
    public void onDestroy() {
        super.onDestroy();
    }
	
    protected void setLoginInProgress(boolean loginInProgress) {
        // Keeps the controller flag and the activity's spinner and submit button in step.
        this.loginInProgress = loginInProgress;
        getActivity().setLoginInProgress(loginInProgress);
    }
	
	protected boolean isLoginInProgress() {
        return loginInProgress;
    }

    public void actionLogin() {
    	// Refused while a login runs or while actions are disabled, for example before the first
    	// resume or after back was accepted.
    	if(isLoginInProgress() || !isActionsEnabled()) {
    		Log.i(getTag(), "Not starting login because loginInProgress==" + isLoginInProgress() + " actionsEnabled==" + isActionsEnabled());
    	}
    	else {
    		performLoginTask();
    	}
	}

    public void actionSetAutoLogin(boolean autoLogin) {
         this.autoLogin = autoLogin;
    }

	private void performLoginTask() {
		Log.d(getTag(), "performing login");
		LoginActivity activity = getActivity();
		// Locking on the activity makes the check and the flag change one step for callers that
		// share the lock; a caller that gets past actionLogin's check finds the flag set here and
		// returns.
		synchronized(activity) {
			if(isLoginInProgress()) {
				Log.w(getTag(), "Ignoring login event as login is in progress.");
				return;
			}
			
			disableActions();
			setLoginInProgress(true);
			// The switch is read when the login starts, so the workflow gets the choice shown at
			// submit time.
			this.autoLogin = getActivity().getAutoLogin();
			
		}
		loginTask = new LoginTask(getApplication()) {
			@Override
			protected void onSuccess(Void result) {
				super.onSuccess(result);
				Log.i(getTag(), "success");

				// Actions are not enabled again on success, so the form stays blocked while the
				// result is handed on.
				LoginController.this.setLoginInProgress(false);
				
				// Without a workflow ident the result goes back to the caller: the vehicles are
				// copied into an ArrayList so they can be put as an extra, and the services go in
				// a second extra.
				if(LoginController.this.getWorkflowIdent() == null) {
					Intent intent = new Intent();
					intent.putExtra("INTENT_EXTRAS_VEHICLES", new ArrayList(getResultVehicles()));
					intent.putExtra("INTENT_EXTRAS_SERVICES", getResultServices());
					LoginController.this.getActivity().setResult(Activity.RESULT_OK, intent);
				}
				else {
					LoginWorkflow workflow = (LoginWorkflow) getApplication().getCurrentWorkflow();
					workflow.setAutoLogin(LoginController.this.autoLogin);
					// No questions are passed here, so the last argument is null.
					workflow.stepLoginDone(LoginController.this.getWorkflowIdent(), getResultVehicles(), getResultServices(), null);
				}
			}

			@Override
			protected void onError(Throwable e) {
				super.onError(e);
				LoginController.this.setLoginInProgress(false);
				LoginController.this.enableActions();
				Log.e(getTag(), "error: " + e);
				
				UIUtils.showErrorDialog(LoginController.this.getActivity(), e);
			}
			
			@Override
			protected void onRequireSecurityQuestions( Collection<QuestionTO> questions ) {
				// With a login workflow, actions are not enabled again here; the security questions
				// step continues the workflow.
				LoginController.this.setLoginInProgress(false);
			    Log.w(getTag(), "some questions need to be answered");
			    Precondition.inUiThread();
			    // Outside a LoginWorkflow the questions are not passed on, and the form is
			    // unlocked so the user can try again.
			    if(!(getApplication().getCurrentWorkflow() instanceof LoginWorkflow)) {
			        LoginController.this.enableActions();
			        return;
			    }
			    LoginWorkflow workflow = (LoginWorkflow) getApplication().getCurrentWorkflow();
			    workflow.setAutoLogin(LoginController.this.autoLogin);
			    workflow.stepLoginDone(LoginController.this.getWorkflowIdent(), getResultVehicles(), getResultServices(), getResultQuestionsToBeAnswered());
			}
		};
		// The credentials are read from the fields after the task is built and just before it
		// runs.
		loginTask.setUsername(getActivity().getUsername());
		loginTask.setPassword(getActivity().getPassword());
		
		loginTask.execute();
	}
	
	@Override
	public void onBackKeyDown() {
		// Back is refused while the form is blocked; otherwise the form is locked and marked as
		// running before the base handling, so no login can start while the screen is being left.
		if(isLoginInProgress() || !isActionsEnabled()) {
            Log.i(getTag(), "Ignoring back because loginInProgress==" + isLoginInProgress() + " actionsEnabled==" + isActionsEnabled());
        }
        else {
            disableActions();
            setLoginInProgress(true);
		    super.onBackKeyDown();
        }
	}

	private void enableActions() {
        actionsEnabled  = true;
    }

    private void disableActions() {
        actionsEnabled = false;
    }

    public boolean isActionsEnabled() {
        return actionsEnabled;
    }
    
    
}
