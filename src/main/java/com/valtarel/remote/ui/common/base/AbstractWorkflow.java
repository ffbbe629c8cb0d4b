package com.valtarel.remote.ui.common.base;

import android.app.Activity;
import android.content.Intent;

import com.valtarel.remote.application.LockStateEnum;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.utils.Precondition;
import com.valtarel.remote.utils.Utils;

import java.util.Stack;

/**
 * The definition of a workflow. A workflow is a chain of Android Intents involving the user. At any given time
 * a workflow is at a certain position in the chain (see for example {@link #pushNextState()} ).
 *
 */
public abstract class AbstractWorkflow<State> {

    /**
     * Set once by start(). Finishing is tracked separately, so isActive() needs both this flag and
     * isFinished().
     */
    private boolean started = false;
    private boolean finished = false;
    private String workflowSignature = null;
    
    private final String logTag = Utils.getTag(this);
    private final ActivityController rootController;
    private final Class<? extends Activity> finishActivityClass;
    /**
     * State history. An empty stack stands for the initial state, which is never pushed, so
     * getCurrentState() falls back to getInitialState().
     */
    private final Stack<State> stateStack;
    
    protected AbstractWorkflow(ActivityController rootController,
    						   Class<? extends Activity> finishActivityClass,
    						   String workflowSignature) {

    	this.rootController = rootController;
    	this.finishActivityClass = finishActivityClass;
    	this.workflowSignature = workflowSignature;
    	this.stateStack = new Stack<State>();
    }

    protected MyBmwRemoteApp getApplication() {
    	return rootController.getApplication();
    }
    
    protected ActivityController getController() {
    	return rootController;
    }
    
	protected String getTag() {
    	return logTag;
    }
    
    // Basic workflow handling
    
    /**
     * Starts the workflow.
     */
    public void start() {
        Log.i(getTag(), "starting workflow");
        // A second start() would register the workflow with the application twice.
        // Precondition.fail reports this, and execution continues only if fail returns.
        if (started) {
            Precondition.fail("Workflow already started!");
        }
        started = true;
        // Registration happens before navigation, so the first activity can already find this
        // workflow through the application.
        getApplication().registerWorkflow(this);
        navigateToNextActivity();
    }
    
    /**
     * Finishes the workflow.
     */
    protected void finish() {
        Log.i(getTag(), "finishing workflow");
        // Guards against unregistering twice. The finished flag is set only after doFinish()
        // completes, so an exception inside doFinish() leaves the workflow not finished.
        if (finished) {
            Precondition.fail("Workflow already finished!");
        }
        // The base activity is brought to the front before the finish screen starts, so the finish
        // screen lands on top of a cleared stack.
        doFinish();
        finished = true;
        getApplication().unregisterWorkflow(this);
    }

    /**
     * Actually finish the workflow. This method can be overridden by subclasses in order to
     * implement additional behavior when the workflow is finished. 
     */
    protected void doFinish() {
    	// terminate the workflow, go back to base activity
    	popAllWorkflowActivities();
    
    	// only show the finish screen if the app is not locked OR the dashboard activity
    	// has not been created after the main activity
    	if (!(getApplication().getLockState() == LockStateEnum.LOCKED
    			&& getApplication().isDashboardActivityHasBeenCreatedAfterMainActivity())) {
    		// display finish screen for this workflow to the user
    		Intent finishIntent = new Intent(getController().getActivity(), finishActivityClass);
    		
    		Log.i(getTag(), "showing finish activity: "+finishActivityClass);
    		// The finish screen is shown only when the app is not locked, or when the dashboard
    		// was not created after the main activity.
    		getController().getActivity().startActivity(finishIntent);
    		// The controller's activity is closed after the finish screen starts, so back does not
    		// return to it.
    		getController().getActivity().finish();
    	}
    }

    protected Class<? extends Activity> getFinishActivityClass() {
		return finishActivityClass;
	}

