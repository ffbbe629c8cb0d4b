/*
 * Marks the user as logged out each time this screen resumes. A static flag records whether the
 * screen is in the foreground, and showLogoutProgress reports it.
 */
package com.torvatec.remote.activities;

import com.torvatec.remote.util.BackNavigationChecker;

import de.torvatec.android.remote.communication.state.ServiceStatus;
import de.torvatec.android.remote.model.dto.ServiceStatusData.ServiceType;

public class StartupActivity extends BaseActivity {
    private static boolean active = false;

    @Override
    protected void onResume() {
        // Set before super.onResume, so the flag and the logged-out state are in place before the
        // superclass resume work runs.
        active = true;
        BackNavigationChecker.setLoggedIn(false, this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    public static boolean showLogoutProgress() {
        return active;
    }

    @Override
    public void handleServiceStatus(ServiceType serviceType, ServiceStatus status) {
    }

}
