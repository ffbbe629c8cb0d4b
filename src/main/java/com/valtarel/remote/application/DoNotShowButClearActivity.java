package com.valtarel.remote.application;

import android.app.Activity;
import android.os.Bundle;

import com.valtarel.remote.R;

/** This activity exists to clear the UI back stack after the exception handler restarts the main activity.
 * 
 * It finishes itself as soon as it is resumed, so it never stays on screen. **/

public class DoNotShowButClearActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MyBmwRemoteApp application = (MyBmwRemoteApp)getApplication();
		// Applies the application's creation check before any layout is set.
		application.checkAllowActivityCreate(this);
		
		super.setContentView(R.layout.activity_mybmwremotemain);
	}
		
    @Override
    protected void onResume() {
            super.onResume();
            // finish comes after super.onResume, so each instance started by the exception handler
            // removes itself at once.
            this.finish();
    }

}
