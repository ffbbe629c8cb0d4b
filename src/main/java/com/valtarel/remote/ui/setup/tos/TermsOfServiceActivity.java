/*
 * Start screen where the user either accepts the terms or starts a demo; the two public action
 * methods and a click on the description text only forward to the controller. When the intent
 * carries APPLICATION_LOCKED, or there is no intent, no layout is set and the activity runs in
 * locking mode: views are never bound and both progress setters do nothing. An intent whose flags
 * are exactly FLAG_ACTIVITY_CLEAR_TOP finishes the screen if it has the finish extra, or replaces
 * it with a fresh instance if it has the reset extra. The controller calls the two setters to show
 * or hide the spinners and to block the buttons while work runs.
 */
package com.valtarel.remote.ui.setup.tos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtarel.remote.R;
import com.valtarel.remote.application.ResumeStateEnum;
import com.valtarel.remote.ui.common.base.AbstractActivity;
import com.valtarel.remote.utils.ErrorUtils;

public class TermsOfServiceActivity extends AbstractActivity<TermsOfServiceController> {

	/**
	 * These views stay null in locking mode; the setters check locking before they touch them.
	 */
	private ProgressBar loginProgress;
	private ProgressBar demoProgress;
	private Button loginButton;
	private Button demoButton;
	private TextView tosTV;

	/**
	 * True when the activity was started without a layout; it guards view binding and both
	 * progress setters.
	 */
	private boolean locking = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		final Intent intent = this.getIntent();

		// the extra "APPLICATION_LOCKED" marks a start in the locked state, without layout
		if ((intent != null) && !intent.hasExtra("APPLICATION_LOCKED")) {
			this.setContentView(R.layout.activity_terms_of_service);
		} else {
			this.locking = true;
		}

		super.onCreate(savedInstanceState);

		if (!this.isFinishing()) {
			// A non-null saved state is only logged with a stack trace and task info;
			// initialization still goes on.
			if (savedInstanceState != null) {
				System.err.println("TermsOfServiceActivity: Suspected problem because savedInstanceState is not null with intent " + this.getIntent() + " - stack is as follows");
				Thread.dumpStack();
				ErrorUtils.logTasksDebugInfo(this);
			}

			// possibility 1 to finish the login workflow
			if ((intent != null) && (intent.getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP) && intent.hasExtra("INTENT_FINISH_ACTIVITY")) {
				// The flags must equal FLAG_ACTIVITY_CLEAR_TOP alone; an intent with CLEAR_TOP
				// combined with any other flag falls through to normal initialization.
				this.finish();
			}
			// possibility 2 to finish the login workflow
			else if ((intent != null) && (intent.getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP) && intent.hasExtra("INTENT_RESET_APPLICATION")) {
				this.finish();
				// The new intent has CLEAR_TOP but no extras, so the new instance takes the normal
				// initialization path.
				final Intent i = new Intent(this, TermsOfServiceActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(i);
			} else {
				// normal initialization
				this.setTitle(R.string.SID_MYBMW_ANDROID_TERMSOFSERVICE_TITLE);
				if (!this.locking) {
					this.bindViews();
					this.bindActions();
				}
			}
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
		// Set before super.onResume, so the superclass sees INIT on every resume of this screen.
		this.resumedFrom = ResumeStateEnum.INIT;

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
	protected void onDestroy() {
		super.onDestroy();
	}

	private void bindViews() {
		this.loginButton = (Button) this.findViewById(R.id.tos_accept_button);
		this.loginProgress = (ProgressBar) this.findViewById(R.id.tos_accept_progress);
		this.demoButton = (Button) this.findViewById(R.id.tos_start_demo_button);
		this.demoProgress = (ProgressBar) this.findViewById(R.id.tos_start_demo_progress);
		this.tosTV = (TextView) this.findViewById(R.id.tos_description_text);

		this.tosTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				TermsOfServiceActivity.this.getController().showGoogleTOS();
			}
		});
	}

	private void bindActions() {
	}

	/**
	 * Takes a View argument, the signature that an android:onClick layout attribute needs; target
	 * is ignored.
	 */
	public void actionStartDemo(final View target) {
		this.getController().actionStartDemo();
	}

	public void actionAccept(final View target) {
		this.getController().actionAccept();
	}

	@Override
	protected TermsOfServiceController createController() {
		return new TermsOfServiceController();
	}

	/**
	 * In locking mode this does nothing. While inProgress is true the spinner shows and the button
	 * is not clickable, so a second start cannot be triggered; false reverses both.
	 */
	public void setLoginDemoInProgress(final boolean inProgress) {
		if (!this.locking) {
			this.demoProgress.setVisibility(inProgress ? View.VISIBLE : View.GONE);
			this.demoButton.setClickable(!inProgress ? true : false);
		}
	}

	public void setLoginInProgress(final boolean inProgress) {
		if (!this.locking) {
			this.loginProgress.setVisibility(inProgress ? View.VISIBLE : View.GONE);
			this.loginButton.setClickable(!inProgress ? true : false);
		}
	}
}
