/*
 * Login form where the user types a name and password, can toggle auto-login, and submits with the
 * keyboard action or actionLogin. The LoginController does the work and drives the form back
 * through setLoginInProgress and the getters. On creation the form is prefilled according to the
 * application's lock state and, when unlocked, whether it is logged in. Each resume stores and
 * saves a login-running flag in the user settings. finish sets a flag so onDestroy can tell a
 * requested close from any other destruction, and it reports the latter to the application with
 * the controller's workflow ident.
 */
package com.valtarel.remote.ui.setup.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valtarel.remote.R;
import com.valtarel.remote.application.AppStateEnum;
import com.valtarel.remote.application.LockStateEnum;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.application.ResumeStateEnum;
import com.valtarel.remote.data.entities.UserSettingsBE;
import com.valtarel.remote.ui.common.base.AbstractActivity;
import com.valtarel.remote.utils.Precondition;

/**
 * Activity showing a form, so that the user can enter username and password.
 */
public class LoginActivity extends AbstractActivity<LoginController> {

	private Button submitButton;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private ProgressBar loginProgress;
	private boolean weAreFinishing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		
		super.onCreate(savedInstanceState);

		// resumedFrom belongs to the base class; it is set to INIT here and again on every resume.
		resumedFrom = ResumeStateEnum.INIT;
		
		// If finish was already called during super.onCreate, the title is not set and no views or
		// actions are bound.
		if (!this.isFinishing()) {
			setTitle(R.string.SID_MYBMW_ANDROID_LOGIN_TITLE);
			bindViews();
			bindActions();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, including returns from other screens, before the base resume, and
		// persists the flag at once.
		resumedFrom = ResumeStateEnum.INIT;

	    ((MyBmwRemoteApp) getApplication()).getUserDataFacade().getUserSettings().setLoginRunning(true);
	    ((MyBmwRemoteApp) getApplication()).getUserDataFacade().saveUserSettings();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

    @Override
    public void finish() {
        // Read in onDestroy to tell a requested close from any other destruction.
        weAreFinishing = true;
        super.finish();
    }

    @Override
	protected void onDestroy() {
        // A destruction without a prior finish on this instance, such as one caused by a
        // configuration change, is reported to the application as an unexpected exit from the
        // workflow.
        if(!weAreFinishing) {
            ((MyBmwRemoteApp)getApplication()).handleUnexpectedExitInWorkflow(getController().getWorkflowIdent());
        }
		super.onDestroy();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean consumed;
	    // Every key is checked, not only back; while blocked, super is skipped and false is
	    // returned, so the base key handling, including back navigation, does not run.
	    if(getController().isLoginInProgress() || !getController().isActionsEnabled()) {
	        Log.i(getTag(), "Ignoring back because loginInProgress==" + getController().isLoginInProgress() + " actionsEnabled==" + getController().isActionsEnabled());
	        consumed = false;
	    }
	    else {
            consumed = super.onKeyDown(keyCode, event);
        }
	    return consumed;
	}

	/**
	 * Looks up the form widgets, then picks a prefill by lock state. LOCKED restores the
	 * auto-login switch and username. UNLOCKED with LOGGED_IN hides auto-login and focuses the
	 * password field. UNLOCKED in any other app state leaves the form as inflated.
	 */
	private void bindViews() {
        submitButton = (Button) findViewById(R.id.login_button);
        usernameEdit = (EditText) findViewById(R.id.username_edit);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        loginProgress = (ProgressBar) findViewById(R.id.login_progress);

        //bind views for state specific rendering of login screen
        LockStateEnum appLockState = ((MyBmwRemoteApp) getApplication()).getLockState();

        if (appLockState == LockStateEnum.LOCKED) {
            bindViewsForLockedApplication();
        }
        else if (appLockState == LockStateEnum.UNLOCKED) {
            AppStateEnum appState = ((MyBmwRemoteApp) getApplication()).getAppState();

            if (appState == AppStateEnum.LOGGED_IN) {
                bindViewsForLoggedInApplication();
            }
        } else {
            // A null lock state also ends up here.
            Precondition.fail("Application State: " + appLockState + " was not considered!");
        }
	}
	
	private void bindActions() {
	    // Any editor action on the password field starts a login whatever its actionId; repeated
	    // calls are absorbed by the controller's in-progress check, and returning true marks the
	    // action as handled.
	    passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            actionLogin(v);
	            return true;
	        }
	    });
	}
	
	/**
	 * Takes a View so it can act as a click handler.
	 */
	public void actionLogin(View target) {
	    final InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
	    // The keyboard is hidden even when the controller then ignores the request.
	    imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
	    
		getController().actionLogin();
	}

	public void actionSetAutoLogin(View target) {
	    // Only the auto_login toggle is acted on; the value is cached in the controller, which
	    // reads the switch again when a login starts.
	    if(target.getId() == R.id.auto_login) {
	        getController().actionSetAutoLogin(((ToggleButton)target).isChecked());
	    }
	}

	/**
	 * Called by the controller; while in progress the spinner is shown and the submit button stops
	 * taking clicks.
	 */
	void setLoginInProgress(boolean inProgress) {
        loginProgress.setVisibility(inProgress ? View.VISIBLE : View.GONE);
        submitButton.setClickable(!inProgress);
	}
	
	String getUsername() {
		// Returned as typed, without trimming or lower-casing, unlike the prefilled name.
		return usernameEdit.getText().toString();
	}

	String getPassword() {
		return passwordEdit.getText().toString();
	}

    public boolean getAutoLogin() {
        // Reads the switch each time, so it gives the switch's current state even when its row is
        // hidden in the logged-in layout.
        ToggleButton switchButton = (ToggleButton) findViewById(R.id.auto_login);
        return switchButton.isChecked();
    }

	@Override
	protected LoginController createController() {
		return new LoginController();
	}

    /**
     * Load existing user settings to prepare the view.
     */
    private void bindViewsForLockedApplication() {
        // Only used when the application is LOCKED; the switch shows the stored auto-login choice.
        UserSettingsBE userSettings = ((MyBmwRemoteApp) getApplication()).getUserDataFacade().getUserSettings();
        ToggleButton switchButton = (ToggleButton) findViewById(R.id.auto_login);
        switchButton.setChecked(userSettings.isAutoLogin());
        usernameEdit.setText(getUserName());
    }

    /**
     * Hides the auto login option and prefills the username.
     */
    private void bindViewsForLoggedInApplication() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.activity_login_auto_login);
        // Hiding the row removes the auto-login option for an already logged-in user, and focus
        // goes to the password because the name is prefilled.
        layout.setVisibility(View.GONE);

        usernameEdit.setText(getUserName());
        passwordEdit.requestFocus();
    }

    /**
     * Returns the stored login name in lower case.
     * @return The username, or an empty string if none is stored.
     */
    private String getUserName () {
    	String userLoginName = ((MyBmwRemoteApp) getApplication()).getUserDataFacade().getUserLoginName();
    	// A stored name such as "MaxUser" becomes "maxuser"; toLowerCase uses the default locale,
    	// and null gives an empty field.
    	userLoginName = userLoginName != null? userLoginName.toLowerCase(): "";
        return userLoginName;
    }

}