	/**
     * Returns true if the workflow is started but not finished.
     */
    public boolean isActive() {
        // Uses the subclass's isFinished(), not the private finished flag, so a subclass decides
        // when the workflow counts as done.
        return started && !isFinished();
    }

    /**
     * Return true if the workflow is finished (independent of whether it has been started)
     */ 
    public abstract boolean isFinished();

    /**
     * An unique signature for each workflow class. Is only used to associate intents with workflows.
     * Workflow signature is included into the Intent, then passed into the next activity, and
     * from which the next activity can figure out where this Intent comes from.
     */
    protected String getWorkflowSignature() {
        return workflowSignature;
    }
   
    /**
     * 
     * @param intent
     * @param screenId the id of the screen that this activity implements
     */
    protected void prepareIntentForWorkflow(Intent intent, Integer screenId) {
        // The WorkflowIdent constructor rejects a null signature or screenId. The signature passed
        // in the constructor must therefore be non-null before any intent is prepared.
        WorkflowIdent ident = new WorkflowIdent(workflowSignature, screenId);
        intent.putExtra("workflow_ident_tag", ident);
    }
    
    public abstract void handleUnexpectedExit(WorkflowIdent workflowIdent);
    public abstract void navigateToPreviousActivity(WorkflowIdent workflowIdent);
    
    /**
     * Navigates to the next activity. 
     */
    protected abstract void navigateToNextActivity();
    
    /**
     * @return the initial state of the workflow.
     */
    protected abstract State getInitialState(); 
    
    /**
     * Calculates the next state of the workflow.
     * 
     * @return the next state in the current workflow. Note that this function
     *         does not perform the state transition (call {@link #pushNextState()} 
     *         to actually perform a state transition.   
     */
    protected abstract State peekNextState();
    
    /**
     * Transitions to the next state (see {@link #peekNextState()}).
     *
     * @return the next state in the workflow.
     */
    protected State pushNextState() {
        State nextState = peekNextState();
        // The current state is logged before the push, so an empty stack logs the initial state as
        // the origin.
        Log.i(getTag(), "transitioning from "+getCurrentState()+" to "+nextState);
        stateStack.push(nextState);
        return nextState;
    }
    
    /**
     * @return returns the current workflow state (the top of the state stack).
     */
    public State getCurrentState() {
        // With an empty stack this returns getInitialState(), which is a fresh call each time
        // rather than a stored value.
        return stateStack.size() == 0 ? getInitialState(): stateStack.peek();
    }
    
    /**
     * Removes the top of the state stack and returns the new top of stack.
     */
    protected State popToPrevState() {
        // Stack.pop throws EmptyStackException when nothing has been pushed. Callers must only pop
        // after at least one pushNextState().
        stateStack.pop();
        return stateStack.size() > 0 ? stateStack.peek() : getInitialState();
    }
    
    /**
     * @return returns the previous state (without modifying the state stack).
     */
    protected State peekPrevState() {
        // The entry below the top. With one pushed state the previous state is the initial state,
        // e.g. the stack [A] yields getInitialState().
        return stateStack.size() > 1 ? stateStack.get(stateStack.size()-2) : getInitialState();
    }
    
    protected void popAllWorkflowActivities() {
    	// make the base activity the next activity instead of the last one on the activity stack
    	// With the Intent flag FLAG_ACTIVITY_CLEAR_TOP all activities on top of the base activity
    	// in the activity stack are removed.
    	Class<? extends Activity> baseActivityClass = getController().getActivity().getClass();		
    	// The controller's current activity class is used as the base. FLAG_ACTIVITY_CLEAR_TOP
    	// removes every activity above an existing instance of it.
    	Intent intent = new Intent(getController().getActivity(), baseActivityClass);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	// Extra read by the receiving activity. The key string must match on both sides.
    	intent.putExtra("INTENT_FINISH_ACTIVITY", true);
    	
    	Log.i(getTag(), ": switching to base activity: "+baseActivityClass);
		getController().getActivity().startActivity(intent);
    }
}
