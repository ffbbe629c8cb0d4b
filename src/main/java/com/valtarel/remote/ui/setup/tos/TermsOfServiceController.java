/*
 * Drives the terms screen. Accepting registers this controller as reset listener, shows the login
 * spinner and starts the application's login with this controller as callback; the demo shows its
 * spinner and, after a 100 ms timer, reports a login as started and finished to the application
 * and opens the dashboard. The lock state is read in onCreate and cleared in onStop, so a LOCKED
 * application triggers accept automatically only on the first start after creation. Returning to
 * the screen through onRestart logs the user out, and each onResume hides both spinners. onDestroy
 * removes the reset listener that accept registered.
 */
package com.valtarel.remote.ui.setup.tos;

import android.content.Intent;
import android.os.CountDownTimer;

import com.valtarel.remote.application.ApplicationResetListener;
import com.valtarel.remote.application.LockStateEnum;
import com.valtarel.remote.ui.common.base.AbstractController;
import com.valtarel.remote.ui.dashboard.DashboardActivity;
import com.valtarel.remote.utils.UIUtils;

public class TermsOfServiceController extends AbstractController<TermsOfServiceActivity> implements ApplicationResetListener {

//    ------------------------------------------------
//    Attributes
//    ------------------------------------------------

    private LockStateEnum applicationLockState;

//    ------------------------------------------------
//    Override methods
//    ------------------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();

        this.applicationLockState = this.getApplication().getLockState();
    }

    @Override
    public void onRestart() {
        super.onRestart();

        this.getApplication().performLogout(null);
    }

    @Override
    public void onStart() {
        super.onStart();

        if ((this.applicationLockState != null) && (this.applicationLockState == LockStateEnum.LOCKED)) {
            this.actionAccept();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resetting both spinners here re-enables the buttons when the user comes back to this
        // screen.
        this.getActivity().setLoginDemoInProgress(false);
        this.getActivity().setLoginInProgress(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        this.applicationLockState = null;
    }

    @Override
    public void onDestroy() {
        this.getApplication().unregisterApplicationResetListener(this);
        super.onDestroy();
    }

//    ------------------------------------------------
//    Business methods
//    ------------------------------------------------

    public void actionStartDemo() {
        this.getActivity().setLoginDemoInProgress(true);

        // A 100 ms timer with a 100 ms interval runs onFinish once, about 100 ms later on the
        // thread that started it, so the spinner set just before has a chance to show.
        new CountDownTimer(100, 100) {

            public void onTick(final long millisUntilFinished) {/* not needed */}

            public void onFinish() {
                TermsOfServiceController.this.getApplication().notifyUserLoginProcessStarted();

                // notify application about successful login
                TermsOfServiceController.this.getApplication().notifyUserLoginProcessFinished(true, false, false, null);

                // go to dashboard
                final TermsOfServiceActivity activity = TermsOfServiceController.this.getActivity();
                // The dashboard is started from the activity known to the controller when the
                // timer ends.
                final Intent intent = new Intent(activity, DashboardActivity.class);
                activity.startActivity(intent);
            }
        }.start();
    }

    public void actionAccept() {
        // Registered before login starts so a reset during login reaches onApplicationReset;
        // onDestroy unregisters it.
        this.getApplication().registerApplicationResetListener(this);
        this.getActivity().setLoginInProgress(true);
        this.getApplication().performLogin(this);
    }

    @Override
    public void onApplicationReset() {
        this.getApplication().performApplicationReset();
    }

    public void showGoogleTOS() {
        UIUtils.showGoogleTOS(this.getActivity());
    }
}
