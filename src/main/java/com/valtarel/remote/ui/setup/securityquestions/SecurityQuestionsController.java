/*
 * Holds the vehicles and questions the activity shows, tracks whether a login request is running,
 * and resends the login with the answered questions. actionAccept disables both buttons, sets the
 * in-progress flag under the activity's lock, and runs a LoginTask whose callbacks report success,
 * show an error, or clear the answers when the server asks for the questions again. The
 * in-progress flag is mirrored into the activity, which uses it to block key handling and the
 * submit button. Back starts a logout unless a request is running.
 */
package com.valtarel.remote.ui.setup.securityquestions;

import android.app.Activity;

import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.data.transfer.QuestionTO;
import com.valtarel.remote.serveraccess.cdp.LoginTask;
import com.valtarel.remote.ui.common.base.AbstractController;
import com.valtarel.remote.ui.setup.login.LoginWorkflow;
import com.valtarel.remote.utils.Precondition;
import com.valtarel.remote.utils.UIUtils;

import java.util.Collection;
import java.util.HashSet;

public class SecurityQuestionsController extends AbstractController<SecurityQuestionsActivity> {
    private boolean actionInProgress = false;
    private LoginTask loginTask;
    private Collection<QuestionTO> questions;
	private Collection<UserVehicleBE> vehicles;

    public SecurityQuestionsController() { 
    	questions = null;
    	vehicles = null;
    }

    /* (non-Javadoc)
     * @see com.valtarel.remote.ui.common.base.AbstractController#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /* (non-Javadoc)
     * @see com.valtarel.remote.ui.common.base.AbstractController#onRestart()
     */
    @Override
    public void onRestart() {
        super.onRestart();
        // Reapplies the stored flag to the activity's button and progress bar after a restart.
        getActivity().setActionInProgress(actionInProgress);
    }

    /* (non-Javadoc)
     * @see com.valtarel.remote.ui.common.base.AbstractController#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /* (non-Javadoc)
     * @see com.valtarel.remote.ui.common.base.AbstractController#onResume()
     */
    @Override
    public void onResume() {
        // Buttons left unclickable by disableActions are restored here unless a request is still
        // running.
        if (!isActionInProgress())
        	enableActions();
        super.onResume();
    }

    /* (non-Javadoc)
     * @see com.valtarel.remote.ui.common.base.AbstractController#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /* (non-Javadoc)
     * @see com.valtarel.remote.ui.common.base.AbstractController#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /* (non-Javadoc)
     * @see com.valtarel.remote.ui.common.base.AbstractController#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
	/**
	 * The collections are kept by reference, so answers typed in the activity change these same
	 * QuestionTO objects.
	 */
	public void setData(Collection<UserVehicleBE> vehicles,
			Collection<QuestionTO> questions) {
		this.vehicles = vehicles;
		this.questions = questions;
	}

	public Collection<UserVehicleBE> getVehicles() {
		return vehicles;
	}
	
	public Collection<QuestionTO> getQuestions() {
		return questions;
	}

    protected void setActionInProgress(boolean actionInProgress) {
        this.actionInProgress = actionInProgress;
        getActivity().setActionInProgress(actionInProgress);
    }

    protected boolean isActionInProgress() {
        return actionInProgress;
    }
    
    /**
     * Blanks every answer and rebuilds the rows, so the user enters all answers again.
     */
    private void resetQuestionAnswers() {
    	for(QuestionTO question : questions)
    		question.setAnswer("");
    	getActivity().refreshList();
    }
    
    public void actionAccept() {
        Log.d(getTag(), "questions answered");
                
        disableActions();

        SecurityQuestionsActivity activity = getActivity();
        // The check and the set share the activity's monitor, so only one of two overlapping calls
        // starts a request; the other logs and returns.
        synchronized (activity) {
            if (isActionInProgress()) {
                Log.w(getTag(), "Ignoring login event as login is in progress.");
                return;
            }
            setActionInProgress(true);
        }

        loginTask = new LoginTask(getApplication()) {
            /* (non-Javadoc)
             * @see com.valtarel.remote.serveraccess.cdp.LoginTask#onSuccess(java.lang.Object)
             */
            @Override
            protected void onSuccess(Void result) {
                super.onSuccess(result);
                SecurityQuestionsController.this.setActionInProgress(false);
                Log.i(getTag(), "success");
                // With no workflow ident the activity only gets RESULT_OK; otherwise the current
                // workflow, cast to LoginWorkflow, is told this step is done.
                if (SecurityQuestionsController.this.getWorkflowIdent() == null) {
                    SecurityQuestionsController.this.getActivity().setResult(Activity.RESULT_OK);
                } else {
                    LoginWorkflow workflow = (LoginWorkflow)getApplication().getCurrentWorkflow();
                    workflow.stepQuestionsDone(SecurityQuestionsController.this.getWorkflowIdent());
                }
            }

            /* (non-Javadoc)
             * @see com.valtarel.remote.serveraccess.cdp.LoginTask#onError(java.lang.Throwable)
             */
            @Override
            protected void onError(Throwable error) {
                super.onError(error);
                SecurityQuestionsController.this.setActionInProgress(false);
                // After an error both buttons are clickable again so the user can retry or go
                // back.
                enableActions();
                Log.e(getTag(), "error: " + error);
                UIUtils.showErrorDialog(SecurityQuestionsController.this.getActivity(), error);
            }
            
            @Override
            protected void onRequireSecurityQuestions(
    				Collection<QuestionTO> questions) {
            	SecurityQuestionsController.this.setActionInProgress(false);
                enableActions();
                Log.w(getTag(), "questions were answered incorrectly");
                Precondition.inUiThread();
    			resetQuestionAnswers();
                UIUtils.showErrorDialog(
                		SecurityQuestionsController.this.getActivity(), 
                		R.string.SID_MYBMW_ANDROID_POPUP_SECURITYQUESTIONS_WRONG_ANSWERS_TEXT, 
                		R.string.SID_MYBMW_ANDROID_POPUP_SECURITYQUESTIONS_WRONG_ANSWERS_TITLE);
    		}
        };

        // Each question is copied into a new QuestionTO built with the activity, and the vehicles
        // into a new HashSet, before both are passed to the task.
        HashSet<QuestionTO> questionsSet = new HashSet<QuestionTO>();
        for (QuestionTO question : questions)
        {
        	questionsSet.add(new QuestionTO(getActivity(), question));
        }
	
        loginTask.setResumeWithAnsweredQuestions(new HashSet<UserVehicleBE>(vehicles), questionsSet);
        loginTask.execute();
    }
    
    /** This is the implementation of the back call */
    @Override
    public void onBackKeyDown() {
        Log.i(getTag(), "The Back-Call");
        if (!isActionInProgress()) {
            Log.i(getTag(), "Login task was or is not running anymore");
            
            // Set directly rather than through setActionInProgress, so the activity's views are
            // not changed, yet a second back and further key presses are ignored.
            actionInProgress = true;
            super.onBackKeyDown();

            disableActions();
            getApplication().performLogout();
            
        }
    }

    /**
     * Both buttons are looked up by id on every call.
     */
    private void enableActions() {
    	((SecurityQuestionsActivity)getActivity()).findViewById(R.id.questions_back_button).setClickable(true);
    	((SecurityQuestionsActivity)getActivity()).findViewById(R.id.questions_next_button).setClickable(true);
    }

    private void disableActions() {
    	((SecurityQuestionsActivity)getActivity()).findViewById(R.id.questions_back_button).setClickable(false);
    	((SecurityQuestionsActivity)getActivity()).findViewById(R.id.questions_next_button).setClickable(false);
    }
}
